/*
 * Lists every Theme value with a thumbnail, name and checkbox, and switches the preview to the
 * tapped theme. MyApplication.currentTheme holds the selection, and each bind sets the checkboxes
 * from it. A switch saves the choice, stops playback on PreviewActivity, clears cached and
 * generated files, resets the preview and starts ImageCreatorService to build frames for the new
 * theme, then rebinds all rows.
 */
package com;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.videomakerwithmusic.R;
import com.dream.videomakerwithmusic.Services.ImageCreatorService;
import com.dream.videomakerwithmusic.Utilities.MyApplication;
import com.dream.videomakerwithmusic.ui.PreviewActivity;

import java.util.ArrayList;
import java.util.Arrays;

public final class ThemeListAdapter extends RecyclerView.Adapter {
    MyApplication app = MyApplication.getInstance();
    PreviewActivity activity;
    private LayoutInflater inflater;
    /**
     * Fixed at construction from Theme.values(), in declaration order.
     */
    ArrayList<Theme> themes;

    public ThemeListAdapter(PreviewActivity activity) {
        super();
        this.activity = activity;
        themes = new ArrayList<Theme>(Arrays.asList(Theme.values()));
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ThemeListViewHolder listViewHolder = (ThemeListViewHolder) holder;
        Theme theme = themes.get(position);
        // theme.getId() is passed as the image to load for the thumbnail.
        LocalBroadcaster.getApplicationRequestManager(app)
                .load(theme.getId())
                .into(listViewHolder.thumb);
        listViewHolder.label.setText(theme.toString());
        listViewHolder.checkBox.setChecked(theme == MyApplication.currentTheme);
        listViewHolder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the current theme does nothing.
                if (themes.get(position) == MyApplication.currentTheme) return;
                // Captured before currentTheme changes, so the background thread clears the old
                // theme's files and not the new one's.
                final String previousTheme = MyApplication.currentTheme.toString();
                // Runs off the UI thread while the remaining steps go on.
                new Thread() {
                    @Override
                    public void run() {
                        FfmpegFiles.clearTheme(previousTheme);
                    }
                }.start();

                MyApplication.pendingItems.clear();
                MyApplication.currentTheme = themes.get(position);
                // Saved so the choice lasts beyond this screen.
                MyApplication.saveThemePreference(activity, MyApplication.currentTheme.toString());

                // Stop the running preview and regenerate the frames for the new theme
                MyApplication.dirty = false;
                MyApplication.pendingItems.clear();
                // Both the queued callbacks and the runnable itself are stopped before the caches
                // are cleared.
                activity.handler.removeCallbacks(activity.playRunnable);
                activity.playRunnable.stop();
                LocalBroadcaster.getInstance(activity).clear();
                new PreviewActivity.OtherThemesCleaner().start();
                FfmpegFiles.clearAll();
                // A new request manager replaces the activity's one after the cache is cleared.
                activity.requestManager = LocalBroadcaster.getRequestManager(activity);
                activity.loadingView.setVisibility(View.VISIBLE);
                activity.resetPreview();

                Intent intent = new Intent(app, ImageCreatorService.class);
                // The service receives the theme through the "selected_theme" extra.
                intent.putExtra("selected_theme", MyApplication.getSelectedTheme(activity));
                app.startService(intent);
                // Rebinds all rows so the checkmark moves to the new theme.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeListViewHolder(inflater.inflate(R.layout.movie_theme_items, parent, false));
    }

    public final class ThemeListViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;
        private TextView label;
        private View clickableView;
        private View itemView;
        CheckBox checkBox;

        public ThemeListViewHolder(View itemView) {
            super(itemView);

            this.checkBox = (CheckBox) itemView.findViewById(R.id.cbSelect);
            this.thumb = (ImageView) itemView.findViewById(R.id.ivThumb);
            this.label = (TextView) itemView.findViewById(R.id.tvThemeName);
            this.clickableView = itemView.findViewById(R.id.clickableView);

            this.itemView = itemView;
        }
    }

}
