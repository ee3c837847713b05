/*
 * Shows a list of sort option strings in a drawer, marking the one at index selected with an
 * on-dot and a highlight background, and reports taps to an optional SortCellListener. Rows are
 * recycled through a SortCell holder kept in the view tag. Each getView call rebinds the text, the
 * selection state and the click handler for the current position.
 */
package com.dalmero.guru.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmero.guru.R;

import java.util.ArrayList;

/**
 * The {@link DrawerArrayAdapter} displays sort options
 * in the drawer, listens to sort cell clicks.
 *
 */

public class DrawerArrayAdapter extends ArrayAdapter<String> {

	private Context context;
	private int layoutResourceId;
	private ArrayList<String> sortOptionsList;

	/**
	 * Index of the highlighted option, starting at 0; a new value shows only on rows drawn after
	 * the change.
	 */
	public int selected;

	public interface SortCellListener {
		public abstract void onItemClicked(String option);
	}

	private SortCellListener listener;

	public DrawerArrayAdapter(Context context, int layoutResouceId, ArrayList<String> objects) {
		super(context, layoutResouceId, objects);
		this.context = context;
		this.layoutResourceId = layoutResouceId;
		this.sortOptionsList = objects;
		selected = 0;
	}

	@Override
	public View getView(int position, View row, ViewGroup list) {

		SortCell cell;

		if (row == null) {

			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, list, false);

			cell = new SortCell();

			cell.dotImageView = (ImageView) row.findViewById(R.id.cell_sort_imageView);
			cell.optionTitleTextView = (TextView) row.findViewById(R.id.cell_sort_textView);

			row.setTag(cell);

		} else {
			cell = (SortCell) row.getTag();
		}

		final String dataToDisplay = sortOptionsList.get(position);

		// Rebound on every call because a recycled row may previously have stood for another
		// option; a tap without a registered listener does nothing.
		row.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClicked(dataToDisplay);
				}
			}
		});

		if (dataToDisplay != null) {

			cell.optionTitleTextView.setText(dataToDisplay);

			Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Verdana.ttf");
			cell.optionTitleTextView.setTypeface(typeFace);

			if (position == selected) {
				cell.dotImageView.setImageResource(R.drawable.progress_dot_on);
				row.setBackgroundResource(R.drawable.sidenav_highlight);
			} else {
				cell.dotImageView.setImageResource(R.drawable.progress_dot_off);
				// Resource id 0 clears the background, removing a highlight left over from a
				// recycled row.
				row.setBackgroundResource(0);
			}

		}

		return row;
	}

	static class SortCell {
		public ImageView dotImageView;
		public TextView optionTitleTextView;
	}

	public void setListener(SortCellListener l) {
		this.listener = l;
	}

	public SortCellListener getListener() {
		return listener;
	}

}
