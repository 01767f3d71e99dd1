/*
 * Drives the photo editor the way a user reaches it: each test starts with three picked photos on
 * the arrange screen, overwrites row 0's edit file with a picture whose left half is red and right
 * half blue, and opens the editor on it. Most checks draw the editor's main layout before and
 * after a step (a slider, a preset, a sticker, a text) and compare the two bitmaps pixel for
 * pixel. The done test also decodes the saved JPEG and hands the result back to the arrange
 * screen. The edit helper replaces editIntent, fx and main, so the other helpers always act on the
 * most recently opened editor.
 */
package com.dream.videomakerwithmusic;

import static com.dream.videomakerwithmusic.AppFlow.idle;
import static com.dream.videomakerwithmusic.AppFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.FfmpegFiles;
import com.dream.videomakerwithmusic.Utilities.MyApplication;
import com.dream.videomakerwithmusic.ui.FXActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Job 6: the photo editor, opened from the arrange screen's edit control on a photo whose left
 * half is red and right half blue.
 */
@RunWith(RobolectricTestRunner.class)
public class FxTest {

    /**
     * The arrange screen built by toSwap; it stays open under every editor and is the activity
     * that receives the editor's results.
     */
    private Activity swap;
    /**
     * Kept so the editor's answer can be delivered back with receiveResult under the same request
     * intent the arrange screen used.
     */
    private Intent editIntent;
    private FXActivity fx;
    /**
     * Holds the shown photo and, as extra children, any added stickers or texts, so a child count
     * of 1 means no overlay is present.
     */
    private ViewGroup main;

    @Before
    public void openEditor() throws Exception {
        // Clears the static lists, paths and files that an earlier test in the same class loader
        // would otherwise leave behind.
        AppFlow.freshApp();
        // Three photos, so rows 0, 1 and 2 exist for edit(0), edit(1) and edit(2) in the done
        // test.
        AppFlow.putImages("Pictures", 3);
        swap = AppFlow.toSwap(3);
        edit(0);
    }

