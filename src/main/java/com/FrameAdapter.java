/*
 * Lists overlay frames for the preview screen, each row a thumbnail with a checkbox, and applies
 * the tapped frame. The checked state comes from MyApplication.getSelectedFrame() on every bind,
 * so MyApplication holds the real selection. A tap on a different frame sets it on the activity's
 * frame image, stores it in MyApplication, redraws the old and new rows, and for a real frame
 * resets the frame overlay kept by FfmpegFiles.
 */
package com;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.videomakerwithmusic.R;
import com.dream.videomakerwithmusic.Utilities.MyApplication;
import com.dream.videomakerwithmusic.ui.PreviewActivity;

public final class FrameAdapter extends RecyclerView.Adapter {

    private ImageRequestManager requestManager;

    /**
     * Index 0 holds -1, the "no frame" row; the other entries are drawable ids, so each adapter
     * position maps to one frame resource.
     */
    private int[] frameResIds = new int[]{

            -1, R.drawable.frame1, R.drawable.frame2, R.drawable.frame3, R.drawable.frame4, R.drawable.frame5,
            R.drawable.frame6, R.drawable.frame7, R.drawable.frame8, R.drawable.frame9, R.drawable.frame10, R.drawable.frame11, R.drawable.frame12, R.drawable.frame14, R.drawable.frame15};

    PreviewActivity activity;
    private LayoutInflater inflater;
    private MyApplication app;

    /**
     * This is an adapter position, not a resource id. It changes on every choice, the no-frame
     * row included.
     */
    int selectedIndex = 0;

    public FrameAdapter(PreviewActivity activity) {
        super();
        this.activity = activity;
        this.app = MyApplication.getInstance();
        this.inflater = LayoutInflater.from(activity);
        this.requestManager = LocalBroadcaster.getRequestManager(activity);
    }

    @Override
    public int getItemCount() {

        return frameResIds.length;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        FrameViewHolder frameViewHolder = (FrameViewHolder) holder;
        // -1 for position 0, otherwise the frame drawable for this row.
        final int currentId = frameResIds[position];

        frameViewHolder.thumb.setScaleType(ImageView.ScaleType.FIT_XY);

        // Binding goes through the application-level request manager, not the requestManager
        // field.
        LocalBroadcaster.getApplicationRequestManager(app).load(this.frameResIds[position]).into(frameViewHolder.thumb);

        // Compares resource ids, so the row holding the stored frame id is the one checked.
        frameViewHolder.checkBox.setChecked(currentId == MyApplication.getSelectedFrame());
        frameViewHolder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the frame that is already selected does nothing.
                if (currentId != MyApplication.getSelectedFrame()) {

                    activity.selectedIndex = currentId;

                    // The -1 row clears the overlay on screen instead of loading a resource.
                    if (currentId == -1) {
                        activity.frameImage.setImageDrawable(null);
                    } else {
                        activity.frameImage.setImageResource(currentId);
                    }
                    MyApplication.setSelectedFrame(currentId);
                    boolean hasFrame = currentId != -1;
                    // selectedIndex still holds the previously chosen position here, so this
                    // redraws the old row to uncheck it before the value is overwritten two lines
                    // below. Example: moving from row 2 to row 5 refreshes row 2, then row 5, then
                    // stores 5.
                    notifyItemChanged(selectedIndex);
                    notifyItemChanged(position);
                    selectedIndex = position;
                    // Choosing no frame skips the overlay reset.
                    if (hasFrame) {
                        FfmpegFiles.reset(FfmpegFiles.frameOverlay);


                    }
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FrameViewHolder(inflater.inflate(R.layout.movie_theme_items, parent, false));
    }


    public final class FrameViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;
        private TextView themeName;
        private View clickableView;
        CheckBox checkBox;

        private View itemView;

        public FrameViewHolder(View itemView) {
            super(itemView);

            this.checkBox = (CheckBox) itemView.findViewById(R.id.cbSelect);
            this.thumb = (ImageView) itemView.findViewById(R.id.ivThumb);
            this.themeName = (TextView) itemView.findViewById(R.id.tvThemeName);
            this.clickableView = itemView.findViewById(R.id.clickableView);

            this.itemView = itemView;
        }
    }

}
