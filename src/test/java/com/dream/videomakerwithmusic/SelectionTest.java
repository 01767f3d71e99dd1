/*
 * Drives image picking and arranging the way a user would, starting each test from a fresh app
 * with two photo folders (two photos and four) and storage granted. Rows are found by adapter
 * position in their RecyclerViews; clicks go through AppFlow.tap, and raw touch events go through
 * the activity. Each step is followed by a short idle so posted UI work finishes before asserting.
 * The picked set outlives the activities, so a second selection screen shows earlier picks, and a
 * selection opened from the preview returns a result instead of opening SwapActivity.
 */
package com.dream.videomakerwithmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.BitmapUtils;
import com.SelectedImageAdapter;
import com.dream.videomakerwithmusic.ui.FXActivity;
import com.dream.videomakerwithmusic.ui.PreviewActivity;
import com.dream.videomakerwithmusic.ui.SwapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Jobs 4 and 5 from the home screen's Start: picking images (albums, the folder grid, the selected
 * panel, clear, done) and arranging them in SwapActivity (drag, remove, edit, next).
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

    /**
     * The Trip folder that putImages returns; its parent is where the corrupt-image test adds a
     * sibling folder.
     */
    private File trip;

    @Before
    public void setUp() throws Exception {
        AppFlow.freshApp();
        AppFlow.putImages("DCIM/Camera", 2);
        trip = AppFlow.putImages("Pictures/Trip", 4);
        AppFlow.grantStorage();
    }

    @Test
    public void picksNumbersRemovesClearsAndOpensSwap() throws Exception {
        Activity sel = openSelection();
        // One album row for each folder that holds photos: Camera and Trip.
        assertEquals(2, list(sel, R.id.rvAlbum).getChildCount());
        View album = album(sel, "Trip");
        assertEquals("4", text(album, R.id.tvAlbumCount));
        AppFlow.tap(album);
        settle();
        assertEquals(4, list(sel, R.id.rvImageAlbum).getChildCount());

        for (int i = 0; i < 3; i++) pick(sel, i);
        // Picked cells show their order as two digits, the fourth cell stays blank, and labels()
        // ends each entry with a comma.
        assertEquals("01,02,03,,", labels(sel));
        assertEquals("3", text(sel.getWindow().getDecorView(), R.id.tvImageCount));

        // Tapping the header with real touch events opens the selected-images panel, whose second
        // child then sits at the top.
        tapAt(sel, sel.findViewById(R.id.settings_pane_header));
        assertEquals(0, ((ViewGroup) sel.findViewById(R.id.overview_panel)).getChildAt(1).getTop());
        assertEquals(3, list(sel, R.id.rvSelectedImagesList).getChildCount());
        // Removing the second pick renumbers the rest: photo three drops from 03 to 02 and the
        // count falls to 2.
        AppFlow.tap(cell(sel, R.id.rvSelectedImagesList, 1).findViewById(R.id.ivRemove));
        settle();
        assertEquals("01,,02,,", labels(sel));
        assertEquals("2", text(sel.getWindow().getDecorView(), R.id.tvImageCount));

        AppFlow.tap(sel.findViewById(R.id.menu_done));
        // With two photos Done shows a toast and starts nothing; three picks are accepted further
        // down.
        assertEquals("Select more than 2 Images for create video", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sel).getNextStartedActivity());

        AppFlow.tap(sel.findViewById(R.id.btnClear));
        settle();
        // Clear blanks every label, sets the count to 0 and shows the empty-list view.
        assertEquals(",,,,", labels(sel));
        assertEquals("0", text(sel.getWindow().getDecorView(), R.id.tvImageCount));
        assertEquals(View.VISIBLE, sel.findViewById(R.id.list_empty).getVisibility());

        tapAt(sel, sel.findViewById(R.id.settings_pane_header));
        for (int i = 0; i < 3; i++) pick(sel, i);
        AppFlow.tap(sel.findViewById(R.id.menu_done));
        // With three picks Done opens SwapActivity and finishes the selection screen.
        assertEquals(SwapActivity.class.getName(), shadowOf(sel).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sel.isFinishing());

        // A second Start: the kept photos show their numbers, and a tap unselects one.
        sel = openSelection();
        AppFlow.tap(album(sel, "Trip"));
        settle();
        // The new screen still numbers the earlier picks, so the picks outlast the activity that
        // made them.
        assertEquals("01,02,03,,", labels(sel));
        pick(sel, 1);
        // Tapping a picked photo again unselects it, blanking its label and lowering the count.
        assertEquals("", text(cell(sel, R.id.rvImageAlbum, 1), R.id.textView1));
        assertEquals("2", text(sel.getWindow().getDecorView(), R.id.tvImageCount));
    }

    @Test
    public void corruptImageIsRefused() throws Exception {
        File dir = new File(trip.getParentFile(), "Broken");
        dir.mkdirs();
        // A .jpg whose bytes are plain text, so decoding it fails.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "broken.jpg"))) {
            out.write("not a picture".getBytes());
        }
        Activity sel = openSelection();
        AppFlow.tap(album(sel, "Broken"));
        settle();
        pick(sel, 0);
        // The corrupt photo is not added: a toast, no number on the cell and a count of 0.
        assertEquals("Image currpted or not support.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(cell(sel, R.id.rvImageAlbum, 0), R.id.textView1));
        assertEquals("0", text(sel.getWindow().getDecorView(), R.id.tvImageCount));
    }

    @Test
    public void swapsRemovesEditsAndGoesToPreview() throws Exception {
        SwapActivity swap = toSwap(4);
        int[] c = new int[4];
        // Centre colours tell the four photos apart in the later asserts.
        for (int i = 0; i < 4; i++) c[i] = colour(thumb(swap, i));

        // Dragging row 0 past row 1 swaps the first two photos.
        drag(swap, cell(swap, R.id.rvSelected, 0), cell(swap, R.id.rvSelected, 1));
        assertEquals(c[1], colour(thumb(swap, 0)));
        assertEquals(c[0], colour(thumb(swap, 1)));

        AppFlow.tap(cell(swap, R.id.rvSelected, 3).findViewById(R.id.ivRemove));
        settle();
        assertEquals(3, list(swap, R.id.rvSelected).getChildCount());
        // After the last row is removed, three rows are left and the third reads 3.
        assertEquals("3", text(cell(swap, R.id.rvSelected, 2), R.id.textNumber));

        AppFlow.tap(cell(swap, R.id.rvSelected, 2).findViewById(R.id.llEdit));
        // Edit opens FXActivity for a result, sending the row's photo path and its index as a
        // string.
        Intent edit = shadowOf(swap).getNextStartedActivityForResult().intent;
        assertEquals(FXActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(c[2], colour(BitmapUtils.loadBitmap(edit.getStringExtra("imagePath"))));
        assertEquals("2", edit.getStringExtra("index"));
        String saved = new File(AppFlow.putImages("Edited", 3), "photo02.jpg").getPath();
        // A result with isSave true and a new path puts the saved picture in row 2.
        shadowOf(swap).receiveResult(edit, 2, new Intent().putExtra("isSave", true).putExtra("index", "2").putExtra("path", saved));
        settle();
        int edited = colour(BitmapUtils.loadBitmap(saved));
        assertEquals(edited, colour(thumb(swap, 2)));

        // A result with isSave false leaves row 2 and the other rows as they were.
        shadowOf(swap).receiveResult(edit, 2, new Intent().putExtra("isSave", false).putExtra("index", "2"));
        settle();
        assertEquals(edited, colour(thumb(swap, 2)));
        assertEquals(c[1], colour(thumb(swap, 0)));

        // A swap moves rows without rebinding them: edit and remove act on the tapped row's photo.
        View moved = cell(swap, R.id.rvSelected, 0);
        ((SelectedImageAdapter) list(swap, R.id.rvSelected).getAdapter()).swapItems(0, 1);
        AppFlow.tap(moved.findViewById(R.id.llEdit));
        assertEquals("1", shadowOf(swap).getNextStartedActivityForResult().intent.getStringExtra("index"));
        AppFlow.tap(moved.findViewById(R.id.ivRemove));
        settle();
        assertEquals(c[0], colour(thumb(swap, 0)));
        assertEquals(edited, colour(thumb(swap, 1)));

        // Next hands the arranged photos to PreviewActivity.
        AppFlow.tap(swap.findViewById(R.id.btnNext));
        assertEquals(PreviewActivity.class.getName(), shadowOf(swap).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doneFromPreviewReturnsOk() throws Exception {
        SwapActivity swap = toSwap(3);
        AppFlow.tap(swap.findViewById(R.id.btnNext));
        // Add Images on the preview opens the selection screen, which already holds the three
        // picks.
        Activity preview = AppFlow.next(swap);
        AppFlow.tap(preview.findViewById(R.id.btnAddImages));
        Activity sel = AppFlow.next(preview);
        settle();
        AppFlow.tap(sel.findViewById(R.id.menu_done));
        // Opened from the preview, Done returns RESULT_OK and finishes instead of starting
        // SwapActivity.
        assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
        assertTrue(sel.isFinishing());
        assertNull(shadowOf(sel).getNextStartedActivity());
    }

    /**
     * From the launcher through Start to the selection screen.
     */
    private static Activity openSelection() throws Exception {
        Activity home = AppFlow.launch();
        AppFlow.tap(home.findViewById(R.id.dStart));
        Activity sel = AppFlow.next(home);
        settle();
        return sel;
    }

    /**
     * Opens the Trip album, picks its first count photos in grid order and returns the
     * SwapActivity that Done opens; count must be at least 3 for Done to go on.
     */
    private static SwapActivity toSwap(int count) throws Exception {
        Activity sel = openSelection();
        AppFlow.tap(album(sel, "Trip"));
        settle();
        for (int i = 0; i < count; i++) pick(sel, i);
        AppFlow.tap(sel.findViewById(R.id.menu_done));
        SwapActivity swap = (SwapActivity) AppFlow.next(sel);
        settle();
        return swap;
    }

    private static void settle() {
        AppFlow.idle(50);
    }

    private static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /**
     * View of the row bound at that adapter position; findViewHolderForAdapterPosition gives null
     * for a row that is not laid out, so the position must be on screen.
     */
    private static View cell(Activity activity, int list, int position) {
        return list(activity, list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Scans album rows from 0 with no bound; a name with no matching row ends in an exception once
     * a position has no laid-out row.
     */
    private static View album(Activity sel, String name) {
        for (int i = 0; ; i++) {
            View row = cell(sel, R.id.rvAlbum, i);
            if (text(row, R.id.tvAlbumName).equals(name)) return row;
        }
    }

    /**
     * Taps the cell's clickableView, then settles.
     */
    private static void pick(Activity sel, int position) {
        AppFlow.tap(cell(sel, R.id.rvImageAlbum, position).findViewById(R.id.clickableView));
        settle();
    }

    /**
     * Labels of the first four grid cells, each followed by a comma, so four blanks read as
     * ",,,,".
     */
    private static String labels(Activity sel) {
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < 4; i++) labels.append(text(cell(sel, R.id.rvImageAlbum, i), R.id.textView1)).append(',');
        return labels.toString();
    }

    private static Bitmap thumb(Activity swap, int position) {
        return ((BitmapDrawable) ((ImageView) cell(swap, R.id.rvSelected, position).findViewById(R.id.ivThumb)).getDrawable()).getBitmap();
    }

    /**
     * Centre pixel, enough to tell photos of different colours apart.
     */
    private static int colour(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Centre of the view in window coordinates, the space dispatchTouchEvent works in.
     */
    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /**
     * Builds one event with the gesture's down time and the current uptime, sends it through the
     * activity, recycles it and idles 20 ms before the next event.
     */
    private static void touch(Activity activity, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        AppFlow.idle(20);
    }

    /**
     * A tap made of raw down and up events at the view's centre, delivered through the activity.
     */
    private static void tapAt(Activity activity, View view) {
        float[] at = centre(view);
        long down = SystemClock.uptimeMillis();
        touch(activity, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(activity, down, MotionEvent.ACTION_UP, at[0], at[1]);
        settle();
    }

    /**
     * Long press on from, then moves it past the far edge of to and lets go.
     */
    private static void drag(Activity activity, View from, View to) {
        float[] a = centre(from);
        float[] b = centre(to);
        // The drop point is pushed a fifth of to's width past its centre in the direction of
        // travel: from x 100 to a 200-wide cell centred at x 300 ends at 340.
        b[0] += Math.signum(b[0] - a[0]) * to.getWidth() * 0.2f;
        long down = SystemClock.uptimeMillis();
        touch(activity, down, MotionEvent.ACTION_DOWN, a[0], a[1]);
        // Holding past the long-press timeout starts the drag before any move arrives.
        AppFlow.idle(ViewConfiguration.getLongPressTimeout() + 50);
        // Five equal steps; with a at 100 and b at 340 the x values are 148, 196, 244, 292 and
        // 340.
        for (int i = 1; i <= 5; i++) {
            touch(activity, down, MotionEvent.ACTION_MOVE, a[0] + (b[0] - a[0]) * i / 5, a[1] + (b[1] - a[1]) * i / 5);
        }
        touch(activity, down, MotionEvent.ACTION_UP, b[0], b[1]);
        // Half a second for the drop to settle.
        AppFlow.idle(500);
    }
}