    // Taps the row's edit control and starts the editor the arrange screen asks for
    private void edit(int row) throws Exception {
        RecyclerView rows = (RecyclerView) swap.findViewById(R.id.rvSelected);
        // The rows are laid out again before the next tap
        idle(50);
        // Tapping the row's edit control must start the editor for a result, which
        // getNextStartedActivityForResult then returns.
        tap(rows.getChildAt(row).findViewById(R.id.llEdit));
        // The intent carries the row as a string extra, and the path of the file to edit.
        Intent intent = editIntent = shadowOf(swap).getNextStartedActivityForResult().intent;
        assertEquals(String.valueOf(row), intent.getStringExtra("index"));
        // At 120 by 90 with red in columns 0 to 59 and blue in 60 to 119, the only colour border
        // is at x = 60, so a blur changes pixels there but not far inside either half.
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(220, 40, 40));
        Paint blue = new Paint();
        blue.setColor(Color.rgb(40, 60, 220));
        new Canvas(photo).drawRect(60, 0, 120, 90, blue);
        // Written to the path the intent names before the editor is built, so the editor gets this
        // picture and not the generated photo.
        try (FileOutputStream out = new FileOutputStream(intent.getStringExtra("imagePath"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        fx = (FXActivity) AppFlow.start(intent);
        idle(0);
        main = (ViewGroup) fx.findViewById(R.id.rl_main);
    }

    // What the user sees of the photo with its overlays
    private Bitmap shot() {
        // Pending main-thread work runs first, so the drawing shows the latest slider, effect or
        // sticker state.
        idle(0);
        // Drawing the whole layout captures the photo and its sticker children together, which is
        // what sameAs then compares.
        Bitmap bitmap = Bitmap.createBitmap(main.getWidth(), main.getHeight(), Bitmap.Config.ARGB_8888);
        main.draw(new Canvas(bitmap));
        return bitmap;
    }

    // A point in the photo's red half, as shown
    private int[] redPoint() {
        // The drawable's bounds mapped through the view's image matrix give the rectangle the
        // photo takes on screen. A quarter of its width in from the left lies in the red half: for
        // a photo shown 480 wide from x = 0, that is x = 120, halfway between the left edge and
        // the border at 240.
        ImageView preview = (ImageView) fx.findViewById(R.id.img_fx_applied);
        RectF photo = new RectF(preview.getDrawable().getBounds());
        preview.getImageMatrix().mapRect(photo);
        return new int[]{(int) (photo.left + photo.width() / 4), (int) photo.centerY()};
    }

    /**
     * Down time and event time are both now, at view-relative coordinates; the event is recycled
     * after dispatch, and idle lets the view's response (a move, a redraw, a removal) finish
     * before the next check.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle(0);
    }

    /**
     * A tap is a down followed by an up at the same point, with no move between them.
     */
    private static void touchAt(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Each row lists a tool button, its panel, its slider and the progress to set. A 0 in the
     * first column means no tool is tapped and only the slider is moved, as the hue row does.
     */
    @Test
    public void eachAdjustmentChangesThePreview() {
        int[][] steps = {{R.id.fx_blur, R.id.ll_blur, R.id.seekbar_blur, 10},
                {R.id.fx_brightness, R.id.ll_brightness, R.id.seekbar_brightness, 30},
                {R.id.fx_contrast, R.id.ll_contrast, R.id.seekbar_contrast, 1},
                {R.id.fx_saturation, R.id.ll_saturation, R.id.seekbar_saturation, 8},
                {R.id.fx_tint, R.id.ll_tint, R.id.seekbar_tint, 200},
                {0, R.id.ll_hue, R.id.seekbar_hue, 90}};
        for (int[] step : steps) {
            // Choosing a tool must mark it selected, show its panel and hide the preset effect
            // list.
            if (step[0] != 0) {
                tap(fx.findViewById(step[0]));
                assertTrue(fx.findViewById(step[0]).isSelected());
                assertEquals(View.VISIBLE, fx.findViewById(step[1]).getVisibility());
                assertEquals(View.GONE, fx.findViewById(R.id.hlist_effect).getVisibility());
            }
            Bitmap before = shot();
            SeekBar bar = (SeekBar) fx.findViewById(step[2]);
            bar.setProgress(step[3]);
            // setProgress reports only a progress change, so for tint the end of a drag is
            // delivered too, as a user's release would be.
            if (step[2] == R.id.seekbar_tint) shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            Bitmap after = shot();
            // The slider's resource name is the failure message, so a failure names the adjustment
            // that left the preview unchanged.
            assertFalse(fx.getResources().getResourceEntryName(step[2]), after.sameAs(before));
            if (step[2] == R.id.seekbar_blur) {
                // Blurred at the halves' border only: far from it the red stays
                int[] p = redPoint();
                assertTrue(Math.abs(Color.red(after.getPixel(p[0], p[1])) - Color.red(before.getPixel(p[0], p[1]))) < 12);
                assertTrue(Math.abs(Color.blue(after.getPixel(p[0], p[1])) - Color.blue(before.getPixel(p[0], p[1]))) < 12);
            }
        }
    }

    /**
     * The preset list is driven by touch events at a cell's centre rather than by a click. Cell 3
     * must change the preview, and cell 0 must bring back exactly the original pixels. The light
     * tool then shows its panel, and its fifth entry must change the preview.
     */
    @Test
    public void presetEffectAndLightChangeThePreviewAndEffectZeroUndoesThePreset() {
        Bitmap original = shot();
        View list = fx.findViewById(R.id.hlist_effect);
        View cell = ((ViewGroup) list).getChildAt(3);
        touchAt(list, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
        assertFalse(shot().sameAs(original));
        View first = ((ViewGroup) list).getChildAt(0);
        touchAt(list, first.getWidth() / 2f, first.getTop() + first.getHeight() / 2f);
        assertTrue(shot().sameAs(original));

        tap(fx.findViewById(R.id.fx_light));
        assertEquals(View.VISIBLE, fx.findViewById(R.id.scroll_fx_light).getVisibility());
        tap(((ViewGroup) fx.findViewById(R.id.ll_fx_light)).getChildAt(4));
        assertFalse(shot().sameAs(original));
    }

    /**
     * Picking the first sticker in the dialog's grid closes the dialog and adds the sticker to
     * main as its second child, which these checks read as main.getChildAt(1).
     */
    @Test
    public void stickerIsAddedMovedAndDeletedByTouch() {
        Bitmap original = shot();
        tap(fx.findViewById(R.id.fx_sticker));
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle(0);
        GridView grid = (GridView) dialog.findViewById(R.id.gridStickerList);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertFalse(dialog.isShowing());
        assertEquals(2, main.getChildCount());
        View sticker = main.getChildAt(1);
        Bitmap added = shot();
        assertFalse(added.sameAs(original));

        // Placed centred, half the shorter side (s1 is square); drag it by (30, 20)
        float side = Math.min(main.getWidth(), main.getHeight()) / 2f;
        // Example: for a 480 by 360 layout, side is 180, so the dragged sticker's left is (480 −
        // 180) / 2 + 30 = 180 and its top is (360 − 180) / 2 + 20 = 110.
        float left = (main.getWidth() - side) / 2f + 30;
        float top = (main.getHeight() - side) / 2f + 20;
        // With those numbers the down lands at (240, 180), the layout centre where the sticker
        // starts, and the move goes to (270, 200), the centre of the dragged sticker.
        touch(sticker, MotionEvent.ACTION_DOWN, left + side / 2 - 30, top + side / 2 - 20);
        touch(sticker, MotionEvent.ACTION_MOVE, left + side / 2, top + side / 2);
        touch(sticker, MotionEvent.ACTION_UP, left + side / 2, top + side / 2);
        assertFalse(shot().sameAs(added));

        // Out of edit (another tool), a tap on its delete corner only takes it back into edit
        tap(fx.findViewById(R.id.fx_blur));
        // Two pixels inside the dragged sticker's top-left corner; only the second tap deletes it,
        // after which main is back to one child and draws exactly like the original.
        touchAt(sticker, left + 2, top + 2);
        assertEquals(2, main.getChildCount());
        touchAt(sticker, left + 2, top + 2);
        assertEquals(1, main.getChildCount());
        assertTrue(shot().sameAs(original));
    }

    /**
     * Done with an empty field shows the toast, keeps the dialog open and adds nothing. Once the
     * field has text, done closes the dialog and adds a second child to main that changes the
     * drawing.
     */
    @Test
    public void textStickerNeedsTextAndIsAddedThroughTheTextDialog() {
        Bitmap original = shot();
        tap(fx.findViewById(R.id.fx_text));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View done = dialog.findViewById(R.id.iv_done);
        tap(done);
        assertEquals("add text first to continue", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(1, main.getChildCount());

        ((EditText) dialog.findViewById(R.id.edittext)).setText("Hello");
        tap(done);
        assertFalse(dialog.isShowing());
        assertEquals(2, main.getChildCount());
        assertFalse(shot().sameAs(original));
    }

    @Test
    public void doneSavesTheEditedJpegForTheArrangeScreenAndCancelSavesNothing() throws Exception {
        Bitmap original = shot();
        View list = fx.findViewById(R.id.hlist_effect);
        // Effect 1, which turns the red half grey in the saved JPEG.
        View cell = ((ViewGroup) list).getChildAt(1);
        touchAt(list, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
        // Photos saved before in this project
        FfmpegFiles.imageDir.mkdirs();
        // Two thousand empty files, Image_2 to Image_2001; each must still have zero length after
        // done, so saving must pick a name that is not already taken.
        for (int i = 2; i <= 2001; i++) new File(FfmpegFiles.imageDir, "Image_" + i + ".jpg").createNewFile();
        tap(fx.findViewById(R.id.btn_fx_done));
        for (int i = 2; i <= 2001; i++) assertEquals(0, new File(FfmpegFiles.imageDir, "Image_" + i + ".jpg").length());

        ShadowActivity result = shadowOf(fx);
        // Done closes the editor with result code 2.
        assertTrue(fx.isFinishing());
        assertEquals(2, result.getResultCode());
        Intent data = result.getResultIntent();
        assertTrue(data.getBooleanExtra("isSave", false));
        assertEquals("0", data.getStringExtra("index"));
        // The saved file must sit directly in imageDir.
        File saved = new File(data.getStringExtra("path"));
        assertEquals(FfmpegFiles.imageDir, saved.getParentFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // decodeFile sets outMimeType from the file's content, so the JPEG check does not rely on
        // the file name.
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);

        // Red before, grey (effect 1) in the saved JPEG
        int[] p = redPoint();
        int before = original.getPixel(p[0], p[1]), after = jpeg.getPixel(p[0], p[1]);
        // A red lead of more than 100 over green shows the point was in the red half before the
        // effect.
        assertTrue(Color.red(before) - Color.green(before) > 100);
        assertTrue(Math.abs(Color.red(after) - Color.green(after)) < 12);
        assertTrue(Math.abs(Color.blue(after) - Color.green(after)) < 12);

        // The arrange screen must take the result under its original request and point row 0 at
        // the saved file.
        shadowOf(swap).receiveResult(editIntent, 2, data);
        assertEquals(saved.getPath(), MyApplication.getSelectedImagesList().get(0).imagePath);

        edit(1);
        tap(fx.findViewById(R.id.btn_fx_cancel));
        assertTrue(fx.isFinishing());
        assertEquals(2, shadowOf(fx).getResultCode());
        // The default is true, so only an explicit false passes; cancel still ends with result
        // code 2.
        assertFalse(shadowOf(fx).getResultIntent().getBooleanExtra("isSave", true));

        // Storage that takes no file: nothing is reported saved
        edit(2);
        FfmpegFiles.reset(FfmpegFiles.imageDir);
        // createNewFile only succeeds if nothing is at that path, so after the reset imageDir
        // becomes a plain file that no image can be written into.
        FfmpegFiles.imageDir.createNewFile();
        tap(fx.findViewById(R.id.btn_fx_done));
        assertFalse(shadowOf(fx).getResultIntent().getBooleanExtra("isSave", true));
        // Removes the plain file so it does not remain in place of the folder.
        FfmpegFiles.imageDir.delete();
    }
}
