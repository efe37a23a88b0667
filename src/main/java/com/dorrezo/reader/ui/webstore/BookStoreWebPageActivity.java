/*
 * Shows a store web page in a WebView and connects it to native features. The page URL comes from
 * the launching Intent; loadWebData adds the app's common parameters and token, and
 * refreshPageStatus reloads it on swipe, retry, resume, bus events and after successful actions.
 * Page scripts reach the app through JsWebViewClient callbacks (collect, comment, reward, flowers,
 * read, shelf, download) and through JsListener, exposed as "Native". The app answers by running
 * window.web.onGetBookStatus with JSON from buildBookStatusJson. Actions go to WebPagePresenter,
 * which reports back through the success and error methods here; most of them dismiss the loading
 * dialog and reload.
 */
package com.dorrezo.reader.ui.webstore;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.dorrezo.reader.events.AnnouncementEvent;
import com.dorrezo.reader.events.BookCollectedEvent;
import com.dorrezo.reader.events.BookCoverDownloadedEvent;
import com.dorrezo.reader.events.PageStatusRefreshEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.ui.common.BaseCommonActivity;
import com.dorrezo.reader.ui.read.ReadPageActivity;
import com.dorrezo.reader.ui.webstore.client.JsWebViewClient;
import com.dorrezo.reader.ui.webstore.web.RankMenu;
import com.dorrezo.reader.ui.webstore.client.StoreWebChromeClient;
import com.dorrezo.reader.utils.AccountUtils;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.LoadingDialogHelper;
import com.dorrezo.reader.utils.Logger;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.NetworkUtils.UrlConstants;
import com.dorrezo.reader.utils.ParamsUtils;
import com.dorrezo.reader.utils.TokenManager;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.utils.UserSession;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.reader.widget.ProgressWebView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 通用的书城网页界面
 */
public class BookStoreWebPageActivity extends BaseCommonActivity implements BookActionView {

    /**
     * Key under which newIntent stores the page URL and readUrlExtra reads it back.
     */
    public static final String URL_EXTRA = "URL";
    @BindView(R.id.ib_left_button)
    ImageButton ibLeftButton;
    @BindView(R.id.tv_left_title)
    TextView tvLeftTitle;
    @BindView(R.id.title_left)
    LinearLayout titleLeft;
    @BindView(R.id.ll_rank_title)
    LinearLayout llRankTitle;
    @BindView(R.id.tv_rank_title)
    TextView tvRankTitle;
    @BindView(R.id.tv_check_in_log)
    TextView tvCheckInLog;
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
    @BindView(R.id.ll_comment)
    LinearLayout llComment;
    @BindView(R.id.et_comment_input)
    EditText etCommentInput;
    @BindView(R.id.btn_comment)
    Button btnComment;

