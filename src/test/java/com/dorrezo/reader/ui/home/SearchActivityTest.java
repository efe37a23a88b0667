/*
 * Drives the search screen in Robolectric for a user who is logged in before each test. Each test
 * opens a fresh SearchActivity, feeds it input through the type and search helpers, and then
 * checks its hot-word rows, suggestion list, history rows and results web view. Some tests also
 * check the database rows the screen reads or leaves behind. The suggestion tests seed book, shelf
 * and history rows before opening the screen, and the hot-word test fills the static hot-search
 * list from the server's configuration first.
 */
package com.dorrezo.reader.ui.home;

import android.view.View;
import android.webkit.WebSettings;

import com.dorrezo.reader.TestSupport;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.BookDao;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.db.SearchHistory;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.TokenManager;
import com.kong.app.book.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search screen as a logged-in user uses it, against the stub book server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Id of the user from logIn. It is parsed to a long for the seeded database rows and passed as
     * a string to the history and shelf queries.
     */
    private String userId;

    @Before
    public void logIn() throws Exception {
        // Starts the app, then logs in and keeps the returned id for seeding and querying rows.
        TestSupport.startApp();
        userId = TestSupport.logIn();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, failing ones included, as JUnit's After annotation ensures.
        TestSupport.closeAll();
    }

    @Test
    public void hotWordsShowWhenTheServerSendsNine() {
        // Fetches the server's app configuration synchronously and stores its hot-search list in
        // the static App.hotSearch before the activity is opened.
        App.hotSearch = TestSupport.api().appConf(TestSupport.params()).toBlocking().single().getData().getHotSearch();
        assertEquals(9, App.hotSearch.size());
        SearchActivity activity = open();
        assertEquals(View.VISIBLE, activity.llHotContainer.getVisibility());
        // Nine keywords fill five rows. Row 4's first item holds keyword 8 and row 0's second item
        // holds keyword 1, so keywords go two to a row and the ninth sits alone in the last row.
        assertEquals(5, activity.llHot.getChildCount());
        assertEquals(App.hotSearch.get(8).getKeyword(), TestSupport.text(activity.llHot.getChildAt(4), R.id.tv_hot_item1));
        assertEquals(App.hotSearch.get(1).getKeyword(), TestSupport.text(activity.llHot.getChildAt(0), R.id.tv_hot_item2));
    }

    @Test
    public void typingShowsShelfBooksHistoryAndServerSuggestions() throws Exception {
        // Saves the server's details of book 1001, puts it on this user's shelf and adds a history
        // entry, so each suggestion source has something to match the typed text.
        BookInfo.save(BookInfo.fromBookResponse(TestSupport.api().bookInfo(TestSupport.params("bookId", "1001"))
                .toBlocking().single().getData()));
        BookDao.insert(BookDao.createRecord(Long.valueOf(userId), "1001", 0L, 1L, 1L, 2L));
        SearchHistory.insert(SearchHistory.create(1L, Long.valueOf(userId), "青石", 1L, 1L));
        final SearchActivity activity = open();

        // Waits until exactly three suggestions are listed.
        type(activity, "青石", 3);
        assertEquals(View.VISIBLE, activity.llSuggest.getVisibility());
        List<Integer> types = new ArrayList<>();
        for (SearchActivity.SuggestItem item : activity.suggestItems) {
            types.add(item.itemType);
        }
        // The order is checked by item type: item 0 carries the shelf book, and item 2 a keyword
        // that appears in no seeded row, so it comes from the server.
        assertEquals(Arrays.asList(4, 1, 3), types);
        assertEquals("1001", activity.suggestItems.get(0).book.getBookId());
        assertEquals("青石剑歌", activity.suggestItems.get(2).keyword);
    }

    @Test
    public void aKeywordWithDollarShowsItsSuggestions() throws Exception {
        // In Java regex replacement strings, a dollar followed by a digit has a special meaning.
        // The test checks that the suggestion row still shows the stored keyword unchanged.
        SearchHistory.insert(SearchHistory.create(1L, Long.valueOf(userId), "a$1b", 1L, 1L));
        SearchActivity activity = open();
        type(activity, "$1", 1);
        // Builds the first suggestion row straight from the adapter, so the check does not depend
        // on the list having laid out its children.
        View row = activity.suggestAdapter.getView(0, null, activity.lvSuggest);
        assertEquals("a$1b", TestSupport.text(row, R.id.text));
    }

    @Test
    public void searchLoadsTheResultsPageWithTheAppParametersEachTimeOnce() throws Exception {
        SearchActivity activity = open();
        // Two searches in a row. The checks after the second one make sure the parameters are not
        // added once per search.
        search(activity, "星海");
        search(activity, "R&D");
        String url = shadowOf(activity.webview).getLastLoadedUrl();
        // The keyword is URL-encoded into the search URL, so R&D becomes R%26D, and the app
        // parameters follow after an ampersand.
        assertTrue(url, url.startsWith(String.format(NetworkUtils.UrlConstants.SEARCH_URL, "R%26D") + "&"));
        assertTrue(url, url.contains("token=" + TokenManager.getToken()));
        // The first and last positions of token= are equal, and the line above shows it is
        // present, so it appears exactly once.
        assertEquals(url, url.indexOf("token="), url.lastIndexOf("token="));
        assertTrue(url, url.contains("platform=Android"));
        assertEquals(View.VISIBLE, activity.llWebview.getVisibility());
        // The results page must never load insecure content into a secure page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webview.getSettings().getMixedContentMode());
    }

    @Test
    public void emptyKeywordAndTheSameKeywordWithin30sAreRefused() throws Exception {
        SearchActivity activity = open();
        // A keyword of only a space counts as empty: a toast appears and the results view stays
        // hidden.
        search(activity, " ");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.llWebview.getVisibility());

        search(activity, "星海");
        String firstUrl = shadowOf(activity.webview).getLastLoadedUrl();
        // Loading a blank page marks the web view, so the next check can tell whether the repeated
        // search loaded anything.
        activity.webview.loadUrl("about:blank");
        search(activity, "星海");
        assertEquals("请勿频繁搜索相同内容", ShadowToast.getTextOfLatestToast());
        assertEquals("about:blank", shadowOf(activity.webview).getLastLoadedUrl());

        // Moving the last search time back by 31 puts it past the 30 s window in the test's name,
        // so this field counts seconds. The same keyword then loads the same URL as the first
        // search.
        activity.lastSearchTime -= 31;
        search(activity, "星海");
        assertEquals(firstUrl, shadowOf(activity.webview).getLastLoadedUrl());
    }

    @Test
    public void historyKeepsTheTenNewestFirstAndOneCanBeDeleted() throws Exception {
        SearchActivity activity = open();
        // Eleven distinct searches, then 词5 again, which moves it to the front instead of adding a
        // second row.
        for (int i = 1; i <= 11; i++) {
            search(activity, "词" + i);
        }
        search(activity, "词5");
        // Ten rows remain, newest first: 词5, then 词11 down to 词6, then 词4 down to 词2. That makes
        // ten, so the oldest, 词1, was dropped.
        assertEquals(10, activity.llHistory.getChildCount());
        assertEquals("词5", TestSupport.text(activity.llHistory.getChildAt(0), R.id.tv_history));
        assertEquals("词11", TestSupport.text(activity.llHistory.getChildAt(1), R.id.tv_history));
        assertEquals("词2", TestSupport.text(activity.llHistory.getChildAt(9), R.id.tv_history));

        // Deleting the first row removes it from the screen and from this user's rows in the
        // database.
        activity.llHistory.getChildAt(0).findViewById(R.id.tv_del).performClick();
        assertEquals(9, activity.llHistory.getChildCount());
        assertEquals(9, SearchHistory.queryAll(userId).size());
        assertTrue(SearchHistory.queryByKeyword(userId, "词5").isEmpty());
    }

    @Test
    public void collectingFromTheResultsPagePutsTheBookOnTheShelf() throws Exception {
        SearchActivity activity = open();
        search(activity, "星海");
        // The assertion requires tapLink to report true for the results-page link that collects
        // book 1002.
        assertTrue(TestSupport.tapLink(activity.webview, "action/collect?bookid=1002"));
        // Collecting finishes asynchronously, so the test polls until the shelf holds a book.
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return !BookDao.getShelfBooks(userId).isEmpty();
            }
        });
        assertEquals("星海拾光", BookDao.getShelfBooks(userId).get(0).getBookName());
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens a new SearchActivity without an intent and returns the activity.
     */
    private SearchActivity open() {
        return TestSupport.open(SearchActivity.class, null).get();
    }

    /** Types the text and waits for the number of suggestions (the lookup starts after a 300 ms pause). */
    private static void type(final SearchActivity activity, String text, final int suggestions) throws Exception {
        activity.actInput.setText(text);
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                // The condition compares the exact size, so it keeps waiting while either fewer or
                // more suggestions are shown.
                return activity.suggestItems.size() == suggestions;
            }
        });
    }

    /**
     * Types the keyword and taps the search button. The history keys its entries by the time in
     * milliseconds, so two searches never share one.
     */
    private static void search(SearchActivity activity, String keyword) throws InterruptedException {
        Thread.sleep(2);
        activity.actInput.setText(keyword);
        TestSupport.click(activity.ibSearch);
    }
}
