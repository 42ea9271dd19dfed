/*
 * Runs detail screens under Robolectric against a local API server to check the like button and
 * the comments tab: the like count appears and a click toggles it, a posted comment is listed and
 * counted, and with no server neither shows anything. Each test opens its screen through
 * DetailScreenTest.start with a guid of its own. Replies come back to the main thread, so each
 * check goes through await, which runs the main looper while it polls.
 */
package com.zalralor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zalralor.TestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.helpers.App;
import com.zalralor.app_1984.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LikesAndCommentsTest {
    /**
     * Stays null in the test that never starts a server.
     */
    private ApiServer server;

    private void startServer() throws Exception {
        server = new ApiServer(ApiServer.DEFAULT_PORT);
        server.start();
    }

    @After
    public void stopServer() {
        // unreachableServerShowsNothing never calls startServer, so there may be nothing to stop.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The count label inside an action button such as the like or comment button.
     */
    private static TextView counter(View button) {
        return (TextView) button.findViewById(R.id.action_counter);
    }

    @Test
    public void likeShowsCountAndToggles() throws Exception {
        startServer();
        MusicDetailActivity activity = DetailScreenTest.start("like1");
        BaseDetailActivity detail = activity;
        // Waits for the first count, 0, before clicking, so the reply to the click is not mistaken
        // for the first read.
        await(() -> "0".contentEquals(counter(detail.actionLike).getText()));
        detail.actionLike.performClick();
        // One click selects the button and shows the counter.
        await(() -> detail.actionLike.isSelected() && counter(detail.actionLike).getVisibility() == View.VISIBLE);
        assertEquals("1", counter(detail.actionLike).getText().toString());
        detail.actionLike.performClick();
        // A second click unselects the button and hides the counter again.
        await(() -> !detail.actionLike.isSelected() && counter(detail.actionLike).getVisibility() == View.GONE);
    }

    @Test
    public void postedCommentIsListedAndCounted() throws Exception {
        startServer();
        BaseDetailActivity activity = DetailScreenTest.start("com1");
        // The lookup uses the upper-cased title because TabPagerAdapter stores titles that way.
        CommentsListFragment comments = (CommentsListFragment) ((TabPagerAdapter) activity.getViewPager().getAdapter())
                .getFragmentByTitle("COMMENTS");
        View view = comments.getView();
        ListView list = (ListView) view.findViewById(R.id.comments_list);
        // An empty list shows the no_comments text once loading has finished.
        await(() -> App.get().getString(R.string.no_comments).contentEquals(((TextView) view.findViewById(R.id.comments_empty)).getText()));

        activity.actionComment.performClick();
        EditText input = (EditText) view.findViewById(R.id.comment_input);
        assertTrue(input.hasFocus());
        // The comment button moves focus to the input and opens the soft keyboard.
        assertTrue(shadowOf((InputMethodManager) App.get().getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

        // A blank comment is sent first, so the final count of 1 shows it was not posted.
        input.setText("   ");
        view.findViewById(R.id.send_button).performClick();
        input.setText("First!");
        view.findViewById(R.id.send_button).performClick();
        await(() -> list.getCount() == 1 && "1".contentEquals(counter(activity.actionComment).getText()));
        assertEquals("First!", list.getAdapter().getItem(0));
        // A successful send clears the input.
        assertEquals("", input.getText().toString());
        assertEquals(View.VISIBLE, counter(activity.actionComment).getVisibility());
    }

    @Test
    public void unreachableServerShowsNothing() throws Exception {
        // No server is started, so every request fails and HttpClient.fetch returns null.
        BaseDetailActivity activity = DetailScreenTest.start("down1");
        activity.actionLike.performClick();
        CommentsListFragment comments = (CommentsListFragment) ((TabPagerAdapter) activity.getViewPager().getAdapter())
                .getFragmentByTitle("COMMENTS");
        TextView empty = (TextView) comments.getView().findViewById(R.id.comments_empty);
        await(() -> App.get().getString(R.string.comments_unavailable).contentEquals(empty.getText()));
        // A failed likes request never reaches the callback, so the button stays unselected and
        // its counter stays hidden.
        assertFalse(activity.actionLike.isSelected());
        assertEquals(View.GONE, counter(activity.actionLike).getVisibility());
    }
}
