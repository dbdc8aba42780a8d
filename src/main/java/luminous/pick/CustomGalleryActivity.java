/*
 * Lists every image path in the device's media store, newest first, in a three-column grid of
 * thumbnails, and returns the chosen paths when OK is tapped. The items list is the one state
 * shared by the adapter, the tap handler and selected(): taps flip an item's isSelected flag, the
 * adapter redraws from those flags, and selected() gathers the flagged paths, both to enforce the
 * cap and to build the result.
 */
package luminous.pick;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Picks up to "max" photos of the device's gallery (ACTION_MULTIPLE_PICK): tapping a photo selects
 * or deselects it, OK returns the chosen files' paths as the String[] "all_path".
 */
public class CustomGalleryActivity extends Activity {

	/**
	 * Filled once in onCreate and never reordered, so a grid position is always an index into this
	 * list.
	 */
	private final ArrayList<CustomGallery> items = new ArrayList<CustomGallery>();
	private int max;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a "max" extra only one photo can be picked.
		max = getIntent().getIntExtra("max", 1);

		// The projection holds only the DATA column, so getString(0) below reads the file path;
		// DATE_ADDED DESC puts the newest photo at position 0.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		while (cursor.moveToNext()) {
			CustomGallery item = new CustomGallery();
			item.sdcardPath = cursor.getString(0);
			items.add(item);
		}
		cursor.close();

		final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = convertView == null ? new ImageView(CustomGalleryActivity.this) : (ImageView) convertView;
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at one eighth of the width and height, so a 4000x3000 photo becomes a
				// 500x375 bitmap.
				options.inSampleSize = 8;
				image.setImageBitmap(BitmapFactory.decodeFile(items.get(position).sdcardPath, options));
				// Set in both directions because a recycled view may still carry the previous
				// item's alpha.
				image.setAlpha(items.get(position).isSelected ? 0.5f : 1f);
				return image;
			}
		};
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CustomGallery item = items.get(position);
				// Deselecting is always allowed; selecting only while fewer than max are chosen,
				// so with max 3 and three picked, taps on unpicked photos do nothing.
				if (item.isSelected || selected().size() < max) {
					item.isSelected = !item.isSelected;
					adapter.notifyDataSetChanged();
				}
			}
		});

		Button okBtn = new Button(this);
		okBtn.setText(android.R.string.ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> paths = selected();
				// The paths come in grid order, newest first, not in the order they were tapped.
				Intent data = new Intent().putExtra("all_path", paths.toArray(new String[paths.size()]));
				setResult(RESULT_OK, data);
				finish();
			}
		});

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// A height of 0 with weight 1 gives the grid all the space the OK button leaves.
		root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(okBtn);
		setContentView(root);
	}

	private ArrayList<String> selected() {
		ArrayList<String> paths = new ArrayList<String>();
		for (CustomGallery item : items) {
			if (item.isSelected) {
				paths.add(item.sdcardPath);
			}
		}
		return paths;
	}
}
