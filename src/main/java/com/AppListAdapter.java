/*
 * Shows each ApplicationInfo in the given list as an item_app cell, with icon and label loaded
 * from the PackageManager at bind time. A tap looks up that package's launch intent and starts it.
 */
package com;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.videomakerwithmusic.R;

import java.util.ArrayList;

/**
 * Grid of installed apps: icon and name per cell. A tap opens that app.
 */
public final class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    /**
     * Kept as passed, not copied, so a change to the caller's list must be followed by a notify
     * call.
     */
    private final ArrayList<ApplicationInfo> apps;

    public AppListAdapter(ArrayList<ApplicationInfo> list) {
        apps = list;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // The icon and label are loaded again on every bind, on the calling thread, without
        // caching.
        final ApplicationInfo app = apps.get(position);
        // Declared final so the click listener can use the same PackageManager later.
        final PackageManager pm = holder.itemView.getContext().getPackageManager();
        holder.icon.setImageDrawable(app.loadIcon(pm));
        holder.name.setText(app.loadLabel(pm));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apps without a launcher entry have no intent; the tap then does nothing.
                Intent launch = pm.getLaunchIntentForPackage(app.packageName);
                if (launch != null) {
                    // Started with the tapped view's context.
                    v.getContext().startActivity(launch);
                }
            }
        });
    }

    public static final class AppViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;

        public AppViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.appIcon);
            name = (TextView) itemView.findViewById(R.id.appName);
        }
    }
}
