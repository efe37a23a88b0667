/*
 * Hosts a recharge web page in a WebView and connects it to native payment, book actions and
 * navigation. onCreate reads the URL and an optional extra query pair from the intent. It then
 * configures the WebView with a JsWebViewClient whose callbacks start Alipay or WeChat Pay,
 * collecting, rewarding, flowers or reading, and loads the page with common query parameters plus
 * a token. Payment results arrive either through the handler, posted by the Alipay worker thread,
 * or as a ChargeEvent from RxBus; on success both replace url with a result page and reload. The
 * success and error callbacks at the bottom dismiss the loading dialog and refresh the page or
 * open the reader.
 */
package com.dorrezo.reader.ui.webstore;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.kong.app.book.R;
import com.sina.weibo.sdk.utils.LogUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorrezo.m.thirdloginshare.Constants;
import com.dorrezo.m.thirdloginshare.PackageUtil;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.db.BookDao;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.events.BookCollectedEvent;
import com.dorrezo.reader.events.ChargeEvent;
import com.dorrezo.reader.events.PayRequestEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.events.SyncEvent;
import com.dorrezo.reader.pay.PayResult;
import com.dorrezo.reader.ui.common.BaseCommonActivity;
import com.dorrezo.reader.ui.read.ReadPageActivity;
import com.dorrezo.reader.ui.webstore.client.JsWebViewClient;
import com.dorrezo.reader.ui.webstore.client.StoreWebChromeClient;
import com.dorrezo.reader.utils.AccountUtils;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.Logger;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.ParamsUtils;
import com.dorrezo.reader.utils.TokenManager;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.utils.UserSession;
import com.dorrezo.reader.widget.ProgressWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

public class RechargeWebPageActivity extends BaseCommonActivity implements BookActionView {

    /**
     * These fields are filled by the generated ViewBinder during ButterKnife.bind in onCreate and
     * are nulled again by its unbind.
     */
    @BindView(R.id.ib_left_button)
    ImageButton ibLeftButton;
    @BindView(R.id.tv_left_title)
    TextView tvLeftTitle;
    @BindView(R.id.title_left)
    LinearLayout titleLeft;
    @BindView(R.id.ib_right_button)
    ImageButton ibRightButton;
    @BindView(R.id.btnRetry)
    Button btnRetry;
    @BindView(R.id.btnGo2BookShelf)
    Button btnGo2BookShelf;
    @BindView(R.id.llError)
    LinearLayout llError;
    @BindView(R.id.progress_web_view)
    ProgressWebView webview;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;

