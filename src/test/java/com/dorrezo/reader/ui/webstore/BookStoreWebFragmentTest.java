package com.dorrezo.reader.ui.webstore;

import com.dorrezo.reader.TestSupport;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.db.BookDao;
import com.dorrezo.reader.utils.NetworkUtils.UrlConstants;
import com.dorrezo.reader.utils.PrefsUtil;
import com.dorrezo.reader.utils.TokenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookStoreWebFragmentTest {
    private String userId;
    private BookStoreWebFragment fragment;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
        userId = TestSupport.logIn();
        fragment = TestSupport.show((BookStoreWebFragment) BookStoreWebFragment.newInstance(UrlConstants.BOY_STORE, ""));
    }

    @After
    public void close() {
        TestSupport.closeAll();
    }

    @Test
    public void storePageIsLoadedWithTheAppsParametersAndToken() {
        String url = shadowOf(fragment.webview).getLastLoadedUrl();
        assertTrue(url, url.startsWith(UrlConstants.BOY_STORE + "?"));
        HashMap<String, String> params = BookStoreNavigator.getInstance().parseUrlParams(url);
        assertEquals(TokenManager.getToken(), params.get("token"));
        assertEquals("Android", params.get("platform"));
        assertTrue(params.containsKey("cver"));
    }

    @Test
    public void girlStoreIsLoadedAndRemembered() {
        TestSupport.click(fragment.tvGirl);
        assertTrue(shadowOf(fragment.webview).getLastLoadedUrl().startsWith(UrlConstants.GIRL_STORE + "?"));
        assertEquals("girl", PrefsUtil.get(fragment.getActivity(), "default_tab_store", ""));

        TestSupport.click(fragment.tvBoy);
        assertTrue(shadowOf(fragment.webview).getLastLoadedUrl().startsWith(UrlConstants.BOY_STORE + "?"));
        assertEquals("", PrefsUtil.get(fragment.getActivity(), "default_tab_store", "girl"));
    }

    @Test
    public void collectLinkPutsTheBookOnTheShelfAndTheCloudShelf() throws Exception {
        assertTrue(TestSupport.tapLink(fragment.webview, "action/collect?bookid=1002"));
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                List<BookResponse> cloud = TestSupport.api().cloudSync(TestSupport.params()).toBlocking().single().getData();
                return !BookDao.queryByBookId("1002", userId).isEmpty()
                        && cloud.size() == 1 && "1002".equals(cloud.get(0).getBookId());
            }
        });
        String url = shadowOf(fragment.webview).getLastLoadedUrl();
        assertTrue(url, url.contains("onGetBookStatus([{\"bookId\":\"1002\",\"inBookShelf\":true}])"));
    }
}
