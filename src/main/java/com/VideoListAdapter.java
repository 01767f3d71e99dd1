/*
 * Backs a list view with one row per video path. Each row shows a thumbnail made from the file, or
 * a placeholder colour when none can be made, and the file name. A tap reports the row's position
 * to the listener, which plays it. Rows are recycled, so every call resets both views and the
 * click handler.
 */
package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.videomakerwithmusic.R;

import java.io.File;
import java.util.ArrayList;

/**
 * One row per video: its thumbnail (or a placeholder) and its file name. A tap plays it.
 */
public final class VideoListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> list;
    private final VideoItemClickListener listener;

    public VideoListAdapter(Context context, ArrayList<String> list, VideoItemClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
        ImageView thumb = (ImageView) view.findViewById(R.id.ivVideoThumb);
        TextView name = (TextView) view.findViewById(R.id.tvVideoName);

        String path = list.get(position);
        // createVideoThumbnail decodes the file on every call, on the calling thread. It returns
        // null when no frame can be read, and that selects the placeholder.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        if (bitmap != null) {
            thumb.setImageBitmap(bitmap);
        } else {
            thumb.setImageResource(R.color.video_thumb_placeholder);
        }
        name.setText(new File(path).getName());

        // The listener is set again on each call, so a recycled row reports its current position
        // and not the one it was first built for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.playVideo(position);
            }
        });
        return view;
    }

    public interface VideoItemClickListener {
        void playVideo(int position);
    }
}
