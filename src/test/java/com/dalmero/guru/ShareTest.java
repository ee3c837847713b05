/*
 * Covers the feed's sharing and prompts: share text from the menu and from a set cell, the
 * share-app prompt shown on the 1st, 2nd, 4th, 8th and 16th opens and its three buttons, friend
 * invites that need a signed-in user, and the rate prompt that appears after more than six days
 * only when online.
 */
package com.dalmero.guru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.dalmero.guru.activities.FeedActivity;
import com.dalmero.guru.activities.LoginActivity;
import com.dalmero.guru.dialogs.ShareAppDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ShareTest extends AppTest {

    /**
     * Takes the next started activity, so each call consumes one share; it must be a chooser whose
     * wrapped intent carries the text.
     */
    private static String sharedText(FeedActivity feed) {
        Intent chooser = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void menuAndCellOpenShareSheet() throws Exception {
        FeedActivity feed = openFeed();
        shadowOf(feed).clickMenuItem(R.id.action_share);
        // App-level share text; the cell share below names the set instead.
        assertEquals("Check out the latest fashion sets in this great app - download Stylish Guru! http://fashionsets.example/g.html", sharedText(feed));
        ListView list = (ListView) feed.findViewById(R.id.activity_feed_listView);
        list.getChildAt(1).findViewById(R.id.cell_feed_share_textView).performClick();
        assertEquals("Check out the Boho Weekend set on Stylish Guru app! http://fashionsets.example/g.html", sharedText(feed));
    }

    /**
     * Shown dialogs pile up across opens within one test, so callers compare counts before and
     * after an open rather than read a single dialog.
     */
    private static int shareAppPromptsShown() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ShareAppDialog) count++;
        }
        return count;
    }

    @Test
    public void shareAppPromptOnFirstSecondFourthEighthSixteenthOpen() throws Exception {
        StringBuilder shownOn = new StringBuilder();
        // Seventeen opens: the prompt should come on the powers of two up to 16 and on no other
        // open.
        for (int open = 1; open <= 17; open++) {
            int before = shareAppPromptsShown();
            openFeed();
            // Later opens are counted straight after openFeed, so on them the prompt appears with
            // no clock step.
            if (open == 1) {
                // Two minutes late on the first open.
                assertEquals(before, shareAppPromptsShown());
                ShadowSystemClock.advanceBy(Duration.ofSeconds(121));
                waitFor(() -> true);
            }
            if (shareAppPromptsShown() > before) shownOn.append(open).append(' ');
        }
        assertEquals("1 2 4 8 16 ", shownOn.toString());
        // An 18th open adds no prompt, so none follows the 16th within this range.
        int after = shareAppPromptsShown();
        openFeed();
        assertEquals(after, shareAppPromptsShown());
    }

    @Test
    public void shareAppPromptButtons() throws Exception {
        FeedActivity feed = openFeed();
        // Steps past the first-open delay so the prompt shows.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(121));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareAppDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();

        prompt.findViewById(R.id.shareFacebookButton).performClick();
        // Facebook sharing fails in the test run and reports it with a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not share via Facebook."));

        prompt.findViewById(R.id.shareOtherButton).performClick();
        // The other-apps share is started through the application, so its chooser is read from the
        // application's shadow rather than the activity's.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri icon = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI ends in the resource id of the app icon, sent as a PNG.
        assertEquals("appicon", feed.getResources().getResourceEntryName(Integer.parseInt(icon.getLastPathSegment())));
        assertEquals("image/png", share.getType());

        prompt.findViewById(R.id.notNowButton).performClick();
        // Not now just dismisses the prompt.
        assertFalse(prompt.isShowing());
    }

    @Test
    public void inviteFriendsWhenSignedIn() throws Exception {
        FeedActivity signedOut = openFeed();
        shadowOf(signedOut).clickMenuItem(R.id.action_post);
        // Signed out, the invite item opens the login screen instead of a dialog.
        assertEquals(LoginActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());

        signIn("1001");
        FeedActivity feed = openFeed();
        shadowOf(feed).clickMenuItem(R.id.action_post);
        AlertDialog request = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Check out the latest fashion sets in this great app - download Stylish Guru!", shadowOf(request).getMessage().toString());
        // Positive sends the request; the toast appears only after the main looper runs.
        request.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Request sent", ShadowToast.getTextOfLatestToast());

        shadowOf(feed).clickMenuItem(R.id.action_post);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // Each menu click builds a new dialog, and its negative button cancels the request.
        assertNotSame(request, second);
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Request cancelled", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the latest alert dialog only when it is the rate prompt, else null, so other dialogs
     * do not count.
     */
    private static AlertDialog ratePrompt() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest != null && "Rate Stylish Guru".equals(String.valueOf(shadowOf(latest).getTitle())) ? latest : null;
    }

    @Test
    @Config(instrumentedPackages = "com.apppartner.lib") // its clock follows the test's
    public void ratePromptOnceSevenDaysHavePassedWhenOnline() throws Exception {
        // The first open records when checking began; six days later it is still too early.
        openFeed();
        ShadowSystemClock.advanceBy(Duration.ofDays(6));
        openFeed();
        assertNull(ratePrompt());

        ShadowSystemClock.advanceBy(Duration.ofDays(2));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Past the span but with no active network, no prompt appears.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openFeed();
        assertNull(ratePrompt());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        openFeed();
        // "No, thanks" stops the asking; resetting the shadow's record makes the last open look
        // for a new dialog, not the old one.
        ratePrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
        openFeed();
        assertNull(ratePrompt());
    }
}
