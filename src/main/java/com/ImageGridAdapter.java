/*
 * Shows the images in MyApplication.getSelectedImagesList() as a grid with a remove button on
 * each, optionally padded with blank cells. Counts, view types and bound items are all read from
 * that shared list on each call. Removing an image updates MyApplication, informs the listener,
 * warns when the minimum is reached, and rebinds the whole grid so every row's captured position
 * matches the shortened list.
 */
package com;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dream.videomakerwithmusic.R;
import com.dream.videomakerwithmusic.Utilities.MyApplication;
import com.dream.videomakerwithmusic.ui.ImageSelectionActivity;

import java.util.ArrayList;

public final class ImageGridAdapter extends RecyclerView.Adapter {
    final int viewTypeEmpty = 1;
    final int viewTypeItem = 0;
    public ItemClickListener<Object> listener;
    ImageSelectionActivity activity;
    private MyApplication app;
    private ImageRequestManager requestManager;
    private LayoutInflater inflater;
    /**
     * When false, 20 blank cells follow the real images; when true, only the images are shown.
     */
    public boolean showAllImages = false;

    public ImageGridAdapter(ImageSelectionActivity activity) {
        super();
        this.activity = activity;
        this.app = MyApplication.getInstance();
        this.inflater = LayoutInflater.from(activity);
        this.requestManager = LocalBroadcaster.getRequestManager(activity);
    }

    /**
     * True only when the screen was opened from the preview and 3 or fewer images are selected; in
     * that state bound rows hide their remove buttons.
     */
    static boolean isMinimumReached() {
        return MyApplication.getSelectedImagesList().size() <= 3 && ImageSelectionActivity.fromPreview;
    }

    @Override
    public int getItemCount() {
        ArrayList<ImageItem> items = MyApplication.getSelectedImagesList();
        // Example: 5 selected images give 25 cells when padded, and 5 when showAllImages is true.
        return showAllImages ? items.size() : items.size() + 20;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end of the list are blank cells unless showAllImages is set.
        return (showAllImages || position < MyApplication.getSelectedImagesList().size()) ? viewTypeItem : viewTypeEmpty;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ImageViewHolder viewHolder = (ImageViewHolder) holder;
        if (getItemViewType(position) == viewTypeEmpty) {
            // Blank cells keep their place in the layout so the grid keeps its shape, but they
            // draw nothing and get no click handler.
            viewHolder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        viewHolder.itemView.setVisibility(View.VISIBLE);
        ArrayList<ImageItem> items = MyApplication.getSelectedImagesList();
        // Covers a bind that runs after the list has shrunk; an empty ImageItem is loaded instead
        // of throwing.
        final ImageItem item = (items.size() <= position) ? new ImageItem() : items.get(position);
        requestManager.load(item.imagePath)
                .into(viewHolder.thumb);
        viewHolder.removeButton.setVisibility(isMinimumReached() ? View.GONE : View.VISIBLE);
        viewHolder.editLayout.setVisibility(View.GONE);

        viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ImageSelectionActivity.fromPreview) {
                    // Keeps the preview's position no later than the entry before the removed one.
                    // Example: with lastPosition 7, removing position 5 gives min(7, 4) = 4, and
                    // removing position 0 gives 0.
                    MyApplication.lastPosition = Math.min(MyApplication.lastPosition, Math.max(0, position - 1));
                }


                // position is the one captured at bind time; the notifyDataSetChanged below
                // rebinds every row, which keeps later rows' captured positions in line after the
                // list shifts.
                MyApplication.removeImageAt(position);

                if (listener != null) listener.onItemClick(view, item);

                // Checked after removal, so the toast shows when this removal brought the count to
                // 3 or fewer.
                if (isMinimumReached())
                    Toast.makeText(activity, "At least 3 images require \nif you want to remove this images than add more images.", Toast.LENGTH_LONG).show();

                notifyDataSetChanged();


            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.grid_selected_item, parent, false);
        ImageViewHolder holder = new ImageViewHolder(view);
        if (getItemViewType(viewType) == viewTypeEmpty) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        return holder;
    }

    public final class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;
        private ImageView removeButton;
        private LinearLayout editLayout;
        private View clickableView;
        View itemView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.thumb = (ImageView) itemView.findViewById(R.id.ivThumb);

            removeButton = (ImageView) itemView.findViewById(R.id.ivRemove);
            clickableView = itemView.findViewById(R.id.clickableView);
            editLayout = (LinearLayout) itemView.findViewById(R.id.llEdit);


        }
    }

}
