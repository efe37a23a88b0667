package com.dorrezo.reader.ui.webstore;

import android.support.v4.app.FragmentActivity;

import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.db.BookDao;
import com.dorrezo.reader.utils.NetworkUtils.UrlConstants;
import com.dorrezo.reader.utils.PrefsUtil;
import com.dorrezo.reader.utils.TokenManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookStoreWebFragmentTest {
    private String userId;
    private FragmentActivity activity;
    private BookStoreWebFragment fragment;

    @Before
    public void setUp() throws Exception {
        userId = StoreTestSupport.startServerAndLogIn();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = (BookStoreWebFragment) BookStoreWebFragment.newInstance(UrlConstants.BOY_STORE, "");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Test
    public void storePageIsLoadedWithTheAppsParametersAndToken() {
        String url = StoreTestSupport.lastLoadedUrl(fragment.webview);
        assertTrue(url, url.startsWith(UrlConstants.BOY_STORE + "?"));
        HashMap<String, String> params = BookStoreNavigator.getInstance().parseUrlParams(url);
        assertEquals(TokenManager.getToken(), params.get("token"));
        assertEquals("Android", params.get("platform"));
        assertTrue(params.containsKey("cver"));
    }

    @Test
    public void girlStoreIsLoadedAndRemembered() {
        StoreTestSupport.click(fragment.tvGirl);
        assertTrue(StoreTestSupport.lastLoadedUrl(fragment.webview).startsWith(UrlConstants.GIRL_STORE + "?"));
        assertEquals("girl", PrefsUtil.get(activity, "default_tab_store", ""));

        StoreTestSupport.click(fragment.tvBoy);
        assertTrue(StoreTestSupport.lastLoadedUrl(fragment.webview).startsWith(UrlConstants.BOY_STORE + "?"));
        assertEquals("", PrefsUtil.get(activity, "default_tab_store", "girl"));
    }

    @Test
    public void collectLinkPutsTheBookOnTheShelfAndTheCloudShelf() throws Exception {
        assertTrue(StoreTestSupport.tapLink(fragment.webview, "action/collect?bookid=1002"));

        StoreTestSupport.waitUntil(new StoreTestSupport.Condition() {
            @Override
            public boolean met() {
                List<BookResponse> cloud = StoreTestSupport.api.cloudSync(new HashMap<String, Object>())
                        .toBlocking().single().getData();
                return !BookDao.queryByBookId("1002", userId).isEmpty()
                        && cloud.size() == 1 && "1002".equals(cloud.get(0).getBookId());
            }
        });
        String url = StoreTestSupport.lastLoadedUrl(fragment.webview);
        assertTrue(url, url.contains("onGetBookStatus([{\"bookId\":\"1002\",\"inBookShelf\":true}])"));
    }
}
