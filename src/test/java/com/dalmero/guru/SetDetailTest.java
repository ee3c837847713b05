/*
 * Drives the set detail screen under Robolectric: a set is opened from the feed with request 42,
 * its products are paged with dots on phones or shown in a grid on large screens, comment counts
 * come back from the comment screen or panel, and back returns them to the feed in the result
 * intent.
 */
package com.dalmero.guru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmero.guru.activities.CommentActivity;
import com.dalmero.guru.activities.FeedActivity;
import com.dalmero.guru.activities.SetDetailActivity;
import com.dalmero.guru.models.Comment;
import com.dalmero.guru.models.SetData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class SetDetailTest extends AppTest {

    /** Opens the loaded feed's first set, "Boho Weekend" (5 products), from its image. */
    static SetDetailActivity openFirstSet(FeedActivity feed) throws Exception {
        // List position 1 holds the first set in these tests, so the click goes to that row's
        // image.
        ListView list = (ListView) feed.findViewById(R.id.activity_feed_listView);
        list.getChildAt(1).findViewById(R.id.cell_feed_content_imageView).performClick();
        ShadowActivity.IntentForResult request = shadowOf(feed).getNextStartedActivityForResult();
        assertEquals(42, request.requestCode);
        // The detail is built from the intent the feed asked to start, so it sees the same extras
        // a real launch would.
        SetDetailActivity detail = Robolectric.buildActivity(SetDetailActivity.class, request.intent).setup().get();
        // Runs work posted to the main thread during setup before the caller asserts on the views.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return detail;
    }

    /**
     * Fails with a ClassCastException if the id does not name a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void phonePagesProductsAndReturnsCountsToFeed() throws Exception {
        FeedActivity feed = openFeed();
        SetDetailActivity detail = openFirstSet(feed);
        // 120 + 89.5 + 15.25 + 149 + 65.5 = 439.25
        assertEquals("$439", text(detail, R.id.activity_set_detail_price_textView));
        // Before any paging, the description is the first product's.
        assertEquals("Leather Tote from the Boho Weekend set.", text(detail, R.id.activity_set_detail_desc_textView));
        LinearLayout dots = (LinearLayout) detail.findViewById(R.id.activity_set_detail_dots_layout);
        // One dot per product, matching the pager's five pages.
        assertEquals(5, dots.getChildCount());
        ViewPager pager = (ViewPager) detail.findViewById(R.id.activity_set_detail_pager);
        assertEquals(5, pager.getAdapter().getCount());

        pager.setCurrentItem(2);
        // Page 2 switches the description and lights only dot 2; dot 0 goes back to the off
        // drawable.
        assertEquals("Gold Hoops from the Boho Weekend set.", text(detail, R.id.activity_set_detail_desc_textView));
        assertEquals(R.drawable.progress_dot_on, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.progress_dot_off, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

        // The set's comment count opens its comments (request 44).
        detail.findViewById(R.id.activity_set_detail_comment_textView).performClick();
        ShadowActivity.IntentForResult comments = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(CommentActivity.class.getName(), comments.intent.getComponent().getClassName());
        assertEquals(44, comments.requestCode);
        // Mimics the extras the comment screen returns; only the comment count shows here, while
        // the like count reaches the feed through the result below.
        Intent counts = new Intent().putExtra("numLikeResult", 4).putExtra("hasLikeResult", true).putExtra("numCommentsResult", 9);
        shadowOf(detail).receiveResult(comments.intent, Activity.RESULT_OK, counts);
        assertEquals("9", text(detail, R.id.activity_set_detail_comment_textView));

        // Back steps through the pages and leaves from page 0 with the counts.
        detail.onBackPressed();
        // Back from page 2 moves one page, to 1, instead of finishing.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        detail.onBackPressed();
        // Only from page 0 does back finish, and the result names the set as setSelected, 3 here.
        assertTrue(detail.isFinishing());
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(3, result.getIntExtra("setSelected", -1));

        // Handing the result to the feed updates the set at list position 1 to 4 likes and 9
        // comments.
        shadowOf(feed).receiveResult(new Intent(feed, SetDetailActivity.class), Activity.RESULT_OK, result);
        ListView list = (ListView) feed.findViewById(R.id.activity_feed_listView);
        SetData set = (SetData) list.getItemAtPosition(1);
        assertEquals(4, set.numLikes);
        assertEquals(9, set.numComments);

        // Recreated, as after a rotation, the pages come back with their products.
        SetDetailActivity recreated = Robolectric.buildActivity(SetDetailActivity.class, detail.getIntent()).setup().recreate().get();
        // The recreated activity shows page 0's product title again.
        assertEquals("Leather Tote", text(recreated, R.id.fragment_pager_title_textView));
        recreated.findViewById(R.id.fragment_pager_price_button).performClick();
        // The product's price button starts another activity for request 35.
        assertEquals(35, shadowOf(recreated).getNextStartedActivityForResult().requestCode);
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsGridAndCommentPanel() throws Exception {
        // Signs in before opening; the panel's comment header is used below to post a comment.
        signIn("1001");
        SetDetailActivity detail = openFirstSet(openFeed());
        // The large layout puts "FULL SET" on a line above the same rounded total.
        assertEquals("FULL SET\n$439", text(detail, R.id.activity_set_detail_price_textView));
        final GridView grid = (GridView) detail.findViewById(R.id.activity_set_detail_gridView);
        // Grid cells appear later than setup, so the test waits for the first one.
        waitFor(() -> grid.getChildCount() > 0);
        assertEquals("Leather Tote", ((TextView) grid.getChildAt(0).findViewById(R.id.cell_set_detail_title_textView)).getText().toString());

        final View panel = detail.findViewById(R.id.fragment_comment_layout);
        // The comment panel stays hidden until the comment count is clicked, which then shows 8
        // comments in it.
        assertTrue(!panel.isShown());
        detail.findViewById(R.id.activity_set_detail_comment_textView).performClick();
        final ListView comments = (ListView) detail.findViewById(R.id.fragment_comment_listView);
        waitFor(() -> panel.isShown() && comments.getCount() == 8);

        // A comment added in the panel counts in what goes back to the feed.
        detail.findViewById(R.id.cell_comment_header_comment_textView).performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("Great set");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list still holds 8 entries after the post, with the new comment at position 2.
        waitFor(() -> comments.getCount() == 8 && "Great set".equals(((Comment) comments.getItemAtPosition(2)).commentText));
        detail.onBackPressed();
        // The result sent back on leaving carries 9 comments after the post.
        assertEquals(9, shadowOf(detail).getResultIntent().getIntExtra("numCommentsResult", -1));
    }
}
