/*
 * Runs on the IntentService worker thread. It waits for the frame generator, snapshots the frame
 * paths and writes them as an ffmpeg concat list. It then builds and runs an ffmpeg command that
 * can overlay the selected frame drawable and add the chosen music. Progress parsed from ffmpeg's
 * output, and then the output path, are posted to the main thread for the app's ProgressListener.
 */
package com.dream.videomakerwithmusic.Services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.FfmpegFiles;
import com.ProgressListener;
import com.dream.videomakerwithmusic.Utilities.MyApplication;
import com.dream.videomakerwithmusic.ui.PreviewActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the generated frames into an .mp4 with the installed ffmpeg: each frame shows for as long
 * as in the preview, with the chosen frame over it and the chosen music under it.
 */
public class CreateVideoService extends IntentService {

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CreateVideoService() {
        super(CreateVideoService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Polls ImageCreatorService's flag every 100 ms with no timeout.
            while (!ImageCreatorService.isFinished)
                Thread.sleep(100);

            ArrayList<String> frames;
            // The copy is taken under the synchronized list's lock, so frames added meanwhile
            // can't change it mid-copy; everything below uses only the copy.
            synchronized (MyApplication.generatedFrames) {
                frames = new ArrayList<>(MyApplication.generatedFrames);
            }
            int frameMs = PreviewActivity.FRAME_DURATION_MS;
            // Casting to long before multiplying avoids int overflow. For example, 50 frames at
            // 200 ms give 10000 ms, formatted as "10.000"; Locale.US keeps the decimal point a
            // dot.
            long totalMs = (long) frames.size() * frameMs;
            String seconds = String.format(Locale.US, "%.3f", totalMs / 1000f);

            // The concat demuxer shows each listed file for its duration.
            File list = new File(getCacheDir(), "frames.txt");
            Writer writer = new FileWriter(list);
            for (String frame : frames) {
                // Each single quote becomes '\'' (close, escaped quote, reopen), so /a/it's.jpg is
                // written as file '/a/it'\''s.jpg'. The duration is in seconds, for example 0.2
                // for 200 ms.
                writer.write("file '" + frame.replace("'", "'\\''") + "'\nduration " + (frameMs / 1000f) + "\n");
            }
            writer.close();

            List<String> command = new ArrayList<>();
            command.add(FfmpegFiles.getBinaryPath(this));
            command.add("-y");
            command.add("-f");
            command.add("concat");
            command.add("-safe");
            // -safe 0 lets the list name absolute paths.
            command.add("0");
            command.add("-i");
            command.add(list.getAbsolutePath());
            String filter = "[0:v]";
            int input = 1;
            // -1 means no frame; any other value is the drawable resource id that writeFrame
            // decodes. The PNG is written only when it is absent, and an existing file is used as
            // is.
            if (MyApplication.getSelectedFrame() != -1) {
                if (!FfmpegFiles.frameOverlay.exists())
                    writeFrame(frames.get(0));
                command.add("-i");
                command.add(FfmpegFiles.frameOverlay.getAbsolutePath());
                // With a frame, the filter starts "[0:v][1:v]overlay," and input becomes 2, so the
                // music is input 2; without a frame it is input 1.
                filter += "[" + input + ":v]overlay,";
                input++;
            }
            // libx264 with yuv420p needs an even width and height.
            filter += "scale=trunc(iw/2)*2:trunc(ih/2)*2,format=yuv420p[v]";
            if (MyApplication.audioPath != null) {
                command.add("-i");
                command.add(MyApplication.audioPath);
            }
            command.add("-filter_complex");
            command.add(filter);
            command.add("-map");
            command.add("[v]");
            if (MyApplication.audioPath != null) {
                command.add("-map");
                command.add(input + ":a");
                command.add("-c:a");
                command.add("aac");
            }
            command.add("-c:v");
            command.add("libx264");
            // One output frame per list entry, and the music cut to the frames' length.
            command.add("-r");
            // For example, 200 ms per frame gives 1000/200, which is 5 frames per second.
            command.add("1000/" + frameMs);
            command.add("-t");
            command.add(seconds);
            FfmpegFiles.outputDirectory.mkdirs();
            final String path = new File(FfmpegFiles.outputDirectory, "Video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
            command.add(path);

            // Merging stderr into stdout puts ffmpeg's time= lines into the stream read below.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = TIME.matcher(line);
                if (matcher.find() && totalMs > 0) {
                    // For example, time=00:01:02.50 gives (0*3600 + 1*60 + 2.5) * 1000 = 62500 ms,
                    // which is 50 percent of a 125000 ms total, capped at 100. The totalMs > 0
                    // check avoids dividing by zero.
                    double ms = (Integer.parseInt(matcher.group(1)) * 3600 + Integer.parseInt(matcher.group(2)) * 60
                            + Double.parseDouble(matcher.group(3))) * 1000;
                    final float progress = (float) Math.min(100, ms * 100 / totalMs);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is read when the Runnable runs on the main thread, and
                            // the call is skipped if none is set at that point.
                            ProgressListener listener = MyApplication.getInstance().getProgressListener();
                            if (listener != null)
                                listener.onCreateProgress(progress);
                        }
                    });
                }
            }
            // A nonzero exit is only logged; onVideoCreated is not called.
            if (process.waitFor() != 0) {
                Log.e("CreateVideoService", "ffmpeg failed");
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ProgressListener listener = MyApplication.getInstance().getProgressListener();
                    if (listener != null)
                        listener.onVideoCreated(path);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the chosen frame drawable, scaled to the size of the frames, as the PNG ffmpeg lays
     * over the video.
     */
    private void writeFrame(String firstFrame) throws Exception {
        // inJustDecodeBounds makes decodeFile read only the first frame's width and height into
        // options, so the drawable is scaled to that size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(firstFrame, options);
        Bitmap drawable = BitmapFactory.decodeResource(getResources(), MyApplication.getSelectedFrame());
        Bitmap scaled = Bitmap.createScaledBitmap(drawable, options.outWidth, options.outHeight, true);
        FfmpegFiles.frameOverlay.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(FfmpegFiles.frameOverlay);
        scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
