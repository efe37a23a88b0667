/*
 * Shows the book-store web fragment for a logged-in user and checks how it loads store pages and
 * handles links tapped in its web view. setUp starts the app, keeps the stub server for balance
 * changes, logs in and shows the BOY_STORE page. Each test then reads the loaded URL, clicks the
 * tabs, or taps action links and waits for the server or local records to change. confirm answers
 * the yes/no dialog that reward and flower links raise, and flowers reads a count from a server
 * page.
 */
package com.dorrezo.reader.ui.webstore;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dorrezo.reader.TestSupport;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.db.BookDao;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.ui.read.ReadPageActivity;
import com.dorrezo.reader.utils.NetworkUtils.UrlConstants;
import com.dorrezo.reader.utils.PrefsUtil;
import com.dorrezo.reader.utils.TokenManager;
import com.kong.app.book.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.StubBookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookStoreWebFragmentTest {
    /**
     * Kept so tests can recharge the user and read the balance after a reward.
     */
    private StubBookServer server;
    private String userId;
    private BookStoreWebFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startApp();
        userId = TestSupport.logIn();
        fragment = TestSupport.show((BookStoreWebFragment) BookStoreWebFragment.newInstance(UrlConstants.BOY_STORE, ""));
    }

    @After
    public void close() throws Exception {
        TestSupport.closeAll();
    }

    @Test
    public void storePageIsLoadedWithTheAppsParametersAndToken() {
        String url = shadowOf(fragment.webview).getLastLoadedUrl();
        assertTrue(url, url.startsWith(UrlConstants.BOY_STORE + "?"));
        // parseUrlParams splits the query: token must equal the stored token, platform must be
        // Android, and cver must be present.
        HashMap<String, String> params = BookStoreNavigator.getInstance().parseUrlParams(url);
        assertEquals(TokenManager.getToken(), params.get("token"));
        assertEquals("Android", params.get("platform"));
        assertTrue(params.containsKey("cver"));
    }

    @Test
    public void girlStoreIsLoadedAndRememberedForTheNextStart() throws Exception {
        TestSupport.click(fragment.tvGirl);
        assertTrue(shadowOf(fragment.webview).getLastLoadedUrl().startsWith(UrlConstants.GIRL_STORE + "?"));
        // Picking the girl tab stores "girl" under default_tab_store.
        assertEquals("girl", PrefsUtil.get(fragment.getActivity(), "default_tab_store", ""));
        MainActivity main = TestSupport.openMain(new Intent(fragment.getActivity(), MainActivity.class)).get();
        boolean girlTab = false;
        // The child fragments under R.id.content are searched for a store fragment whose last URL
        // is the girl store, so the stored tab has to decide the page a new MainActivity loads.
        Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.content);
        for (Fragment tab : content.getChildFragmentManager().getFragments()) {
            girlTab |= tab instanceof BookStoreWebFragment && shadowOf(((BookStoreWebFragment) tab).webview)
                    .getLastLoadedUrl().startsWith(UrlConstants.GIRL_STORE + "?");
        }
        assertTrue(girlTab);

        TestSupport.click(fragment.tvBoy);
        assertTrue(shadowOf(fragment.webview).getLastLoadedUrl().startsWith(UrlConstants.BOY_STORE + "?"));
        // "girl" is passed as the fallback, so the check needs the key to read back as an empty
        // string; a missing key would return "girl" and fail.
        assertEquals("", PrefsUtil.get(fragment.getActivity(), "default_tab_store", "girl"));
    }

    @Test
    public void collectAndReadLinksPutTheBookOnTheShelvesAndOpenTheReader() throws Exception {
        // tapLink has to report the collect link as handled.
        assertTrue(TestSupport.tapLink(fragment.webview, "action/collect?bookid=1002"));
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                List<BookResponse> cloud = TestSupport.api().cloudSync(TestSupport.params()).toBlocking().single().getData();
                // The book must be both in the local records and alone on the cloud shelf before
                // the wait ends.
                return !BookDao.queryByBookId("1002", userId).isEmpty()
                        && cloud.size() == 1 && "1002".equals(cloud.get(0).getBookId());
            }
        });
        String url = shadowOf(fragment.webview).getLastLoadedUrl();
        // The shelf status goes back to the page through the last loaded URL, as an
        // onGetBookStatus call marking 1002 inBookShelf.
        assertTrue(url, url.contains("onGetBookStatus([{\"bookId\":\"1002\",\"inBookShelf\":true}])"));

        TestSupport.tapLink(fragment.webview, "action/read?bookid=1001");
        assertEquals("1001", TestSupport.startedActivity(ReadPageActivity.class).getStringExtra("bookId"));
    }

    @Test
    public void rewardAndFlowersAskFirstThenReachTheServer() throws Exception {
        // A recharge of 100, then a reward of 10, should leave a balance of 90.
        server.recharge(userId, 100);
        TestSupport.tapLink(fragment.webview, "action/reward?bookid=1001&amount=10");
        confirm("你要打赏10书币吗?");
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return server.getBalance(userId) == 90;
            }
        });

        // The count is read before the link is tapped, so the check is relative: five more than
        // before.
        final int flowers = flowers();
        TestSupport.tapLink(fragment.webview, "action/flowers?bookid=1001&count=5");
        confirm("你要送出5个鲜花吗?");
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() throws Exception {
                return flowers() == flowers + 5;
            }
        });
    }

    @Test
    public void withoutANetworkTheRetryViewShows() throws Exception {
        ConnectivityManager manager = fragment.getActivity().getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        // A store fragment shown while no network is active must show its error layout.
        BookStoreWebFragment category = TestSupport.show(
                (BookStoreWebFragment) BookStoreWebFragment.newInstance(UrlConstants.categoryUrl, ""));
        assertEquals(View.VISIBLE, category.llError.getVisibility());

        shadowOf(manager).setActiveNetworkInfo(network);
        TestSupport.click(category.btnRetry);
        // With the network back, retry hides the error and loads categoryUrl with a query.
        assertEquals(View.GONE, category.llError.getVisibility());
        assertTrue(shadowOf(category.webview).getLastLoadedUrl().startsWith(UrlConstants.categoryUrl + "?"));
    }

    /** Checks the question of the dialog shown last and says yes. */
    private static void confirm(String question) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        TestSupport.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The flowers book 1001 got, as its reward page on the server says. */
    private static int flowers() throws Exception {
        Matcher count = Pattern.compile("鲜花 (\\d+) 朵").matcher(TestSupport.page("web/book/reward?bookId=1001"));
        assertTrue(count.find());
        return Integer.parseInt(count.group(1));
    }
}
