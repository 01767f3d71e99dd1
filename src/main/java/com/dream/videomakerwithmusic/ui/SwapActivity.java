package com.dream.videomakerwithmusic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.BaseActivity;
import com.ImageItem;
import com.SelectedImageAdapter;
import com.dream.videomakerwithmusic.R;
import com.dream.videomakerwithmusic.Utilities.MyApplication;

/**
 * Arranges the selected images: drag a cell to reorder, remove one, or edit one in FXActivity.
 */
public class SwapActivity extends BaseActivity {

    static final int REQUEST_EDIT = 1;
    private SelectedImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swap);

        RecyclerView selectedList = (RecyclerView) findViewById(R.id.rvSelected);
        adapter = new SelectedImageAdapter(this);
        selectedList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        selectedList.setItemAnimator(new DefaultItemAnimator());
        selectedList.setAdapter(adapter);

        // A long press picks a cell up; each step over a neighbour swaps the two in the selection.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                adapter.swapItems(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // The rows bind their number and click positions, so all are rebound after a drag.
                adapter.notifyDataSetChanged();
            }
        });
        touchHelper.attachToRecyclerView(selectedList);

        adapter.editListener = new SelectedImageAdapter.EditListener() {
            @Override
            public void onEdit(int position) {
                Intent edit = new Intent(SwapActivity.this, FXActivity.class);
                edit.putExtra("imagePath", MyApplication.getSelectedImagesList().get(position).imagePath);
                edit.putExtra("index", String.valueOf(position));
                startActivityForResult(edit, REQUEST_EDIT);
                applyTransition();
            }
        };

        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                applyTransition();
            }
        });

        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SwapActivity.this, PreviewActivity.class));
                applyTransition();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FXActivity answers 2 on every exit; only a save carries the edited photo's path.
        if (requestCode == REQUEST_EDIT && resultCode == 2 && data != null && data.getBooleanExtra("isSave", false)) {
            int index = Integer.parseInt(data.getStringExtra("index"));
            ImageItem edited = new ImageItem();
            edited.imagePath = data.getStringExtra("path");
            edited.selectionNumber = MyApplication.getSelectedImagesList().get(index).selectionNumber;
            // The replaced photo is no longer selected, so its folder cell loses its number.
            MyApplication.getSelectedImagesList().set(index, edited).selectionNumber = 0;
            MyApplication.dirty = true;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The selection is shared, so it may have changed while another screen was on top.
        adapter.notifyDataSetChanged();
    }
}
