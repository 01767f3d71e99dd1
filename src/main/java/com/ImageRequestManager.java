package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;

/**
 * Loads an image, given as a file path or a drawable id, into an ImageView, keeping the decoded
 * bitmaps in memory. An image that can't be decoded leaves the view with no drawable.
 */
public final class ImageRequestManager {

    private final Context context;
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    ImageRequestManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public Request load(Object model) {
        return new Request(model);
    }

    void clear() {
        cache.evictAll();
    }

    private Bitmap decode(Object model) {
        if (model instanceof Integer) {
            return (Integer) model == -1 ? null : BitmapFactory.decodeResource(context.getResources(), (Integer) model);
        }
        if (model == null) return null;
        File file = new File(model.toString());
        // A rewritten file gets a new key, so a frame made again is never shown stale.
        String key = file.getAbsolutePath() + ':' + file.lastModified() + ':' + file.length();
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            bitmap = BitmapUtils.loadBitmap(file.getAbsolutePath());
            if (bitmap != null) cache.put(key, bitmap);
        }
        return bitmap;
    }

    public final class Request {
        private final Object model;

        Request(Object model) {
            this.model = model;
        }

        public void into(ImageView view) {
            Bitmap bitmap = decode(model);
            // setImageBitmap(null) would still leave an empty BitmapDrawable in the view.
            if (bitmap == null) view.setImageDrawable(null);
            else view.setImageBitmap(bitmap);
        }
    }
}
