/*
 * Shows a prompt asking the user to share the app, either through the Facebook share dialog or
 * through any app that accepts a PNG via the system chooser, and decides on which launches the
 * prompt appears. The static side keeps two values in the shared preferences file: a launch
 * counter, and a flag that stops the counting once set. checkShouldDisplayShareAppDialog bumps the
 * counter and returns a new dialog only on certain counts, leaving the caller to show it. The
 * instance side wires three buttons in onCreate and dispatches their clicks in onClick. The
 * UiLifecycleHelper comes from the caller and receives the pending Facebook dialog call.
 */
package com.dalmero.guru.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.dalmero.guru.MyApp;
import com.dalmero.guru.R;

public class ShareAppDialog extends Dialog implements View.OnClickListener {

	private static final String LOG_TAG = "ShareAppDialog";
	private static final String SHARE_ICON_LINK = "http://203.0.113.10/FashionSets/appicon.png";
	
	private ImageButton shareButton;
	private ImageButton shareOtherButton;
	private Button notNowButton;

	private Activity parentActivity;
	private UiLifecycleHelper uiHelper;
	
	/**
	 * Both keys live in the "com.dalmero.guru" preferences file, which every getter and setter
	 * below opens.
	 */
	private static final String kDidShareWithDialog = "kDidShareWithDialog";
	private static final String kAppOpenCount = "kAppOpenCount";
	
	public ShareAppDialog(Activity parentActivity, UiLifecycleHelper uiHelper) {
		super(parentActivity, R.style.ShareAppDialogTheme);
		this.parentActivity = parentActivity;
		this.uiHelper = uiHelper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so this call has to stay ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_share_app);

		shareButton = (ImageButton) findViewById(R.id.shareFacebookButton);
		shareOtherButton = (ImageButton) findViewById(R.id.shareOtherButton);
		notNowButton = (Button) findViewById(R.id.notNowButton);

		shareButton.setOnClickListener(this);
		shareOtherButton.setOnClickListener(this);
		notNowButton.setOnClickListener(this);
	}

	private void showFacebookDialog() {
		// If the dialog is possible, use it!
		if (FacebookDialog.canPresentShareDialog(parentActivity, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			Log.d(LOG_TAG, "Creating Facebook Share Dialog");
			
			// Create Share Dialog
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(parentActivity)
		    	.setLink("http://fashionapp.example/g.html")
		    	.setPicture(SHARE_ICON_LINK)
		    	.build();
	    	// The pending call returned by present() is handed to the caller's helper rather than
	    	// kept in this dialog.
	    	uiHelper.trackPendingDialogCall(shareDialog.present());
		} else {
			Toast toast = Toast.makeText(parentActivity,
					"Could not share via Facebook. Please make sure you have the latest Android Facebook App installed!",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	private void onShareButtonClicked() {
    	showFacebookDialog();
	}

	private void onShareOtherButtonClicked() {
		Intent shareIntent = new Intent();
		shareIntent.setType("image/png");
		shareIntent.setAction(Intent.ACTION_SEND);
		// The image is addressed by the drawable's integer resource id in an android.resource URI,
		// and the read-permission flag below lets the receiving app open it.
		Uri image = Uri.parse("android.resource://com.dalmero.guru/" + R.drawable.appicon);
		shareIntent.putExtra(Intent.EXTRA_STREAM, image);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out the latest fashion sets in this great app - download Stylish Guru!");
		this.getContext().startActivity(Intent.createChooser(shareIntent, "Share App"));
	}

	private void onNotNowClicked() {
		this.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Clicks are matched by identity against the three buttons found in onCreate, so a click
		// from any other view does nothing.
		if (v == this.shareButton) {
			onShareButtonClicked();
		} else if (v == this.shareOtherButton) {
			onShareOtherButtonClicked();
		} else if (v == this.notNowButton) {
			onNotNowClicked();
		}
	}
	
	// Queries the SharedPreferences to see if the user has shared with the dialog
	// already. If true, the dialog won't be shown again.
	private static boolean getDidShareWithDialog() {
		SharedPreferences prefs = MyApp.getContext().getSharedPreferences("com.dalmero.guru", Context.MODE_PRIVATE);
		// A missing key reads as false, so a fresh install counts as not yet shared.
		return (prefs != null ? prefs.getBoolean(kDidShareWithDialog, false) : false);
	}
	
	// Specify with this method that you want to set the kDidShareWithDialog to
	// be the given value.
	public static void setDidShareWithDialog(boolean didShare) {
		SharedPreferences prefs = MyApp.getContext().getSharedPreferences("com.dalmero.guru", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(kDidShareWithDialog, didShare);
			editor.commit();
		}
	}
	
	// Return the number of times the application has been opened.
	private static int getAppOpenCount() {
		SharedPreferences prefs = MyApp.getContext().getSharedPreferences("com.dalmero.guru", Context.MODE_PRIVATE);
		// A missing key reads as 0, so the first increment stores 1.
		return (prefs != null ? prefs.getInt(kAppOpenCount, 0) : 0);
	}
	
	/**
	 * The count is read and written through separate preference lookups, and if no preferences
	 * object comes back the new count is not stored.
	 */
	private static void incrementAppOpenCount() {
		int appOpenCount = getAppOpenCount();

		// Increment and set the new value.
		appOpenCount++;

		SharedPreferences prefs = MyApp.getContext().getSharedPreferences("com.dalmero.guru", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(kAppOpenCount, appOpenCount);
			editor.commit();
		}
	}
	
	public static ShareAppDialog checkShouldDisplayShareAppDialog(Activity parentActivity, UiLifecycleHelper uiHelper) {
		ShareAppDialog dialog = null;
		
		// Once the flag is true the counter is neither read nor incremented, so later launches
		// only log.
		if (!getDidShareWithDialog()) {
			// Update the application open count
			incrementAppOpenCount();
			
			// See if it should be fired
			int openAppCount = getAppOpenCount();
			Log.d(LOG_TAG, "OpenApp Count: " + openAppCount);
			// The count is incremented before it is read, so the first launch sees 1 and gets the
			// dialog. The prompt returns on launches 2, 4, 8 and 16 and is skipped on others, such
			// as 3 or 5.
			if (openAppCount == 1 || openAppCount == 2 || openAppCount == 4 || openAppCount == 8 || openAppCount == 16) {
				Log.d(LOG_TAG, "Created ShareAppDialog");
				dialog = new ShareAppDialog(parentActivity, uiHelper);
			} else if (openAppCount > 16) {
				setDidShareWithDialog(true);
			}
		} else {
			Log.d(LOG_TAG, "Already shared via Dialog");
		}
		return dialog;
	}

	/**
	 * Reads the counter without changing it, so it returns true only during the first launch,
	 * after checkShouldDisplayShareAppDialog has run once. Before any check has run, the stored
	 * count is 0 and this returns false.
	 */
	public static Boolean delayAlertView() {
		int openAppCount = getAppOpenCount();
		return (openAppCount == 1);
	}
}
