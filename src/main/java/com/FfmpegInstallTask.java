/*
 * Installs the ffmpeg binary on a background thread and reports whether it ends up present and
 * executable. doInBackground deletes a binary whose hash matches no known CpuAbi. When no binary
 * is left, it extracts one into installDir and marks it executable. onPostExecute then hands the
 * result to the optional callback on the UI thread.
 */
package com;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

public final class FfmpegInstallTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;
    private final String installDir;
    private final InstallCallback callback;

    public FfmpegInstallTask(Context context, String installDir, InstallCallback callback) {
        this.context = context;
        this.installDir = installDir;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File binary = new File(FfmpegFiles.getBinaryPath(context));
        // a binary whose hash matches no known ABI is removed before extracting again
        if (binary.exists() && CpuAbi.fromHash(FfmpegFiles.computeHash(FfmpegFiles.getBinaryPath(context))).equals(CpuAbi.NONE)) {
            // A stale binary that cannot be deleted ends the task with false.
            if (!binary.delete()) return false;
        }
        if (!binary.exists()) {
            if (FfmpegFiles.extract(context, installDir + File.separator + "ffmpeg", "ffmpeg")) {
                if (binary.canExecute()) return true;

                if (binary.setExecutable(true))
                    return true;
            }
        }

        // Reached when the existing binary had a known hash, or when extraction or setExecutable
        // failed; the result then reflects the file's current state.
        return binary.exists() && binary.canExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (callback != null) {
            callback.onInstallFinished(result.booleanValue());
        }
    }
}
