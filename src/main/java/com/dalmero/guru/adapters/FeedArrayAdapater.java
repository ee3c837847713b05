/*
 * Renders each SetData as a feed row with its image, name, and like and comment counts, and
 * forwards taps on the image, view button, like, comment and share controls to a FeedCellListener.
 * getView reuses rows through a SetDataCell holder stored as the tag, inflating the layout and
 * assigning fonts only for new rows. It then fills the views and rebinds every click handler for
 * the item at that position. The like count's left drawable reflects whether the current user has
 * liked the set.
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
import android.widget.TextView;

import com.apppartner.lib.ImageLoader;
import com.apppartner.lib.ui.CustomImageButton;
import com.apppartner.lib.ui.CustomTextViewDrawable;
import com.dalmero.guru.R;
import com.dalmero.guru.models.SetData;
import com.dalmero.guru.views.ScalableImageView;

import java.util.ArrayList;

/**
 * The {@link FeedArrayAdapater} displays set image, set title,
 * number of likes and comments. Listens to Set cell, view,
 * share, comment and like button click.
 *
 */

public class FeedArrayAdapater extends ArrayAdapter<SetData> {

	/**
	 * Cast to Activity in getView, so the adapter must be built with an Activity context.
	 */
	private Context context;
	private int layoutResourceId;
	private ArrayList<SetData> setDataList;

	/**
	 * Callbacks receive the SetData object of the row that was tapped; both the image and the view
	 * button call onFeedCellCliked.
	 */
	public interface FeedCellListener {
		public abstract void onFeedCellCliked(SetData setData);
		public abstract void onLikeClicked(SetData setData);
		public abstract void onCommentClicked(SetData setData);
		public abstract void onShareClicked(SetData setData);
	}

	private FeedCellListener listener;

	public FeedArrayAdapater(Context context, int layoutResouceId, ArrayList<SetData> objects) {
		super(context, layoutResouceId, objects);
		this.context = context;
		this.layoutResourceId = layoutResouceId;
		this.setDataList = objects;
	}


	@Override
	public View getView(int position, View row, ViewGroup parent) {

		SetDataCell cell;

		// Typefaces are applied only here, since a recycled row already carries them.
		if (row == null) {

			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			cell = new SetDataCell();

			cell.contentImageView = (ScalableImageView)row.findViewById(R.id.cell_feed_content_imageView);
			cell.titleTextView = (TextView)row.findViewById(R.id.cell_feed_title_textView);
			cell.viewButton = (CustomImageButton)row.findViewById(R.id.cell_feed_view_button);
			cell.likesTextView = (CustomTextViewDrawable)row.findViewById(R.id.cell_feed_like_textView);
			cell.commentsTextView = (CustomTextViewDrawable)row.findViewById(R.id.cell_feed_comment_textView);
			cell.shareTextView = (CustomTextViewDrawable)row.findViewById(R.id.cell_feed_share_textView);

			Typeface titleTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTStd-LtCn.otf");
			cell.titleTextView.setTypeface(titleTypeface);

			Typeface bottomTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaLTStd-Roman.otf");
			cell.likesTextView.setTypeface(bottomTypeface);
			cell.commentsTextView.setTypeface(bottomTypeface);
			cell.shareTextView.setTypeface(bottomTypeface);

			row.setTag(cell);

		} else {
			cell = (SetDataCell) row.getTag();
		}

		final SetData dataToDisplay = setDataList.get(position);

		if (dataToDisplay != null) {

			// The placeholder is shown only for images not yet recorded in the loader's
			// loadedImages, so an image that has already loaded is not briefly replaced when its
			// row is redrawn.
			if (!ImageLoader.getInstance().loadedImages.contains(dataToDisplay.setImage)) {
				cell.contentImageView.setImageResource(R.drawable.graphic_placeholder);
			}

			// Fade-in is a static ImageLoader setting that the comment adapter turns off, so it is
			// set here just before each request.
			ImageLoader.doFadeIn = true;
			ImageLoader.getInstance().offthreadedImageForPath(dataToDisplay.setImage, cell.contentImageView, null);

			cell.titleTextView.setText(dataToDisplay.setName);
			cell.likesTextView.setText(String.valueOf(dataToDisplay.numLikes));
			cell.commentsTextView.setText(String.valueOf(dataToDisplay.numComments));

			// For example, userHasLiked true selects button_like_on, which is drawn to the left of
			// the count at its intrinsic size; the zeros leave the other three sides empty.
			int likeDrawableId = dataToDisplay.userHasLiked ? R.drawable.button_like_on : R.drawable.button_like_off;

			cell.likesTextView.setCompoundDrawablesWithIntrinsicBounds(likeDrawableId, 0, 0, 0);

			// Listeners are replaced on each bind so that a recycled row reports its current item,
			// captured in the final dataToDisplay; a null listener turns taps into no-ops.
			cell.contentImageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onFeedCellCliked(dataToDisplay);
					}
				}
			});

			cell.viewButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onFeedCellCliked(dataToDisplay);
					}
				}
			});

			cell.likesTextView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onLikeClicked(dataToDisplay);
					}
				}
			});

			cell.commentsTextView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onCommentClicked(dataToDisplay);
					}
				}
			});

			cell.shareTextView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onShareClicked(dataToDisplay);
					}
				}
			});

		}

		return row;
	}
	
	static class SetDataCell {
		ScalableImageView contentImageView;
		TextView titleTextView;
		CustomImageButton viewButton;
		CustomTextViewDrawable likesTextView;
		CustomTextViewDrawable commentsTextView;
		CustomTextViewDrawable shareTextView;
	}

	public FeedCellListener getListener() {
		return listener;
	}

	public void setListener(FeedCellListener l) {
		this.listener = l;
	}

}
