/*
 * Builds the preview screen and starts ImageCreatorService to produce frames for the chosen theme.
 * PlayRunnable loops those frames into previewImage on the main-thread handler, one tick every
 * FRAME_DURATION_MS. The loop reads MyApplication.generatedFrames as the list grows. It only
 * rewinds to the first frame once framesReceiver has seen the frames-done broadcast and
 * ImageCreatorService.isFinished is set. Returning from image selection with a result, or with
 * MyApplication.dirty set, raises MyApplication.isCancelled and regenerates. The picked music is
 * resolved to a path in MyApplication.audioPath. makeVideo starts CreateVideoService only after
 * the ffmpeg install callback reports success.
 */
package com.dream.videomakerwithmusic.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.AudioInfo;
import com.BaseActivity;
import com.FfmpegFiles;
import com.FfmpegInstallTask;
import com.FfmpegManager;
import com.FrameAdapter;
import com.ImageRequestManager;
import com.LocalBroadcaster;
import com.Theme;
import com.ThemeListAdapter;
import com.dream.videomakerwithmusic.R;
import com.dream.videomakerwithmusic.Services.CreateVideoService;
import com.dream.videomakerwithmusic.Services.ImageCreatorService;
import com.dream.videomakerwithmusic.Utilities.MyApplication;

import java.io.File;

/**
 * Plays the frames of the selection as they are generated, and lets the user change the theme,
 * the frame over the video, the images and the music before making the video.
 */
public class PreviewActivity extends BaseActivity {

    /**
     * How long each entry of MyApplication.generatedFrames shows, here and in the video.
     */
    public static final int FRAME_DURATION_MS = 60;
    private static final int REQUEST_ADD_IMAGES = 1;
    private static final int REQUEST_MUSIC = 2;

