/*
 * Shows the images of the folder returned by MyApplication.getCurrentFolder() as a grid of
 * thumbnails that the user taps to select or deselect. The row count and each bound row both read
 * the folder list afresh from MyApplication, so that shared state is the data source and the
 * adapter keeps no copy. A tap toggles the image in MyApplication, redraws that row, and then
 * tells the optional listener.
 */
package com;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.videomakerwithmusic.R;
import com.dream.videomakerwithmusic.Utilities.MyApplication;

public final class FolderAdapter extends RecyclerView.Adapter {
    MyApplication app = MyApplication.getInstance();
    private ImageRequestManager requestManager;
    private LayoutInflater inflater;
    /**
     * Optional; when null, taps still toggle the image but nobody else is told.
     */
    public ItemClickListener<Object> listener;

    public FolderAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        requestManager = LocalBroadcaster.getApplicationRequestManager(context);
    }

    @Override
    public int getItemCount() {
        return MyApplication.getImagesInFolder(MyApplication.getCurrentFolder()).size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final FolderViewHolder folderHolder = (FolderViewHolder) holder;
        final ImageItem item = MyApplication.getImagesInFolder(MyApplication.getCurrentFolder()).get(position);

        folderHolder.label.setSelected(true);
        // A selection number of 3 shows as "03"; 0 means not selected and leaves the label empty.
        folderHolder.label.setText(item.selectionNumber == 0 ? "" : String.format("%02d", item.selectionNumber));

        requestManager.load(item.imagePath)
                .into(folderHolder.thumb);

        // Selected items get a semi-transparent black backing (alpha 0x50) behind the number;
        // unselected ones stay clear.
        folderHolder.label.setBackgroundColor(item.selectionNumber != 0 ? 0x50000000 : Color.TRANSPARENT);

        folderHolder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A thumbnail with no drawable is treated as unreadable, so the toggle is refused
                // rather than selecting an image that cannot be shown.
                if (folderHolder.thumb.getDrawable() == null) {
                    Toast.makeText(app, "Image currpted or not support.", Toast.LENGTH_LONG).show();
                    return;
                }
                MyApplication.toggleImage(item);
                // Rebinding this row redraws its number and backing from the toggled item.
                notifyItemChanged(position);
                if (listener != null) listener.onItemClick(v, item);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(this, inflater.inflate(R.layout.items_by_folder, parent, false));
    }

    public final class FolderViewHolder extends RecyclerView.ViewHolder {

        ImageView thumb;
        TextView label;
        View clickableView;
        View itemView;
        /**
         * The adapter that created this holder, set once in the constructor.
         */
        final FolderAdapter owner;

        public FolderViewHolder(FolderAdapter owner, View itemView) {
            super(itemView);
            this.owner = owner;
            this.itemView = itemView;
            thumb = (ImageView) itemView.findViewById(R.id.imageView1);
            label = (TextView) itemView.findViewById(R.id.textView1);
            clickableView = itemView.findViewById(R.id.clickableView);

        }
    }

}
