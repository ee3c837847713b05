/*
 * Shared helpers for every screen: it reads the tablet flag on create, registers itself as the
 * app's current activity while resumed, and owns at most one progress dialog at a time, which
 * later calls replace or dismiss.
 */
package com.dalmero.guru.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.dalmero.guru.MyApp;
import com.dalmero.guru.R;

/**
 * Base of every screen: knows whether it runs on a tablet and offers the progress dialog, toasts,
 * screen launches and the share sheet.
 */
public class BaseActivity extends FragmentActivity {

    protected final String LOG_TAG = getClass().getSimpleName();
    protected boolean isTablet;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.is_tablet);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears only while this activity is still the registered one, so it never wipes out
        // another activity that has already registered itself.
        if (MyApp.getInstance().getCurrentActivity() == this) {
            MyApp.getInstance().setCurrentActivity(null);
        }
    }

    public void showProgressDialog(String title, String message, boolean indeterminate) {
        // Dismissing first keeps a single dialog; without it, a second call would leave the first
        // dialog on screen with no reference left to close it.
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(this, title, message, indeterminate);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showToast(String text, int length) {
        Toast.makeText(this, text, length).show();
    }

    public void launchActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    public void launchActivityResultWithExtras(Class<?> activityClass, Intent extras, int requestCode) {
        Intent intent = new Intent(this, activityClass);
        // Null extras are allowed, and the intent then carries only the target class.
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, requestCode);
    }

    public void launchShareSheet(String text, String url) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Text and URL are joined by one space into a single EXTRA_TEXT: "Look" and "x" give "Look
        // x".
        shareIntent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }
}
