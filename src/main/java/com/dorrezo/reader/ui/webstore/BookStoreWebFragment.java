/*
 * Hosts the in-app book store: a WebView page whose URL comes from the fragment arguments, wrapped
 * in a swipe-to-refresh container, with a boy/girl tab header and an error panel.
 * onActivityCreated builds a StorePresenter, sets up the tabs from the URL, configures the WebView
 * and loads the page with common query parameters and the session token appended. The page calls
 * into native code through JsWebViewClient overrides (collect, reward, flowers, read) and through
 * a JavaScript interface named "Native". Those paths pass work to the presenter, and results come
 * back through public methods here such as onAddToShelf and onBookInfoForRead. Shelf membership is
 * read from BookDao for the current user and returned to the page as a JSON array.
 */
package com.dorrezo.reader.ui.webstore;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kong.app.book.R;
import com.sina.weibo.sdk.utils.LogUtil;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.db.BookDao;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.events.BackEvent;
import com.dorrezo.reader.events.BookCollectedEvent;
import com.dorrezo.reader.events.LoginRequiredEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.ui.common.BaseFragment;
import com.dorrezo.reader.ui.read.ReadPageActivity;
import com.dorrezo.reader.ui.webstore.client.JsWebViewClient;
import com.dorrezo.reader.ui.webstore.client.StoreWebChromeClient;
import com.dorrezo.reader.utils.AccountUtils;
import com.dorrezo.reader.utils.ParamsUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.NetworkUtils.UrlConstants;
import com.dorrezo.reader.utils.Logger;
import com.dorrezo.reader.utils.PrefsUtil;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.utils.TokenManager;
import com.dorrezo.reader.utils.UserSession;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.reader.widget.ProgressWebView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookStoreWebFragment extends BaseFragment {
    /**
     * Current store URL and header title. url starts as the "URL" argument, is replaced when a tab
     * is tapped, and is read by every load.
     */
    String url, title;
    @BindView(R.id.ib_menu)
    ImageView ibMenu;
    @BindView(R.id.tv_left_title)
    TextView tvLeftTitle;
    @BindView(R.id.tv_boy)
    TextView tvBoy;
    @BindView(R.id.tv_girl)
    TextView tvGirl;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.title_left)
    LinearLayout titleLeft;
    @BindView(R.id.ll_store_tab)
    LinearLayout llStoreTab;
    @BindView(R.id.tv_center_title)
    TextView tvCenterTitle;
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
    CustomSwipeToRefresh refresh;
    /**
     * Created in onActivityCreated before the WebView client is installed, because the client
     * callbacks and the dialogs call it.
     */
    StorePresenter presenter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Binding has to happen here, because onActivityCreated touches the bound views.
        ButterKnife.bind(this, view);
        return view;
    }

    public int getLayoutId() {
        return R.layout.fragment_store;
    }

    /**
     * Stores the arguments under the keys "URL" and "title" that initTabs reads back. url must not
     * be null, because initTabs calls startsWith on it whenever it is not the category URL.
     */
    public static Fragment newInstance(String url, String title) {
        BookStoreWebFragment fragment = new BookStoreWebFragment();
        Bundle arguments = new Bundle();
        arguments.putString("URL", url);
        arguments.putString("title", title);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getPageName() {
        return super.getPageName();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here. The presenter must exist before any WebView callback can fire, and
        // initTabs sets url before loadPage uses it.
        presenter = new StorePresenter(this, ApiServiceManager.getInstance());
        initTabs();
        initWebView();
        loadPage();
    }

    private void initTabs() {
        url = getArguments().getString("URL");
        title = getArguments().getString("title");
        // The category URL gets a plain centered title instead of the tabs. Any other URL shows
        // the tabs: a URL starting with BOY_STORE highlights the boy tab, and every other URL
        // highlights the girl tab.
        if (UrlConstants.categoryUrl.equals(url)) {
            llStoreTab.setVisibility(View.GONE);
            tvCenterTitle.setText(title);
        } else {
            llStoreTab.setVisibility(View.VISIBLE);
            if (url.startsWith(UrlConstants.BOY_STORE)) {
                tvBoy.setBackgroundResource(R.drawable.store_boy_checked_bg);
                tvGirl.setBackgroundColor(getResources().getColor(R.color.transparent));
                tvBoy.setTextColor(getResources().getColor(R.color.store_tab_checked));
                tvGirl.setTextColor(getResources().getColor(R.color.store_tab_normal));
            } else {
                tvBoy.setBackgroundColor(getResources().getColor(R.color.transparent));
                tvGirl.setBackgroundResource(R.drawable.store_girl_checked_bg);
                tvBoy.setTextColor(getResources().getColor(R.color.store_tab_normal));
                tvGirl.setTextColor(getResources().getColor(R.color.store_tab_checked));
            }
        }
    }

    //webview---------------------------------------------------------------------------------------
    private void initWebView() {
        btnGo2BookShelf.setVisibility(View.GONE);
        llError.setVisibility(View.GONE);
        refresh.setColorSchemeResources(R.color.colorPrimary);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage();
            }
        });
        // Below KitKat, images are held back at first and switched on in onPageFinished, so the
        // page text can render before its images load.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webview.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webview.getSettings().setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        StoreWebChromeClient webChromeClient = new StoreWebChromeClient();
        webview.setWebChromeClient(webChromeClient);
        webview.setWebViewClient(new JsWebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Replacing the content with an empty HTML document hides the WebView's own error
                // page behind the native error panel.
                view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                showError();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                stopRefreshing();
                // Turns image loading back on after the first finished page on devices where
                // initWebView disabled it; on later pages the check skips the setter.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }


            @Override
            public void onCollectBook(String bookId) {
                super.onCollectBook(bookId);
                // Shows a short toast meaning roughly "collecting", then asks the presenter to
                // collect the book.
                ToastUtil.getInstance().show(getContext(), "正在收藏", Toast.LENGTH_SHORT);
                presenter.collectBook(bookId);
            }

            @Override
            public void onCommentRequested(HashMap<String, String> params) {
                super.onCommentRequested(params);
            }

            @Override
            public void onRewardRequested(String bookId, String amount) {
                super.onRewardRequested(bookId, amount);
                showRewardDialog(bookId, amount);
            }

            @Override
            public void onFlowerRequested(String bookId, String count) {
                super.onFlowerRequested(bookId, count);
                showFlowerDialog(bookId, count);
            }

            @Override
            public void onReadBook(String bookId) {
                super.onReadBook(bookId);
                presenter.getBookInfoForFreeRead(bookId);
            }
        });
        // Exposes JsListener to page scripts as window.Native. WebView invokes its methods on a
        // background thread, not the UI thread.
        webview.addJavascriptInterface(new JsListener(), "Native");
    }

    /**
     * Posting to the view moves setRefreshing onto the UI thread. This matters when the call comes
     * from queryClientInfo on the JavaScript bridge thread.
     */
    private void stopRefreshing() {
        refresh.post(new Runnable() {
            @Override
            public void run() {
                refresh.setRefreshing(false);
            }
        });
    }

    public void showToast(String text) {
        ToastUtil.getInstance().show(getContext(), text, Toast.LENGTH_SHORT);
    }

    private void loadPage() {
        // With no connection, the error panel is shown and no load is attempted. The retry button,
        // the tab taps and the reward and flower callbacks all come back through here.
        if (!NetworkUtils.isConnected(getActivity())) {
            showError();
        } else {
            hideError();
            loadUrlWithParams();
        }
    }

    public void loadUrlWithParams() {
        // Parameters already present in the URL win over the common ones, so cver, platform and
        // gpid are only appended when the URL lacks them.
        HashMap<String, String> params = BookStoreNavigator.getInstance().getCommonParams(); //公共参数
        HashMap<String, String> urlParams = BookStoreNavigator.getInstance().parseUrlParams(url); //url参数
        if (urlParams.containsKey("cver")) {
            params.remove("cver");
        }
        if (urlParams.containsKey("platform")) {
            params.remove("platform");
        }
        if (urlParams.containsKey("gpid")) {
            params.remove("gpid");
        }
        urlParams.remove("userId");
        urlParams.remove("token");

        // The token is appended without its "Bearer " prefix.
        params.put("token", TokenManager.getToken().replace("Bearer ", ""));
        StringBuilder sb = new StringBuilder();

        String parStr = ParamsUtils.toQueryString(params);
        sb.append(url);
        if (!TextUtils.isEmpty(parStr)) {
            // Picks the separator: "?" when the URL has none, nothing when it already ends with
            // "?", and "&" otherwise. For example, "store?a=1" becomes "store?a=1&" followed by
            // the query string.
            sb.append(!sb.toString().contains("?") ? "?" : sb.toString().endsWith("?") ? "" : "&");
            sb.append(parStr);
        }

        // the full url carries the token, so only the base url is logged
        Logger.getInstance().log("url:" + url);
        webview.loadUrl(sb.toString());
    }

    protected void hideError() {
        llError.setVisibility(View.GONE);
    }

    protected void showError() {
        llError.setVisibility(View.VISIBLE);
    }

    //onClick----------------------------------------------------------------
    @OnClick({R.id.ib_right_button, R.id.btnGo2BookShelf, R.id.tv_boy, R.id.tv_girl, R.id.btnRetry,
            R.id.title_left, R.id.tv_search, R.id.refresh})
    public void onClick(View view) {
        // Every bound clickable view lands here. Ids without a case, which are the right button,
        // the bookshelf button and the refresh container, fall through with no action.
        switch (view.getId()) {
            case R.id.title_left:
                RxBus.getInstance().post(new BackEvent());
                break;
            case R.id.btnRetry:
                loadPage();
                break;
            case R.id.tv_search:
                // Search requires a login. When logged out, a LoginRequiredEvent is posted and the
                // search screen is not opened.
                if (!UserSession.isLoggedIn(getContext())) {
                    RxBus.getInstance().post(new LoginRequiredEvent());
                    return;
                }
                openSearch();
                break;
            case R.id.tv_boy:
                // This compares by equality while initTabs uses startsWith, so tapping the boy tab
                // while on a longer boy-store URL still reloads the plain store URL.
                if (!url.equals(UrlConstants.BOY_STORE)) {
                    url = UrlConstants.BOY_STORE;
                    loadPage();
                    tvBoy.setBackgroundResource(R.drawable.store_boy_checked_bg);
                    tvGirl.setBackgroundColor(getResources().getColor(R.color.transparent));
                    tvBoy.setTextColor(getResources().getColor(R.color.store_tab_checked));
                    tvGirl.setTextColor(getResources().getColor(R.color.store_tab_normal));
                    // Remembers the chosen tab: an empty value for the boy store and "girl" for
                    // the girl store.
                    PrefsUtil.put(getContext(), "default_tab_store", "");
                }
                break;
            case R.id.tv_girl:
                if (!url.equals(UrlConstants.GIRL_STORE)) {
                    url = UrlConstants.GIRL_STORE;
                    loadPage();
                    tvBoy.setBackgroundColor(getResources().getColor(R.color.transparent));
                    tvGirl.setBackgroundResource(R.drawable.store_girl_checked_bg);
                    tvBoy.setTextColor(getResources().getColor(R.color.store_tab_normal));
                    tvGirl.setTextColor(getResources().getColor(R.color.store_tab_checked));
                    PrefsUtil.put(getContext(), "default_tab_store", "girl");
                }
                break;
        }
    }

    private void openSearch() {
        Intent intent = BookStoreNavigator.getInstance().getSearchIntent(getContext());
        startActivity(intent);
    }

    /**
     * The presenter is only called from the positive button; the negative button and a cancel just
     * close the dialog.
     */
    private void showRewardDialog(final String bookId, final String amount) {
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setCancelable(true)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage("你要打赏" + amount + "书币吗?")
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
                        presenter.reward(bookId, amount);
                    }
                })
                .show();
    }

    private void showFlowerDialog(final String bookId, final String count) {
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setCancelable(true)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage("你要送出" + count + "个鲜花吗?")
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
                        presenter.sendFlowers(bookId, count);
                    }
                })
                .show();
    }

    public void onEmptyEvent() {

    }

    /**
     * Records the book's cloud status for the current user in the local database.
     */
    public void onCloudAdded(BookInfo bookInfo) {
        BookDao.updateCloudStatus(bookInfo.getBookId(), 1, UserSession.getUserId());
    }

    /**
     * Reloads the store page through loadPage, which shows the error panel instead when offline.
     */
    public void onRewarded() {
        loadPage();
    }

    public void onFlowersSent() {
        loadPage();
    }

    public void onEmptyUrl(String bookId) {

    }

    public void showBookInfoError() {//获取书籍新信息失败
        showToast("获取书籍新信息失败");
    }

    /**
     * The book is saved locally before either branch runs. Books whose source equals the given
     * string go through the presenter's chapter-list download; all other books open the reader at
     * once.
     */
    public void onBookInfoForRead(BookInfo bookInfo) {
        BookInfo.save(bookInfo);
        if ("移动和阅读".equals(bookInfo.getSource())) {
            presenter.downChapterList(bookInfo.getBookId());
        } else {
            openReader(bookInfo.getBookId());
        }
    }

    private void openReader(String bookId) {
        // Request code 1001 identifies the reader's result in onActivityResult.
        startActivityForResult(ReadPageActivity.newIntent(getActivity(), bookId), 1001);
    }

    public void openBook(String bookId) {
        openReader(bookId);
    }

    public void showLinkError() {
        ToastUtil.getInstance().show(getContext(), "链接错误", Toast.LENGTH_SHORT);
    }

    /**
     * Saves the book, then inserts a shelf record for the current user with its creation and
     * update times in Unix seconds. It then tells the page the book is on the shelf, posts a
     * BookCollectedEvent, and hands off to the presenter.
     */
    public void onAddToShelf(BookInfo result) {
        BookInfo.save(result);
        BookDao.insert(BookDao.createRecord(AccountUtils.toLong(UserSession.getUserId()), result.getBookId(), 0L,
                System.currentTimeMillis() / 1000L, System.currentTimeMillis() / 1000L, 2L));

        // Wrapping the id in brackets reuses the format the page sends. Because the record was
        // inserted just above, buildBookStatusJson yields a one-entry array with inBookShelf true,
        // which is passed to window.web.onGetBookStatus.
        String bookStatusJson = buildBookStatusJson("[" + result.getBookId() + "]");
        Logger.getInstance().log("bookIsOnBookShelfJson:" + bookStatusJson);
        webview.loadUrl("javascript:window.web.onGetBookStatus(" + bookStatusJson + ")");
        ToastUtil.getInstance().show(getContext(), "收藏成功", Toast.LENGTH_SHORT);

        BookCollectedEvent bookCollectedEvent = new BookCollectedEvent();
        bookCollectedEvent.bookId = result.getBookId();
        RxBus.getInstance().post(bookCollectedEvent);

        // The cloud add and the info sync start only after the local save and the page update.
        presenter.cloudAdd(result);
        presenter.syncBookInfo(result);
    }

    //JsListener------------------------------------------------------------------------------------
    public final class JsListener {
        @JavascriptInterface
        public String queryBookStatus(String str) {
            LogUtil.e("BaseStore", "JsListener--queryBookStatus()" + str);
            return buildBookStatusJson(str);
        }

        @JavascriptInterface
        public void domready() {
            LogUtil.e("BaseStore", "JsListener--domready()");
        }

        @JavascriptInterface
        public String queryClientInfo() {
            LogUtil.e("BaseStore", "JsListener--queryClientInfo()");
            // Stops the refresh spinner here as well as in onPageFinished, then returns the client
            // info string to the page.
            stopRefreshing();
            return BookStoreNavigator.getInstance().getClientInfo();
        }
    }

    /**
     * Accepts ids either as a JSON-style list or as a bare comma-separated string. Brackets and
     * double quotes are stripped and the rest is split on commas, so ["12","34"] gives two entries
     * of the form {"bookId":"12","inBookShelf":...}. Spaces are not trimmed, so "12, 34" yields
     * the id " 34".
     */
    private String buildBookStatusJson(String originstrBookIds) {
        String[] bookIds;
        String strBookIds = originstrBookIds;
        if (strBookIds.contains("[")) {
            strBookIds = strBookIds.replace("[", "");
        }
        if (strBookIds.contains("]")) {
            strBookIds = strBookIds.replace("]", "");
        }
        strBookIds = strBookIds.replaceAll("\"", "");
        JSONArray jr = new JSONArray();
        if (strBookIds.contains(",")) {
            bookIds = strBookIds.split(",");
        } else {
            bookIds = new String[]{strBookIds};
        }
        for (int i = 0; i < bookIds.length; i++) {
            LogUtil.e("bookStore", "bookIdArr[" + i + "]=" + bookIds[i]);
            boolean exist = isInShelf(bookIds[i]);
            JSONObject json = new JSONObject();
            try {
                json.put("bookId", bookIds[i]);
                json.put("inBookShelf", exist);
            } catch (JSONException e) {
            }
            jr.put(json);
        }
        LogUtil.e("bookStore", "changeBookStatus()-- webview.loadUrl:" + jr.toString());
        return jr.toString();
    }

    /**
     * A book counts as on the shelf when the local database holds at least one record for it under
     * the current user.
     */
    private boolean isInShelf(String bookId) {
        return !BookDao.queryByBookId(bookId, UserSession.getUserId()).isEmpty();
    }
}
