/*
 * Lets the user pick images from albums into a selection held statically in MyApplication, and
 * shows that selection in a sliding panel. Three lists are wired up: albums in a vertical list,
 * the current album's images in a 3-column grid, and the selected images in a 4-column grid. Click
 * listeners on each adapter refresh the count text and the other grid, because both grids read the
 * same shared selection. The static fromPreview flag, taken from the launching intent, changes
 * what back, done and the menu do: in preview mode leaving keeps the selection and returns
 * RESULT_OK, otherwise done opens SwapActivity. Done requires at least three selected images.
 */
package com.dream.videomakerwithmusic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AlbumAdapter;
import com.BaseActivity;
import com.FolderAdapter;
import com.ImageGridAdapter;
import com.ItemClickListener;
import com.dream.videomakerwithmusic.R;
import com.dream.videomakerwithmusic.Utilities.MyApplication;
import com.dream.videomakerwithmusic.Views.EmptyRecyclerView;
import com.dream.videomakerwithmusic.Views.ExpandIconView;
import com.dream.videomakerwithmusic.Views.VerticalSlidingPanel;

public class ImageSelectionActivity extends BaseActivity {

	private EmptyRecyclerView selectedImagesList;
	private VerticalSlidingPanel overviewPanel;
	private MyApplication app;
	boolean paused = false;
	private RecyclerView albumList, imageList;
	FolderAdapter imageAdapter;
	View homeScreenPanel;

	/**
	 * Static, so other classes can read it and it outlives this instance; onCreate overwrites it
	 * on every launch from the intent.
	 */
	public static  boolean fromPreview = false;

	private AlbumAdapter albumAdapter;
	ImageGridAdapter selectedAdapter;

	TextView imageCountText;

	private RelativeLayout toolbar;

	private Button clearButton;

	ExpandIconView dragArrow;

	/**
	 * Removes from the last index down, so each removal cannot shift an index still to be visited;
	 * afterwards both grids are refreshed because each shows selection state.
	 */
	void clearSelection() {
		for (int i = MyApplication.getSelectedImagesList().size() - 1; i >= 0; i--) {
			MyApplication.removeImageAt(i);
		}
		imageCountText.setText("0");
		selectedAdapter.notifyDataSetChanged();
		imageAdapter.notifyDataSetChanged();
	}

	void goToSwap() {
		Intent goToSwap = new Intent(this, SwapActivity.class);
		startActivity(goToSwap);
		applyTransition();
	}

	private ImageView doneButton;

	@Override
	public void onBackPressed() {
		if (fromPreview) {
			// Returning to preview keeps the current selection and temporary files.
			setResult(RESULT_OK);
			finish();
		} else {
			// Outside preview mode, back drops the stored image paths and the app's temporary
			// files before the normal back handling finishes the activity.
			MyApplication.imagePaths.clear();
			app.clearTempFiles(getApplicationContext());
			super.onBackPressed();
		}
		// Runs after either branch, so the transition applies whether the activity returned a
		// result or went back normally.
		applyTransition();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_select_activity);

		app = MyApplication.getInstance();

		// Only the presence of the extra is checked; its value is never read.
		fromPreview = getIntent().hasExtra("extra_from_preview");

		imageCountText = (TextView)findViewById(R.id.tvImageCount);
		dragArrow = (ExpandIconView)findViewById(R.id.settings_drag_arrow);

