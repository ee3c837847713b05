package com.dalmero.guru;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.dalmero.guru.activities.FeedActivity;
import com.dalmero.guru.activities.LoginActivity;
import com.dalmero.guru.managers.UserManager;

import fashionsets.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Starts the stub server on a free loopback port and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String LOGIN_FAILED = "Could not log in. Please check your network connection and try again.";

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0);
        System.setProperty("guru.baseUrl", server.getBaseUrl());
        System.setProperty("facebook.id", "1001");
        System.setProperty("facebook.name", "Anna Stone");
        System.setProperty("facebook.email", "anna@mail.example");
        UserManager.instance = null;
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // The app initialises Parse once a process; each test's app starts it again.
        Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
        reset.setAccessible(true);
        reset.invoke(null);
    }

    /** Starts the app at the feed and waits for its first page: pull header, 10 sets, "Load More". */
    protected static FeedActivity openFeed() throws Exception {
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        final ListView list = (ListView) feed.findViewById(R.id.activity_feed_listView);
        waitFor(() -> list.getCount() == 12);
        return feed;
    }

    /** Signs in through LoginActivity as the Facebook profile with this id. */
    protected static LoginActivity signIn(String facebookId) throws Exception {
        System.setProperty("facebook.id", facebookId);
        // The app starts at the feed, which points the clients at the server.
        Robolectric.buildActivity(FeedActivity.class).setup();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_facebook_btn_fragment).performClick();
        waitFor(() -> login.isFinishing() || LOGIN_FAILED.equals(ShadowToast.getTextOfLatestToast()));
        return login;
    }

    /** Pulls the list down from its top and lets go. */
    protected static void pull(final ListView list) throws Exception {
        waitFor(() -> {
            list.scrollListBy(-list.getHeight() / 2);
            return list.getFirstVisiblePosition() == 0;
        });
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }
}
