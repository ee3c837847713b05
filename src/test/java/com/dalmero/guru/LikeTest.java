/*
 * Checks likes on the NEWEST feed, whose first set starts with none: two signed-in users like it
 * in turn, LIKED lists the second user's sets, and an unlike drops the count again. Signed out, a
 * like only opens LoginActivity.
 */
package com.dalmero.guru;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmero.guru.activities.FeedActivity;
import com.dalmero.guru.activities.LoginActivity;
import com.dalmero.guru.models.SetData;

import org.junit.Test;

public class LikeTest extends AppTest {

    @Test
    public void twoUsersLikeOneSetAndUnlike() throws Exception {
        signIn("2001");
        ListView list = newestFeed();
        // Position 1 is the first set, below the pull header.
        likeCell(list).performClick();
        waitForLikes(list, 1, R.drawable.button_like_on);

        signIn("2002");
        list = newestFeed();
        // The second user sees the first user's like with the off icon, so the icon follows the
        // signed-in user's own like.
        waitForLikes(list, 1, R.drawable.button_like_off);
        likeCell(list).performClick();
        waitForLikes(list, 2, R.drawable.button_like_on);

        // LIKED lists exactly this user's liked sets.
        final ListView liked = list;
        ListView drawer = (ListView) ((FeedActivity) list.getContext()).findViewById(R.id.activity_feed_drawer_listView);
        // Drawer row 2 is LIKED, clicked through a view the adapter builds.
        drawer.getAdapter().getView(2, null, drawer).performClick();
        waitFor(() -> liked.getCount() == 2 && SortTest.firstSet(liked).equals("Minimal Black"));

        likeCell(list).performClick();
        waitForLikes(list, 1, R.drawable.button_like_off);
    }

    @Test
    public void signedOutLikeOpensLoginAndSendsNothing() throws Exception {
        ListView list = newestFeed();
        likeCell(list).performClick();
        FeedActivity feed = (FeedActivity) list.getContext();
        assertEquals(LoginActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
        // Sleeping and idling give any stray request time to change the count before it is checked
        // as 0.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((SetData) list.getItemAtPosition(1)).numLikes);
    }

    /** The feed on NEWEST, whose first set, "Minimal Black", has no seeded likes. */
    private static ListView newestFeed() throws Exception {
        FeedActivity feed = openFeed();
        final ListView list = (ListView) feed.findViewById(R.id.activity_feed_listView);
        ListView drawer = (ListView) feed.findViewById(R.id.activity_feed_drawer_listView);
        drawer.getAdapter().getView(1, null, drawer).performClick();
        waitFor(() -> list.getCount() == 12 && SortTest.firstSet(list).equals("Minimal Black"));
        return list;
    }

    private static TextView likeCell(ListView list) {
        return (TextView) list.getChildAt(1).findViewById(R.id.cell_feed_like_textView);
    }

    private static void waitForLikes(final ListView list, final int likes, final int icon) throws Exception {
        // Both the count text and the left drawable's resource must match, so the wait ends only
        // after the cell is redrawn.
        waitFor(() -> likeCell(list).getText().toString().equals(String.valueOf(likes))
                && shadowOf(likeCell(list).getCompoundDrawables()[0]).getCreatedFromResId() == icon);
    }
}