    Activity activity;
    WebPagePresenter presenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        setContentView(R.layout.activity_webpage_layout);
        ButterKnife.bind(this);
        presenter = new WebPagePresenter(this, ApiServiceManager.getInstance());
        readUrlExtra();
        initViews();
        refreshPageStatus();
    }

    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, BookStoreWebPageActivity.class);
        intent.putExtra(URL_EXTRA, url);
        return intent;
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    boolean resumed = false;
    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
        // refreshOnResume is set by the page through JsListener.setBackRefresh; this class never
        // clears it, so once it is set, every later resume reloads the page.
        if (refreshOnResume) {
            refreshPageStatus();
        }
    }

    boolean refreshOnResume = false;
    @Override
    public void rxSubscription() {
        // The first subscription resends the shelf status of the ids the page last queried
        // whenever a cover download event arrives. Both subscriptions go into the inherited
        // subscriptionList.
        Subscription subscription = RxBus.getInstance()
                .toObservable(1, BookCoverDownloadedEvent.class)
                .subscribe(new Action1<BookCoverDownloadedEvent>() {
                    @Override
                    public void call(BookCoverDownloadedEvent event) {
                        onBookCoverDownloaded(event);
                    }

                    public void onBookCoverDownloaded(BookCoverDownloadedEvent event) {
                        // queryBookId stays empty until the page calls queryBookStatus, so no
                        // script runs before the page has asked for a status.
                        if (!TextUtils.isEmpty(queryBookId)) {
                            String bookIsOnBookShelfJson = buildBookStatusJson(queryBookId);
                            Logger.getInstance().info("bookIsOnBookShelfJson:" + bookIsOnBookShelfJson);
                            webview.loadUrl("javascript:window.web.onGetBookStatus(" + bookIsOnBookShelfJson + ")");
                        }
                    }
                });
        subscriptionList.add(subscription);

        Subscription subscription1 = RxBus.getInstance()
                .toObservable(1, PageStatusRefreshEvent.class)
                .subscribe(new Action1<PageStatusRefreshEvent>() {
                    @Override
                    public void call(PageStatusRefreshEvent event) {
                        onRefreshEvent(event);
                    }

                    public void onRefreshEvent(PageStatusRefreshEvent event) {
                        Logger.getInstance().info("refresh webpage !   " + pageUrl);
                        // onCollectBook posts this event as well, so collecting a book while on a
                        // book page reloads this page.
                        if (pageUrl.startsWith(UrlConstants.bookUrl)) {
                            refreshPageStatus();
                        }
                    }
                });
        subscriptionList.add(subscription1);
    }

    /**
     * Asks for confirmation before calling the presenter; only the positive button shows the
     * loading dialog, and rewardSuccess dismisses it.
     */
    private void showRewardDialog(final String bookId, final String amount) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setCancelable(true)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage("你要打赏" + amount + "逐浪币吗?")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("打赏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showLoadingDialog("正在打赏...");
                        presenter.reward(bookId, amount);
                    }
                }).show();
    }

    /**
     * Same confirm-then-call flow as showRewardDialog, ending in sendFlowersSuccess.
     */
    private void showFlowerDialog(final String bookId, final String count) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setCancelable(true)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage("你要送出" + count + "个鲜花吗?")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("送出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showLoadingDialog("正在送花...");
                        presenter.sendFlowers(bookId, count);
                    }
                }).show();
    }

    private void setReplyTarget(String replyname) {
        if (!TextUtils.isEmpty(replyname)) {
            SpannableString spann = new SpannableString(" ");
            TextView v = new TextView(this);
            v.setTextColor(Color.parseColor("#333333"));
            v.setText("@" + replyname + ":");
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.comment_size));
            Drawable d = LoadingDialogHelper.getInstance().createImageDrawable(v);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM);
            spann.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            etCommentInput.setText(spann);
            etCommentInput.setSelection(1);
        } else {
            etCommentInput.setText("");
        }
        // Focus is forced so the keyboard shown next attaches to the comment input.
        etCommentInput.setFocusable(true);
        etCommentInput.setFocusableInTouchMode(true);
        etCommentInput.requestFocus();
        AppUtils.showKeyboard(etCommentInput);
    }

    /**
     * Last id string the page passed to queryBookStatus; the cover download subscription reads it
     * again.
     */
    String queryBookId = "";
    private void initViews() {
        etCommentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the input, including deleting the reply chip, drops commentId, so the
                // next send is a plain comment rather than a reply.
                if (s.toString().length() == 0) {
                    commentId = "";
                }
            }
        });
        ibRightButton.setVisibility(View.GONE);
        btnGo2BookShelf.setVisibility(View.GONE);
        refresh.setColorSchemeResources(R.color.colorPrimary);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPageStatus();
            }
        });
        // Before KitKat, images start off and onPageFinished turns them on, so they load only
        // after the first page has finished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webview.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webview.getSettings().setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, http resources are never loaded into an https page.
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webview.getSettings().setJavaScriptEnabled(true); // 启用javascript支持
        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        StoreWebChromeClient webClient = new StoreWebChromeClient();
        webClient.titleView = tvLeftTitle;
        webview.setWebChromeClient(webClient);
        webview.getSettings().setSupportZoom(false);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setObservableScrollListener(new ProgressWebView.ScrollListener() {
            @Override
            public void onScrolled(int deltaY, int deltaX) {
                // 滑动WebView的时候隐藏键盘
                AppUtils.hideSoftInput(activity);
            }
        });
        webview.setWebViewClient(new JsWebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Empty HTML clears the failed content before the error view is shown.
                view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                showErrorView();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Ends the spinner started by a pull-to-refresh.
                stopRefreshing();
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load of any page that has a certificate error.
                handler.cancel();
            }

            @Override
            public void onPageUrlReady(String url) {
                // The reported URL becomes pageUrl and is loaded again through loadWebData, so it
                // carries the common parameters and token.
                pageUrl = url;
                loadWebData(BookStoreNavigator.getInstance().getCommonParams());
            }

            @Override
            public void onCollectBook(String id) {
                super.onCollectBook(id);
                ToastUtil.getInstance().show(context, "正在收藏", Toast.LENGTH_SHORT);
                presenter.collectBook(id);
                // The event is posted right after the request is sent, not on its result; the
                // subscription in rxSubscription reloads this page if it is a book page.
                RxBus.getInstance().post(new PageStatusRefreshEvent());
            }

            @Override
            public void onCommentRequested(HashMap<String, String> params) {
                super.onCommentRequested(params);
                llComment.setVisibility(View.VISIBLE);
                etCommentInput.requestFocus();
                // commentId must be set before setReplyTarget, because an empty replyto empties
                // the input, and the watcher then clears commentId again.
                bookId = params.get("bookid");
                if (!TextUtils.isEmpty(params.get("commentid"))) {
                    commentId = params.get("commentid");
                } else {
                    commentId = "";
                }
                replyTo = params.get("replyto");
                setReplyTarget(replyTo);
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
                showLoadingDialog("正在加载书籍...");
                presenter.getBookInfoForFreeRead(bookId);
            }

            @Override
            public void onShelfRequested() {
                super.onShelfRequested();
                AnnouncementEvent event = new AnnouncementEvent();
                // Shelf and read requests post position 0 and download requests post 1; each then
                // returns RESULT_OK and closes the activity.
                event.position = 0;
                RxBus.getInstance().post(event);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onReadRequested() {
                super.onReadRequested();
                AnnouncementEvent event = new AnnouncementEvent();
                event.position = 0;
                RxBus.getInstance().post(event);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onDownloadRequested() {
                super.onDownloadRequested();
                AnnouncementEvent event = new AnnouncementEvent();
                event.position = 1;
                RxBus.getInstance().post(event);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        // Exposes JsListener to page scripts as the global Native object; only methods marked
        // @JavascriptInterface can be called.
        webview.addJavascriptInterface(new JsListener(), "Native");
    }

    /**
     * Created by a field initializer on the main thread, so messages are handled there. Message 1,
     * sent by JsListener.finish, runs scrollToFinishActivity; any other what value is ignored.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    scrollToFinishActivity();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Page scripts call these methods on a WebView background thread, not the main thread. That is
     * why finish goes through handler and stopRefreshing posts to the view.
     */
    public final class JsListener {
        @JavascriptInterface
        public String queryBookStatus(String bookId) {
            // Remembered so a later cover download event can push the status of the same ids
            // again.
            queryBookId = bookId;
            return buildBookStatusJson(bookId);
        }

        @JavascriptInterface
        public void domready() {
            Logger.getInstance().debug("BaseStore-JsListener--domready()");
        }

        @JavascriptInterface
        public void finish() {
            handler.sendEmptyMessage(1);
        }

        @JavascriptInterface
        public String queryClientInfo() {
            stopRefreshing();
            return BookStoreNavigator.getInstance().getClientInfo();
        }

        @JavascriptInterface
        public void setBackRefresh() {
            Logger.getInstance().debug("BaseStore-JsListener--setBackRefresh()");
            refreshOnResume = true;
        }
    }

    private void readUrlExtra() {
        // Without the URL extra the activity finishes. Store and book URLs get pull-to-refresh;
        // every other URL has it disabled.
        if (getIntent() != null && getIntent().hasExtra(URL_EXTRA)) {
            pageUrl = getIntent().getStringExtra(URL_EXTRA);
            if (pageUrl.startsWith(UrlConstants.storeUrl) || pageUrl.startsWith(UrlConstants.bookUrl)) {
                refresh.setEnabled(true);
            } else {
                refresh.setEnabled(false);
            }
        } else {
            finish();
        }
    }

    String pageUrl;
    RankMenu rankMenu;

    /**
     * The menu is built the first time it is needed and reused afterwards.
     */
    private void showRankMenu() {
        if (rankMenu == null) {
            createRankMenu();
        }
        rankMenu.showAt(llRankTitle);
    }

    private void createRankMenu() {
        rankMenu = new RankMenu(this);
        // Menu item clicks are forwarded to onClick, where the ll_rank_boy and ll_rank_girl cases
        // handle them.
        rankMenu.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookStoreWebPageActivity.this.onClick(v);
            }
        });
    }

    @OnClick({R.id.ib_left_button, R.id.title_left, R.id.ll_rank_title, R.id.btnRetry, R.id.btnGo2BookShelf, R.id.llError, R.id.btn_comment})
    public void onClick(View view) {
        switch (view.getId()) {
            // The title area, the back icon, and the hardware back key (through onBackPressed) all
            // step back in the WebView history before leaving the activity.
            case R.id.title_left:
            case R.id.ib_left_button: {
                // 如果WebView返回的上一个页面不为空，就让WebView返回退一步
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    scrollToFinishActivity();
                }
                break;
            }
            case R.id.ll_rank_title:
                showRankMenu();
                // Only the boy ranking URL marks the boy item; any other pageUrl marks the girl
                // item.
                if (pageUrl.equals(UrlConstants.rankBoyUrl)) {
                    rankMenu.showBoySelected();
                } else {
                    rankMenu.showGirlSelected();
                }
                break;
            case R.id.btn_comment:{
                // The length is counted on trimmed text, so the chip's space and any padding
                // spaces do not count; for example, "  abcd " trims to 4 characters and is
                // rejected.
                if (etCommentInput.getText().toString().trim().length() < 5) {
                    showToast("您输入的内容不足5个字！");
                    etCommentInput.requestFocus();
                } else if (!NetworkUtils.isConnected(this)) {
                    showToast("网络异常，请稍候再试");
                } else {
                    sendComment(bookId, commentId, replyTo);
                }
                break;
            }
            case R.id.btnRetry:
                refreshPageStatus();
                break;
            case R.id.ll_rank_boy:
                rankMenu.dismiss();
                // Picking the ranking already shown only closes the menu; otherwise pageUrl
                // switches and the page reloads.
                if (!pageUrl.equals(UrlConstants.rankBoyUrl)) {
                    pageUrl = UrlConstants.rankBoyUrl;
                    refreshPageStatus();
                    tvRankTitle.setText("男生排行榜");
                }
                break;
            case R.id.ll_rank_girl:
                rankMenu.dismiss();
                if (!pageUrl.equals(UrlConstants.rankGirlUrl)) {
                    pageUrl = UrlConstants.rankGirlUrl;
                    refreshPageStatus();
                    tvRankTitle.setText("女生排行榜");
                }
                break;
        }
    }

    /**
     * Comment target set by onCommentRequested: the book, the comment being replied to (empty for
     * a new comment), and the reply name.
     */
    String bookId;
    String commentId;
    String replyTo;

    /**
     * The chip is only a span over a space that trim removes, so the reply prefix is rebuilt here
     * as text. For example, ctid "7", replyname "x" and input "great book" send "回复 x:great book";
     * with an empty ctid there is no prefix.
     */
    private void sendComment(String bookId, String ctid, String replyname) {
        UserSession.getUserId();
        String replyStr = "";
        if (!TextUtils.isEmpty(ctid))
            replyStr = "回复 " + replyname + ":";
        String content = replyStr + etCommentInput.getText().toString().trim();
        showLoadingDialog("正在评论...");
        presenter.comment(bookId, content, ctid);
    }
    @Override
    public void onBackPressed() {
        // Sends the back key through the same click handling as the title bar.
        titleLeft.performClick();
    }

    public void loadBookInfoError() {
        ToastUtil.getInstance().show(context, "链接错误", Toast.LENGTH_SHORT);
    }

    /**
     * The shelf record is inserted before buildBookStatusJson runs, so isInBookShelf already finds
     * the book. The brackets around the id are stripped again by buildBookStatusJson. Both
     * timestamps are in seconds.
     */
    public void loadBookInfoSuccess(BookInfo bookInfo) {
        //保存bookinfo并加入书架
        BookInfo.save(bookInfo);
        BookDao.insert(BookDao.createRecord(AccountUtils.toLong(UserSession.getUserId()),
                bookInfo.getBookId(), 0L, System.currentTimeMillis()/1000, System.currentTimeMillis()/1000, 2L));
        //触发刷新JS
        String bookIsOnBookShelfJson = buildBookStatusJson("[" + bookInfo.getBookId() + "]");
        Logger.getInstance().info("bookIsOnBookShelfJson:" + bookIsOnBookShelfJson);
        webview.loadUrl("javascript:window.web.onGetBookStatus(" + bookIsOnBookShelfJson + ")");
        ToastUtil.getInstance().show(context, "收藏成功", Toast.LENGTH_SHORT);
        BookCollectedEvent event = new BookCollectedEvent();
        event.bookId = bookInfo.getBookId();
        RxBus.getInstance().post(event);
        //云端收藏
        presenter.cloudAdd(bookInfo);
        //下载目录
        presenter.syncBookInfo(bookInfo);
    }

    public void cloudAddError() {
    }

    public void cloudAddSuccess(BookInfo bookInfo) {
        // After the server accepts the book, the local shelf record for the current user gets
        // cloud status value 1.
        BookDao.updateCloudStatus(bookInfo.getBookId(), 1, UserSession.getUserId());
    }

    public void commentError(String errmsg) {
        pdDismisLoadingDialog();
        showToast(errmsg);
    }

    /**
     * A posted comment closes the input bar, hides the keyboard and reloads the page.
     */
    public void commentSuccess() {
        pdDismisLoadingDialog();
        llComment.setVisibility(View.GONE);
        AppUtils.hideSoftInput(this);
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

    /**
     * Books whose source matches one particular value need their chapter list first, and
     * downChapterListSuccess then opens the reader; all other books open directly.
     */
    public void getBookInfoForFreeReadSuccess(BookInfo bookInfo) {
        pdDismisLoadingDialog();
        BookInfo.save(bookInfo);
        if ("移动和阅读".equals(bookInfo.getSource())) {
            showLoadingDialog("正在加载目录...");
            presenter.downChapterList(bookInfo.getBookId());
        } else {
            openReadPage(bookInfo.getBookId());
        }
    }

    private void openReadPage(String bookId) {
        startActivityForResult(ReadPageActivity.newIntent(this, bookId), 1001);
    }

    public void downChapterListError(String errmsg) {
        pdDismisLoadingDialog();
        showToast(errmsg);
    }

    public void downChapterListSuccess(String bookId) {
        pdDismisLoadingDialog();
        openReadPage(bookId);
    }

    /**
     * Accepts one id or a bracketed, quoted list and returns each id's shelf status. For example,
     * ["12","34"] loses its brackets and quotes to become 12,34, splits into two ids, and yields
     * [{"bookId":"12","inBookShelf":…},{"bookId":"34",…}]. Ids are not trimmed, so a space after a
     * comma stays in the id.
     */
    private String buildBookStatusJson(String query) {
        String subStr = query;
        if (subStr.contains("["))
            subStr = subStr.replace("[", "");
        if (subStr.contains("]"))
            subStr = subStr.replace("]", "");
        String newStr = subStr.replaceAll("\"", "");
        String[] bookIdArr;
        if (newStr.contains(","))
            bookIdArr = newStr.split(",");
        else
            bookIdArr = new String[]{newStr};
        JSONArray bookArray = new JSONArray();
        for (int i = 0; i < bookIdArr.length; i++) {
            LogUtil.e("bookStore", "bookIdArr[" + i + "]=" + bookIdArr[i]);
            boolean isInbookShelf = isInBookShelf(bookIdArr[i]);
            JSONObject bookItem = new JSONObject();
            try {
                bookItem.put("bookId", bookIdArr[i]);
                bookItem.put("inBookShelf", isInbookShelf);
            } catch (JSONException e) {
            }
            bookArray.put(bookItem);
        }
        LogUtil.e("bookStore", "changeBookStatus()-- webview.loadUrl:" + bookArray.toString());
        return bookArray.toString();
    }

    private boolean isInBookShelf(String id) {
        // Runs one database query per id against the current user's shelf; any matching row counts
        // as on the shelf.
        return !BookDao.queryByBookId(id, UserSession.getUserId()).isEmpty();
    }

    private void stopRefreshing() {
        // Posting to the view lets this be called from the script bridge thread, while
        // setRefreshing itself runs on the main thread.
        refresh.post(new Runnable() {
            @Override
            public void run() {
                refresh.setRefreshing(false);
            }
        });
    }

    public void refreshPageStatus() {
        // When offline, this only shows the error view and loads nothing.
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

    public void loadWebData(HashMap<String, String> params) {
        // The passed map is changed in place. App parameters already present in pageUrl are
        // removed so they are not repeated, and the token is added without its "Bearer " prefix,
        // so "Bearer abc" becomes "abc".
        HashMap<String, String> urlParams = BookStoreNavigator.getInstance().parseUrlParams(pageUrl);
        if (urlParams.containsKey("cver")){
            params.remove("cver");
        }
        if (urlParams.containsKey("platform")){
            params.remove("platform");
        }
        if (urlParams.containsKey("gpid")){
            params.remove("gpid");
        }
        urlParams.remove("userId");
        urlParams.remove("token");
        params.put("token", TokenManager.getToken().replace("Bearer ", ""));
        String tail = ParamsUtils.toQueryString(params);
        String urlStr = pageUrl;
        // the token and the app's parameters go only to the store's own host
        if (!TextUtils.isEmpty(tail)
                && TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(NetworkUtils.getBaseUrl()).getHost())) {
            // Joins the tail: "…/p" gets "?tail", "…/p?" gets just "tail", and "…/p?a=1" gets
            // "&tail".
            urlStr += (urlStr.contains("?") ? (urlStr.endsWith("?") ? "" : "&") : "?") + tail;
        }
        // 日志中不输出带token的参数
        Logger.getInstance().info("url:" + pageUrl);
        webview.loadUrl(urlStr);
    }

    @Override
    public String getPageName() {
        return "客户端网页";
    }
}
