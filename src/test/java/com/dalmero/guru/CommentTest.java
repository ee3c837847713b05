/*
 * Drives CommentActivity against the StubServer: paging, reloading after the server stops, the
 * empty and failed states, the large-screen side panel and adding a comment when signed in. Each
 * test reaches comments by clicking a feed cell's comment count and replaying the intent
 * FeedActivity started, so the activity gets exactly the extras the feed sends.
 */
package com.dalmero.guru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmero.guru.activities.CommentActivity;
import com.dalmero.guru.activities.FeedActivity;
import com.dalmero.guru.activities.LoginActivity;
import com.dalmero.guru.models.Comment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class CommentTest extends AppTest {

    /** Opens the comments of the feed set at this position from its comment count. */
    private static CommentActivity openComments(int position) throws Exception {
        return Robolectric.buildActivity(CommentActivity.class, commentsIntent(position)).setup().get();
    }

    private static Intent commentsIntent(int position) throws Exception {
        FeedActivity feed = openFeed();
        final ListView list = (ListView) feed.findViewById(R.id.activity_feed_listView);
        // Selecting the position and waiting until it is first visible makes getChildAt(0) that
        // position's cell; position 1 is the first set, since 0 is the pull header.
        list.setSelection(position);
        waitFor(() -> list.getFirstVisiblePosition() == position);
        list.getChildAt(0).findViewById(R.id.cell_feed_comment_textView).performClick();
        ShadowActivity.IntentForResult request = shadowOf(feed).getNextStartedActivityForResult();
        // 42 is the request code the feed uses for comments.
        assertEquals(42, request.requestCode);
        return request.intent;
    }

    private static String firstComment(ListView comments) {
        // Position 2 is the newest comment because 0 and 1 are the pull header and the set header.
        return ((Comment) comments.getItemAtPosition(2)).commentText;
    }

    @Test
    public void readsCommentsInPagesAndReturnsCounts() throws Exception {
        CommentActivity activity = openComments(1);
        final ListView comments = (ListView) activity.findViewById(R.id.fragment_comment_listView);
        // Pull header, set header, the 5 newest comments and "Load More".
        waitFor(() -> comments.getCount() == 8 && comments.getChildCount() > 2);
        View row = comments.getChildAt(2);
        assertEquals("Ben Rivers", ((TextView) row.findViewById(R.id.cell_comment_name_textView)).getText().toString());
        assertEquals("Adding to my list", ((TextView) row.findViewById(R.id.cell_comment_message_textView)).getText().toString());
        assertFalse(((TextView) row.findViewById(R.id.cell_comment_epoch_textView)).getText().toString().isEmpty());

        comments.setSelection(comments.getCount() - 1);
        waitFor(() -> comments.getLastVisiblePosition() == comments.getCount() - 1);
        // The idle state is sent straight to the listener while the last row is visible, which is
        // when the next page is requested.
        shadowOf(comments).getOnScrollListener().onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 10 is the two headers plus all 8 comments, so the footer is gone once the last 3 arrive.
        waitFor(() -> comments.getCount() == 10);

        // A pull once "Load More" has gone empties the list for the reload, and the list is told.
        server.stop();
        pull(comments);
        waitFor(() -> "Could not load data. Please check your network connection and try again.".equals(ShadowToast.getTextOfLatestToast()));
        // A further second lets any delayed list update land before the count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, comments.getCount());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The result still reports 8 comments although the failed reload emptied the list.
        assertEquals(8, shadowOf(activity).getResultIntent().getIntExtra("numCommentsResult", -1));
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("setSelected", -1));
    }

    @Test
    public void setWithoutCommentsShowsTextAndFailedLoadShowsToast() throws Exception {
        // "Minimal Black", fourth on MOST POPULAR, has no comments.
        final CommentActivity activity = openComments(4);
        // For a set with no comments both the no-comments text and the header's comment button are
        // shown.
        waitFor(() -> activity.findViewById(R.id.fragment_comment_no_comments_textView).getVisibility() == View.VISIBLE);
        assertTrue(activity.findViewById(R.id.cell_comment_header_comment_textView).isShown());

        // The intent is captured while the server is up, because reaching it needs the feed to
        // load.
        Intent intent = commentsIntent(1);
        server.stop();
        Robolectric.buildActivity(CommentActivity.class, intent).setup();
        waitFor(() -> "Could not load data. Please check your network connection and try again.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * With the large qualifier the feed holds the comment panel, so a click opens it beside the
     * list instead of starting CommentActivity.
     */
    @Test
    @Config(qualifiers = "large")
    public void largeScreenPanelOpensBesideFeedAndCloses() throws Exception {
        FeedActivity feed = openFeed();
        final ListView list = (ListView) feed.findViewById(R.id.activity_feed_listView);
        final View panel = feed.findViewById(R.id.fragment_comment_layout);
        assertFalse(panel.isShown());
        list.getChildAt(1).findViewById(R.id.cell_feed_comment_textView).performClick();
        final ListView comments = (ListView) feed.findViewById(R.id.fragment_comment_listView);
        waitFor(() -> panel.isShown() && comments.getCount() == 8);
        feed.findViewById(R.id.cell_comment_header_close_button).performClick();
        waitFor(() -> !panel.isShown());
    }

    @Test
    public void addCommentWhenSignedIn() throws Exception {
        CommentActivity signedOut = openComments(1);
        final ListView list = (ListView) signedOut.findViewById(R.id.fragment_comment_listView);
        waitFor(() -> list.getCount() == 8);
        signedOut.findViewById(R.id.cell_comment_header_comment_textView).performClick();
        // Signed out, the comment button starts LoginActivity instead of opening the input dialog.
        assertEquals(LoginActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());

        signIn("1003");
        CommentActivity activity = openComments(1);
        final ListView comments = (ListView) activity.findViewById(R.id.fragment_comment_listView);
        waitFor(() -> comments.getCount() == 8);

        // Empty input sends nothing.
        activity.findViewById(R.id.cell_comment_header_comment_textView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The sleep and idle give any request that was sent time to finish before the first
        // comment is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Adding to my list", firstComment(comments));

        activity.findViewById(R.id.cell_comment_header_comment_textView).performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        EditText text = (EditText) shadowOf(input).getView();
        // 150 characters go in but 140 stay, so the input is capped at 140.
        text.setText(new String(new char[150]).replace('\0', 'x'));
        assertEquals(140, text.getText().length());
        text.setText("Lovely colours");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> comments.getCount() == 8 && "Lovely colours".equals(firstComment(comments)));
        // The new comment's user has id 3, as the server gives the profile signed in with 1003.
        assertEquals(3, ((Comment) comments.getItemAtPosition(2)).user.userId);

        activity.onBackPressed();
        // 9 is the 8 comments read earlier plus the one just added.
        assertEquals(9, shadowOf(activity).getResultIntent().getIntExtra("numCommentsResult", -1));
    }
}
