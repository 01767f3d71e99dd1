package com;

/**
 * Told by FfmpegInstallTask whether the ffmpeg binary ended up installed and executable.
 */
public interface InstallCallback {
    void onInstallFinished(boolean installed);
}
