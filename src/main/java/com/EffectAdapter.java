/*
 * Backs an AdapterView with ImageViews built in code, one cell per drawable id. getItem returns
 * the boxed id and getItemId returns the position.
 */
package com;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Thumbnails of the preset effects, one square cell per drawable id.
 */
public final class EffectAdapter extends BaseAdapter {
    Context context;
    ArrayList<Integer> drawables;

    public EffectAdapter(Context context, ArrayList<Integer> drawables) {
        this.context = context;
        this.drawables = drawables;
    }

    @Override
    public int getCount() {
        return drawables.size();
    }

    @Override
    public Object getItem(int position) {
        return drawables.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast as is, so convertView must be an ImageView from this adapter.
        // Only a new view gets its size, padding and crop.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            float density = context.getResources().getDisplayMetrics().density;
            // 64 dp square with 3 dp padding, truncated to whole pixels; at density 1.5 that is 96
            // px with 4 px padding.
            int size = (int) (64 * density);
            int pad = (int) (3 * density);
            image = new ImageView(context);
            image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            image.setPadding(pad, pad, pad, pad);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // This runs for every bind, so a recycled cell never keeps its previous drawable.
        image.setImageResource(drawables.get(position));
        return image;
    }
}
