/*
 * Feeds a list of sticker drawable ids to an AdapterView, one image cell per id, loading each
 * through the application request manager.
 */
package com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dream.videomakerwithmusic.R;

import java.util.ArrayList;

public final class StickerAdapter extends BaseAdapter {
    /**
     * Holds the image view of the cell built most recently; each getView call overwrites it.
     */
    ImageView imageView;
    private LayoutInflater inflater;
    ArrayList<Integer> stickers;
    Context context;


    public StickerAdapter(Context context, ArrayList<Integer> stickers) {
        this.context = context;
        this.stickers = stickers;
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed drawable id.
        return stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list is unchanged.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {


        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled cell is reused; a new one is inflated only when none is passed in.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_sticker, null);
        }
        this.imageView = (ImageView) convertView.findViewById(R.id.s_img);

        LocalBroadcaster.getApplicationRequestManager(context)
                .load(this.stickers.get(position))
                .into(this.imageView);
        // Asks for a garbage collection after every cell is bound.
        System.gc();
        return convertView;
    }
}
