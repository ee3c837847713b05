/*
 * Fills product cells in a grid with an image, name, dollar price, scrollable description and a
 * sold-out marker, and relays taps to a SetDetailCellListener. New rows are inflated and their
 * children cached in a SetDetailCell tag. Every getView call then rebinds the content and click
 * handlers from the ProductData at that position. The image and the price button both raise
 * onProductClick, and the share button raises onShareClick.
 */
package com.dalmero.guru.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.apppartner.lib.ImageLoader;
import com.apppartner.lib.ui.CustomImageButton;
import com.dalmero.guru.R;
import com.dalmero.guru.models.ProductData;
import com.dalmero.guru.views.ScrollableCellTextView;

import java.util.ArrayList;

/**
 * The {@link SetDetailArrayAdapter} displays Product
 * image, title, price, description, sold out marker and
 * share button. Listens to image click, price button
 * click and share button click.
 *
 */


public class SetDetailArrayAdapter extends ArrayAdapter<ProductData> {

	/**
	 * Expected to be an Activity, because getView casts it to reach the layout inflater.
	 */
	private Context context;
	private int layoutResourceId;
	private ArrayList<ProductData> productList;

	public interface SetDetailCellListener {
		public abstract void onProductClick(ProductData product);
		public abstract void onShareClick(ProductData product);
	}

	private SetDetailCellListener listener;

	public SetDetailArrayAdapter(Context context, int layoutResouceId, ArrayList<ProductData> objects) {
		super(context, layoutResouceId, objects);
		this.context = context;
		this.layoutResourceId = layoutResouceId;
		this.productList = objects;
	}


	@Override
	public View getView(int position, View row, ViewGroup parent) {

		SetDetailCell cell;

		if (row == null) {

			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			cell = new SetDetailCell();

			cell.contentImageView = (ImageView)row.findViewById(R.id.cell_set_detail_content_imageView);
			cell.soldOutImageView = (ImageView)row.findViewById(R.id.cell_set_detail_sold_out_imageView);
			cell.titleTextView = (TextView)row.findViewById(R.id.cell_set_detail_title_textView);
			cell.priceTextView = (TextView)row.findViewById(R.id.cell_set_detail_price_textView);
			cell.descriptionTextView = (ScrollableCellTextView) row.findViewById(R.id.cell_set_detail_description_textView);
			cell.priceButton = (CustomImageButton) row.findViewById(R.id.cell_set_detail_price_button);
			cell.shareButton = (CustomImageButton) row.findViewById(R.id.cell_set_detail_share_button);

			// The parent is cast to GridView, so this adapter must back a GridView; the
			// description view receives that parent grid.
			cell.descriptionTextView.setGridView((GridView) parent);

			// Fonts are set once per inflated row and persist when the row is recycled.
			Typeface titleTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Verdana.ttf");
			cell.titleTextView.setTypeface(titleTypeface);

			Typeface priceTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTStd-MdIt.otf");
			cell.priceTextView.setTypeface(priceTypeface);

			row.setTag(cell);

		} else {
			cell = (SetDetailCell) row.getTag();
		}

		final ProductData dataToDisplay = productList.get(position);

		if (dataToDisplay != null) {

			cell.titleTextView.setText(dataToDisplay.productName);
			// The placeholder is set on every bind, unlike in the feed adapter, so the previous
			// product's image is cleared before the new one is requested.
			cell.contentImageView.setImageResource(R.drawable.graphic_placeholder);
			ImageLoader.getInstance().offthreadedImageForPath(dataToDisplay.productImage, cell.contentImageView, null);
			// The price is appended with no formatting, so its string form appears unchanged after
			// the dollar sign.
			cell.priceTextView.setText("$"+dataToDisplay.productPrice);
			cell.descriptionTextView.setText(dataToDisplay.productDescription);

			// A scrollbar and ScrollingMovementMethod let a long description scroll inside its own
			// cell.
			cell.descriptionTextView.setVerticalScrollBarEnabled(true);
			cell.descriptionTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

			// Both branches are needed because a recycled cell may still show the marker from an
			// out-of-stock product.
			if(dataToDisplay.isOutOfStock)
				cell.soldOutImageView.setVisibility(View.VISIBLE);
			else
				cell.soldOutImageView.setVisibility(View.GONE);

			// Handlers are reattached on each bind and capture this position's product; taps are
			// ignored while no listener is set.
			cell.contentImageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onProductClick(dataToDisplay);
					}
				}
			});

			cell.priceButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onProductClick(dataToDisplay);
					}
				}
			});

			cell.shareButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onShareClick(dataToDisplay);
					}
				}
			});

		}

		return row;
	}

	public SetDetailCellListener getListener() {
		return listener;
	}

	public void setListener(SetDetailCellListener detailCellListener) {
		this.listener = detailCellListener;
	}

	static class SetDetailCell {
		ImageView contentImageView;
		ImageView soldOutImageView;
		TextView titleTextView;
		TextView priceTextView;
		ScrollableCellTextView descriptionTextView;
		CustomImageButton priceButton;
		CustomImageButton shareButton;
	}


}
