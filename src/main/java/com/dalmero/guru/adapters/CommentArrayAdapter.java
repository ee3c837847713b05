/*
 * Binds each Comment in a list to a recycled row that shows the commenter's profile picture,
 * username, message text and a relative timestamp. getView inflates the row layout once, caches
 * its child views in a CommentCell stored as the row's tag, and then refills those views from the
 * Comment at the requested position on every call.
 */
package com.dalmero.guru.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.apppartner.lib.ImageLoader;
import com.apppartner.lib.ui.RoundedImageView;
import com.dalmero.guru.R;
import com.dalmero.guru.models.Comment;

import java.util.ArrayList;

/**
 * The {@link CommentArrayAdapter} displays profile
 * image, name, comment message and timestamp.
 *
 */

public class CommentArrayAdapter extends ArrayAdapter<Comment> {

	/**
	 * Must be an Activity, since getView casts it to obtain the layout inflater.
	 */
	private Context context;
	private int layoutResourceId;
	private ArrayList<Comment> commentList;

	public CommentArrayAdapter(Context context, int layoutResouceId, ArrayList<Comment> objects) {
		super(context, layoutResouceId, objects);
		this.context = context;
		this.layoutResourceId = layoutResouceId;
		this.commentList = objects;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {

		CommentCell cell;

		// A null row means no view is available for reuse, so the layout is inflated and its
		// children are looked up once; recycled rows skip this and read the cached CommentCell
		// from the tag.
		if (row == null) {

			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			cell = new CommentCell();

			cell.profileImageView = (RoundedImageView) row.findViewById(R.id.cell_comment_profile_imageView);
			cell.nameTextView = (TextView) row.findViewById(R.id.cell_comment_name_textView);
			cell.messageTextView = (TextView) row.findViewById(R.id.cell_comment_message_textView);
			cell.epochTextView = (TextView) row.findViewById(R.id.cell_comment_epoch_textView);

			Typeface titleTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Verdana-Bold.ttf");
			Typeface detailsTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Verdana.ttf");

			cell.nameTextView.setTypeface(titleTypeface);

			cell.messageTextView.setTypeface(detailsTypeface);
			cell.epochTextView.setTypeface(detailsTypeface);

			row.setTag(cell);

		} else {
			cell = (CommentCell) row.getTag();
		}

		final Comment dataToDisplay = commentList.get(position);

		if (dataToDisplay != null) {

			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			int screenDensity = metrics.densityDpi;
			// Scales a 200-pixel request by density relative to 480 dpi using integer division:
			// 480 dpi gives 200, 320 dpi gives 133 and 240 dpi gives 100.
			int picSize = 200*screenDensity/480;
			String fbProfilePic = String.format("https://graph.facebook.com/%s/picture?height=%d&width=%d", dataToDisplay.user.fbId, picSize, picSize);

			// The fade flag is static and shared with other adapters, so it is set immediately
			// before each load.
			ImageLoader.doFadeIn = false;
			ImageLoader.getInstance().offthreadedImageForPath(fbProfilePic, cell.profileImageView, null);

			cell.nameTextView.setText(dataToDisplay.user.username);
			cell.messageTextView.setText(dataToDisplay.commentText);

			// commentEpoch is in seconds, and multiplying by 1000L converts it to milliseconds as
			// a long. Only the text before the first comma is displayed, so a result of the form
			// "relative time, clock time" is cut to its relative part.
			String dateStr = DateUtils.getRelativeDateTimeString(context, dataToDisplay.commentEpoch*1000L, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0).toString();
			String[] splitStr = dateStr.split(",");
			cell.epochTextView.setText(splitStr[0]);

		}

		return row;
	}

	static class CommentCell {
		RoundedImageView profileImageView;
		TextView nameTextView;
		TextView messageTextView;
		TextView epochTextView;
	}
}
