package com.dalmero.guru;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmero.guru.activities.FeedActivity;
import com.dalmero.guru.models.SetData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class FeedTest extends AppTest {

    @Test
    public void feedLoadsPagesRefreshesAndReportsFailure() throws Exception {
        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.activity_feed_listView);
        // Pull header, the first 10 sets, most liked first, and the "Load More" footer.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 12);
        assertEquals("Boho Weekend", ((SetData) list.getItemAtPosition(1)).setName);
        View cell = list.getChildAt(1);
        assertEquals("Boho Weekend", text(cell, R.id.cell_feed_title_textView));
        assertEquals("3", text(cell, R.id.cell_feed_like_textView));
        assertEquals("8", text(cell, R.id.cell_feed_comment_textView));
        assertEquals(View.GONE, activity.findViewById(R.id.advertising_banner_view).getVisibility());

        // "Load More" scrolled into view brings the last 3 sets and goes away.
        loadMore(activity, list);
        // Pulling down reloads page 0.
        pull(list);
        waitFor(() -> list.getCount() == 12);

        // A pull once "Load More" has gone empties the list for the reload, and the list is told.
        loadMore(activity, list);
        server.stop();
        pull(list);
        waitFor(() -> "Could not load data. Please check your network connection and try again.".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, list.getCount());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void loadMore(FeedActivity activity, final ListView list) throws Exception {
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getCount() == 14);
    }
}