		albumList = (RecyclerView) findViewById(R.id.rvAlbum);
		imageList = (RecyclerView) findViewById(R.id.rvImageAlbum);
		selectedImagesList = (EmptyRecyclerView) findViewById(R.id.rvSelectedImagesList);
		overviewPanel = (VerticalSlidingPanel) findViewById(R.id.overview_panel);
		overviewPanel.setEnableDragViewTouchEvents(true);
		overviewPanel.setDragView(findViewById(R.id.settings_pane_header));
		// The listener keeps the drag arrow, the home-screen panel and the selected grid's
		// showAllImages flag in step with the panel. homeScreenPanel is looked up only after this
		// listener is set, so the null checks cover callbacks that arrive earlier.
		overviewPanel.setPanelSlideListener(new VerticalSlidingPanel.PanelSlideListener() {
			@Override
			public void onPanelSlide(float fraction) {
				if (dragArrow != null) {
					// mirror the slide fraction on the drag arrow
					// The arrow only takes fractions in 0..1. A value outside that range throws
					// from inside the slide callback.
					if (fraction < 0.0f || fraction > 1.0f) {
						throw new IllegalArgumentException("Fraction value must be from 0 to 1f, fraction=" + fraction);
					}
					// Skips the update when the fraction is unchanged. The state is 0 at fraction
					// 0, 1 at fraction 1 and 2 in between; for example, 0.4 gives state 2.
					if (dragArrow.fraction != fraction) {
						dragArrow.fraction = fraction;
						if (fraction == 0.0f) {
							dragArrow.state = 0;
						} else {
							dragArrow.state = fraction == 1.0f ? 1 : 2;
						}
						dragArrow.updateArrow();
					}
				}
				// Any slide at or above 0.005 shows the home panel, and anything below hides it.
				// Checking the current visibility first avoids repeated setVisibility calls on
				// every slide event.
				if (fraction >= 0.005f) {
					if (homeScreenPanel != null && homeScreenPanel.getVisibility() != View.VISIBLE) {
						homeScreenPanel.setVisibility(View.VISIBLE);
					}
				} else {
					if (homeScreenPanel != null && homeScreenPanel.getVisibility() == View.VISIBLE) {
						homeScreenPanel.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onPanelExpanded() {
				if (homeScreenPanel != null) {
					homeScreenPanel.setVisibility(View.GONE);
				}
				// When the panel is fully open, the selected grid is told to show every image; on
				// collapse the flag is cleared again.
				selectedAdapter.showAllImages = true;
				selectedAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPanelCollapsed() {
				if (homeScreenPanel != null) {
					homeScreenPanel.setVisibility(View.VISIBLE);
				}
				selectedAdapter.showAllImages = false;
				selectedAdapter.notifyDataSetChanged();
			}
		});

		homeScreenPanel = findViewById(R.id.default_home_screen_panel);
		toolbar = (RelativeLayout) findViewById(R.id.toolbar);
		clearButton = (Button) findViewById(R.id.btnClear);

		ImageView back = (ImageView)findViewById(R.id.ic_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		albumAdapter = new AlbumAdapter(this);
		imageAdapter = new FolderAdapter(this);
		selectedAdapter = new ImageGridAdapter(this);


		albumList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
		albumList.setItemAnimator(new DefaultItemAnimator());
		albumList.setAdapter(albumAdapter);

		imageList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
		imageList.setItemAnimator(new DefaultItemAnimator());
		imageList.setAdapter(imageAdapter);

		selectedImagesList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
		selectedImagesList.setItemAnimator(new DefaultItemAnimator());
		selectedImagesList.setAdapter(selectedAdapter);
		selectedImagesList.setEmptyView(findViewById(R.id.list_empty));
		// Starts the count from the shared selection, which may already hold images when the
		// screen opens from preview.
		imageCountText.setText(String.valueOf(MyApplication.getSelectedImagesList().size()));

		doneButton = (ImageView) findViewById(R.id.menu_done);


		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "more than 2" check means at least 3 images; with 2 or fewer only a toast
				// appears and the screen stays. Both modes then return RESULT_OK and finish, but
				// only non-preview mode opens SwapActivity first.
				if (MyApplication.getSelectedImagesList().size() > 2) {

					if (fromPreview) {

					} else {
						goToSwap();
					}
					setResult(RESULT_OK);
					finish();
				}
				else{
					Toast.makeText(ImageSelectionActivity.this,"Select more than 2 Images for create video", Toast.LENGTH_LONG).show();
				}
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSelection();
			}
		});

		// Choosing an album only refreshes the image grid; neither the selection nor the count
		// changes.
		albumAdapter.listener = new ItemClickListener<Object>() {
			@Override
			public void onItemClick(View view, Object value) {
				imageAdapter.notifyDataSetChanged();
			}
		};
		// Toggling an image changes the shared selection, so the count and the selected grid are
		// refreshed to match.
		imageAdapter.listener = new ItemClickListener<Object>() {
			@Override
			public void onItemClick(View view, Object value) {
				imageCountText.setText(String.valueOf(MyApplication.getSelectedImagesList().size()));
				selectedAdapter.notifyDataSetChanged();
			}
		};
		// Changes made from the selected grid are mirrored the other way: the count and the image
		// grid are refreshed.
		selectedAdapter.listener = new ItemClickListener<Object>(){
			@Override
			public void onItemClick(View view, Object value) {
				imageCountText.setText(String.valueOf(MyApplication.getSelectedImagesList().size()));
				imageAdapter.notifyDataSetChanged();
			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_selection, menu);
		// In preview mode the clear item is removed, so the selection cannot be wiped from the
		// menu there.
		if (fromPreview) {
			menu.removeItem(R.id.menu_clear);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.menu_clear:
				clearSelection();
				break;
			case R.id.menu_done:
				// In preview mode this returns false straight away and skips the superclass call.
				// Otherwise it opens SwapActivity without finishing, unlike the done button, which
				// also finishes.
				if (MyApplication.getSelectedImagesList().size() > 2) {

				if (fromPreview) {
					setResult(RESULT_OK);
					finish();
					return false;
				}
				goToSwap();
				} else {
					Toast.makeText(this, "Select more than 2 Images for create video", Toast.LENGTH_LONG).show();
				}
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Has the same effects as the panel listener's expand and collapse callbacks, but takes the
	 * panel view as a parameter.
	 */
	public void onPanelExpanded(View panel) {
		if (homeScreenPanel != null) {
			homeScreenPanel.setVisibility(View.GONE);
		}
		selectedAdapter.showAllImages = true;
		selectedAdapter.notifyDataSetChanged();
	}

	public void onPanelCollapsed(View panel) {
		if (homeScreenPanel != null) {
			homeScreenPanel.setVisibility(View.VISIBLE);
		}
		selectedAdapter.showAllImages = false;
		selectedAdapter.notifyDataSetChanged();
	}

	public void onPanelShown(View panel) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the shared selection on every resume, so the count and both grids match it
		// after returning from another screen.
		imageCountText.setText(String.valueOf(MyApplication.getSelectedImagesList().size()));
		imageAdapter.notifyDataSetChanged();
		selectedAdapter.notifyDataSetChanged();
	}
}
