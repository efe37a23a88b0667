/*
 * Robolectric tests for BookStoreWebPageActivity. Each test opens it on the detail intent for book
 * 1001, after TestSupport has started the app and logged in, and tearDown closes everything
 * afterwards. The tests drive the screen through links tapped in its WebView and clicks on its
 * views, covering the comment bar, the reply label, the rank popup menu, how the WebView client
 * handles an outside URL, and the mixed-content setting. Both comment-sending tests use
 * sendAndAwaitTheBarClosed, which clicks send and blocks until the comment bar is gone.
 */
package com.dorrezo.reader.ui.webstore;

import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.PopupWindow;

import com.dorrezo.reader.TestSupport;
import com.dorrezo.reader.utils.NetworkUtils.UrlConstants;
import com.kong.app.book.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookStoreWebPageActivityTest {
    /**
     * setUp builds a new activity for each test, so no state carries over between tests.
     */
    private BookStoreWebPageActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
        TestSupport.logIn();
        activity = TestSupport.open(BookStoreWebPageActivity.class,
                BookStoreNavigator.getInstance().getBookDetailIntent(RuntimeEnvironment.getApplication(), "1001")).get();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.closeAll();
    }

    @Test
    public void commentOfFewerThanFiveCharactersIsRefusedALongerOneIsSent() throws Exception {
        // Empty commentid and replyto make this a new comment; the reply test below fills in both.
        TestSupport.tapLink(activity.webview, "action/comment?bookid=1001&commentid=&replyto=");
        assertEquals(View.VISIBLE, activity.llComment.getVisibility());

        // Two characters is under the five-character minimum named in the toast, so nothing is
        // sent.
        activity.etCommentInput.setText("好书");
        TestSupport.click(activity.btnComment);
        assertEquals("您输入的内容不足5个字！", ShadowToast.getTextOfLatestToast());

        // Seven characters passes the minimum. The helper waits for the bar to close before the
        // dialog and server checks run.
        activity.etCommentInput.setText("打斗写得很精彩");
        sendAndAwaitTheBarClosed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The book's comment page is fetched back to prove the text reached the server.
        assertTrue(TestSupport.page("web/book/comment?bookId=1001").contains("打斗写得很精彩"));
    }

    @Test
    public void replyShowsTheNameLabelAndReachesTheServer() throws Exception {
        TestSupport.tapLink(activity.webview, "action/comment?bookid=1001&commentid=7&replyto=reader7");
        // The reply label is an ImageSpan over the first character. A bounds width above zero
        // shows its drawable was sized.
        ImageSpan[] label = activity.etCommentInput.getText().getSpans(0, 1, ImageSpan.class);
        assertTrue(label[0].getDrawable().getBounds().width() > 0);

        // The text is appended rather than set, so the label span at the start survives.
        activity.etCommentInput.append("说得很有道理");
        sendAndAwaitTheBarClosed();
        // The server text gets a prefix built from the replyto name, reader7, ahead of the typed
        // words.
        assertTrue(TestSupport.page("web/book/comment?bookId=1001").contains("回复 reader7:说得很有道理"));
    }

    @Test
    public void rankMenuShowsOnTheFirstTapAndSwitchesToTheGirlsList() {
        TestSupport.click(activity.llRankTitle);
        // The latest popup known to the application shadow is the rank menu that the click just
        // opened.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());

        TestSupport.click(menu.getContentView().findViewById(R.id.ll_rank_girl));
        assertFalse(menu.isShowing());
        assertEquals("女生排行榜", activity.tvRankTitle.getText().toString());
        // The girls' rank URL must be followed by "?", meaning the activity appended query
        // parameters.
        assertTrue(shadowOf(activity.webview).getLastLoadedUrl().startsWith(UrlConstants.rankGirlUrl + "?"));
    }

    @Test
    public void theTokenGoesOnlyToTheStoresPagesAndNoPlainHttpPartLoadsInASecurePage() {
        assertTrue(shadowOf(activity.webview).getLastLoadedUrl().contains("token="));
        // The client is called directly with an outside https address. The next assert expects
        // that address loaded exactly as given, with no token added.
        shadowOf(activity.webview).getWebViewClient().shouldOverrideUrlLoading(activity.webview, "https://help.example.com/faq");
        assertEquals("https://help.example.com/faq", shadowOf(activity.webview).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webview.getSettings().getMixedContentMode());
    }

    /**
     * Clicks send, then polls until llComment is GONE, the sign that the send finished.
     */
    private void sendAndAwaitTheBarClosed() throws Exception {
        TestSupport.click(activity.btnComment);
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return activity.llComment.getVisibility() == View.GONE;
            }
        });
    }
}
