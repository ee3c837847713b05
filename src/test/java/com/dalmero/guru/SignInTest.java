/*
 * Signs in from the feed menu through the login screen and back, checks that the user is stored
 * and reloaded on the next start, then signs out; also checks that a stopped server or a missing
 * Facebook id leaves the user signed out.
 */
package com.dalmero.guru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dalmero.guru.activities.FeedActivity;
import com.dalmero.guru.activities.LoginActivity;
import com.dalmero.guru.managers.UserManager;
import com.facebook.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    @Test
    public void signInFromFeedMenuAndSignOut() throws Exception {
        FeedActivity feed = openFeed();
        final ListView list = (ListView) feed.findViewById(R.id.activity_feed_listView);
        ShadowActivity shadowFeed = shadowOf(feed);
        assertEquals("Log In", logItemTitle(feed));

        shadowFeed.clickMenuItem(R.id.action_log);
        ShadowActivity.IntentForResult request = shadowFeed.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        // The log item starts the login screen for request 21.
        assertEquals(21, request.requestCode);

        // Id "2001" signs in as user 4, and the login screen ends with RESULT_OK.
        LoginActivity login = signIn("2001");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(4, UserManager.getInstance().currentUser.userId);
        assertEquals("Anna Stone", UserManager.getInstance().currentUser.username);

        // Passing that result back makes the feed reload its 12 rows and switch the item to Log
        // Out.
        shadowFeed.receiveResult(request.intent, Activity.RESULT_OK, null);
        waitFor(() -> list.getCount() == 12);
        assertEquals("Log Out", logItemTitle(feed));

        // The stored user is loaded on the next start.
        UserManager.instance = null;
        // With the singleton cleared, a fresh feed start alone restores user 4 from storage.
        Robolectric.buildActivity(FeedActivity.class).setup();
        assertEquals(4, UserManager.getInstance().currentUser.userId);

        // The same item now signs out and closes the Facebook session.
        shadowFeed.clickMenuItem(R.id.action_log);
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertNull(Session.getActiveSession());
        assertEquals("Log In", logItemTitle(feed));
    }

    /**
     * Builds a fresh menu on each call, so the title reflects the sign-in state at that moment.
     */
    static CharSequence logItemTitle(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_log).getTitle();
    }

    @Test
    public void failedSignInLeavesUserSignedOut() throws Exception {
        // With the server stopped the sign-in fails: a toast shows and the login screen stays
        // open.
        server.stop();
        LoginActivity login = signIn("2001");
        assertEquals(LOGIN_FAILED, ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());

        // Without the facebook.id property the Facebook button fails the same way and opens no
        // session.
        System.clearProperty("facebook.id");
        ShadowToast.reset();
        login.findViewById(R.id.activity_login_facebook_btn_fragment).performClick();
        assertEquals(LOGIN_FAILED, ShadowToast.getTextOfLatestToast());
        assertNull(Session.getActiveSession());
    }
}
