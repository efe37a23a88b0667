package com.dorrezo.reader.ui.webstore;

import com.dorrezo.reader.utils.NetworkUtils.UrlConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RechargeWebPageActivityTest {
    private RechargeWebPageActivity activity;

    @Before
    public void setUp() throws Exception {
        StoreTestSupport.startServerAndLogIn();
        activity = Robolectric.buildActivity(RechargeWebPageActivity.class,
                BookStoreNavigator.getInstance().getRechargeIntent(RuntimeEnvironment.getApplication()))
                .setup().get();
    }

    @Test
    public void alipayLinkEndsUnpaidWithoutTheResultPage() throws Exception {
        String page = StoreTestSupport.lastLoadedUrl(activity.webview);
        assertTrue(page.startsWith(UrlConstants.rechargeUrl + "?"));

        StoreTestSupport.tapLink(activity.webview, "action/pay?paytype=1&amount=6&data=stub-order-6");
        StoreTestSupport.waitUntil(new StoreTestSupport.Condition() {
            @Override
            public boolean met() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertFalse("支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(page, StoreTestSupport.lastLoadedUrl(activity.webview));
    }

    @Test
    public void reloadKeepsTheParametersOnce() {
        String page = StoreTestSupport.lastLoadedUrl(activity.webview);
        StoreTestSupport.click(activity.btnRetry);
        assertEquals(page, StoreTestSupport.lastLoadedUrl(activity.webview));
    }

    @Test
    public void failedBookLookupIsShown() throws Exception {
        StoreTestSupport.tapLink(activity.webview, "action/read?bookid=9999");
        StoreTestSupport.waitUntil(new StoreTestSupport.Condition() {
            @Override
            public boolean met() {
                return "获取书籍新信息失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
