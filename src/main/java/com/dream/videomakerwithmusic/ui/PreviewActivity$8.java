package com.dream.videomakerwithmusic.ui;

import com.FfmpegFiles;
import com.Theme;
import com.dream.videomakerwithmusic.Utilities.MyApplication;

/**
 * Started on a theme change: deletes, off the main thread, the frames left on storage by every
 * theme but the new one.
 */
public class PreviewActivity$8 extends Thread {

    private final Theme keep;

    public PreviewActivity$8(PreviewActivity activity) {
        keep = MyApplication.currentTheme;
    }

    @Override
    public void run() {
        for (Theme theme : Theme.values()) {
            if (theme != keep) FfmpegFiles.clearTheme(theme.toString());
        }
    }
}