    /**
     * Main-thread handler that runs PlayRunnable; onPause removes it and onResume posts it again.
     */
    public Handler handler = new Handler();
    public PlayRunnable playRunnable;
    public View loadingView;
    public ImageRequestManager requestManager;
    public int selectedIndex;
    public ImageView frameImage;
    private ImageView previewImage;
    private TextView musicTitle;
    /**
     * Set by framesReceiver and cleared by resetPreview; PlayRunnable only loops back to the first
     * frame once it is true.
     */
    private boolean framesDone;
    private final BroadcastReceiver framesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            framesDone = true;
        }
    };

    /**
     * Shows the generated frames one after another, waiting with the loading view while the next
     * one is not made yet, and starting again once all are made.
     */
    public final class PlayRunnable implements Runnable {
        private int index;
        private boolean stopped;

        @Override
        public void run() {
            // Once stopped, run neither shows a frame nor posts itself again.
            if (stopped) return;
            if (index < MyApplication.generatedFrames.size()) {
                requestManager.load(MyApplication.generatedFrames.get(index++)).into(previewImage);
                loadingView.setVisibility(View.GONE);
            } else if (framesDone && ImageCreatorService.isFinished && index > 0) {
                // Example with three frames all made: frames 0, 1 and 2 show at 0, 60 and 120 ms,
                // the tick at 180 ms only rewinds, and frame 0 shows again at 240 ms.
                index = 0;
            } else {
                // Reached when the next frame is not made yet, or nothing has been shown yet; the
                // loop keeps polling each tick.
                loadingView.setVisibility(View.VISIBLE);
            }
            handler.postDelayed(this, FRAME_DURATION_MS);
        }

        public void stop() {
            stopped = true;
        }
    }

    /**
     * Started on a theme change: deletes, off the main thread, the frames left on storage by every
     * theme but the new one.
     */
    public static final class OtherThemesCleaner extends Thread {

        private final Theme keep;

        public OtherThemesCleaner() {
            // The theme is read once at construction, so a change made while the thread runs does
            // not alter what is kept.
            keep = MyApplication.currentTheme;
        }

        @Override
        public void run() {
            for (Theme theme : Theme.values()) {
                if (theme != keep) FfmpegFiles.clearTheme(theme.toString());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        MyApplication.screenWidth = metrics.widthPixels;
        MyApplication.screenHeight = metrics.heightPixels;
        requestManager = LocalBroadcaster.getRequestManager(this);
        previewImage = (ImageView) findViewById(R.id.ivPreview);
        frameImage = (ImageView) findViewById(R.id.ivFrame);
        loadingView = findViewById(R.id.loadingView);
        musicTitle = (TextView) findViewById(R.id.tvMusicTitle);
        if (MyApplication.getSelectedFrame() != -1) frameImage.setImageResource(MyApplication.getSelectedFrame());
        if (MyApplication.audioPath != null) musicTitle.setText(new AudioInfo(this, MyApplication.audioPath).title);

        RecyclerView themes = (RecyclerView) findViewById(R.id.rvThemes);
        themes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        themes.setAdapter(new ThemeListAdapter(this));
        RecyclerView frames = (RecyclerView) findViewById(R.id.rvFrames);
        frames.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        frames.setAdapter(new FrameAdapter(this));

        findViewById(R.id.btnAddImages).setOnClickListener(v -> {
            // isPaused stays set while the selection screen is on top and is cleared in
            // onActivityResult.
            MyApplication.getInstance().isPaused = true;
            startActivityForResult(new Intent(this, ImageSelectionActivity.class).putExtra("extra_from_preview", true), REQUEST_ADD_IMAGES);
            applyTransition();
        });
        findViewById(R.id.btnMusic).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), REQUEST_MUSIC));
        findViewById(R.id.btnMakeVideo).setOnClickListener(v -> makeVideo());

        // Registered before generation starts, and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(framesReceiver, new IntentFilter(LocalBroadcaster.ACTION_FRAMES_DONE));
        generateFrames();
    }

    private void generateFrames() {
        // Clears dirty first, so only changes made after this point trigger another regeneration
        // on return from image selection.
        MyApplication.dirty = false;
        resetPreview();
        Intent intent = new Intent(this, ImageCreatorService.class);
        intent.putExtra("selected_theme", MyApplication.getSelectedTheme(this));
        startService(intent);
    }

    /**
     * Drops the frames made so far and plays from the first new one.
     */
    public void resetPreview() {
        // Clearing the shared list before the new runnable starts makes playback show the loading
        // view until the first new frame arrives.
        MyApplication.generatedFrames.clear();
        if (playRunnable != null) {
            handler.removeCallbacks(playRunnable);
            playRunnable.stop();
        }
        framesDone = false;
        playRunnable = new PlayRunnable();
        handler.post(playRunnable);
    }

    /**
     * Installs ffmpeg if needed, then makes the video from the frames while ProgressActivity shows
     * how far it is.
     */
    private void makeVideo() {
        FfmpegManager manager = FfmpegManager.getInstance(this);
        // The callback gets whether installation succeeded; the install target is the directory
        // holding the binary path.
        manager.installTask = new FfmpegInstallTask(this, new File(FfmpegFiles.getBinaryPath(this)).getParent(), installed -> {
            if (installed) {
                startService(new Intent(this, CreateVideoService.class));
                startActivity(new Intent(this, ProgressActivity.class));
                applyTransition();
            } else {
                Toast.makeText(this, "Video maker could not be installed on this device", Toast.LENGTH_LONG).show();
            }
        });
        manager.installTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_IMAGES) {
            MyApplication.getInstance().isPaused = false;
            // dirty also triggers regeneration when the selection changed even though that screen
            // did not answer RESULT_OK.
            if (resultCode == RESULT_OK || MyApplication.dirty) {
                // The running generation stops, and the new one starts once it has.
                MyApplication.isCancelled = true;
                generateFrames();
            }
        } else if (requestCode == REQUEST_MUSIC && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = audioPath(data.getData());
            // A path that cannot be resolved leaves the current music unchanged.
            if (path == null) return;
            AudioInfo audio = new AudioInfo(this, path);
            MyApplication.audioPath = path;
            musicTitle.setText(audio.title);
        }
    }

    private String audioPath(Uri uri) {
        // A file URI carries the path directly; other URIs are queried for the _data column, and
        // no row gives null.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // try-with-resources closes the cursor and accepts a null one.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first keeps a single pending post: onCreate already posted the runnable, so
        // without this the first resume would run two chains and double the frame rate.
        handler.removeCallbacks(playRunnable);
        handler.post(playRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(playRunnable);
    }

    @Override
    public void onBackPressed() {
        // Sets the shared MyApplication.isCancelled flag before leaving, the same flag raised
        // before a regeneration.
        MyApplication.isCancelled = true;
        super.onBackPressed();
        applyTransition();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(framesReceiver);
        super.onDestroy();
    }
}
