/*
 * Checks the preview screen after a fresh app has put four photos in one folder, picked three and
 * run the services the preview started, so every test begins with frames already made. Assertions
 * read state kept statically on MyApplication (generated frames, current theme, selected frame,
 * audio path) together with the preview's own views. AppFlow drives the taps, the passing of time
 * and the started services.
 */
package com.dream.videomakerwithmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.FfmpegFiles;
import com.Theme;
import com.dream.videomakerwithmusic.Utilities.MyApplication;
import com.dream.videomakerwithmusic.ui.ImageSelectionActivity;
import com.dream.videomakerwithmusic.ui.PreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /**
     * A fresh PreviewActivity for each test; its loadingView and frameImage fields are read
     * directly.
     */
    private PreviewActivity preview;

    /**
     * From the start: three photos picked, Next, and the frames the preview asks for made.
     */
    @Before
    public void openPreview() throws Exception {
        AppFlow.freshApp();
        AppFlow.putImages("Camera", 4);
        preview = AppFlow.toPreview(3);
        AppFlow.runStartedServices();
    }

    /**
     * The bitmap the preview's image view shows right now; the cast expects playback to have set a
     * BitmapDrawable.
     */
    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.ivPreview)).getDrawable()).getBitmap();
    }

    @Test
    public void framesAreMadeAndPlayed() {
        // Three picked photos give two neighbouring pairs at 30 frames each; with four photos the
        // add-images test expects 3 * 30.
        assertEquals(2 * 30, MyApplication.generatedFrames.size());
        String theme = MyApplication.currentTheme.toString();
        // Frames are stored per theme and per index, and each of the first two index folders must
        // hold 22 files.
        assertEquals(22, FfmpegFiles.frameDirectory(theme, 0).list().length);
        assertEquals(22, FfmpegFiles.frameDirectory(theme, 1).list().length);

        // One frame's time is enough for playback to begin and the loading view to go.
        AppFlow.idle(PreviewActivity.FRAME_DURATION_MS);
        assertEquals(View.GONE, preview.loadingView.getVisibility());
        Bitmap first = shown();
        // Thirty frame times later the pixel at (2, 2) must differ, so the shown image has moved
        // on.
        AppFlow.idle(PreviewActivity.FRAME_DURATION_MS * 30L);
        assertNotEquals(first.getPixel(2, 2), shown().getPixel(2, 2));
    }

    @Test
    public void newThemeMakesItsOwnFrames() throws Exception {
        RecyclerView themes = (RecyclerView) preview.findViewById(R.id.rvThemes);
        // Picking a different theme switches the current theme and shows the loading view until
        // its frames are made.
        AppFlow.tapCell(themes, 1);
        assertEquals(Theme.values()[1], MyApplication.currentTheme);
        assertEquals(View.VISIBLE, preview.loadingView.getVisibility());
        AppFlow.runStartedServices();
        assertEquals(60, MyApplication.generatedFrames.size());
        // The first frame's path has the new theme's name as a folder, so each theme gets its own
        // frames.
        assertTrue(MyApplication.generatedFrames.get(0).contains(File.separator + Theme.values()[1] + File.separator));
        // Tapping the current theme again starts nothing.
        AppFlow.tapCell(themes, 1);
        assertEquals(null, shadowOf(AppFlow.app()).getNextStartedService());
    }

    @Test
    public void chosenFrameShowsOverThePreview() {
        RecyclerView frames = (RecyclerView) preview.findViewById(R.id.rvFrames);
        // Cell 2 maps to frame2 and is drawn over the preview; cell 0 means no frame, stored as -1
        // with no overlay.
        AppFlow.tapCell(frames, 2);
        assertEquals(R.drawable.frame2, MyApplication.getSelectedFrame());
        assertTrue(preview.frameImage.getDrawable() != null);
        AppFlow.tapCell(frames, 0);
        assertEquals(-1, MyApplication.getSelectedFrame());
        assertEquals(null, preview.frameImage.getDrawable());
    }

    @Test
    public void addedImagesAreInTheNextFrames() throws Exception {
        AppFlow.tap(preview.findViewById(R.id.btnAddImages));
        Intent add = shadowOf(preview).getNextStartedActivityForResult().intent;
        // The app counts as paused while the picker is open, and delivering the result unpauses
        // it.
        assertTrue(MyApplication.getInstance().isPaused);
        Activity selection = AppFlow.start(add);
        // Cell 3 is the folder's fourth photo, so four photos end up chosen, as the 3 * 30 below
        // shows.
        AppFlow.tapCell((RecyclerView) selection.findViewById(R.id.rvImageAlbum), 3);
        AppFlow.tap(selection.findViewById(R.id.menu_done));
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());

        // Handing the OK result back to the preview starts new frame work for three pairs of 30.
        shadowOf(preview).receiveResult(add, Activity.RESULT_OK, null);
        assertTrue(!MyApplication.getInstance().isPaused);
        AppFlow.runStartedServices();
        assertEquals(3 * 30, MyApplication.generatedFrames.size());
    }

    @Test
    public void pickedMusicTitleShows() throws Exception {
        File song = new File(AppFlow.app().getFilesDir(), "Summer Song.mp3");
        // An empty file is enough, since only its name and path are checked.
        song.createNewFile();
        AppFlow.tap(preview.findViewById(R.id.btnMusic));
        Intent pick = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/*", pick.getType());
        shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        // The title is the file name without its extension, and the full path is kept on
        // MyApplication.
        assertEquals("Summer Song", ((TextView) preview.findViewById(R.id.tvMusicTitle)).getText().toString());
        assertEquals(song.getPath(), MyApplication.audioPath);
        // A preview opened again shows the music that the video gets.
        Activity again = AppFlow.start(preview.getIntent());
        assertEquals("Summer Song", ((TextView) again.findViewById(R.id.tvMusicTitle)).getText().toString());
    }
}
