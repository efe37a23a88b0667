/*
 * Robolectric tests for RechargeWebPageActivity, opened through getRechargeIntent after login. Pay
 * links tapped in its WebView go through the PayTask stub, which answers unpaid unless
 * setAnswerPaidForTest(true) was called, or through WXPayEntryActivity for WeChat. The tests check
 * the toast shown and whether the WebView moved to the result page or stayed put. They also cover
 * reload, the mixed-content setting and a failed book lookup.
 */
package com.dorrezo.reader.ui.webstore;

import android.content.pm.PackageInfo;
import android.webkit.WebSettings;

import com.alipay.sdk.app.PayTask;
import com.dorrezo.reader.TestSupport;
import com.dorrezo.reader.utils.NetworkUtils.UrlConstants;
import com.kong.app.book.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RechargeWebPageActivityTest {
    private RechargeWebPageActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
        TestSupport.logIn();
        activity = TestSupport.open(RechargeWebPageActivity.class,
                BookStoreNavigator.getInstance().getRechargeIntent(RuntimeEnvironment.getApplication())).get();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.closeAll();
    }

    @Test
    public void alipayLinkEndsUnpaidWithoutTheResultPage() throws Exception {
        String page = shadowOf(activity.webview).getLastLoadedUrl();
        // The first page is the recharge URL with parameters appended after "?".
        assertTrue(page.startsWith(UrlConstants.rechargeUrl + "?"));

        // paytype=1 takes the Alipay path. The test waits for any toast, then requires it not to
        // be the success text and the page not to have changed.
        TestSupport.tapLink(activity.webview, "action/pay?paytype=1&amount=6&data=stub-order-6");
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertFalse("支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(page, shadowOf(activity.webview).getLastLoadedUrl());
    }

    @Test
    public void alipayAnsweringPaidLoadsTheResultPage() throws Exception {
        // The flag is static and shared by all tests, so finally resets it and later tests still
        // get the unpaid answer.
        PayTask.setAnswerPaidForTest(true);
        try {
            TestSupport.tapLink(activity.webview, "action/pay?paytype=1&amount=6&data=stub-order-6");
            TestSupport.waitUntil(new TestSupport.Condition() {
                @Override
                public boolean met() {
                    // Success is proven by a load of the result URL carrying status=1.
                    return shadowOf(activity.webview).getLastLoadedUrl().startsWith(UrlConstants.RECHARGE_RESULT_URL + "status=1");
                }
            });
            assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        } finally {
            PayTask.setAnswerPaidForTest(false);
        }
    }

    @Test
    public void wechatPayAnsweredUnpaidShowsAFailureAndKeepsThePage() throws Exception {
        // Installing a package named com.tencent.mm in the shadow package manager lets the
        // activity find WeChat installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        String page = shadowOf(activity.webview).getLastLoadedUrl();

        // paytype=2 carries WeChat's order fields; the package value is URL-encoded.
        TestSupport.tapLink(activity.webview, "action/pay?paytype=2&amount=6&appid=stub-app&partnerid=stub-partner"
                + "&prepayid=stub-order-6&noncestr=1&timestamp=1&package=Sign%3DWXPay&sign=1");
        // The pay answer arrives through WXPayEntryActivity, opened with the intent the app
        // started. It must report failure and leave the page as it was.
        TestSupport.open(WXPayEntryActivity.class, TestSupport.startedActivity(WXPayEntryActivity.class));
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
        assertEquals(page, shadowOf(activity.webview).getLastLoadedUrl());
    }

    @Test
    public void reloadKeepsTheParametersOnce() {
        String page = shadowOf(activity.webview).getLastLoadedUrl();
        // Reloading must load the identical URL, so the parameters are not appended a second time.
        TestSupport.click(activity.btnRetry);
        assertEquals(page, shadowOf(activity.webview).getLastLoadedUrl());
    }

    @Test
    public void noPlainHttpPartLoadsInTheSecurePaymentPage() {
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webview.getSettings().getMixedContentMode());
    }

    @Test
    public void failedBookLookupIsShown() throws Exception {
        // Book 9999 is expected to fail lookup, and the test waits for the failure toast.
        TestSupport.tapLink(activity.webview, "action/read?bookid=9999");
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return "获取书籍新信息失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
