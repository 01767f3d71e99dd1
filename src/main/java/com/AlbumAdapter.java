/*
 * Binds each folder path held by MyApplication to an items_album row, showing a thumbnail of its
 * first image through the shared ImageRequestManager, the folder's last path segment and its image
 * count. The row whose path equals MyApplication's current folder is marked selected and tinted. A
 * tap stores that folder as current, rebinds every row, then hands the folder path to the listener
 * if one is set. Counts and contents are read from MyApplication on each call, so changes there
 * show only after the adapter is notified.
 */
package com;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.videomakerwithmusic.R;
import com.dream.videomakerwithmusic.Utilities.MyApplication;
import com.dream.videomakerwithmusic.ui.ImageSelectionActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * List of the image folders: a thumbnail, the name and the count of each. A tap makes that folder
 * the current one.
 */
public final class AlbumAdapter extends RecyclerView.Adapter {
    /**
     * Taken from LocalBroadcaster, so decoded thumbnails share its in-memory cache with other
     * users of the same instance.
     */
    private ImageRequestManager requestManager;
    private LayoutInflater inflater;
    /**
     * May stay null, in which case a tap only changes the current folder. When set, it gets the
     * tapped view and the folder path.
     */
    public ItemClickListener<Object> listener;

    public AlbumAdapter(ImageSelectionActivity activity) {
        inflater = LayoutInflater.from(activity);
        requestManager = LocalBroadcaster.getRequestManager(activity);
    }

    @Override
    public int getItemCount() {
        return MyApplication.getFolderNames().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
        // The full folder path, taken from the same list whose size getItemCount reports.
        final String folder = MyApplication.getFolderNames().get(position);
        ArrayList<ImageItem> images = MyApplication.getImagesInFolder(folder);

        // A folder is only listed once it holds an image, so the first one is its thumbnail.
        requestManager.load(images.get(0).imagePath).into(albumHolder.thumb);
        // Only the last segment is shown, e.g. "/sdcard/DCIM/Camera" becomes "Camera".
        albumHolder.name.setText(new File(folder).getName());
        albumHolder.count.setText(String.valueOf(images.size()));

        boolean current = folder.equals(MyApplication.getCurrentFolder());
        albumHolder.itemView.setSelected(current);
        // Both branches set a colour, so a recycled row that was tinted loses the tint when it is
        // rebound for another folder. The tint is light blue at alpha 0x50 of 0xFF.
        albumHolder.itemView.setBackgroundColor(current ? 0x5090CAF9 : Color.TRANSPARENT);

        albumHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is set before the rebind so that every row compares against the new current
                // folder.
                MyApplication.setCurrentFolder(folder);
                // Every row is rebound so only the new current folder looks selected.
                notifyDataSetChanged();
                if (listener != null) listener.onItemClick(v, folder);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(inflater.inflate(R.layout.items_album, parent, false));
    }

    public final class AlbumViewHolder extends RecyclerView.ViewHolder {

        ImageView thumb;
        TextView name;
        TextView count;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.ivAlbumThumb);
            name = (TextView) itemView.findViewById(R.id.tvAlbumName);
            count = (TextView) itemView.findViewById(R.id.tvAlbumCount);
        }
    }

}