    /**
     * Intent extra keys shared by newIntent and parseIntentExtras; URL_EXTRA is required,
     * otherwise the activity finishes.
     */
    public static final String URL_EXTRA = "URL";
    public static final String PARAM_KEY_EXTRA = "PARAM_KEY";
    public static final String PARAM_VALUE_EXTRA = "PARAM_VALUE";
    /**
     * Base page address; loadWebData appends query parameters to it, and the payment success paths
     * replace it with a result page URL before reloading.
     */
    String url;
    /**
     * paramKey and paramValue form one extra query pair added by loadWebData; a paramValue of
     * "sign" also selects the sign result page after payment and triggers the SyncEvent in
     * onDestroy.
     */
    String paramKey;
    String paramValue;
    private IWXAPI wxApi;
    /**
     * Set through JsListener.jsReady from the JavaScript bridge; once true, back navigation is
     * handed to the page's chargeBack script. Nothing in this file sets it back to false.
     */
    boolean jsReady = false;
    /**
     * Created during field initialisation, so it handles messages on the activity's main looper;
     * the Alipay worker thread posts its result here to reach the UI. A what of 1 carries the
     * Alipay result map, and a what of 2 only shows its obj in a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Dismissed before the result is inspected, so the dialog also closes when
                    // msg.obj is null.
                    pdDismisLoadingDialog();
                    if (msg.obj != null) {
                        Logger.getInstance().debug("支付宝-支付结果:" + msg.obj);
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        String resultObj = payResult.getMemo();

                        // Status "9000" takes the success path: after the toast, url is swapped
                        // for a result page and the page reloads. "8000" only shows a pending
                        // toast; anything else shows the memo, or a generic failure text when the
                        // memo is empty.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            ToastUtil.getInstance().show(RechargeWebPageActivity.this, "支付成功", Toast
                                    .LENGTH_SHORT);
                            //reloadUrl
                            if (!TextUtils.isEmpty(paramValue) && "sign".equals(paramValue)) {  //reset url
                                url = NetworkUtils.UrlConstants.SIGN_RESULT_URL;
                            } else {
                                // The result URL constant is joined to "status=1" with no
                                // separator added here; because the string then contains "?" only
                                // if the constant did, loadWebData picks its separator from that.
                                url = NetworkUtils.UrlConstants.RECHARGE_RESULT_URL + "status=1";
                            }

                            loadWebData(BookStoreNavigator.getInstance().getCommonParams());

                        } else {
                            if (TextUtils.equals(resultStatus, "8000")) {
                                ToastUtil.getInstance().show(RechargeWebPageActivity.this, "支付结果确认中", Toast
                                        .LENGTH_SHORT);
                            } else if(!TextUtils.isEmpty(resultObj)){
                                ToastUtil.getInstance().show(RechargeWebPageActivity.this, resultObj, Toast
                                        .LENGTH_SHORT);
                            }else{
                                ToastUtil.getInstance().show(RechargeWebPageActivity.this,"充值失败",Toast.LENGTH_SHORT);
                            }
                        }
                    }
                    break;
                }
                case 2: {
                    ToastUtil.getInstance().show(RechargeWebPageActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT);
                    break;
                }
            }
        }
    };

    /**
     * Builds the launch intent; paramKey and paramValue may be null, in which case loadWebData
     * adds no extra pair since TextUtils.isEmpty treats null as empty.
     */
    public static Intent newIntent(Context context, String url, String paramKey, String paramValue) {
        Intent intent = new Intent(context, RechargeWebPageActivity.class);
        intent.putExtra(URL_EXTRA, url);
        intent.putExtra(PARAM_KEY_EXTRA, paramKey);
        intent.putExtra(PARAM_VALUE_EXTRA, paramValue);
        return intent;
    }

    RechargePresenter presenter;

    /**
     * Order matters here: ButterKnife.bind must run before initWebView touches the bound views.
     * parseIntentExtras must set url before refreshPageStatus loads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        this.context = this;
        setContentView(R.layout.activity_webpage_layout);
        presenter = new RechargePresenter(this, ApiServiceManager.getInstance());
        ButterKnife.bind(this);
        parseIntentExtras();
        initWebView();
        refreshPageStatus();
        initReserved();
        initWxApi();

    }

    private void initWxApi() {
        // Created with the fixed app id from Constants; wxPay later registers again with the appid
        // supplied by the page.
        wxApi = WXAPIFactory.createWXAPI(this, Constants.Weichat.APP_ID);
    }



    private void initReserved() {

    }

    /**
     * Listens on RxBus for ChargeEvent. An errCode of 0 mirrors the Alipay success path by
     * switching to the result page and reloading; any other code shows a failure toast. The
     * subscription is added to the inherited subscriptionList.
     */
    @Override
    public void rxSubscription() {
        super.rxSubscription();
        Subscription subscription = RxBus.getInstance().toObservable(1, ChargeEvent.class).subscribe(new Action1
                <ChargeEvent>() {
            @Override
            public void call(ChargeEvent chargeEvent) {
                if (chargeEvent.errCode == 0) {
                    ToastUtil.getInstance().show(context,"充值成功",Toast.LENGTH_SHORT);
                    if (!TextUtils.isEmpty(paramValue) && "sign".equals(paramValue)) {  //reset url
                        url = NetworkUtils.UrlConstants.SIGN_RESULT_URL;
                    } else {
                        url = NetworkUtils.UrlConstants.RECHARGE_RESULT_URL + "status=1";
                    }
                    loadWebData(BookStoreNavigator.getInstance().getCommonParams());
                }else{
                    ToastUtil.getInstance().show(context,"充值失败",Toast.LENGTH_SHORT);
                }
            }
        });
        subscriptionList.add(subscription);
    }

