/*
 * Renders transition frames between each pair of neighbouring selected images as JPEG files and
 * records their paths in the shared MyApplication.generatedFrames list. onHandleIntent builds a
 * progress notification, takes the theme name from the intent, fetches the image list, resets
 * shared state and then runs generateFrames on the IntentService worker thread. For each pair,
 * generateFrames erases parts of the earlier image with the theme's overlay, frame by frame, and
 * draws it over the later one. It checks cancellation, pause and theme change throughout. Progress
 * goes to the notification and, on the main thread, to the app's ProgressListener; the end is
 * announced by a local broadcast and the static isFinished flag.
 */
package com.dream.videomakerwithmusic.Services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.BitmapUtils;
import com.FfmpegFiles;
import com.ImageItem;
import com.LocalBroadcaster;
import com.ProgressListener;
import com.Transitions;
import com.dream.videomakerwithmusic.R;
import com.dream.videomakerwithmusic.Utilities.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageCreatorService extends IntentService {


    public static final Object sLock = new Object();
    /**
     * Cleared when a new intent is handled and set true when generation ends or is cancelled
     * during a pause.
     */
    public static boolean isFinished;
    int totalImages;
    MyApplication app;
    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;
    private String selectedTheme;
    ArrayList<ImageItem> imageItems;

    public ImageCreatorService(String name) {
        super(name);
    }

    public ImageCreatorService() {
        this(ImageCreatorService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Held for its pause flag and progress listener, both read during frame generation.
        app = MyApplication.getInstance();
    }


    /**
     * Walks index pairs (i, i+1), so 4 images give 3 transitions; with fewer than two images the
     * loop never runs and the broadcast is sent at once.
     */
    private void generateFrames() {
        long startTime = System.currentTimeMillis();
        totalImages = imageItems.size();
        Bitmap previousBmp = null;
        for (int i = 0; i < imageItems.size() - 1; i++) {
            if (!isThemeCurrent())
                break;
            if (MyApplication.isCancelled)
                break;
            File frameDir = FfmpegFiles.frameDirectory(MyApplication.currentTheme.toString(), i);
            // The first pair loads image 0 itself; later pairs reuse the previous iteration's
            // blended bitmap, reloading only when it is missing or recycled.
            if (i == 0) {
                Bitmap currentBmp = BitmapUtils.loadBitmap(imageItems.get(i).imagePath);
                Bitmap scaledBmp = BitmapUtils.scaleBitmap(currentBmp, MyApplication.screenWidth, MyApplication.screenHeight);
                previousBmp = BitmapUtils.blendBitmaps(currentBmp, scaledBmp, MyApplication.screenWidth, MyApplication.screenHeight);
                scaledBmp.recycle();
                currentBmp.recycle();
                System.gc();
            } else if (previousBmp == null || previousBmp.isRecycled()) {
                Bitmap currentBmp = BitmapUtils.loadBitmap(imageItems.get(i).imagePath);
                Bitmap scaledBmp = BitmapUtils.scaleBitmap(currentBmp, MyApplication.screenWidth, MyApplication.screenHeight);
                previousBmp = BitmapUtils.blendBitmaps(currentBmp, scaledBmp, MyApplication.screenWidth, MyApplication.screenHeight);
                scaledBmp.recycle();
                currentBmp.recycle();
            }

            Bitmap currentBmp = BitmapUtils.loadBitmap(imageItems.get(i + 1).imagePath);
            Bitmap scaledBmp = BitmapUtils.scaleBitmap(currentBmp, MyApplication.screenWidth, MyApplication.screenHeight);
            Bitmap blendedBmp = BitmapUtils.blendBitmaps(currentBmp, scaledBmp, MyApplication.screenWidth, MyApplication.screenHeight);
            scaledBmp.recycle();
            currentBmp.recycle();
            System.gc();


            Transitions.prepare();
            // Overlays are used in turn by pair index: with 3 overlays, pair 4 gets overlay 1.
            Transitions.Overlay transition = MyApplication.currentTheme.getOverlays().get(i % MyApplication.currentTheme.getOverlays().size());
            for (float j = 0f; j < Transitions.frameCount; j++) {
                if (!isThemeCurrent())
                    break;
                if (MyApplication.isCancelled)
                    break;
                final File file;
                // Cut the transition mask out of the previous image, then lay it over the next one
                Bitmap maskBitmap = Bitmap.createBitmap(MyApplication.screenWidth, MyApplication.screenHeight, Bitmap.Config.ARGB_8888);
                Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // DST_OUT keeps the previous image only where the rendered overlay is transparent,
                // leaving holes through which blendedBmp shows once the mask is drawn over it.
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                Canvas maskCanvas = new Canvas(maskBitmap);
                maskCanvas.drawBitmap(previousBmp, 0, 0, null);
                maskCanvas.drawBitmap(transition.render(MyApplication.screenWidth, MyApplication.screenHeight, (int) j), 0, 0, mPaint);

                Bitmap frameBmp = Bitmap.createBitmap(MyApplication.screenWidth, MyApplication.screenHeight, Bitmap.Config.ARGB_8888);
                Canvas frameCanvas = new Canvas(frameBmp);
                frameCanvas.drawBitmap(blendedBmp, 0, 0, null);
                frameCanvas.drawBitmap(maskBitmap, 0, 0, new Paint());


                if (!isThemeCurrent())
                    break;
                // Two-digit names (img00.jpg, img01.jpg, ...) overwrite the frames of any earlier
                // run in the same directory.
                file = new File(frameDir, String.format("img%02d.jpg", (int) j));
                try {
                    if (file.exists())
                        file.delete();

                    FileOutputStream out = new FileOutputStream(file);
                    frameBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // A failed write skips this frame entirely: no path is recorded and the pause
                    // check is not reached.
                    continue;
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }

                // Spin while paused; a pending index set meanwhile moves generation to that image
                boolean indexChanged = false;
                while (app.isPaused) {
                    if (MyApplication.pendingIndex != Integer.MAX_VALUE) {
                        i = MyApplication.pendingIndex;
                        indexChanged = true;
                    }

                    // Cancelling while paused ends the service here, so no broadcast is sent on
                    // this path.
                    if (MyApplication.isCancelled) {
                        isFinished = true;
                        stopSelf();
                        return;
                    }
                }

                if (indexChanged) {
                    ArrayList<String> subList = new ArrayList<>();
                    subList.addAll(MyApplication.generatedFrames);
                    MyApplication.generatedFrames.clear();
                    // Keeps at most the first i*30 recorded paths, e.g. a pending index of 2 keeps
                    // 60. The rest of the current transition still uses the bitmaps already
                    // loaded, and the outer loop then moves on to pair i+1.
                    int totalPics = Math.min(subList.size(), Math.max(0, i) * 30);
                    for (int k = 0; k < totalPics; k++)
                        MyApplication.generatedFrames.add(subList.get(k));
                    MyApplication.pendingIndex = Integer.MAX_VALUE;
                }


                if (!isThemeCurrent())
                    break;
                if (MyApplication.isCancelled)
                    break;
                MyApplication.generatedFrames.add(file.getAbsolutePath());

                // The last frame of each transition is added 8 more times, so it stays on screen
                // for 9 frames in total.
                if (j == Transitions.frameCount - 1)
                    for (int k = 0; k < 8 && isThemeCurrent(); k++) {
                        if (MyApplication.isCancelled)
                            break;
                        MyApplication.generatedFrames.add(file.getAbsolutePath());
                    }


                // Counts against 30 frames per transition: with 5 images and 60 paths, 60*100/120
                // = 50%. The notification shows this stage as its first quarter, so 50% becomes
                // 12.
                final int finalPercent = (int) (MyApplication.generatedFrames.size() * 100f / ((totalImages - 1) * 30));
                notificationBuilder.setProgress(100, (int) (25 * finalPercent / 100f), false);
                notificationManager.notify(1001, notificationBuilder.build());

                // Posted to the main looper so the listener is called on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressListener progressListener = app.getProgressListener();
                        if (progressListener != null)
                            progressListener.onPrepareProgress(finalPercent);
                    }
                });
            }
            // The blended next image becomes the starting image of the following pair, so each
            // image is loaded only once.
            previousBmp = blendedBmp;

        }



        // Reached after a normal finish and after any break for cancellation or a theme change, so
        // listeners must check state themselves.
        LocalBroadcaster.getInstance(this).send();

        isFinished = true;
        stopSelf();


        if (!isThemeCurrent()) {
            return;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Compares the theme saved when the intent arrived with the current stored selection;
     * selectedTheme must already be set, which onHandleIntent does before generating.
     */
    private boolean isThemeCurrent() {
        return selectedTheme.equals(MyApplication.getSelectedTheme(getApplicationContext()));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The notification builder must exist before generateFrames, which updates it on every
        // frame.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(this);
        notificationBuilder.setContentTitle("Preparing Video")
                .setContentText("Making in progress")
                .setSmallIcon(R.drawable.ic_launcher);

        selectedTheme = intent.getStringExtra("selected_theme");
        // The image list is fetched before resetState runs, and isFinished is cleared before
        // generation starts.
        imageItems = MyApplication.getSelectedImagesList();
        MyApplication.resetState();
        isFinished = false;
        generateFrames();
    }
}
