/*
 * Checks the feed's sort choice: a drawer on phones and action bar tabs on large screens switch
 * between sorts named in the title, and the chosen sort is kept when the activity is recreated.
 */
package com.dalmero.guru;

import static org.junit.Assert.assertEquals;

import android.app.ActionBar;
import android.view.View;
import android.widget.ListView;

import com.dalmero.guru.activities.FeedActivity;
import com.dalmero.guru.models.SetData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class SortTest extends AppTest {

    @Test
    public void drawerSwitchesSortAndSortSurvivesRecreation() throws Exception {
        ActivityController<FeedActivity> controller = Robolectric.buildActivity(FeedActivity.class).setup();
        final FeedActivity activity = controller.get();
        final ListView list = (ListView) activity.findViewById(R.id.activity_feed_listView);
        // The default sort loads 12 rows.
        waitFor(() -> list.getCount() == 12);

        ListView drawer = (ListView) activity.findViewById(R.id.activity_feed_drawer_listView);
        // The drawer row is built by the adapter and clicked without being attached, so its own
        // click handler must switch to the second sort, NEWEST.
        drawer.getAdapter().getView(1, null, drawer).performClick();
        waitFor(() -> list.getCount() == 12 && firstSet(list).equals("Minimal Black"));
        assertEquals("NEWEST", activity.getActionBar().getTitle());

        // Signed out, LIKED has no sets and shows the no-likes text.
        drawer.getAdapter().getView(2, null, drawer).performClick();
        waitFor(() -> activity.findViewById(R.id.activity_feed_no_likes_textView).getVisibility() == View.VISIBLE);

        // Recreating through the same controller must keep LIKED as the title and show the
        // no-likes text again.
        controller.recreate();
        final FeedActivity recreated = controller.get();
        assertEquals("LIKED", recreated.getActionBar().getTitle());
        waitFor(() -> recreated.findViewById(R.id.activity_feed_no_likes_textView).getVisibility() == View.VISIBLE);
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsSortsAsTabs() throws Exception {
        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.activity_feed_listView);
        waitFor(() -> list.getCount() == 12 && firstSet(list).equals("Boho Weekend"));

        ActionBar actionBar = activity.getActionBar();
        // Three tabs; selecting tab 1 gives the same NEWEST order as drawer row 1.
        assertEquals(3, actionBar.getTabCount());
        actionBar.selectTab(actionBar.getTabAt(1));
        waitFor(() -> list.getCount() == 12 && firstSet(list).equals("Minimal Black"));
        assertEquals("NEWEST", actionBar.getTitle());
    }

    /**
     * Position 1 holds the first set; its name is how the tests tell sorts apart.
     */
    static String firstSet(ListView list) {
        return ((SetData) list.getItemAtPosition(1)).setName;
    }
}
