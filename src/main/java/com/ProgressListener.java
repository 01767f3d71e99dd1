package com;

/**
 * Progress of a video: the frames being prepared, then the video being created, then its path.
 */
public interface ProgressListener {
    void onPrepareProgress(float progress);

    void onCreateProgress(float progress);

    void onVideoCreated(String path);
}