    /**
     * The checks run in order: the WeChat client must be installed, then its supported API level
     * must reach the payment level; either failure shows a toast and returns. The PayReq fields
     * are copied unchanged from the page's params map, so a missing key leaves that field null.
     */
    private void wxPay(PayRequestEvent event) {
        if (!PackageUtil.checkApkExist(context, "com.tencent.mm")) {
            ToastUtil.getInstance().show(context, "亲，你还没有安装微信客户端哦~", Toast.LENGTH_SHORT);
            return;
        }
        boolean isPaySupported = wxApi.getWXAppSupportAPI() >= com.tencent.mm.sdk.constants.Build
                .PAY_SUPPORTED_SDK_INT;

        if (!isPaySupported) {
            ToastUtil.getInstance().show(context, "微信版本过低", Toast.LENGTH_SHORT);
            return;
        }

        String appId = event.params.get("appid");
        String partnerId = event.params.get("partnerid");
        String prepayId = event.params.get("prepayid");
        String nonceStr = event.params.get("noncestr");
        String stamp = event.params.get("timestamp");
        String packageValue = event.params.get("package");
        String sign = event.params.get("sign");

        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.nonceStr = nonceStr;
        request.timeStamp = stamp;
        request.packageValue = packageValue;
        request.sign = sign;
        request.extData = "examplereader android pay";
        // The request is registered under the appid sent with the order before sendReq; the
        // payment outcome is not returned by this call.
        wxApi.registerApp(appId);
        wxApi.sendReq(request);
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map
     * is sent to handler with what 1 and processed there on the main thread.
     */
    private void aliPay(PayRequestEvent event) {
        final String data = event.params.get("data");
        Logger.getInstance().debug("aliPay:" + data);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeWebPageActivity.this);
                Map<String, String> result = alipay.payV2(data, true);
                Logger.getInstance().info("alipay-result:" + result.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ("sign".equals(paramValue)) {
            // The shelf asks the server for today's sign status again.
            RxBus.getInstance().post(new SyncEvent());
        }
    }

    @SuppressWarnings("deprecation")
    private void initWebView() {
        ibRightButton.setVisibility(View.GONE);
        btnGo2BookShelf.setVisibility(View.GONE);
        refresh.setColorSchemeResources(R.color.colorPrimary);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPageStatus();
            }
        });
        // Below KitKat image loading starts switched off, and onPageFinished switches it on once
        // the first page has finished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webview.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webview.getSettings().setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from Lollipop; with NEVER_ALLOW an https page cannot
            // load http subresources.
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);

        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.NORMAL);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        StoreWebChromeClient storeWebChromeClient = new StoreWebChromeClient();
        // tvLeftTitle is handed to the chrome client here, so the views must already be bound at
        // this point.
        storeWebChromeClient.titleView = tvLeftTitle;
        webview.setWebChromeClient(storeWebChromeClient);
        JsWebViewClient webViewClient = new JsWebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Loading an empty document replaces the WebView's own error page before the
                // native error layout is shown.
                view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                showErrorView();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // queryClientInfo also stops the spinner, so whichever of the two comes first ends
                // the refresh.
                stopRefreshing();
                if(!view.getSettings().getLoadsImagesAutomatically()){
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            /**
             * 去支付
             * @param payRequestEvent
             */
            @Override
            public void onPay(PayRequestEvent payRequestEvent) {
                super.onPay(payRequestEvent);
                // After the superclass call, payType 1 goes to Alipay and 2 to WeChat Pay; any
                // other value does nothing here.
                if(payRequestEvent.payType==1){ //支付宝支付

                    aliPay(payRequestEvent);
                }else if(payRequestEvent.payType==2){ //微信支付
                    wxPay(payRequestEvent);
                }

            }

            /**
             * 收藏
             * @param bookId
             */
            @Override
            public void onCollectBook(String bookId) {
                super.onCollectBook(bookId);
                ToastUtil.getInstance().show(context,"正在收藏",Toast.LENGTH_SHORT);
              presenter.collectBook(bookId);
            }

            @Override
            public void onCommentRequested(HashMap<String, String> params) {
                super.onCommentRequested(params);
            }

            /**
             * 打赏
             * @param bookId
             * @param amount
             */

            @Override
            public void onRewardRequested(String bookId, String amount) {
                super.onRewardRequested(bookId, amount);
                // Reward and flower requests only open a confirmation dialog; nothing reaches the
                // presenter unless the positive button is pressed.
                showRewardDialog(bookId,amount);
            }

            /**
             * 送花
             * @param bookId
             * @param number
             */
            @Override
            public void onFlowerRequested(String bookId, String number) {
                super.onFlowerRequested(bookId, number);
                showFlowerDialog(bookId,number);
            }

            /**
             * 阅读
             * @param bookId
             */
            @Override
            public void onReadBook(String bookId) {
                super.onReadBook(bookId);
                // This dialog is dismissed in getBookInfoForFreeReadSuccess or
                // getBookInfoForFreeReadError.
                showLoadingDialog("正在加载书籍...");
                presenter.getBookInfoForFreeRead(bookId);
            }
        };
        webViewClient.setInterceptUrl(false);
        webview.setWebViewClient(webViewClient);
        // Exposes JsListener to page scripts as window.Native. Its methods run on a WebView
        // background thread, which is why finish posts to the UI thread.
        webview.addJavascriptInterface(new JsListener(), "Native");
    }

    private void parseIntentExtras() {
        // Without the URL extra the activity finishes and url, paramKey and paramValue stay null.
        if (getIntent() == null || !getIntent().hasExtra(URL_EXTRA)) {
            finish();
        } else {
            url = getIntent().getStringExtra(URL_EXTRA);
            paramKey = getIntent().getStringExtra(PARAM_KEY_EXTRA);
            paramValue = getIntent().getStringExtra(PARAM_VALUE_EXTRA);
        }

    }


    @Override
    public String getPageName() {
        return "充值中心";
    }

    /**
     * For the title bar back area, once the page has reported jsReady, its chargeBack script
     * decides what happens. Otherwise WebView history is used, except that a page whose URL
     * contains the recharge result address closes the activity.
     */
    @OnClick({R.id.title_left, R.id.ib_left_button, R.id.btnGo2BookShelf, R.id.btnRetry, R.id.llError})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
            case R.id.ib_left_button:
                if(jsReady) {
                    webview.loadUrl("javascript:window.web.chargeBack()");
                }else {
                    if (webview.canGoBack()) {
                        if(webview.getUrl().contains(NetworkUtils.UrlConstants.RECHARGE_RESULT_URL)){
                            scrollToFinishActivity();
                        }else{
                            webview.goBack();
                        }
                    } else {
                        scrollToFinishActivity();
                    }
                }
                break;
            case R.id.btnRetry:
                refreshPageStatus();
                break;
            // btnGo2BookShelf and llError are bound to this handler but land here and do nothing.
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same title bar click path, including the jsReady
        // delegation.
        titleLeft.performClick();
    }


    private void stopRefreshing() {
        // Posted to the view's queue because queryClientInfo calls this from the JavaScript bridge
        // thread, not the UI thread.
        refresh.post(new Runnable() {
            @Override
            public void run() {
                refresh.setRefreshing(false);
            }
        });
    }

    /**
     * Offline shows the error layout and loads nothing; online hides it and loads url with the
     * common parameters from BookStoreNavigator.
     */
    public void refreshPageStatus() {
        if (!NetworkUtils.isConnected(this)) {
            showErrorView();
        } else {
            hideErrorView();
            loadWebData(BookStoreNavigator.getInstance().getCommonParams());
        }
    }

    protected void hideErrorView() {
        llError.setVisibility(View.GONE);
    }


    protected void showErrorView() {
        llError.setVisibility(View.VISIBLE);
    }


    /**
     * Modifies the passed map in place. wxid is added if absent and known, and the paramKey pair
     * is added only when both parts are non-empty and the key is not already present. cver,
     * platform and gpid are dropped when the base url already carries them, so they are not sent
     * twice. The token always overwrites any existing value, with the "Bearer " prefix stripped.
     */
    public void loadWebData(HashMap<String, String> params) {
        if (!params.containsKey("wxid")) {
            if (!TextUtils.isEmpty(AppUtils.getWxId()))
                params.put("wxid", AppUtils.getWxId());
        }

        // otherParams is only read to decide which common keys the url already supplies; nothing
        // from it is added to the query.
        HashMap<String, String> otherParams = BookStoreNavigator.getInstance().parseUrlParams(url);
        if (!TextUtils.isEmpty(paramKey) && !TextUtils.isEmpty(paramValue) && //传递的value为空 or key为空 ，抛弃
                !params.containsKey(paramKey)) { //已存在的key不覆盖
            params.put(paramKey, paramValue);
        }
        if (otherParams.containsKey("cver"))
            params.remove("cver");
        if (otherParams.containsKey("platform"))
            params.remove("platform");
        if (otherParams.containsKey("gpid"))
            params.remove("gpid");
        otherParams.remove("userId");
        otherParams.remove("token");

        params.put("token", TokenManager.getToken().replace("Bearer ", ""));
        String qString = ParamsUtils.toQueryString(params);
        String fullUrl = url;
        if (!TextUtils.isEmpty(qString)) {
            // The separator is chosen from the base url: "a/b" gets "?" before the query string,
            // "a/b?x=1" gets "&", and "a/b?" gets nothing in between. An empty query string leaves
            // url unchanged.
            String tail = !url.contains("?") ? "?" :
                    url.endsWith("?") ? "" : "&";
            fullUrl = url + tail + qString;
        }
        // the token is masked so it does not end up in the log
        Logger.getInstance().debug("url:" + fullUrl.replaceAll("token=[^&]*", "token=***"));
        webview.loadUrl(fullUrl);
    }

    /**
     * Does the same common-parameter merge and token handling as loadWebData for any given URL,
     * but adds neither wxid nor the paramKey pair, and returns the URL instead of loading it.
     */
    public String getUrlAddCommonParam(String originalUrl) {
        HashMap<String, String> params = BookStoreNavigator.getInstance().getCommonParams();
        HashMap<String, String> otherParams = BookStoreNavigator.getInstance().parseUrlParams(originalUrl);
        if (otherParams.containsKey("cver"))
            params.remove("cver");
        if (otherParams.containsKey("platform"))
            params.remove("platform");
        if (otherParams.containsKey("gpid"))
            params.remove("gpid");
        otherParams.remove("userId");
        otherParams.remove("token");
        params.put("token", TokenManager.getToken().replace("Bearer ", ""));
        String qString = ParamsUtils.toQueryString(params);
        if (!TextUtils.isEmpty(qString)) {
            String tail = !originalUrl.contains("?") ? "?" :
                    originalUrl.endsWith("?") ? "" : "&";
            originalUrl = originalUrl + tail + qString;
        }
        return originalUrl;
    }

    /**
     * Methods here are callable from page scripts as Native.*; they run off the UI thread, so
     * anything that touches views is posted to it.
     */
    public final class JsListener {

        @JavascriptInterface
        public void finish() {
            Logger.getInstance().info("BaseStore-JsListener--finsih()");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scrollToFinishActivity();
                }
            });
        }

        @JavascriptInterface
        public String queryBookStatus(String bookIds) {
            Logger.getInstance().info("BaseStore-JsListener--queryBookStatus()" + bookIds);
            return buildBookStatusJson(bookIds);
        }

        @JavascriptInterface
        public void domready() {
            Logger.getInstance().info("BaseStore-JsListener--domready()");
        }

        @JavascriptInterface
        public void jsReady() {
            jsReady = true;
            Logger.getInstance().info("BaseStore-JsListener--jsReady()");
        }

        @JavascriptInterface
        public String queryClientInfo() {
            Logger.getInstance().info("BaseStore-JsListener--queryClientInfo()");
            stopRefreshing();
            // Returning client info also stops the refresh spinner, independently of
            // onPageFinished.
            return BookStoreNavigator.getInstance().getClientInfo();
        }

    }

    /**
     * Accepts ids as a JSON array, a quoted list or a bare comma list by stripping brackets and
     * quotes, then splitting on commas. For example, ["7","9"] becomes 7,9 and returns an array of
     * two objects with bookId and inBookShelf. No trimming happens, so spaces after commas stay in
     * the ids. An empty input yields one entry with an empty id.
     */
    private String buildBookStatusJson(String bookIds) {
        String originalBookIdsJson = bookIds;
        //[121211]形式
        if (originalBookIdsJson.contains("["))
            originalBookIdsJson = originalBookIdsJson.replace("[", "");
        if (originalBookIdsJson.contains("]"))
            originalBookIdsJson = originalBookIdsJson.replace("]", "");
        //"121211,121211"形式
        originalBookIdsJson = originalBookIdsJson.replaceAll("\"", "");
        //121211,121211形式
        String[] bookIdArr = null;
        if (originalBookIdsJson.contains(","))
            bookIdArr = originalBookIdsJson.split(",");
        else
            bookIdArr = new String[]{originalBookIdsJson};

        JSONArray jsonArr = new JSONArray();
        for (int i = 0; i < bookIdArr.length; i++) {
            LogUtil.e("bookStore", "bookIdArr[" + i + "]=" + bookIdArr[i]);
            boolean onBookShelf = isBookOnShelf(bookIdArr[i]);
            JSONObject obj = new JSONObject();
            try {
                obj.put("bookId", bookIdArr[i]);
                obj.put("inBookShelf", onBookShelf);
            } catch (JSONException e) {
            }
            jsonArr.put(obj);
        }
        LogUtil.e("bookStore", "changeBookStatus()-- webview.loadUrl:" + jsonArr.toString());
        return jsonArr.toString();
    }


    private boolean isBookOnShelf(String bookId) {
        // A book counts as on the shelf when at least one record exists for this id and the
        // current user id.
        return !BookDao.queryByBookId(bookId, UserSession.getUserId()).isEmpty();
    }

    /**
     * The presenter is called only from the positive button, after a loading dialog that
     * rewardSuccess dismisses.
     */
    private void showRewardDialog(final String bookId, final String amount) {
        new AlertDialog.Builder(this).setTitle("提示").setCancelable(true).setIcon
                (android.R.drawable.ic_dialog_info).setMessage("你要打赏" + amount+"示例币吗?")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("打赏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showLoadingDialog("正在打赏...");
                        presenter.reward(bookId, amount);
                    }
                }).show();
    }

    /**
     * Works like showRewardDialog; the loading dialog is dismissed in sendFlowersSuccess.
     */
    private void showFlowerDialog(final String bookId, final String number) {
        new AlertDialog.Builder(this).setTitle("提示").setCancelable(true).setIcon
                (android.R.drawable.ic_dialog_info).setMessage("你要送出" + number+"个鲜花吗?")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("送出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showLoadingDialog("正在送花...");
                        presenter.sendFlowers(bookId,number);
                    }
                }).show();
    }

    public void cloudAddError() {

    }

    public void cloudAddSuccess(BookInfo bookInfo) {
        // Marks the book's cloud status as 1 for the current user; cloudAddError leaves local
        // state as it is.
        BookDao.updateCloudStatus(bookInfo.getBookId(), 1, UserSession.getUserId());
    }

    public void commentError(String message) {
        pdDismisLoadingDialog();
        showToast(message);
    }

    public void commentSuccess() {
        pdDismisLoadingDialog();
        AppUtils.notifyCommentSuccess(this);
        // After a comment succeeds the page is reloaded; commentError only shows the message.
        refreshPageStatus();
    }

    public void rewardSuccess() {
        pdDismisLoadingDialog();
        refreshPageStatus();
    }

    public void sendFlowersSuccess() {
        pdDismisLoadingDialog();
        refreshPageStatus();
    }

    public void getBookInfoForFreeReadError() {
        pdDismisLoadingDialog();
        showToast("获取书籍新信息失败");
    }

    public void getBookInfoForFreeReadSuccess(BookInfo bookInfo) {
        pdDismisLoadingDialog();
        //更新缓存书籍信息
        BookInfo.save(bookInfo);
        // Books whose source equals the literal "移动和阅读" first get their chapter list downloaded,
        // and downChapterListSuccess opens the reader afterwards; all others open the reader at
        // once.
        if ("移动和阅读".equals(bookInfo.getSource())) {
            showLoadingDialog("正在加载目录...");
            presenter.downChapterList(bookInfo.getBookId());
        } else {
            openReadPage(bookInfo.getBookId());
        }
    }

    private void openReadPage(String bookId) {
        // The reader is started for a result with request code 1001.
        startActivityForResult(ReadPageActivity.newIntent(this, bookId), 1001);
    }

    public void downChapterListError(String message) {
        pdDismisLoadingDialog();
        showToast(message);
    }

    public void downChapterListSuccess(String bookId) {
        pdDismisLoadingDialog();
        openReadPage(bookId);
    }

    public void loadBookInfoError() {
        ToastUtil.getInstance().show(context,"链接错误",Toast.LENGTH_SHORT);
    }

    /**
     * Saves the book and inserts a shelf record for the current user, with both timestamps in
     * seconds. It then tells the page through onGetBookStatus and the shelf through
     * BookCollectedEvent, and asks the presenter to add the book to the cloud and sync it. The
     * insert must come before buildBookStatusJson so the page sees inBookShelf as true.
     */
    public void loadBookInfoSuccess(BookInfo bookInfo) {
        //更新缓存书籍信息
        BookInfo.save(bookInfo);
        //添加至数据库
        BookDao.insert(BookDao.createRecord(AccountUtils.toLong(UserSession.getUserId()), bookInfo.getBookId(), 0L, System.currentTimeMillis() / 1000,
                System.currentTimeMillis() / 1000, 2L));

        //通知bookstore
        String dirtyJson = buildBookStatusJson("[" + bookInfo.getBookId() + "]");
        Logger.getInstance().debug("bookIsOnBookShelfJson:" + dirtyJson);
        // The JSON array is inserted unquoted, so the script receives it as an array literal
        // rather than a string.
        webview.loadUrl("javascript:window.web.onGetBookStatus(" + dirtyJson + ")");
        ToastUtil.getInstance().show(context,"收藏成功",Toast.LENGTH_SHORT);
        //通知书架
        BookCollectedEvent event = new BookCollectedEvent();
        event.bookId=bookInfo.getBookId();
        RxBus.getInstance().post(event);
        presenter.cloudAdd(bookInfo);
        presenter.syncBookInfo(bookInfo);
    }

}
