/*
 * Runs the finished-video flow against real ffmpeg and ffprobe binaries at /usr/bin. ffmpeg makes
 * a test tone and samples the output's last frame, and ffprobe reports codecs and duration; both
 * go through exec, which fails the test on a nonzero exit. Sharing is checked by registering
 * activities with Robolectric's package manager and reading the intents the buttons start. The
 * video list is fed empty files written to FfmpegFiles.outputDirectory with chosen modification
 * times. Permission handling is checked by denying read storage and answering the album screen's
 * requests.
 */
package com.dream.videomakerwithmusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.FfmpegFiles;
import com.FfmpegInstallTask;
import com.FfmpegManager;
import com.dream.videomakerwithmusic.Utilities.MyApplication;
import com.dream.videomakerwithmusic.ui.PreviewActivity;
import com.dream.videomakerwithmusic.ui.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Jobs 8 to 10: making the video from the preview, sharing it, and listing the videos made.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * Content URI prefix that share and play intents carry for a file in the output directory,
     * followed by its file name.
     */
    private static final String VIDEOS = "content://com.dream.videomakerwithmusic.provider/external/VideoMakerWithMusic/Videos/";

    @Before
    public void setUp() {
        AppFlow.freshApp();
    }

    @Test
    public void makeVideoShowsProgressThenSharesAnMp4WithFrameAndMusic() throws Exception {
        PreviewActivity preview = preview();
        File music = new File(Environment.getExternalStorageDirectory(), "Music/tone.m4a");
        music.getParentFile().mkdirs();
        // A 10-second 440 Hz sine tone made by ffmpeg's lavfi input, used as the video's music.
        exec("/usr/bin/ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=10", music.getPath());
        MyApplication.audioPath = music.getPath();
        // frame3: a yellow border
        AppFlow.tapCell(preview.findViewById(R.id.rvFrames), 3);

        // Make Video first installs the ffmpeg binary; the test waits up to 30 s on that task,
        // then idles so queued main-thread work can run.
        AppFlow.tap(preview.findViewById(R.id.btnMakeVideo));
        FfmpegManager.getInstance(preview).installTask.get(30, TimeUnit.SECONDS);
        AppFlow.idle(0);
        Activity progress = AppFlow.next(preview);
        // Every text the progress view shows, in order, as recorded by the watcher below.
        final List<String> shown = new ArrayList<>();
        ((TextView) progress.findViewById(R.id.tvProgress)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        // The frames are still being made when the video is asked for.
        AppFlow.runStartedServices();
        // The 25% preparing step must come directly before the first creating step, and the last
        // text must be 100%.
        int prepared = shown.indexOf("Preparing Video 25%");
        assertTrue(shown.toString(), prepared >= 0 && shown.get(prepared + 1).startsWith("Creating Video "));
        assertEquals("Creating Video 100%", shown.get(shown.size() - 1));
        assertTrue(progress.isFinishing());

        Activity share = AppFlow.next(progress);
        // The share screen gets the video's file path in EXTRA_TEXT.
        String path = share.getIntent().getStringExtra(Intent.EXTRA_TEXT);
        String probe = new String(exec("/usr/bin/ffprobe", "-v", "error", "-show_entries",
                "format=duration:stream=codec_name", "-of", "default=nw=1", path));
        // The video must hold H.264 video and AAC audio.
        assertTrue(probe, probe.contains("codec_name=h264") && probe.contains("codec_name=aac"));
        // The expected length is the frame count times one frame's time, in seconds, within 0.1 s;
        // the parse takes everything after duration= up to the end.
        double expected = MyApplication.generatedFrames.size() * PreviewActivity.FRAME_DURATION_MS / 1000.0;
        assertEquals(expected, Double.parseDouble(probe.substring(probe.indexOf("duration=") + 9).trim()), 0.1);
        // The last photo fills the end, inside the frame's border.
        String last = MyApplication.getSelectedImagesList().get(2).imagePath;
        // Near the corner the chosen frame's yellow border must show; at the centre, the last
        // photo.
        assertNear(Color.rgb(229, 203, 45), lastPixel(path, "4", "4"));
        assertNear(BitmapFactory.decodeFile(last).getPixel(60, 45), lastPixel(path, "iw/2", "ih/2"));

        AppFlow.tap(share.findViewById(R.id.home));
        ListView videos = AppFlow.next(share).findViewById(R.id.rv_videolist);
        // Home on the share screen opens the list, with the new video first.
        assertEquals(new File(path).getName(), rowName(videos, 0));
    }

    @Test
    public void installReplacesAnUnknownBinaryAndReportsWhetherItRuns() throws Exception {
        Context app = AppFlow.app();
        File binary = new File(FfmpegFiles.getBinaryPath(app));
        binary.getParentFile().mkdirs();
        // A file of other bytes at the binary path must be replaced by the asset copy and made
        // executable, and install must report true.
        Files.write(binary.toPath(), "old build".getBytes());
        assertEquals(Boolean.TRUE, install(app));
        assertTrue(binary.canExecute());
        assertArrayEquals(read(app.getAssets().open("ffmpeg")), Files.readAllBytes(binary.toPath()));

        // An unknown binary that can't be removed (a folder in its place) is not installed over.
        binary.delete();
        // File.delete can't remove a directory that has a child, so install has to report false.
        new File(binary, "x").mkdirs();
        assertEquals(Boolean.FALSE, install(app));
    }

    @Test
    public void shareButtonsSendToTheNamedAppOrSayItIsMissing() throws Exception {
        Activity share = AppFlow.start(new Intent(AppFlow.app(), ShareActivity.class)
                .putExtra(Intent.EXTRA_TEXT, putVideo("Video_1.mp4", 1000)));
        // The URI that every share intent must carry for this file.
        String uri = VIDEOS + "Video_1.mp4";
        // As on a device: an intent nothing handles can't be started.
        shadowOf(AppFlow.app()).checkActivities(true);
        // For each button: its view id, the package the send is aimed at, and the name used in the
        // toast.
        Object[][] apps = {{R.id.iv_whatsapp, "com.whatsapp", "WhatsApp"},
                {R.id.iv_instagram, "com.instagram.android", "Instagram"}, {R.id.iv_facebook, "com.facebook.katana", "Facebook"}};
        for (Object[] app : apps) {
            View button = share.findViewById((Integer) app[0]);
            // First tap with nothing installed: a toast naming the app, and no activity started.
            AppFlow.tap(button);
            assertEquals(app[2] + " doesn't installed", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(share).getNextStartedActivity());

            ComponentName receiver = new ComponentName((String) app[1], app[1] + ".Share");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "video/*");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(share.getPackageManager()).addActivityIfNotPresent(receiver);
            shadowOf(share.getPackageManager()).addIntentFilterForActivity(receiver, filter);
            AppFlow.tap(button);
            // Second tap: an ACTION_SEND limited to that package and streaming the content URI.
            Intent sent = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(app[1], sent.getPackage());
            assertEquals(uri, String.valueOf(sent.getParcelableExtra(Intent.EXTRA_STREAM)));
        }
        // Checking is turned off so the chooser can start with no handler registered.
        shadowOf(AppFlow.app()).checkActivities(false);
        AppFlow.tap(share.findViewById(R.id.iv_Share_More));
        // Share More wraps the same send in a chooser.
        assertEquals(uri, String.valueOf(chosen(share).getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void myAlbumSaysNoVideoOrListsThemAndPlaysOne() throws Exception {
        Activity home = AppFlow.launch();
        AppFlow.grantStorage();
        AppFlow.tap(home.findViewById(R.id.dMyAlbum));
        Activity album = AppFlow.next(home);
        // With no videos the album shows the empty text and hides the list.
        assertEquals(View.VISIBLE, album.findViewById(R.id.txtNoVideo).getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.rv_videolist).getVisibility());

        // Two empty files are enough; modification times of 1000 and 2000 set their order.
        putVideo("Video_1.mp4", 1000);
        putVideo("Video_2.mp4", 2000);
        AppFlow.tap(home.findViewById(R.id.dMyAlbum));
        album = AppFlow.next(home);
        assertEquals(View.GONE, album.findViewById(R.id.txtNoVideo).getVisibility());
        ListView list = album.findViewById(R.id.rv_videolist);
        assertEquals(2, list.getCount());
        // Newest first, and Video_2 has the later time.
        assertEquals("Video_2.mp4", rowName(list, 0));
        assertEquals("Video_1.mp4", rowName(list, 1));
        AppFlow.tap(list.getChildAt(1));
        // Tapping a row offers an ACTION_VIEW of that video's content URI through a chooser.
        Intent play = chosen(album);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(VIDEOS + "Video_1.mp4", play.getData().toString());
    }

    @Test
    public void myAlbumAsksForARevokedPermissionUntilDeniedForGoodAndListsAfterTheGrant() throws Exception {
        putVideo("Video_1.mp4", 1000);
        AppFlow.grantStorage();
        Activity home = AppFlow.launch();
        AppFlow.tap(home.findViewById(R.id.dMyAlbum));
        // The album intent is kept unstarted so it can be started several times below.
        Intent open = shadowOf(home).getNextStartedActivity();
        // Read access is taken back in the system settings while the album opens.
        String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        shadowOf(AppFlow.app()).denyPermissions(read);

        Activity album = AppFlow.start(open);
        // The first denial comes while the system would still show a rationale, the second with
        // none, as after never asking again; after the second, no activity has been started.
        shadowOf(AppFlow.app().getPackageManager()).setShouldShowRequestPermissionRationale(read[0], true);
        AppFlow.answerPermissions(album, read, denied);
        shadowOf(AppFlow.app().getPackageManager()).setShouldShowRequestPermissionRationale(read[0], false);
        AppFlow.answerPermissions(album, read, denied);
        assertNull(shadowOf(album).getNextStartedActivity());

        // The dialog closed without an answer
        album = AppFlow.start(open);
        AppFlow.answerPermissions(album, read, null);

        album = AppFlow.start(open);
        // Granting before answering lets the album read the folder once the answer arrives, and
        // idle(0) lets the listing finish.
        AppFlow.grantStorage();
        AppFlow.answerPermissions(album, read, new int[]{PackageManager.PERMISSION_GRANTED});
        AppFlow.idle(0);
        assertEquals(View.GONE, album.findViewById(R.id.txtNoVideo).getVisibility());
        ListView list = album.findViewById(R.id.rv_videolist);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Video_1.mp4", rowName(list, 0));
    }

    /** From the app's start to the preview of three picked photos. */
    private static PreviewActivity preview() throws Exception {
        AppFlow.putImages("DCIM/Trip", 3);
        return AppFlow.toPreview(3);
    }

    private static Boolean install(Context context) throws Exception {
        // A holder array, because the lambda can only capture effectively final locals; it stays
        // null if the callback never runs.
        final Boolean[] result = new Boolean[1];
        String dir = new File(FfmpegFiles.getBinaryPath(context)).getParent();
        // Installs into the binary's own directory, blocks up to 30 s for the background work,
        // then idles so the result callback has run before it is read.
        new FfmpegInstallTask(context, dir, installed -> result[0] = installed).execute().get(30, TimeUnit.SECONDS);
        AppFlow.idle(0);
        return result[0];
    }

    /** What the chooser from started last offers. */
    private static Intent chosen(Activity from) {
        // Asserts the last started activity is a chooser and returns the intent it wraps.
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Makes an empty file in the output directory with the given modification time and returns its
     * path; mkdirs comes first since a fresh app may have no folder.
     */
    private static String putVideo(String name, long modified) throws Exception {
        FfmpegFiles.outputDirectory.mkdirs();
        File video = new File(FfmpegFiles.outputDirectory, name);
        video.createNewFile();
        video.setLastModified(modified);
        return video.getPath();
    }

    private static String rowName(ListView list, int row) {
        // Idles first so the list has laid out its rows.
        AppFlow.idle(0);
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvVideoName)).getText().toString();
    }

    /** The colour at (x, y) of the video's last frame. */
    private static int lastPixel(String video, String x, String y) throws Exception {
        // -sseof -0.1 seeks to a tenth of a second before the end; one frame is cropped to 2 by 2
        // at x, y, which may be ffmpeg expressions such as iw/2, and written to stdout as raw RGB
        // bytes.
        byte[] rgb = exec("/usr/bin/ffmpeg", "-v", "error", "-sseof", "-0.1", "-i", video, "-frames:v", "1",
                "-vf", "crop=2:2:" + x + ":" + y, "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        // The first three bytes are the top-left cropped pixel's red, green and blue, and & 0xff
        // undoes Java's signed bytes.
        return Color.rgb(rgb[0] & 0xff, rgb[1] & 0xff, rgb[2] & 0xff);
    }

    private static void assertNear(int expected, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red, and alpha is ignored; each channel may
        // differ by up to 39, so 229 against 200 passes and 229 against 189 fails.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(String.format("%x vs %x", expected, actual),
                    Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 40);
        }
    }

    private static byte[] exec(String... command) throws Exception {
        // Stderr goes to the test's own stderr, and stdout is read to the end before waitFor so a
        // full pipe can't stall the process; a nonzero exit fails the test.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        byte[] out = read(process.getInputStream());
        assertEquals(0, process.waitFor());
        return out;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until read reports no more bytes, then closes the stream.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
