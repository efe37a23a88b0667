package com.dorrezo.reader.ui.home;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorrezo.reader.api.ApiService;
import com.dorrezo.reader.api.OkHttpManager;
import com.dorrezo.reader.api.RetrofitManager;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.api.response.LoginResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.Account;
import com.dorrezo.reader.db.BookDao;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.db.SearchHistory;
import com.dorrezo.reader.ui.webstore.client.JsWebViewClient;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.TokenManager;
import com.dorrezo.reader.utils.UserSession;
import com.kong.app.book.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import stubs.server.StubBookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search screen as a logged-in user uses it, against the stub book server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private ApiService api;
    private String userId;

    @Before
    public void logIn() throws IOException {
        StubBookServer.startShared();
        App.hotSearch = null;
        api = RetrofitManager.getInstance().provideRetrofit(OkHttpManager.getInstance().provideOkHttpClient())
                .create(ApiService.class);
        HashMap<String, Object> login = new HashMap<>();
        login.put("via", "device");
        login.put("deviceId", UUID.randomUUID().toString());
        LoginResponse response = api.login(login).toBlocking().single().getData();
        TokenManager.saveToken(response.getToken());
        User user = new User();
        user.setUserId(Integer.parseInt(response.getUserId()));
        user.setToken(response.getToken());
        Account.insert(Account.fromUser(user, 1L));
        UserSession.refreshSession();
        userId = response.getUserId();
    }

    @Test
    public void hotWordsShowWhenTheServerSendsNine() {
        App.hotSearch = api.appConf(new HashMap<String, Object>()).toBlocking().single().getData().getHotSearch();
        assertEquals(9, App.hotSearch.size());
        SearchActivity activity = open();
        assertEquals(View.VISIBLE, activity.llHotContainer.getVisibility());
        assertEquals(5, activity.llHot.getChildCount());
        View lastRow = activity.llHot.getChildAt(4);
        assertEquals(App.hotSearch.get(8).getKeyword(), text(lastRow, R.id.tv_hot_item1));
        assertEquals(App.hotSearch.get(1).getKeyword(), text(activity.llHot.getChildAt(0), R.id.tv_hot_item2));
    }

    @Test
    public void typingShowsShelfBooksHistoryAndServerSuggestions() throws InterruptedException {
        BookInfo.save(BookInfo.fromBookResponse(api.bookInfo(params("bookId", "1001")).toBlocking().single().getData()));
        BookDao.insert(BookDao.createRecord(Long.valueOf(userId), "1001", 0L, 1L, 1L, 2L));
        SearchHistory.insert(SearchHistory.create(1L, Long.valueOf(userId), "青石", 1L, 1L));
        final SearchActivity activity = open();

        type(activity, "青石");
        waitUntil(new Condition() {
            @Override
            public boolean met() {
                return activity.suggestItems.size() == 3;
            }
        });
        assertEquals(View.VISIBLE, activity.llSuggest.getVisibility());
        assertEquals(Arrays.asList(4, 1, 3), itemTypes(activity));
        assertEquals("1001", activity.suggestItems.get(0).book.getBookId());
        assertEquals("青石剑歌", activity.suggestItems.get(2).keyword);
    }

    @Test
    public void searchLoadsTheResultsPageWithTheAppParameters() throws InterruptedException {
        SearchActivity activity = open();
        search(activity, "星海");
        String url = shadowOf(activity.webview).getLastLoadedUrl();
        assertTrue(url, url.startsWith(String.format(NetworkUtils.UrlConstants.SEARCH_URL, "星海") + "&"));
        assertTrue(url, url.contains("token=" + TokenManager.getToken()));
        assertTrue(url, url.contains("platform=Android"));
        assertEquals(View.VISIBLE, activity.llWebview.getVisibility());
    }

    @Test
    public void emptyKeywordAndTheSameKeywordWithin30sAreRefused() throws InterruptedException {
        SearchActivity activity = open();
        search(activity, " ");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.llWebview.getVisibility());

        search(activity, "星海");
        String firstUrl = shadowOf(activity.webview).getLastLoadedUrl();
        activity.webview.loadUrl("about:blank");
        search(activity, "星海");
        assertEquals("请勿频繁搜索相同内容", ShadowToast.getTextOfLatestToast());
        assertEquals("about:blank", shadowOf(activity.webview).getLastLoadedUrl());

        activity.lastSearchTime -= 31;
        search(activity, "星海");
        assertEquals(firstUrl, shadowOf(activity.webview).getLastLoadedUrl());
    }

    @Test
    public void historyKeepsTheTenNewestFirstAndOneCanBeDeleted() throws InterruptedException {
        SearchActivity activity = open();
        for (int i = 1; i <= 11; i++) {
            search(activity, "词" + i);
        }
        assertEquals(10, activity.llHistory.getChildCount());
        assertEquals("词11", text(activity.llHistory.getChildAt(0), R.id.tv_history));
        assertEquals("词2", text(activity.llHistory.getChildAt(9), R.id.tv_history));

        activity.llHistory.getChildAt(0).findViewById(R.id.tv_del).performClick();
        assertEquals(9, activity.llHistory.getChildCount());
        assertEquals(9, SearchHistory.queryAll(userId).size());
        assertTrue(SearchHistory.queryByKeyword(userId, "词11").isEmpty());
    }

    @Test
    public void movingAKeywordToTheTopKeepsTen() throws InterruptedException {
        SearchActivity activity = open();
        for (int i = 1; i <= 10; i++) {
            search(activity, "词" + i);
        }
        search(activity, "词5");
        assertEquals(10, SearchHistory.queryAll(userId).size());
        assertEquals("词5", text(activity.llHistory.getChildAt(0), R.id.tv_history));
    }

    @Test
    public void searchUrlDoesNotGrowFromSearchToSearch() throws InterruptedException {
        SearchActivity activity = open();
        search(activity, "星海");
        search(activity, "青石");
        String url = shadowOf(activity.webview).getLastLoadedUrl();
        assertEquals(url, url.indexOf("token="), url.lastIndexOf("token="));
        assertTrue(url, url.startsWith(String.format(NetworkUtils.UrlConstants.SEARCH_URL, "青石") + "&"));
    }

    @Test
    public void aKeywordWithDollarShowsItsSuggestions() throws InterruptedException {
        SearchHistory.insert(SearchHistory.create(1L, Long.valueOf(userId), "a$1b", 1L, 1L));
        final SearchActivity activity = open();
        type(activity, "$1");
        waitUntil(new Condition() {
            @Override
            public boolean met() {
                return activity.suggestItems.size() == 1;
            }
        });
        View row = activity.suggestAdapter.getView(0, null, activity.lvSuggest);
        assertEquals("a$1b", text(row, R.id.text));
    }

    @Test
    public void collectingFromTheResultsPagePutsTheBookOnTheShelf() throws InterruptedException {
        SearchActivity activity = open();
        search(activity, "星海");
        JsWebViewClient client = (JsWebViewClient) shadowOf(activity.webview).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(activity.webview,
                NetworkUtils.getBaseUrl() + "action/collect?bookid=1002"));
        waitUntil(new Condition() {
            @Override
            public boolean met() {
                return !BookDao.getShelfBooks(userId).isEmpty();
            }
        });
        assertEquals("星海拾光", BookDao.getShelfBooks(userId).get(0).getBookName());
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
    }

    private interface Condition {
        boolean met();
    }

    /** Runs the main looper until the server's answer has been handled; fails after ten seconds. */
    private static void waitUntil(Condition condition) throws InterruptedException {
        long end = System.nanoTime() + 10000000000L;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.met()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private SearchActivity open() {
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /** Types the text and lets the 300 ms pause before the lookup pass. */
    private void type(SearchActivity activity, String text) {
        activity.actInput.setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Types the keyword and taps the search button. The history keys its entries by the time in
     * milliseconds, so two searches never share one.
     */
    private void search(SearchActivity activity, String keyword) throws InterruptedException {
        Thread.sleep(2);
        activity.actInput.setText(keyword);
        activity.ibSearch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<Integer> itemTypes(SearchActivity activity) {
        List<Integer> types = new ArrayList<>();
        for (SearchActivity.SuggestItem item : activity.suggestItems) {
            types.add(item.itemType);
        }
        return types;
    }

    private static HashMap<String, Object> params(String key, String value) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(key, value);
        return params;
    }
}
