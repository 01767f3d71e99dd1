/*
 * Shows the selected images from MyApplication.getSelectedImagesList() as a reorderable list of
 * rows with remove and edit controls. Every count and bind reads that shared list; swapItems
 * reorders it in place, and a removal goes through MyApplication before all rows are rebound.
 * Click handlers look up the holder's current adapter position at tap time, report removals to
 * clickCallback and send edit requests to editListener.
 */
package com;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.videomakerwithmusic.R;
import com.dream.videomakerwithmusic.Utilities.MyApplication;
import com.dream.videomakerwithmusic.Views.ImageSelectionScaleCardLayout;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Also acts as an ItemClickListener itself and passes any click it receives on to clickCallback.
 */
public final class SelectedImageAdapter extends RecyclerView.Adapter implements ItemClickListener {

    final int viewTypeItem = 0;
    final int viewTypeEmpty = 1;
    private MyApplication app = MyApplication.getInstance();
    Context context;
    public EditListener editListener;
    /**
     * Optional; when null, removals still happen but are not reported.
     */
    ItemClickListener<Object> clickCallback;
    private ImageRequestManager requestManager;
    private LayoutInflater inflater;

    public SelectedImageAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        requestManager = LocalBroadcaster.getApplicationRequestManager(context);
    }

    /**
     * Returns a new empty ImageItem for any index at or past the end of the list instead of
     * throwing. Example: with 4 images, pos 4 gives an empty item.
     */
    public static ImageItem getItemOrEmpty(int pos) {
        ArrayList<ImageItem> items = MyApplication.getSelectedImagesList();
        if (items.size() <= pos)
            return new ImageItem();
        return items.get(pos);
    }

    /**
     * Swaps in the shared list first and then reports the move, so the data already matches when
     * RecyclerView lays it out. Both indices must be inside the list, or Collections.swap throws.
     */
    public synchronized void swapItems(int from, int to) {
        Collections.swap(MyApplication.getSelectedImagesList(), from, to);
        notifyItemMoved(from, to);
    }

    @Override
    public void onItemClick(View view, Object item) {
        if (clickCallback != null) clickCallback.onItemClick(view, item);
    }

    @Override
    public int getItemCount() {
        return MyApplication.getSelectedImagesList().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SelectedViewHolder viewHolder = (SelectedViewHolder) holder;

        viewHolder.itemView.setVisibility(View.VISIBLE);
        // Each row's remove handler reports its own item.
        final ImageItem selectedItem = getItemOrEmpty(position);

        requestManager.load(selectedItem.imagePath).into(viewHolder.thumb);
        // Removal is offered only while more than 2 images remain; with 2 or fewer, every row
        // hides its button.
        viewHolder.removeButton.setVisibility(getItemCount() <= 2 ? View.GONE : View.VISIBLE);
        // Numbers are 1-based; the holder keeps this text invisible.
        viewHolder.numberText.setText(String.valueOf(position + 1));
        viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A swap moves rows without rebinding them, so the row's current position is used.
                int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;

                // Same clamp as the grid: with lastPosition 7, a removal at 5 yields 4, and a
                // removal at 0 yields 0.
                MyApplication.lastPosition = Math.min(MyApplication.lastPosition, Math.max(0, position - 1));
                // Flags the selection as changed for any code that reads MyApplication.dirty.
                MyApplication.dirty = true;
                MyApplication.removeImageAt(position);
                // Reported after removal, with the item captured when the row was bound.
                if (clickCallback != null) clickCallback.onItemClick(view, selectedItem);

                // Rebinds every row so the numbers and remove-button visibility follow the new
                // count.
                notifyDataSetChanged();


            }
        });


        viewHolder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                // editListener is not null-checked, so it must be set before rows can be tapped.
                editListener.onEdit(position);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.grid_selected_item, parent, false);
        SelectedViewHolder holder = new SelectedViewHolder(view);
        if (getItemViewType(viewType) == viewTypeEmpty) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        return holder;
    }

    public interface EditListener {
        public void onEdit(int position);
    }

    public final class SelectedViewHolder extends RecyclerView.ViewHolder {
        private TextView numberText;
        private ImageView thumb;
        private ImageView removeButton;
        private LinearLayout editLayout;
        ImageSelectionScaleCardLayout cardLayout;
        View itemView;

        public SelectedViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            this.numberText = (TextView) itemView.findViewById(R.id.textNumber);
            // Row numbers are bound but stay hidden.
            numberText.setVisibility(View.INVISIBLE);
            this.thumb = (ImageView) itemView.findViewById(R.id.ivThumb);
            this.removeButton = (ImageView) itemView.findViewById(R.id.ivRemove);
            this.editLayout = (LinearLayout) itemView.findViewById(R.id.llEdit);
            cardLayout = (ImageSelectionScaleCardLayout) itemView.findViewById(R.id.rlMainContainer);
        }
    }

}
