/*
 * Shows each font asset path as a full-width cell 56 dp tall holding a centred black "Abc" in that
 * font. Typefaces are created from the assets on the first getView for their position and then
 * reused.
 */
package com;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One sample cell per font asset, written in that font.
 */
public final class FontAdapter extends BaseAdapter {
    Context context;
    String[] fonts;
    // Typefaces are loaded from the assets once, when their cell is first shown
    private Typeface[] typefaces;

    public FontAdapter(Context context, String[] fonts) {
        this.context = context;
        this.fonts = fonts;
        // Parallel to fonts and sized at construction, so fonts must not be replaced or resized
        // afterwards.
        typefaces = new Typeface[fonts.length];
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return fonts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView sample = (TextView) convertView;
        if (sample == null) {
            // The 56 dp height in pixels, e.g. 168 px at density 3.
            int height = (int) (56 * context.getResources().getDisplayMetrics().density);
            sample = new TextView(context);
            sample.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, height));
            sample.setGravity(Gravity.CENTER);
            // This size is in sp, so it follows the user's font scale.
            sample.setTextSize(22);
            sample.setTextColor(Color.BLACK);
            sample.setText("Abc");
        }
        // The first bind of a position reads the asset; recycled views at that position then reuse
        // the cached Typeface.
        if (typefaces[position] == null) {
            typefaces[position] = Typeface.createFromAsset(context.getAssets(), fonts[position]);
        }
        sample.setTypeface(typefaces[position]);
        return sample;
    }
}
