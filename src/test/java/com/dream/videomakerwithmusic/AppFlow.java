package com.dream.videomakerwithmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.FfmpegFiles;
import com.Theme;
import com.VideoFileRegistry;
import com.dream.videomakerwithmusic.Services.ImageCreatorService;
import com.dream.videomakerwithmusic.Utilities.MyApplication;
import com.dream.videomakerwithmusic.ui.PreviewActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/**
 * The host's part in the tests: photos on external storage, starting the launcher and each screen
 * the app asks for, running the services it starts, and letting time pass on the main thread.
 */
public final class AppFlow {

    /**
     * Static state outlives a test in the host's class loader, as it never does across app starts.
     */
    public static void freshApp() {
        // FfmpegFiles and FileProvider fix the storage folder once a process: keep it, emptied.
        File storage = FfmpegFiles.dir.getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        FfmpegFiles.reset(storage);
        storage.mkdirs();
        MyApplication.getSelectedImagesList().clear();
        MyApplication.generatedFrames.clear();
        MyApplication.setSelectedFrame(-1);
        MyApplication.audioPath = null;
        MyApplication.dirty = false;
        MyApplication.currentTheme = Theme.values()[0];
        ImageCreatorService.isFinished = false;
        VideoFileRegistry.videoPaths.clear();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes count solid-colour JPEGs (distinct hues) into a folder of external storage.
     */
    public static File putImages(String folder, int count) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.HSVToColor(new float[]{i * 360f / count, 0.8f, 0.9f}));
            try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("photo%02d.jpg", i + 1)))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        }
        return dir;
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Starts the manifest's launcher activity, as Android does.
     */
    public static Activity launch() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = start(intent);
        idle(100);
        return activity;
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Starts the activity that from asked for last.
     */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return start(intent);
    }

    /**
     * From the launcher, with storage granted: Start, the first count images of the current
     * folder picked, done: the arrange screen.
     */
    public static Activity toSwap(int count) throws Exception {
        grantStorage();
        Activity home = launch();
        tap(home.findViewById(R.id.dStart));
        Activity selection = next(home);
        for (int i = 0; i < count; i++) tapCell((RecyclerView) selection.findViewById(R.id.rvImageAlbum), i);
        tap(selection.findViewById(R.id.menu_done));
        Activity swap = next(selection);
        idle(0);
        return swap;
    }

    /**
     * As toSwap, then Next: the preview.
     */
    public static PreviewActivity toPreview(int count) throws Exception {
        Activity swap = toSwap(count);
        tap(swap.findViewById(R.id.btnNext));
        return (PreviewActivity) next(swap);
    }

    /**
     * The system's permission dialog answers the request that from made last; null results: it
     * closed without an answer.
     */
    public static void answerPermissions(Activity from, String[] names, int[] results) {
        Intent asked = shadowOf(from).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        shadowOf(from).receiveResult(asked, Activity.RESULT_OK, results == null ? null : new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    public static void tapCell(RecyclerView list, int position) {
        idle(0);
        tap(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.clickableView));
    }

    public static void tap(View view) {
        view.performClick();
        idle(0);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        if (millis > 0) ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs, in order, each service the app has started since the last call, as Android would.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            IntentService service = Robolectric.buildService(type, intent).create().get();
            Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, intent);
            idle(0);
        }
    }
}
