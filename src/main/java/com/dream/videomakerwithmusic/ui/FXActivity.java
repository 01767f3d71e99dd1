/*
 * An Android activity for editing one picture: it decodes the file named by the "imagePath" extra
 * and shows it in a preview. Seek bars for blur, brightness, contrast, saturation, tint and hue,
 * plus a row of light overlays, each store a level and raise an enabled flag, then call
 * applyEffects. applyEffects rebuilds the preview from the starting bitmap by running every
 * enabled step in a fixed order. Picture stickers and text stickers are StickerView views stacked
 * in a FrameLayout over the preview and tracked in a list, with one in edit mode at a time. Done
 * renders the FrameLayout to a JPEG and returns result code 2 with the index, a save flag and the
 * path; Cancel and the back dialog return the same code with the flag false.
 */
package com.dream.videomakerwithmusic.ui;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.videomakerwithmusic.R;
import com.dream.videomakerwithmusic.Views.HorizontalListView;
import com.BaseActivity;
import com.EffectAdapter;
import com.FfmpegFiles;
import com.FontAdapter;
import com.HueFilter;
import com.ImageEffects;
import com.StickerAdapter;
import com.StickerView;
import com.TextBitmapHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Implements OnClickListener so that a single onClick switch handles every tool button, the
 * sticker and text dialogs, Cancel and Done; onCreate registers this activity on each of those
 * views.
 */
