// Stand-in for the AppPartner library's RatePopup (outside code no registry serves): once the
// given number of days has passed since the first check, asks the user to rate the app; "Rate"
// opens the store page (or the link), "Later" starts the span again, "No, thanks" stops asking.
package com.apppartner.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RatePopup {

    private static final String PREFS = "com.apppartner.lib.RatePopup";
    private static final String kFirstCheck = "kFirstCheck";
    private static final String kDone = "kDone";

    private static String appName;
    private static String link;
    private static String packageName;
    private static int days;

    public static void setupRatePopup(String appName, String link, String packageName, int days) {
        RatePopup.appName = appName;
        RatePopup.link = link;
        RatePopup.packageName = packageName;
        RatePopup.days = days;
    }

    public static void checkRatePopup(final Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(kDone, false)) return;
        long now = System.currentTimeMillis();
        long firstCheck = prefs.getLong(kFirstCheck, 0);
        if (firstCheck == 0) {
            prefs.edit().putLong(kFirstCheck, now).commit();
            return;
        }
        if (now - firstCheck < days * 24L * 60 * 60 * 1000) return;

        new AlertDialog.Builder(activity)
            .setTitle("Rate " + appName)
            .setMessage("If you enjoy " + appName + ", please take a moment to rate it. Thanks for your support!")
            .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    prefs.edit().putBoolean(kDone, true).commit();
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    }
                }
            })
            .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    prefs.edit().putLong(kFirstCheck, System.currentTimeMillis()).commit();
                }
            })
            .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    prefs.edit().putBoolean(kDone, true).commit();
                }
            })
            .show();
    }
}
