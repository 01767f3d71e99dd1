/*
 * Shows video-creation progress while CreateVideoService runs, receiving updates as the
 * ProgressListener registered with MyApplication between onResume and onStop. Preparation is
 * mapped onto 0–25 and creation onto 25–100 of one display scale, and both update the loader, the
 * text and the download view on the UI thread. When the video is done, ShareActivity opens with
 * its path and this screen closes. The back button is ignored here.
 */
package com.dream.videomakerwithmusic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.BaseActivity;
import com.ProgressListener;
import com.dream.videomakerwithmusic.R;
import com.dream.videomakerwithmusic.Services.CreateVideoService;
import com.dream.videomakerwithmusic.Utilities.MyApplication;
import com.dream.videomakerwithmusic.Views.CircularFillableLoaders;
import com.dream.videomakerwithmusic.Views.FreshDownloadView;

public class ProgressActivity extends BaseActivity implements ProgressListener {

    private FreshDownloadView downloadView;
    private CircularFillableLoaders progressLoader;
    private TextView progressText;
    private MyApplication app;

    boolean isActive = true;
    final float[] hsvStart = new float[3], hsvEnd = new float[3];

    /**
     * Left empty, so the back button does nothing while progress is shown.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        // Keeps the screen on for as long as this window is visible during creation.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        app = MyApplication.getInstance();
        downloadView = (FreshDownloadView)findViewById(R.id.freshDownloadView1);
        progressLoader = (CircularFillableLoaders)findViewById(R.id.circularProgress);
        progressText = (TextView)findViewById(R.id.tvProgress);
    }

    private String videoPath;

    final float[] hsvTemp = new float[3];

    float lastProgress = 0;

    @Override
    public void onPrepareProgress(final float progress) {
        // Skips updates until the views are bound, and posts each update to the main thread with
        // runOnUiThread.
        if (progressLoader != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Preparation fills the first quarter: progress 60 gives (int)(25*60/100) =
                    // 15.
                    int scaledProgress = (int) (25 * progress / 100);
                    progressLoader.setProgress(scaledProgress);
                    progressText.setText(String.format("Preparing Video %02d%%", scaledProgress));
                    downloadView.setProgress(scaledProgress);
                }
            });
        }
    }

    @Override
    public void onCreateProgress(final float progress) {
        if (progressLoader != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Creation fills the rest: progress 60 gives 25 + 45 = 70, and 100 gives 100.
                    int scaledProgress = (int) ((25 + (75 * progress / 100)));
                    progressLoader.setProgress(scaledProgress);
                    progressText.setText(String.format("Creating Video %02d%%", scaledProgress));
                    downloadView.setProgress(scaledProgress);
                }
            });
        }
    }

    @Override
    public void onVideoCreated(String path) {
        videoPath = path;
        Intent share = new Intent(this, ShareActivity.class);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        share.putExtra(Intent.EXTRA_TEXT, videoPath);
        startActivity(share);
        // Calls the superclass directly because this class's onBackPressed is empty; it closes the
        // progress screen after ShareActivity starts.
        super.onBackPressed();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.setProgressListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters before checking the service, so no updates reach a stopped activity; if the
        // service is still running, the activity finishes itself.
        MyApplication.setProgressListener(null);
        if (MyApplication.isServiceRunning(this, CreateVideoService.class))
            finish();
    }
}