public class FXActivity extends BaseActivity implements
        OnClickListener {
    // Canvas object used for Image capturing
    public static Canvas drawCanvas;
    // Bitmap to used during capture of Image
    public static Bitmap captureBitmap;
    // FrameLayout to contain main Image and applied Stickers
    FrameLayout overlayContainer;
    // ArrayList to hold the Stickers
    ArrayList<View> overlays;
    /**
     * Copied into the result's "isSave" extra. It is false on Cancel and Back, set true by Done,
     * and put back to false if the JPEG write throws.
     */
    boolean saved;
    /**
     * Starting point of applyEffects whenever useEditedBitmap is false. onCreate sets it to the
     * decoded file, which BitmapFactory.decodeFile returns as null if the file cannot be decoded.
     */
    Bitmap baseBitmap;
    /**
     * Raw blur seek bar progress. applyEffects clamps it into the range ScriptIntrinsicBlur
     * accepts, so 0 becomes 0.1 and anything above 25 becomes 25.
     */
    float blurRadius = 0;
    /**
     * Raw brightness progress, added as an offset in 0-255 colour units to each of red, green and
     * blue; for example 40 turns a channel value of 100 into 140.
     */
    int brightnessLevel = 0;
    /**
     * Half the contrast progress; applyEffects scales colours by contrastLevel + 1, so progress 0
     * gives the identity scale of 1.
     */
    float contrastLevel = 0;
    private HorizontalListView effectList;
    /**
     * Hue rotation in degrees, taken straight from the seek bar and clamped to -180..180 inside
     * applyEffects.
     */
    float hueAngle = 0;
    /**
     * Chooses editedBitmap instead of baseBitmap as the bitmap applyEffects starts from.
     */
    boolean useEditedBitmap = false;
    /**
     * Set on the first tap on a light thumbnail; from then on applyEffects layers
     * lightResIds[selectedLight] over the result.
     */
    boolean lightSelected = false;
    /**
     * These enabled flags start false, so an effect joins the applyEffects chain only after its
     * seek bar first reports a change. Nothing in this class sets them back to false, so an effect
     * stays in the chain for the rest of the session.
     */
    boolean saturationEnabled = false;
    boolean brightnessEnabled = false;
    boolean contrastEnabled = false;
    boolean blurEnabled = false;
    boolean hueEnabled = false;
    boolean tintEnabled = false;
    /**
     * Index into lightResIds, read from the tag of the tapped light item.
     */
    int selectedLight;
    // ScrollView to hold Light effects
    LinearLayout lightListLayout;
    // ImageView used to preview the Applied Effects
    ImageView previewImage;
    // To maintain the previous selected EffectMenuItem
    View selectedTool = null;
    /**
     * Quarter of the saturation progress, passed to ColorMatrix.setSaturation: 0 gives grey, 1
     * leaves colours unchanged and larger values push colours further out.
     */
    float saturation = 0;
    Bitmap editedBitmap = null;
    HueFilter effectProcessor;
    /**
     * Passed with the bitmap to HueFilter.applyHueRotation. It stays 55 until the tint seek bar
     * moves.
     */
    int tintStrength = 55;
    Bitmap sourceBitmap;
    Bitmap backupBitmap;
    // To Store the Available Stickers
    ArrayList<Integer> stickerIds = new ArrayList<Integer>();
    private StickerAdapter stickerAdapter;
    /**
     * Window feature requested for the sticker dialog before its content view is set, as Dialog
     * requires.
     */
    private int windowFeature = Window.FEATURE_NO_TITLE;
    // Decoding Factory to decode Drawable resources for Light Effects
    BitmapFactory.Options decodeOptions;
    /**
     * Three-state cycle for the text alignment button: a click in state 0 moves to 1 and aligns
     * right, 1 moves to 2 and aligns left, 2 moves back to 0 and centres.
     */
    int textGravityState = 0;
    /**
     * Asset file names for the font grid; a grid position is used directly as an index here when
     * creating the Typeface.
     */
    String[] fontFiles = {"font1.ttf", "font2.ttf", "font3.ttf",
            "font4.ttf", "font5.ttf", "font6.ttf", "font7.ttf",
            "font8.ttf", "font9.ttf", "font11.ttf", "font12.ttf",
            "font13.ttf", "font49.ttf", "font50.ttf"};
    /**
     * Null until a font is picked; setTypeface(null) on the finished text then falls back to the
     * default typeface.
     */
    Typeface selectedTypeface;
    EditText textInput;
    // Gridview to show available fonts
    GridView fontGrid;
    GridView colorGrid;
    /**
     * Colour of the typed text and of the text sticker, white until a swatch is picked.
     */
    int textColor = Color.WHITE;
    ImageView fontStyleButton;
    ImageView colorButton;
    LinearLayout fontPanel;
    LinearLayout colorPanel;
    ImageView keyboardButton;
    InputMethodManager inputMethodManager;
    /**
     * The sticker currently in edit mode. setActiveOverlay and the onEdit callbacks switch the
     * previous one off before switching the new one on, so at most one shows edit handles.
     */
    StickerView activeOverlay;
    ImageView gravityButton;
    /**
     * A new dialog is built every time the text tool is clicked, so the font, colour and alignment
     * views fetched below always belong to the latest dialog.
     */
    Dialog textDialog;
    ImageView doneButton;
    SeekBar seekbarBlur;
    SeekBar seekbarBrightness;
    SeekBar seekbarContrast;
    SeekBar seekbarSaturation;
    SeekBar seekbarTint;
    SeekBar seekbarHue;
    Bitmap originalBitmap;
    /**
     * Both come from the launching Intent; itemIndex is not read here and is only sent back
     * unchanged in the Done result.
     */
    String imagePath;
    String itemIndex;

    /**
     * Width and height in pixels given to each colour swatch cell in the text dialog's colour
     * grid.
     */
    static int thumbSize = 80;

    /**
     * Packs the three components into the array Color.HSVToColor expects and fixes alpha at 255,
     * so every palette entry is fully opaque.
     */
    private static int HSVToColor(float h, float s, float v) {
        float[] hsv = new float[3];
        hsv[0] = h;
        hsv[1] = s;
        hsv[2] = v;
        return Color.HSVToColor(255, hsv);
    }

    /**
     * Builds the swatch list in four runs: full-strength hues, pale tints at saturations
     * 0.25/0.5/0.75, dark shades at values 0.5/0.75, then greys. Each hue loop runs 0, 20, ...,
     * 360, which is 19 steps, and 360 is the same hue as 0, so those two entries look alike. The
     * first three runs give 19 + 57 + 38 = 114 colours before the greys.
     */
    private static ArrayList buildColorPalette() {
        ArrayList colorsList = new ArrayList();

        for (int h = 0; h <= 360; h += 20) {
            colorsList.add(HSVToColor(h, 1f, 1f));
        }

        for (int h = 0; h <= 360; h += 20) {
            colorsList.add(HSVToColor(h, 0.25f, 1f));
            colorsList.add(HSVToColor(h, 0.5f, 1f));
            colorsList.add(HSVToColor(h, 0.75f, 1f));
        }

        for (int h = 0; h <= 360; h += 20) {
            colorsList.add(HSVToColor(h, 1f, 0.5f));
            colorsList.add(HSVToColor(h, 1f, 0.75f));
        }

        // Greys go from black upward in steps of 0.1 of value with zero saturation; the bound uses
        // a float that is summed, not counted.
        for (float v = 0.0f; v <= 1f; v += 0.1f) {
            colorsList.add(HSVToColor(0f, 0f, v));
        }

        return colorsList;
    }

    // Crops the bitmap to the bounds of its non-transparent pixels
    static Bitmap cropToContent(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int left = width;
        int right = -1;
        int top = height;
        int bottom = -1;
        for (int y = 0; y < src.getHeight(); y++) {
            for (int x = 0; x < src.getWidth(); x++) {
                if (((src.getPixel(x, y) >> 24) & 0xFF) > 0) {
                    if (x < left) {
                        left = x;
                    }
                    if (x > right) {
                        right = x;
                    }
                    if (y < top) {
                        top = y;
                    }
                    if (y > bottom) {
                        bottom = y;
                    }
                }
            }
        }
        // Both tests fail together only when no pixel had alpha; the +1 converts inclusive edges
        // into a size.
        if (((right >= left) && (bottom >= top))) {
            return Bitmap.createBitmap(src, left, top, right - left + 1, bottom
                    - top + 1);
        } else {
            return null;
        }
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap and also stores the bitmap and its canvas in the
     * static fields, replacing whatever an earlier call left there.
     */
    public static Bitmap captureView(View view) {
        // A view that was never laid out, like the detached ImageView used for text, reports
        // height 0. It is measured with WRAP_CONTENT values and laid out at the origin so that it
        // has a size before it is drawn. Bitmap.createBitmap throws if the measured width or
        // height is still zero.
        if (view.getMeasuredHeight() <= 0) {
            view.measure(WRAP_CONTENT, WRAP_CONTENT);
            captureBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                    view.getMeasuredHeight(), Config.ARGB_8888);
            drawCanvas = new Canvas(captureBitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        } else {
            // A view that is already on screen keeps its current bounds and is captured at its
            // current width and height.
            captureBitmap = Bitmap.createBitmap(view.getWidth(),
                    view.getHeight(), Config.ARGB_8888);
            drawCanvas = new Canvas(captureBitmap);
            view.layout(view.getLeft(), view.getTop(), view.getRight(),
                    view.getBottom());
        }
        view.draw(drawCanvas);
        return captureBitmap;
    }

    /**
     * Turns edit mode off on the previous sticker before taking the new one, so at most one
     * sticker shows its edit handles.
     */
    private void setActiveOverlay(StickerView _overlay) {
        if (activeOverlay != null) {
            activeOverlay.setInEdit(false);
        }

        activeOverlay = _overlay;
        activeOverlay.setInEdit(true);
    }

    // Ids of the Light effect drawables
    public static final int lightResIds[] = {R.drawable.light_1,
            R.drawable.light_2, R.drawable.light_3, R.drawable.light_4,
            R.drawable.light_5, R.drawable.light_6, R.drawable.light_7,
            R.drawable.light_8, R.drawable.light_9, R.drawable.light_10,
            R.drawable.light_11, R.drawable.light_12, R.drawable.light_13,
            R.drawable.light_14, R.drawable.light_15, R.drawable.light_16,
            R.drawable.light_17, R.drawable.light_18, R.drawable.light_19,
            R.drawable.light_20, R.drawable.light_21, R.drawable.light_22,
            R.drawable.light_23, R.drawable.light_24, R.drawable.light_25,
            R.drawable.light_26, R.drawable.light_27, R.drawable.light_28,
            R.drawable.light_29,};

    /**
     * Fills the light strip with one item per drawable in lightResIds. Each item shows the
     * original photo with the light drawable in a second ImageView, so the thumbnail previews the
     * overlay on this image. onCreate must assign originalBitmap and lightListLayout first.
     */
    private void loadLightEffects() {
        // Clears the strip first, so a repeated call does not add a second set of items.
        lightListLayout.removeAllViewsInLayout();
        for (int i = 0; i < lightResIds.length; i++) {
            View itemLayout = getLayoutInflater().inflate(
                    R.layout.scroll_layout_items, null);
            itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag set below is a boxed Integer; it is turned back into an index
                    // through toString and parseInt.
                    selectedLight = Integer.parseInt(v.getTag().toString());
                    lightSelected = true;
                    applyEffects();
                }
            });
            ImageView image = (ImageView) itemLayout
                    .findViewById(R.id.thumb_layout);
            image.setImageBitmap(originalBitmap);
            image = (ImageView) itemLayout.findViewById(R.id.img_layout);
            image.setImageResource(lightResIds[i]);
            // The tag records the item's index, which the click listener above reads back.
            itemLayout.setTag(i);
            lightListLayout.addView(itemLayout);
        }
    }

    // Applies every enabled effect in turn and shows the result in the preview
    public final void applyEffects() {
        // The chain always restarts from the unedited bitmap, so moving a slider replaces that
        // effect's earlier result and nothing is compounded. Each enabled step draws into a newly
        // allocated bitmap and hands it on to the next step.
        Bitmap targetBitmap;

        if (useEditedBitmap) {
            targetBitmap = editedBitmap;
        } else {
            targetBitmap = baseBitmap;
        }

        // Blur comes first, so later colour steps work on the blurred pixels.
        if (blurEnabled) {
            float radius = blurRadius;

            // ScriptIntrinsicBlur.setRadius accepts only values above 0 and up to 25, so a radius
            // of 0 becomes 0.1 and, for example, 40 becomes 25.
            if (radius <= 0) {
                radius = 0.1f;
            } else if (radius > 25) {
                radius = 25f;
            }

            Bitmap resBitmap = Bitmap.createBitmap(targetBitmap.getWidth(),
                    targetBitmap.getHeight(), Config.ARGB_8888);

            // A RenderScript context is created for this one blur and destroyed after the copy
            // back, so nothing is kept between calls.
            RenderScript renderScript = RenderScript.create(this);
            Allocation sourceAllocation = Allocation.createFromBitmap(
                    renderScript, targetBitmap);
            Allocation outAllocation = Allocation.createFromBitmap(renderScript,
                    resBitmap);

            // U8_4 is four unsigned bytes per pixel, the layout of the ARGB_8888 output bitmap.
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript,
                    Element.U8_4(renderScript));
            blur.setInput(sourceAllocation);
            blur.setRadius(radius);
            blur.forEach(outAllocation);

            // The blurred pixels live in the allocation until this copy writes them into
            // resBitmap.
            outAllocation.copyTo(resBitmap);
            renderScript.destroy();
            targetBitmap = resBitmap;
        }

        if (contrastEnabled) {
            // Scales each colour channel by c = contrastLevel + 1 and offsets it by t = (0.5 -
            // 0.5c) * 255, which keeps mid-grey 127.5 in place. For example, progress 2 gives
            // level 1, so c = 2 and t = -127.5. A channel value of 200 then becomes 272.5 and is
            // clipped to 255, while 127.5 stays 127.5.
            float contrast = contrastLevel + 1;
            float t = (-.5f * contrast + .5f) * 255f;
            // Row-major 4x5 colour matrix: the diagonal scales R, G and B, the fifth column adds
            // t, and the alpha row passes alpha through unchanged.
            float[] array = new float[]{contrast, 0, 0, 0, t, 0, contrast, 0,
                    0, t, 0, 0, contrast, 0, t, 0, 0, 0, 1, 0};
            ColorMatrix cm = new ColorMatrix(array);

            Bitmap alteredBitmap = Bitmap.createBitmap(targetBitmap.getWidth(),
                    targetBitmap.getHeight(), targetBitmap.getConfig());
            Canvas canvas = new Canvas(alteredBitmap);

            RectF rect = new RectF();
            rect.set(0, 0, targetBitmap.getWidth(),
                    targetBitmap.getHeight());
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            // The source rectangle is null and the destination matches the bitmap size, so the
            // filtered image is drawn at 1:1.
            canvas.drawBitmap(targetBitmap, null, rect, paint);
            targetBitmap = alteredBitmap;
        }

        if (brightnessEnabled) {
            // Adds brightnessLevel to R, G and B and leaves alpha alone; results above 255 are
            // clipped, so large values wash the picture toward white.
            ColorMatrix cm = new ColorMatrix(new float[]{1, 0, 0, 0,
                    brightnessLevel, 0, 1, 0, 0, brightnessLevel, 0, 0, 1, 0,
                    brightnessLevel, 0, 0, 0, 1, 0});

            Bitmap alteredBitmap = Bitmap.createBitmap(targetBitmap.getWidth(),
                    targetBitmap.getHeight(), targetBitmap.getConfig());
            Canvas canvas = new Canvas(alteredBitmap);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            canvas.drawBitmap(targetBitmap, 0, 0, paint);
            targetBitmap = alteredBitmap;
        }

        if (saturationEnabled) {
            // Always ARGB_8888, unlike the contrast and brightness steps, which copy the config of
            // their input bitmap.
            Bitmap alteredBitmap = Bitmap.createBitmap(
                    targetBitmap.getWidth(), targetBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(alteredBitmap);
            Paint paint = new Paint();
            ColorMatrix matrixSaturation = new ColorMatrix();
            // setSaturation builds a matrix that mixes each channel toward its luminance by the
            // given amount; progress 4 gives 1.0 and an unchanged image.
            matrixSaturation.setSaturation(saturation);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
                    matrixSaturation);
            paint.setColorFilter(filter);
            canvas.drawBitmap(targetBitmap, 0, 0, paint);
            targetBitmap = alteredBitmap;
        }

        if (tintEnabled) {
            // The returned bitmap replaces the working bitmap, so hue rotation and light below run
            // on the tinted result.
            targetBitmap = HueFilter.applyHueRotation(targetBitmap,
                    tintStrength);
        }

        // Standard hue-rotation matrix built on the luminance weights 0.213, 0.715 and 0.072. In
        // each colour row the cosine and sine coefficients sum to zero, so each row sums to 1 and
        // greys keep their value at every angle. At 0 degrees, cos is 1 and sin is 0, and the
        // matrix becomes the identity; for example matrix[0] = 0.213 + 0.787 = 1 and matrix[1] =
        // 0.715 - 0.715 = 0.
        if (hueEnabled) {
            float angle = hueAngle;
            ColorMatrix colorMatrix = new ColorMatrix();
            angle = Math.min(180f, Math.max(-180f, angle));
            // Degrees to radians; for example 90 gives theta = pi/2, so cosinus is 0 and sinus is
            // 1.
            float theta = ((angle) / 180f) * 3.1415927f;
            float cosinus = (float) Math.cos(theta);
            float sinus = (float) Math.sin(theta);
            // The array has 25 entries, but ColorMatrix uses only the first 20 (four rows of
            // five), so entries 20-24 have no effect.
            float matrix[] = new float[25];

            matrix[0] = 0.213f + cosinus * 0.787f
                    + sinus * -0.213f;
            matrix[1] = 0.715f + cosinus * -0.715f
                    + sinus * -0.715f;
            matrix[2] = 0.072f + cosinus * -0.072f
                    + sinus * 0.928f;
            matrix[3] = 0f;
            matrix[4] = 0f;

            matrix[5] = 0.213f + cosinus * -0.213f
                    + sinus * 0.143f;
            matrix[6] = 0.715f + cosinus * 0.28500003f
                    + sinus * 0.140f;
            matrix[7] = 0.072f + cosinus * -0.072f
                    + sinus * -0.283f;
            matrix[8] = 0f;
            matrix[9] = 0f;

            matrix[10] = 0.213f + cosinus * -0.213f
                    + sinus * -0.787f;
            matrix[11] = 0.715f + cosinus * -0.715f
                    + sinus * 0.715f;
            matrix[12] = 0.072f + cosinus * 0.928f
                    + sinus * 0.072f;
            matrix[13] = 0f;
            matrix[14] = 0f;
            matrix[15] = 0f;
            matrix[16] = 0f;
            matrix[17] = 0f;
            matrix[18] = 1f;
            matrix[19] = 0f;

            matrix[20] = 0f;
            matrix[21] = 0f;
            matrix[22] = 0f;
            matrix[23] = 0f;
            matrix[24] = 1f;

            ColorMatrix m = new ColorMatrix(matrix);
            // colorMatrix starts as the identity, so after postConcat it equals m.
            colorMatrix.postConcat(m);

            Bitmap alteredBitmap = Bitmap.createBitmap(targetBitmap.getWidth(),
                    targetBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(alteredBitmap);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            canvas.drawBitmap(targetBitmap, new Matrix(), paint);
            targetBitmap = alteredBitmap;
        }

        // The light drawable is decoded from resources on every call, then stretched without
        // filtering to the working bitmap's exact size. The image is drawn first and the light on
        // top with a null Paint, so the light's own alpha decides how much of the photo shows
        // through.
        if (lightSelected) {
            Bitmap lightBitmap = BitmapFactory.decodeResource(getResources(),
                    lightResIds[selectedLight], decodeOptions);
            Bitmap alteredBitmap = Bitmap.createBitmap(targetBitmap.getWidth(),
                    targetBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            lightBitmap = Bitmap.createScaledBitmap(lightBitmap,
                    alteredBitmap.getWidth(), alteredBitmap.getHeight(), false);
            Canvas canvas = new Canvas(alteredBitmap);
            canvas.drawBitmap(targetBitmap, new Matrix(), null);
            canvas.drawBitmap(lightBitmap, new Matrix(), null);
            targetBitmap = alteredBitmap;
        }

        // Only the preview changes here; Done later captures what the container shows, not this
        // bitmap.
        previewImage.setImageBitmap(targetBitmap);
    }

    private ArrayList<Bitmap> bitmapHistory = null;

    /**
     * The isSave=false result is set before the dialog appears, so it stays set even if the user
     * answers No. Only a later Done replaces it.
     */
    @Override
    public void onBackPressed() {
        saved = false;
        Intent returnIntent = new Intent();
        returnIntent.putExtra("isSave", saved);
        FXActivity.this.setResult(2, returnIntent);
        new AlertDialog.Builder(this)
                .setMessage("Do you want to exit without saving image?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                FXActivity.this.finish();
                                applyTransition();
                            }
                        }).setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Every tool case follows one pattern: switch off sticker edit mode, mark the tapped button
     * selected and the previous one unselected, then show only that tool's panel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fx_blur:
                if (activeOverlay != null) {
                    activeOverlay.setInEdit(false);
                }

                // The previous tool is looked up before selectedTool is overwritten; on the first
                // click fx_effects2 stands in, because onCreate preselected it.
                v.setSelected(true);
                View prevEffect = selectedTool;

                if (prevEffect == null) {
                    prevEffect = findViewById(R.id.fx_effects2);
                }

                prevEffect.setSelected(false);
                findViewById(R.id.ll_hue).setVisibility(View.GONE);
                findViewById(R.id.scroll_fx_light).setVisibility(View.GONE);
                findViewById(R.id.hlist_effect).setVisibility(View.GONE);
                findViewById(R.id.ll_saturation).setVisibility(View.GONE);
                findViewById(R.id.ll_tint).setVisibility(View.GONE);
                findViewById(R.id.ll_contrast).setVisibility(View.GONE);
                findViewById(R.id.ll_blur).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_brightness).setVisibility(View.GONE);
                selectedTool = v;
                break;
            case R.id.fx_brightness:
                if (activeOverlay != null) {
                    activeOverlay.setInEdit(false);
                }

                v.setSelected(true);
                prevEffect = selectedTool;

                if (prevEffect == null) {
                    prevEffect = findViewById(R.id.fx_effects2);
                }

                prevEffect.setSelected(false);
                findViewById(R.id.ll_hue).setVisibility(View.GONE);
                findViewById(R.id.scroll_fx_light).setVisibility(View.GONE);
                findViewById(R.id.hlist_effect).setVisibility(View.GONE);
                findViewById(R.id.ll_saturation).setVisibility(View.GONE);
                findViewById(R.id.ll_tint).setVisibility(View.GONE);
                findViewById(R.id.ll_contrast).setVisibility(View.GONE);
                findViewById(R.id.ll_brightness).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_blur).setVisibility(View.GONE);
                selectedTool = v;
                break;
            case R.id.fx_contrast:
                if (activeOverlay != null) {
                    activeOverlay.setInEdit(false);
                }

                v.setSelected(true);
                prevEffect = selectedTool;

                if (prevEffect == null) {
                    prevEffect = findViewById(R.id.fx_effects2);
                }

                prevEffect.setSelected(false);
                findViewById(R.id.ll_hue).setVisibility(View.GONE);
                findViewById(R.id.scroll_fx_light).setVisibility(View.GONE);
                findViewById(R.id.hlist_effect).setVisibility(View.GONE);
                findViewById(R.id.hlist_effect).setVisibility(View.GONE);
                findViewById(R.id.ll_saturation).setVisibility(View.GONE);
                findViewById(R.id.ll_tint).setVisibility(View.GONE);
                findViewById(R.id.ll_contrast).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_blur).setVisibility(View.GONE);
                findViewById(R.id.ll_brightness).setVisibility(View.GONE);
                selectedTool = v;
                break;
            case R.id.fx_effects2:
                if (activeOverlay != null) {
                    activeOverlay.setInEdit(false);
                }

                v.setSelected(true);
                prevEffect = selectedTool;

                if (prevEffect == null) {
                    prevEffect = findViewById(R.id.fx_effects2);
                }

                prevEffect.setSelected(false);
                findViewById(R.id.ll_hue).setVisibility(View.GONE);
                findViewById(R.id.scroll_fx_light).setVisibility(View.GONE);
                findViewById(R.id.hlist_effect).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_saturation).setVisibility(View.GONE);
                findViewById(R.id.ll_tint).setVisibility(View.GONE);
                findViewById(R.id.ll_contrast).setVisibility(View.GONE);
                findViewById(R.id.ll_blur).setVisibility(View.GONE);
                findViewById(R.id.ll_brightness).setVisibility(View.GONE);
                selectedTool = v;
                break;
            case R.id.fx_light:
                if (activeOverlay != null) {
                    activeOverlay.setInEdit(false);
                }

                v.setSelected(true);
                prevEffect = selectedTool;

                if (prevEffect == null) {
                    prevEffect = findViewById(R.id.fx_effects2);
                }

                prevEffect.setSelected(false);
                findViewById(R.id.ll_hue).setVisibility(View.GONE);
                findViewById(R.id.scroll_fx_light).setVisibility(View.VISIBLE);
                findViewById(R.id.hlist_effect).setVisibility(View.GONE);
                findViewById(R.id.ll_saturation).setVisibility(View.GONE);
                findViewById(R.id.ll_tint).setVisibility(View.GONE);
                findViewById(R.id.ll_contrast).setVisibility(View.GONE);
                findViewById(R.id.ll_blur).setVisibility(View.GONE);
                findViewById(R.id.ll_brightness).setVisibility(View.GONE);
                selectedTool = v;
                break;
            case R.id.fx_saturation:
                if (activeOverlay != null) {
                    activeOverlay.setInEdit(false);
                }

                v.setSelected(true);
                prevEffect = selectedTool;

                if (prevEffect == null) {
                    prevEffect = findViewById(R.id.fx_effects2);
                }

                prevEffect.setSelected(false);
                findViewById(R.id.ll_hue).setVisibility(View.GONE);
                findViewById(R.id.scroll_fx_light).setVisibility(View.GONE);
                findViewById(R.id.hlist_effect).setVisibility(View.GONE);
                findViewById(R.id.ll_saturation).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_tint).setVisibility(View.GONE);
                findViewById(R.id.ll_contrast).setVisibility(View.GONE);
                findViewById(R.id.ll_blur).setVisibility(View.GONE);
                findViewById(R.id.ll_brightness).setVisibility(View.GONE);
                selectedTool = v;
                break;
            case R.id.fx_tint:
                if (activeOverlay != null) {
                    activeOverlay.setInEdit(false);
                }

                v.setSelected(true);
                prevEffect = selectedTool;

                if (prevEffect == null) {
                    prevEffect = findViewById(R.id.fx_effects2);
                }

                prevEffect.setSelected(false);
                findViewById(R.id.ll_hue).setVisibility(View.GONE);
                findViewById(R.id.scroll_fx_light).setVisibility(View.GONE);
                findViewById(R.id.hlist_effect).setVisibility(View.GONE);
                findViewById(R.id.ll_saturation).setVisibility(View.GONE);
                findViewById(R.id.ll_tint).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_contrast).setVisibility(View.GONE);
                findViewById(R.id.ll_blur).setVisibility(View.GONE);
                findViewById(R.id.ll_brightness).setVisibility(View.GONE);
                selectedTool = v;
                break;
            // Opens a translucent full-screen sticker picker; tapping outside or the back image
            // closes it without adding anything.
            case R.id.fx_sticker:
                final Dialog dialog = new Dialog(FXActivity.this, android.R.style.Theme_Translucent);
                dialog.requestWindowFeature(windowFeature);
                dialog.setContentView(R.layout.sticker_dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);
                ImageView cancel_dialog = (ImageView) dialog.findViewById(R.id.back_dialog);
                cancel_dialog.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });
                // A new adapter over stickerIds is made each time the dialog opens; grid positions
                // index that list.
                stickerAdapter = new StickerAdapter(
                        getApplicationContext(), stickerIds);

                GridView gridViewSticker = (GridView) dialog
                        .findViewById(R.id.gridStickerList);
                gridViewSticker.setAdapter(stickerAdapter);
                gridViewSticker
                        .setOnItemClickListener(new OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> arg0,
                                                    View arg1, int pos, long arg3) {
                                // A tapped grid cell becomes a new StickerView showing the
                                // drawable at the same position in stickerIds.
                                StickerView sticker = new StickerView(FXActivity.this);
                                sticker.setImageResource(stickerIds
                                        .get(pos));
                                sticker
                                        .setOperationListener(new StickerView.OperationListener() {
                                            @Override
                                            public void onDeleteClick(StickerView deleteView) {
                                                // Deleting drops the sticker from both the tracking
                                                // list and the container.
                                                overlays.remove(deleteView);
                                                overlayContainer
                                                        .removeView(deleteView);
                                            }

                                            @Override
                                            public void onEdit(StickerView selectedView) {
                                                // activeOverlay is not null here, because
                                                // setActiveOverlay ran when this sticker was added.
                                                activeOverlay.setInEdit(false);
                                                activeOverlay = selectedView;
                                                activeOverlay.setInEdit(true);
                                            }

                                            @Override
                                            public void onTop(StickerView zoomedView) {
                                                // A sticker that is already last in overlays returns
                                                // at once; otherwise it is removed and appended,
                                                // which makes it last in the list.
                                                int position = overlays
                                                        .indexOf(zoomedView);
                                                if (position == overlays.size() - 1) {
                                                    return;
                                                }
                                                StickerView stickerView = (StickerView) overlays
                                                        .remove(position);
                                                overlays.add(overlays.size(),
                                                        stickerView);
                                            }
                                        });

                                // The sticker is added to the container at full size, so it is
                                // drawn over the preview and every earlier sticker.
                                overlayContainer.addView(sticker,
                                        new RelativeLayout.LayoutParams(
                                                LayoutParams.MATCH_PARENT,
                                                LayoutParams.MATCH_PARENT));
                                overlays.add(sticker);
                                // The new sticker takes edit mode from whichever sticker had it
                                // before.
                                setActiveOverlay(sticker);
                                dialog.dismiss();
                            }

                        });
                dialog.show();
                break;

            // Builds a full-screen text dialog. The keyboard, font grid and colour grid take turns
            // at the bottom, and Done turns the typed text into a sticker.
            case R.id.fx_text:

                if (activeOverlay != null) {
                    activeOverlay.setInEdit(false);
                }
                textDialog = new Dialog(this);
                textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                textDialog.setContentView(R.layout.activity_text);
                textDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Forces the soft keyboard open at once, so typing can start as soon as the dialog
                // shows.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                // A detached TextView that receives the same typeface, colour and alignment as the
                // input field.
                final TextView txtEnter = new TextView(this);
                textInput = (EditText) textDialog
                        .findViewById(R.id.edittext);
                textInput.requestFocus();

                fontPanel = (LinearLayout) textDialog
                        .findViewById(R.id.lyfontlist);
                fontPanel.setVisibility(View.GONE);

                fontGrid = (GridView) textDialog
                        .findViewById(R.id.gvfontlist);
                fontGrid.setAdapter(new FontAdapter(this, fontFiles));
                fontGrid.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // The Typeface is loaded from assets again on every tap, using the clicked
                        // position as the index into fontFiles.
                        selectedTypeface = Typeface.createFromAsset(
                                getAssets(), fontFiles[position]);
                        textInput.setTypeface(selectedTypeface);
                        txtEnter.setTypeface(selectedTypeface);
                    }
                });

                colorPanel = (LinearLayout) textDialog
                        .findViewById(R.id.lycolorlist);
                colorPanel.setVisibility(View.GONE);

                colorGrid = (GridView) textDialog
                        .findViewById(R.id.gvcolorlist);
                ArrayList colors = buildColorPalette();
                // Uses the platform one-line list item only as a blank TextView; getView paints
                // each cell with its colour and sizes it to a thumbSize square.
                ArrayAdapter<Integer> colorAdapter = new ArrayAdapter<Integer>(getApplicationContext(),
                        android.R.layout.simple_list_item_1, colors) {

                    @Override
                    public View getView(int position, View convertView,
                                         ViewGroup parent) {

                        TextView tv = (TextView) super.getView(position,
                                convertView, parent);
                        // The raw list holds boxed Integers, so the cast yields the ARGB colour
                        // that buildColorPalette made for this position.
                        tv.setBackgroundColor((Integer) colors.get(position));
                        tv.setText("");
                        AbsListView.LayoutParams layoutparams = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.MATCH_PARENT);
                        tv.setLayoutParams(layoutparams);

                        // Width and height are replaced on the params just set, giving a
                        // fixed-size square in place of MATCH_PARENT.
                        AbsListView.LayoutParams sizeParams = (AbsListView.LayoutParams) tv.getLayoutParams();
                        sizeParams.width = thumbSize;
                        sizeParams.height = thumbSize;
                        tv.setLayoutParams(sizeParams);
                        tv.requestLayout();

                        return tv;
                    }

                };
                colorGrid.setAdapter(colorAdapter);
                colorGrid.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // Reads the colour back through the adapter, so it matches the swatch that
                        // was drawn at this position.
                        textColor = (Integer) parent
                                .getItemAtPosition(position);
                        textInput.setTextColor(textColor);
                        txtEnter.setTextColor(textColor);
                    }
                });

                keyboardButton = (ImageView) textDialog
                        .findViewById(R.id.iv_keyboard);
                // The keyboard, font list and colour list take turns: each of these three buttons
                // shows its own and hides the other two.
                keyboardButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                                .showSoftInput(textInput, InputMethodManager.SHOW_FORCED);
                        fontPanel.setVisibility(View.GONE);
                        colorPanel.setVisibility(View.GONE);
                    }
                });
                fontStyleButton = (ImageView) textDialog
                        .findViewById(R.id.iv_fontstyle);
                fontStyleButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fontPanel.setVisibility(View.VISIBLE);
                        colorPanel.setVisibility(View.GONE);
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(
                                        (textInput.getWindowToken()), 0);

                    }
                });
                colorButton = (ImageView) textDialog
                        .findViewById(R.id.iv_color);
                colorButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(
                                        (textInput.getWindowToken()), 0);
                        colorPanel.setVisibility(View.VISIBLE);
                        fontPanel.setVisibility(View.GONE);
                    }
                });

                gravityButton = (ImageView) textDialog
                        .findViewById(R.id.iv_gravity);
                gravityButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click moves to the next state and sets that state's alignment icon
                        // on the button itself.
                        if (textGravityState == 0) {
                            textGravityState = 1;
                            gravityButton
                                    .setImageDrawable(getResources()
                                            .getDrawable(
                                                    R.drawable.text_alignright));
                            textInput.setGravity(Gravity.RIGHT);
                            txtEnter.setGravity(Gravity.RIGHT);
                        } else if (textGravityState == 1) {
                            gravityButton
                                    .setImageDrawable(getResources()
                                            .getDrawable(
                                                    R.drawable.text_alignleft));
                            textInput.setGravity(Gravity.LEFT);
                            txtEnter.setGravity(Gravity.LEFT);

                            textGravityState = 2;
                        } else if (textGravityState == 2) {
                            textGravityState = 0;
                            gravityButton
                                    .setImageDrawable(getResources()
                                            .getDrawable(
                                                    R.drawable.text_aligncenter));
                            textInput.setGravity(Gravity.CENTER);
                            txtEnter.setGravity(Gravity.CENTER);

                        }
                    }
                });

                doneButton = (ImageView) textDialog
                        .findViewById(R.id.iv_done);
                final TextView enteredText = (TextView) textDialog
                        .findViewById(R.id.txtEnteredText);
                // Drawing cache is turned on here so that buildDrawingCache in Done can give a
                // bitmap of the styled text.
                enteredText.setDrawingCacheEnabled(true);
                // A tap on Done adds the text sticker
                        doneButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Typeface, colour and centre alignment are copied from the dialog
                                // state onto the preview TextView before it is checked and
                                // captured. The chosen alignment button state is not copied here.
                                enteredText.setText(textInput.getText()
                                        .toString());
                                enteredText
                                        .setTypeface(selectedTypeface);
                                enteredText.setTextColor(textColor);
                                enteredText.setGravity(Gravity.CENTER);
                                // Empty text shows a toast and leaves the dialog open, so the user
                                // can type and press Done again.
                                if (enteredText.getText().toString()
                                        .equals("")) {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "add text first to continue",
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    // The cached text bitmap is put into a detached, hidden
                                    // ImageView. captureView then measures and draws it into a new
                                    // bitmap, and cropToContent trims that bitmap to its visible
                                    // pixels so the sticker's bounds fit the text. If no pixel has
                                    // nonzero alpha, cropToContent returns null and setBitmap
                                    // receives null.
                                    ImageView dummy = new ImageView(
                                            getApplicationContext());
                                    enteredText.buildDrawingCache();
                                    dummy.setImageBitmap(enteredText
                                            .getDrawingCache());
                                    dummy.setVisibility(View.GONE);
                                    TextBitmapHolder.bitmap = captureView(dummy);
                                    TextBitmapHolder.bitmap = cropToContent(TextBitmapHolder.bitmap);
                                    final StickerView textSticker = new StickerView(
                                            FXActivity.this);
                                    textSticker.setBitmap(TextBitmapHolder.bitmap);

                                    textSticker
                                            .setOperationListener(new StickerView.OperationListener() {
                                                @Override
                                                public void onDeleteClick(StickerView deleteView) {
                                                    overlays.remove(deleteView);
                                                    overlayContainer
                                                            .removeView(deleteView);
                                                }

                                                @Override
                                                public void onEdit(StickerView selectedView) {
                                                    // activeOverlay is not null here, because
                                                    // setActiveOverlay ran when this text sticker was
                                                    // added.
                                                    activeOverlay
                                                            .setInEdit(false);
                                                    activeOverlay = selectedView;
                                                    activeOverlay.setInEdit(true);
                                                }

                                                @Override
                                                public void onTop(StickerView zoomedView) {
                                                    int position = overlays
                                                            .indexOf(zoomedView);
                                                    // A text sticker that is already last is left alone;
                                                    // otherwise it is removed and appended to the end of
                                                    // overlays.
                                                    if (position == overlays
                                                            .size() - 1) {
                                                        return;
                                                    }
                                                    StickerView stickerView = (StickerView) overlays
                                                            .remove(position);
                                                    overlays.add(
                                                            overlays.size(),
                                                            stickerView);
                                                }
                                            });

                                    overlayContainer
                                            .addView(textSticker,
                                                    new RelativeLayout.LayoutParams(
                                                            LayoutParams.MATCH_PARENT,
                                                            LayoutParams.MATCH_PARENT));
                                    overlays.add(textSticker);
                                    setActiveOverlay(textSticker);
                                    textDialog.dismiss();
                                }
                            }
                        });

                // The size change is made after show(), which is when the dialog window is set up;
                // it copies the current attributes and then stretches the window to full width and
                // height.
                textDialog.show();
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = textDialog.getWindow();
                lp.copyFrom(window.getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
                break;

            case R.id.btn_fx_cancel:
                if (activeOverlay != null) {
                    activeOverlay.setInEdit(false);
                }

                saved = false;
                Intent returnIntent = new Intent();
                returnIntent.putExtra("isSave", saved);
                FXActivity.this.setResult(2,
                        returnIntent);
                // Cancel finishes with isSave false and, unlike Done and the back dialog, does not
                // call applyTransition.
                finish();
                break;
            case R.id.btn_fx_done:
                if (activeOverlay != null) {
                    activeOverlay.setInEdit(false);
                }

                // Edit mode is switched off first so that the sticker edit handles are not part of
                // the captured image.
                saved = true;

                // The drawing cache of the container holds the preview and every sticker as they
                // look on screen, and that bitmap is what gets saved.
                overlayContainer.invalidate();
                overlayContainer.setDrawingCacheEnabled(true);
                Bitmap b = overlayContainer.getDrawingCache();

                // mkdir makes only the last directory of the path; its result is not checked, so a
                // failure shows up when the file is opened below.
                if (!FfmpegFiles.imageDir.exists())
                    FfmpegFiles.imageDir.mkdir();
                // The name is taken from the clock, so a save never replaces an earlier one.
                String path = "Image_" + System.currentTimeMillis() + ".jpg";
                File imageFile = new File(FfmpegFiles.imageDir, path);
                // The full path for the result is built as a string from the directory and the
                // file name, with a slash between them.
                path = FfmpegFiles.imageDir + "/" + path;

                // JPEG has no alpha channel, and quality 100 is the encoder maximum. A failed
                // write is printed to the log and the result below is sent with isSave false.
                try (OutputStream fOut = new FileOutputStream(imageFile)) {
                    b.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    saved = false;
                }

                // The result carries the unchanged index, the save flag and the path; the path is
                // sent even when the write failed and isSave is false.
                returnIntent = new Intent();
                returnIntent.putExtra("index", itemIndex);
                returnIntent.putExtra("isSave", saved);
                returnIntent.putExtra("path", path);
                FXActivity.this.setResult(2,
                        returnIntent);
                finish();

                applyTransition();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below: the preview, the decoded bitmap and decodeOptions are set before
        // loadLightEffects and any seek bar callback can use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fx);
        overlays = new ArrayList<View>();
        previewImage = (ImageView) findViewById(R.id.img_fx_applied);
        imagePath = getIntent().getStringExtra("imagePath");
        itemIndex = getIntent().getStringExtra("index");
        originalBitmap = BitmapFactory.decodeFile(imagePath);
        // baseBitmap, backupBitmap, editedBitmap and sourceBitmap are all assigned the one decoded
        // object; none of them is a separate copy.
        baseBitmap = originalBitmap;
        previewImage.setImageBitmap(originalBitmap);
        decodeOptions = new Options();
        // Requests purgeable pixel memory for each light drawable that applyEffects decodes.
        decodeOptions.inPurgeable = true;

        backupBitmap = baseBitmap;
        editedBitmap = baseBitmap;
        sourceBitmap = baseBitmap;

        effectProcessor = new HueFilter();

        // LinearLayout to hold the Light effects
        lightListLayout = (LinearLayout) findViewById(R.id.ll_fx_light);
        // Click Listeners for all ImageViews available
        findViewById(R.id.fx_blur).setOnClickListener(this);
        findViewById(R.id.fx_saturation).setOnClickListener(this);
        findViewById(R.id.fx_tint).setOnClickListener(this);
        findViewById(R.id.fx_contrast).setOnClickListener(this);
        findViewById(R.id.fx_effects2).setOnClickListener(this);
        findViewById(R.id.fx_light).setOnClickListener(this);
        findViewById(R.id.fx_brightness).setOnClickListener(this);
        findViewById(R.id.fx_sticker).setOnClickListener(this);
        findViewById(R.id.fx_text).setOnClickListener(this);
        // Preselects the effects tool to match the panel the screen opens with; the tool handlers
        // also fall back to this button the first time.
        findViewById(R.id.fx_effects2).setSelected(true);
        findViewById(R.id.btn_fx_cancel).setOnClickListener(this);
        findViewById(R.id.btn_fx_done).setOnClickListener(this);
        overlayContainer = (FrameLayout) findViewById(R.id.rl_main);
        effectList = (HorizontalListView) findViewById(R.id.hlist_effect);
        // Nineteen identical thumbnails for positions 0 to 18, each matched below to
        // ImageEffects.applyEffect0 to applyEffect18.
        ArrayList<Integer> listFilter = new ArrayList<Integer>();
        listFilter.add(R.drawable.flower);
        listFilter.add(R.drawable.flower);
        listFilter.add(R.drawable.flower);
        listFilter.add(R.drawable.flower);
        listFilter.add(R.drawable.flower);
        listFilter.add(R.drawable.flower);
        listFilter.add(R.drawable.flower);
        listFilter.add(R.drawable.flower);
        listFilter.add(R.drawable.flower);
        listFilter.add(R.drawable.flower);
        listFilter.add(R.drawable.flower);
        listFilter.add(R.drawable.flower);
        listFilter.add(R.drawable.flower);
        listFilter.add(R.drawable.flower);
        listFilter.add(R.drawable.flower);
        listFilter.add(R.drawable.flower);
        listFilter.add(R.drawable.flower);
        listFilter.add(R.drawable.flower);
        listFilter.add(R.drawable.flower);

        effectList.setAdapter(new EffectAdapter(FXActivity.this, listFilter));
        effectList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {

                // Each position calls the ImageEffects method with the same number, passing the
                // preview ImageView itself instead of going through applyEffects. Positions
                // outside 0..18 do nothing.
                if (pos == 0) {
                    ImageEffects.applyEffect0(previewImage);
                }
                if (pos == 1) {
                    ImageEffects.applyEffect1(previewImage);
                }

                if (pos == 2) {
                    ImageEffects.applyEffect2(previewImage);
                }

                if (pos == 3) {
                    ImageEffects.applyEffect3(previewImage);
                }

                if (pos == 4) {
                    ImageEffects.applyEffect4(previewImage);
                }
                if (pos == 5) {
                    ImageEffects.applyEffect5(previewImage);
                }

                if (pos == 6) {
                    ImageEffects.applyEffect6(previewImage);
                }
                if (pos == 7) {
                    ImageEffects.applyEffect7(previewImage);
                }

                if (pos == 8) {
                    ImageEffects.applyEffect8(previewImage);
                }

                if (pos == 9) {
                    ImageEffects.applyEffect9(previewImage);
                }
                if (pos == 10) {
                    ImageEffects.applyEffect10(previewImage);
                }

                if (pos == 11) {
                    ImageEffects.applyEffect11(previewImage);
                }
                if (pos == 12) {
                    ImageEffects.applyEffect12(previewImage);
                }

                if (pos == 13) {
                    ImageEffects.applyEffect13(previewImage);
                }

                if (pos == 14) {
                    ImageEffects.applyEffect14(previewImage);
                }
                if (pos == 15) {
                    ImageEffects.applyEffect15(previewImage);
                }

                if (pos == 16) {
                    ImageEffects.applyEffect16(previewImage);
                }

                if (pos == 17) {
                    ImageEffects.applyEffect17(previewImage);
                }
                if (pos == 18) {
                    ImageEffects.applyEffect18(previewImage);
                }
            }
        });
        // Runs after originalBitmap and lightListLayout are set, because each light item shows the
        // original photo.
        loadLightEffects();
        // Initialize the available Stickers
        stickerIds.add(R.drawable.s1);
        stickerIds.add(R.drawable.s2);
        stickerIds.add(R.drawable.s3);
        stickerIds.add(R.drawable.s4);
        stickerIds.add(R.drawable.s5);
        stickerIds.add(R.drawable.s6);
        stickerIds.add(R.drawable.s7);
        stickerIds.add(R.drawable.s8);
        stickerIds.add(R.drawable.s9);
        stickerIds.add(R.drawable.s10);
        stickerIds.add(R.drawable.s11);
        stickerIds.add(R.drawable.s29);
        stickerIds.add(R.drawable.s30);
        stickerIds.add(R.drawable.s12);
        stickerIds.add(R.drawable.s13);
        stickerIds.add(R.drawable.s14);
        stickerIds.add(R.drawable.s15);
        stickerIds.add(R.drawable.s16);
        stickerIds.add(R.drawable.s17);
        stickerIds.add(R.drawable.s18);
        stickerIds.add(R.drawable.s19);
        stickerIds.add(R.drawable.s20);
        stickerIds.add(R.drawable.s21);
        stickerIds.add(R.drawable.s22);
        stickerIds.add(R.drawable.s23);
        stickerIds.add(R.drawable.s24);
        stickerIds.add(R.drawable.s25);
        stickerIds.add(R.drawable.s26);
        stickerIds.add(R.drawable.s27);
        stickerIds.add(R.drawable.s28);
        // Initialize the SeekBars
        seekbarBlur = (SeekBar) findViewById(R.id.seekbar_blur);
        seekbarBrightness = (SeekBar) findViewById(R.id.seekbar_brightness);
        seekbarContrast = (SeekBar) findViewById(R.id.seekbar_contrast);
        seekbarSaturation = (SeekBar) findViewById(R.id.seekbar_saturation);
        seekbarTint = (SeekBar) findViewById(R.id.seekbar_tint);
        seekbarHue = (SeekBar) findViewById(R.id.seekbar_hue);

        // onProgressChanged is called for every progress change, including ones not made by the
        // user, since fromUser is ignored. Each call reruns the whole effect chain, with a new
        // blur context and new bitmaps each time.
        seekbarBlur.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                blurEnabled = true;
                // getProgress() returns the same value as the progress argument.
                blurRadius = seekBar
                        .getProgress();


                applyEffects();
            }
        });

        seekbarBrightness.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                brightnessLevel = progress;
                brightnessEnabled = true;

                applyEffects();
            }
        });

        seekbarContrast.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Halving makes contrast scale by 1 + progress/2; for example, progress 4 doubles
                // the distance from mid-grey.
                contrastLevel = progress / 2.0f;
                contrastEnabled = true;

                applyEffects();
            }
        });

        seekbarSaturation.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Quartering maps progress 4 to a saturation of 1.0, the unchanged image;
                        // lower values desaturate and higher ones boost colour.
                        saturation = progress / 4.0f;
                        saturationEnabled = true;

                        applyEffects();

                    }
                });
        seekbarTint.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Tint alone redraws only when the finger lifts; onProgressChanged below just
                // records the value and enables the effect.
                applyEffects();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                tintStrength = progress;
                tintEnabled = true;
            }
        });
        seekbarHue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Progress is used directly as degrees; applyEffects clamps it to -180..180 before
                // converting to radians.
                hueAngle = progress;
                hueEnabled = true;
                applyEffects();
            }
        });
    }

}
