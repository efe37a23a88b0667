/*
 * Runs the book search screen. Typing in the input box schedules a lookup 300 ms later, and that
 * lookup merges matching shelf books, matching search history and server suggestions into one
 * list. Submitting a keyword, by button, keyboard action, hot word, history row or suggestion,
 * saves it to history and loads a results page in an embedded WebView. The page's collect, read,
 * reward and flower actions come back through the WebView client and go to SearchPresenter, while
 * the public callbacks at the end of the class act on results. suggestItems is shared by the
 * handler, the listeners and SuggestAdapter, and watchingInput lets setInputText change the box
 * without starting a lookup.
 */
package com.dorrezo.reader.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.apache.commons.lang3.StringUtils;
import com.kong.app.book.R;
import com.sina.weibo.sdk.utils.LogUtil;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.AppConfResponse;
import com.dorrezo.reader.api.response.SearchSuggest;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookDao;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.db.SearchHistory;
import com.dorrezo.reader.rx.ApiSubscriber;
import com.dorrezo.reader.events.BookCollectedEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.service.DownLoadCoverService;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.read.ReadPageActivity;
import com.dorrezo.reader.ui.webstore.BookActionView;
import com.dorrezo.reader.ui.webstore.BookStoreNavigator;
import com.dorrezo.reader.ui.webstore.client.JsWebViewClient;
import com.dorrezo.reader.ui.webstore.client.StoreWebChromeClient;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.DensityUtil;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.ImageLoader;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.ParamsUtils;
import com.dorrezo.reader.utils.PrefsUtil;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.utils.TokenManager;
import com.dorrezo.reader.utils.Logger;
import com.dorrezo.reader.utils.AccountUtils;
import com.dorrezo.reader.utils.UserSession;
import com.dorrezo.reader.widget.ProgressWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索主页
 */

public class SearchActivity extends BaseActivity implements BookActionView {
    public static final String URL_EXTRA = "URL";
    /**
     * This is the what-code of the delayed message that carries a keyword to the handler, and
     * removeMessages with this code cancels a lookup that has not yet run.
     */
    final int messageSuggest = 1;
    /**
     * 网页搜索结果链接模板
     */
    String searchUrlTemplate = NetworkUtils.UrlConstants.SEARCH_URL;
    @BindView(R.id.actInput)
    EditText actInput;//输入框
    @BindView(R.id.ibClear)
    TextView ibClear;//清除输入框图标（提示）
    @BindView(R.id.ll_history)
    LinearLayout llHistory;//搜索历史布局
    @BindView(R.id.ll_hot_container)
    LinearLayout llHotContainer;//热门搜索布局
    @BindView(R.id.ll_hot)
    LinearLayout llHot;//热门搜索背景
    @BindView(R.id.ll_suggest)
    LinearLayout llSuggest;//搜索提示
    @BindView(R.id.space)
    TextView space;//我的书架上的搜索提示
    @BindView(R.id.lv_suggest)
    ListView lvSuggest;//提示列表
    @BindView(R.id.ll_webview)
    LinearLayout llWebview;//网页布局
    @BindView(R.id.webview)
    ProgressWebView webview;//网页
    @BindView(R.id.btnRetry)
    Button btnRetry;//重试按钮
    @BindView(R.id.btnGo2BookShelf)
    Button btnGo2BookShelf;//跳书架
    @BindView(R.id.llError)
    LinearLayout llError;//错误布局
    @BindView(R.id.ibSearch)
    TextView ibSearch;//搜索按钮
    /**
     * Created in onCreate with the API service; collect, read, reward, flower, cloud-add and
     * chapter download requests all go through it.
     */
    SearchPresenter searchPresenter;
    LayoutInflater inflater;
    /**
     * This is the same list object SuggestAdapter renders, so every add or clear must be followed
     * by notifyDataSetChanged for the list view to match.
     */
    List<SuggestItem> suggestItems = new ArrayList<>();
    SuggestAdapter suggestAdapter;
    /**
     * 搜索时间间隔，不能快于30秒搜索
     */
    long lastSearchTime;
    /**
     * 上次搜索关键词
     */
    String lastKeyword;
    /**
     * Turned off by setInputText around programmatic text changes so afterTextChanged skips
     * clearing suggestions and scheduling a lookup.
     */
    boolean watchingInput = true;
    /**
     * Holds the running server suggestion request so a newer keyword, a submitted search or a
     * chosen suggestion can unsubscribe it before its reply arrives.
     */
    ApiSubscriber<List<SuggestItem>> suggestSubscriber;
    /**
     * Created on the thread that builds the activity, so the delayed suggestion message runs there
     * and can update views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case messageSuggest:
                    // Drops the previous keyword's server request so its late reply cannot add
                    // rows while this keyword is being looked up.
                    if (suggestSubscriber != null && !suggestSubscriber.isUnsubscribed()) {
                        suggestSubscriber.unsubscribe();
                    }
                    final String keyword = (String) msg.obj;

                    // suggestItems was already emptied by afterTextChanged before this message was
                    // posted, so shelf books become the first rows, as itemType 4, and space shows
                    // how many matched.
                    List<Book> matchedBooks = findShelfBooksByWord(keyword);
                    if (!matchedBooks.isEmpty()) {
                        space.setVisibility(View.VISIBLE);
                        space.setText("书架共有" + matchedBooks.size() + "本书");
                        for (Book book : matchedBooks) {
                            SuggestItem suggestItem = new SuggestItem();
                            suggestItem.itemType = 4;
                            suggestItem.book = book;
                            suggestItems.add(suggestItem);
                        }
                        suggestAdapter.notifyDataSetChanged();
                        if (llSuggest.getVisibility() != View.VISIBLE) {
                            llSuggest.setVisibility(View.VISIBLE);
                        }
                    } else {
                        space.setVisibility(View.GONE);
                    }

                    // History matches come after the shelf books as itemType 1 rows; the panel is
                    // shown as soon as either local source has results, before the server replies.
                    List<SearchHistory> matchedHistories = findHistoryByWord(keyword);
                    if (!matchedHistories.isEmpty()) {
                        for (SearchHistory history : matchedHistories) {
                            SuggestItem suggestItem = SuggestItem.fromHistory(history);
                            suggestItems.add(suggestItem);
                        }
                        suggestAdapter.notifyDataSetChanged();
                        if (llSuggest.getVisibility() != View.VISIBLE) {
                            llSuggest.setVisibility(View.VISIBLE);
                        }
                    }
                    // The server reply is appended after the local rows, and this subscriber is
                    // stored so the next lookup can cancel it.
                    suggestSubscriber = new ApiSubscriber<List<SuggestItem>>() {
                        @Override
                        public void onNext(List<SuggestItem> suggestItemList) {
                            super.onNext(suggestItemList);
                            List<SuggestItem> nonHistorySuggestItems = new ArrayList<>();
                            for (SuggestItem suggestItem : suggestItemList) {
                                // Server keywords that already exist as search history are
                                // skipped, so a word found in history does not appear twice when
                                // the history block above listed it.
                                if (hasSearchHistory(suggestItem.keyword)) {
                                    Log.d("okhttp", suggestItem.keyword + " is exist!");
                                } else {
                                    Log.d("okhttp", suggestItem.keyword + " is not exist!");
                                    nonHistorySuggestItems.add(suggestItem);
                                }
                            }
                            // The reply is applied only if the box still holds the keyword the
                            // request was made for; example: a reply for "ab" that arrives after
                            // the user typed "abc" is dropped.
                            String latestKeyword = actInput.getText().toString().trim();
                            if (!nonHistorySuggestItems.isEmpty() && latestKeyword.equals(keyword)) {
                                // Ascending itemType puts author suggestions (2) ahead of book
                                // suggestions (3) within the server block; the local rows above
                                // are not resorted.
                                Collections.sort(nonHistorySuggestItems, new Comparator<SuggestItem>() {
                                    @Override
                                    public int compare(SuggestItem cp1, SuggestItem cp2) {
                                        return cp1.itemType - cp2.itemType;
                                    }
                                });

                                suggestItems.addAll(nonHistorySuggestItems);
                                suggestAdapter.notifyDataSetChanged();
                                // Scrolls the list back to its first row after the new rows are
                                // added.
                                lvSuggest.setSelection(0);
                                if (llSuggest.getVisibility() != View.VISIBLE) {
                                    llSuggest.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onRestError(RestError error) {
                            super.onRestError(error);
                        }
                    };
                    // The suggestion endpoint receives the keyword under the key "word".
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("word", keyword);
                    ApiServiceManager.getInstance().bookSearchSuggest(map).subscribe(suggestSubscriber);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks up views in it.
        setContentView(R.layout.activity_search_webpage_layout);
        context = this;
        searchPresenter = new SearchPresenter(this, ApiServiceManager.getInstance());
        // Views are bound before renderHotSearch, renderHistory and setupListeners use them, and
        // inflater is set before the two render calls inflate their rows.
        ButterKnife.bind(this);
        inflater = LayoutInflater.from(this);
        renderHotSearch();
        renderHistory();
        setupListeners();
        // The adapter keeps this same suggestItems list rather than a new one, so later changes
        // made by the listeners and the handler show after notifyDataSetChanged; the listeners use
        // it only inside callbacks, after this line has run.
        suggestAdapter = new SuggestAdapter(this, suggestItems);
        lvSuggest.setAdapter(suggestAdapter);
        initWebView();
        // Focus and the soft keyboard are requested 500 ms after creation through the shared
        // handler rather than during onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                actInput.requestFocus();
                showKeyboard();
            }
        }, 500);
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        // On API 19 and later images load with the page; below that they start off and
        // onPageFinished turns them on, so on those versions images load only after the first page
        // finishes.
        if (Build.VERSION.SDK_INT >= 19) {
            webview.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webview.getSettings().setLoadsImagesAutomatically(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // No HTTP subresource loads inside an HTTPS page.
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // JavaScript, DOM storage, database storage and the app cache are all enabled because the
        // results page relies on script and calls the Native bridge.
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        StoreWebChromeClient chromeClient = new StoreWebChromeClient();
        chromeClient.callback = null;
        webview.setWebChromeClient(chromeClient);
        webview.getSettings().setDomStorageEnabled(true);
        // Scrolling the results page hides the soft keyboard.
        webview.setObservableScrollListener(new ProgressWebView.ScrollListener() {
            @Override
            public void onScrolled(int l, int t) {
                hideKeyboard();
            }
        });
        // Page scripts reach the three @JavascriptInterface methods of JsBridge through the global
        // name Native.
        webview.addJavascriptInterface(new JsBridge(), "Native");
        webview.setWebViewClient(new JsWebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The failed page is replaced by an empty document before the error layout is
                // shown, so the broken page is not visible behind it.
                view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                showError();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only acts on the older versions where images started off; on API 19 and later
                // the setting is already on and nothing changes.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onCollectBook(String gpid) {
                super.onCollectBook(gpid);
                // The collecting toast is shown before the request is made; the presenter then
                // performs the collect for this gpid.
                ToastUtil.getInstance().show(getApplicationContext(), "正在收藏", Toast.LENGTH_SHORT);
                searchPresenter.collectBook(gpid);
            }

            @Override
            public void onCommentRequested(HashMap<String, String> tipInfo) {
                super.onCommentRequested(tipInfo);
            }

            @Override
            public void onRewardRequested(String url, String author) {
                super.onRewardRequested(url, author);
                showRewardDialog(url, author);
            }

            @Override
            public void onFlowerRequested(String url, String author) {
                super.onFlowerRequested(url, author);
                showFlowerDialog(url, author);
            }

            @Override
            public void onReadBook(String gpid) {
                super.onReadBook(gpid);
                // Reading from a page link first asks the presenter for the book's info;
                // getBookInfoForFreeReadSuccess below is where the reader is opened.
                searchPresenter.getBookInfoForFreeRead(gpid);
            }

        });
    }

    /**
     * One handler serves the four views bound in the view binder; the case is chosen by view id.
     */
    @OnClick({R.id.ibBack, R.id.btnRetry, R.id.ibClear, R.id.ibSearch})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibBack:
                back();
                break;
            case R.id.btnRetry:
                // Retry reloads only with a connection; without one the error layout simply stays
                // visible.
                if (NetworkUtils.isConnected(this)) {
                    hideError();
                    // Retry uses the current input text, not lastKeyword.
                    loadSearchResult(actInput.getText().toString().trim());
                } else {
                    showError();
                }

                break;
            case R.id.ibClear:
                // setText("") runs through the text watcher while watchingInput is true, which
                // hides the clear icon and empties the suggestion list.
                actInput.setText("");
                actInput.requestFocus();
                showKeyboard();
                break;
            case R.id.ibSearch:
                // Checks run in order: network first, then an empty keyword, then the 30-second
                // repeat rule for the same keyword.
                String keyword = actInput.getText().toString().trim();
                if (!NetworkUtils.isConnected(this)) {
                    ToastUtil.getInstance().show(context, "网络异常，请检查网络", Toast.LENGTH_SHORT);
                } else {
                    if (StringUtils.isEmpty(keyword)) {
                        ToastUtil.getInstance().show(context, "请输入搜索内容", Toast.LENGTH_SHORT);
                        actInput.requestFocus();
                    } else {
                        // hasSearchIntervalPassed is true once more than 30 s have passed. The same
                        // keyword is therefore refused only within 30 s of the previous search.
                        if (keyword.equals(lastKeyword) && !hasSearchIntervalPassed()) {
                            ToastUtil.getInstance().show("请勿频繁搜索相同内容");
                            break;
                        }
                        // lastKeyword, and lastSearchTime inside loadSearchResult, change only on
                        // an accepted search, so a refused repeat does not restart the 30-second
                        // window.
                        lastKeyword = keyword;
                        saveSearchHistory(keyword, 1);
                        AppUtils.hideSoftInput(this);
                        llSuggest.setVisibility(View.GONE);
                        suggestItems.clear();
                        suggestAdapter.notifyDataSetChanged();
                        // Cancels any lookup still waiting in the handler so its suggestions
                        // cannot reopen the panel over the results.
                        handler.removeMessages(messageSuggest);
                        loadSearchResult(lastKeyword);
                    }
                }

                break;
        }
    }

    /**
     * Changes the box without starting a suggestion lookup: watchingInput is off while setText
     * fires afterTextChanged, so the clear icon is set here by hand, and the caret is moved to the
     * end of the text.
     */
    private void setInputText(String text) {
        watchingInput = false;
        actInput.setText(text);
        actInput.setSelection(text.length());
        ibClear.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
        watchingInput = true;
    }

    /**
     * Both times are whole seconds; example: lastSearchTime 1000 and now 1031 give 31, which is
     * over 30, so true; at 1030 the difference is 30 and the result is false.
     */
    private boolean hasSearchIntervalPassed() {
        long timeNow = System.currentTimeMillis() / 1000;
        if (timeNow - lastSearchTime > 30) {
            return true;
        }
        return false;
    }

    private List<SearchHistory> findHistoryByWord(String word) {
        return SearchHistory.queryLike(UserSession.getUserId(), word);
    }

    private List<Book> findShelfBooksByWord(String word) {
        return BookDao.queryByWord(UserSession.getUserId(), word);
    }

    /**
     * True when queryByKeyword returns any history entry for this word under the current user.
     */
    private boolean hasSearchHistory(String word) {
        List<SearchHistory> matchedItem = SearchHistory.queryByKeyword(UserSession.getUserId(), word);
        return !matchedItem.isEmpty();
    }

    private void setupListeners() {
        ibClear.setVisibility(View.GONE);
        btnGo2BookShelf.setVisibility(View.GONE);
        actInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Skipped entirely while setInputText is changing the text.
                if (watchingInput) {
                    if (!TextUtils.isEmpty(editable.toString())) {
                        ibClear.setVisibility(View.VISIBLE);
                    } else {
                        ibClear.setVisibility(View.GONE);
                    }
                    String keyword = editable.toString().trim();
                    // Every edit hides and empties the old suggestions at once, before the delayed
                    // lookup rebuilds them for the new text.
                    llSuggest.setVisibility(View.GONE);
                    suggestItems.clear();
                    suggestAdapter.notifyDataSetChanged();
                    handler.removeMessages(messageSuggest);
                    if (!TextUtils.isEmpty(keyword)) {
                        // Each edit removes the pending message and posts a new one 300 ms ahead;
                        // example: typing "a" then "ab" within 300 ms runs one lookup, for "ab".
                        // Input that is blank after trim posts nothing.
                        handler.sendMessageDelayed(handler.obtainMessage(messageSuggest, keyword), 300);
                    }
                }
            }
        });
        // The keyboard search action saves history and loads results like ibSearch, but it skips
        // the network check and the repeat-keyword check and also unsubscribes the running
        // suggestion request; it returns true for every action.
        actInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = actInput.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        ToastUtil.getInstance().show(SearchActivity.this, "请输入内容", 1000);
                    } else {
                        saveSearchHistory(keyword, 1);
                        AppUtils.hideSoftInput(SearchActivity.this);
                        llSuggest.setVisibility(View.GONE);
                        suggestItems.clear();
                        cancelSuggestRequest();
                        suggestAdapter.notifyDataSetChanged();
                        handler.removeMessages(messageSuggest);
                        /**
                         * go to search results web page and hide suggest view
                         */
                        loadSearchResult(keyword);
                    }
                }
                return true;
            }
        });
        // A touch on llSuggest itself closes and empties the panel, hides the keyboard and
        // consumes the event.
        llSuggest.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                llSuggest.setVisibility(View.GONE);
                suggestItems.clear();
                suggestAdapter.notifyDataSetChanged();
                handler.removeMessages(messageSuggest);
                hideKeyboard();
                return true;
            }
        });
        lvSuggest.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The keyboard is hidden only when the user starts dragging the list, not during
                // flings.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        lvSuggest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows carry their SuggestItem as the view tag, which SuggestAdapter.getView sets.
                if (view.getTag() != null && view.getTag() instanceof SuggestItem) {
                    SuggestItem suggestItem = (SuggestItem) view.getTag();
                    // A shelf-book row opens the reader with request code 1001 instead of
                    // searching, after putting the book name in the box and saving it to history
                    // as type 1.
                    if (suggestItem.itemType == 4 && suggestItem.book != null) {
                        String keyword = suggestItem.book.getBookName();
                        setInputText(keyword);
                        saveSearchHistory(keyword, 1);
                        llSuggest.setVisibility(View.GONE);
                        suggestItems.clear();
                        suggestAdapter.notifyDataSetChanged();
                        startActivityForResult(ReadPageActivity.newIntent(SearchActivity.this, suggestItem.book.getBookId()), 1001);
                    } else {
                        String keyword = suggestItem.keyword;
                        // The row's itemType becomes the history type, so an author suggestion (2)
                        // is saved as 2 and later shown with the author label by renderHistory.
                        int searchType = suggestItem.itemType;
                        saveSearchHistory(keyword, searchType);
                        AppUtils.hideSoftInput(SearchActivity.this);
                        llSuggest.setVisibility(View.GONE);
                        suggestItems.clear();
                        suggestAdapter.notifyDataSetChanged();
                        handler.removeMessages(messageSuggest);
                        cancelSuggestRequest();
                        setInputText(keyword);
                        loadSearchResult(keyword);
                    }
                }
            }
        });
    }

    private void cancelSuggestRequest() {
        if (suggestSubscriber != null && !suggestSubscriber.isUnsubscribed()) {
            suggestSubscriber.unsubscribe();
        }
    }

    /**
     * Records the search time in seconds for the repeat check, then builds the results URL and
     * loads it. The template's %s takes the keyword, encoded as a parameter value.
     */
    private void loadSearchResult(String keyword) {
        // Search time is recorded before the URL is built, so every load through here, including
        // retry, restarts the 30-second repeat window.
        lastSearchTime = System.currentTimeMillis() / 1000;
        String url = String.format(searchUrlTemplate, ParamsUtils.encode(keyword));
        // Starts from the common parameters and drops cver, platform and gpid when the search URL
        // already carries them, so the appended query does not repeat those keys.
        HashMap<String, String> baseNativeInfo = BookStoreNavigator.getInstance().getCommonParams();
        HashMap<String, String> infoFromUrl = BookStoreNavigator.getInstance().parseUrlParams(url);
        if (infoFromUrl.containsKey("cver"))
            baseNativeInfo.remove("cver");
        if (infoFromUrl.containsKey("platform"))
            baseNativeInfo.remove("platform");
        if (infoFromUrl.containsKey("gpid"))
            baseNativeInfo.remove("gpid");
        infoFromUrl.remove("userId");
        infoFromUrl.remove("token");
        // The token is sent without its "Bearer " prefix.
        baseNativeInfo.put("token", TokenManager.getToken().replace("Bearer ", ""));
        String infoFromNative = ParamsUtils.toQueryString(baseNativeInfo);
        if (!TextUtils.isEmpty(infoFromNative)) {
            String join;
            // The joiner comes from the template; example: a template containing "?" but not
            // ending with it gets "&", one ending with "?" gets nothing, and one without "?" gets
            // "?".
            if (!searchUrlTemplate.contains("?")) {
                join = "?";
            } else if (searchUrlTemplate.endsWith("?")) {
                join = "";
            } else {
                join = "&";
            }
            url = url + join + infoFromNative;
        }
        webview.loadUrl(url);
        // loadUrl only starts the load; the results layout is made visible right away, before the
        // page arrives.
        showWebView();
    }

    public void showWebView() {
        llWebview.setVisibility(View.VISIBLE);
    }

    public void hideWebView() {
        llWebview.setVisibility(View.GONE);
    }

    /**
     * Draws the hot-search grid only when App.hotSearch holds exactly 9 entries and otherwise
     * hides the whole block. Rows hold two keywords each, and lines is the size halved and rounded
     * up, so 9 gives 5. The first loop inflates empty rows, with the last one using a layout whose
     * second slot opens the store; the second loop fills each row's slots by index.
     */
    private void renderHotSearch() {
        llHot.removeAllViews();
        if (App.hotSearch != null && !App.hotSearch.isEmpty() && App.hotSearch.size() == 9) {
            llHotContainer.setVisibility(View.VISIBLE);
        } else {
            llHotContainer.setVisibility(View.GONE);
            return;
        }
        int lines = 0;
        if (App.hotSearch.size() % 2 == 0) {
            lines = App.hotSearch.size() / 2;
        } else {
            lines = (App.hotSearch.size() / 2) + 1;
        }
        for (int i = 0; i < lines; i++) {
            // The last row uses its own layout: ll_hot1 holds a keyword and ll_hot_rank links to
            // the store instead of a second keyword.
            if (i == lines - 1) {
                final LinearLayout content = (LinearLayout) inflater.inflate(R.layout.activity_search_hot_layout_last_item, null);
                LinearLayout ll_element1 = (LinearLayout) content.findViewById(R.id.ll_hot1);
                LinearLayout ll_element2 = (LinearLayout) content.findViewById(R.id.ll_hot_rank);
                ll_element1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getTag() != null) {
                            String keyword = (String) view.getTag();
                            Logger.getInstance().log(keyword);
                            setInputText(keyword);
                            // Hot words search through ibSearch.performClick, so they get the same
                            // network, empty and repeat checks as a typed search.
                            ibSearch.performClick();
                        }
                    }
                });
                ll_element2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The store tab follows the default_tab_store preference: "girl" picks the
                        // girl store intent and any other value, including the empty default,
                        // picks the default store.
                        String tabInStore = PrefsUtil.get(SearchActivity.this, "default_tab_store", "");
                        Logger.getInstance().log("type：" + tabInStore);
                        if ("girl".equals(tabInStore)) {
                            startActivity(BookStoreNavigator.getInstance().getGirlStoreIntent(SearchActivity.this));
                        } else {
                            startActivity(BookStoreNavigator.getInstance().getDefaultStoreIntent(SearchActivity.this));
                        }
                    }
                });
                llHot.addView(content);
            } else {
                final LinearLayout content = (LinearLayout) inflater.inflate(R.layout.activity_search_hot_layout_item, null);
                LinearLayout ll_element1 = (LinearLayout) content.findViewById(R.id.ll_hot1);
                LinearLayout ll_element2 = (LinearLayout) content.findViewById(R.id.ll_hot2);
                ll_element1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getTag() != null) {
                            String keyword = (String) view.getTag();
                            setInputText(keyword);
                            ibSearch.performClick();
                        }
                    }
                });
                ll_element2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getTag() != null) {
                            String keyword = (String) view.getTag();
                            setInputText(keyword);
                            ibSearch.performClick();
                        }
                    }
                });

                llHot.addView(content);
            }

        }
        // With 9 entries, i from 0 to 7 fills rows 0 to 3, even i in slot 1 and odd i in slot 2; i
        // = 8 gives rowIndex 4, the last row, and being even it fills that row's ll_hot1 and
        // tv_hot_item1. The cap at 4 keeps getChildAt within the five rows.
        for (int i = 0; i < App.hotSearch.size(); i++) {
            AppConfResponse.HotSearchBean hotSearchItem = App.hotSearch.get(i);
            int rowIndex = i / 2;
            if (rowIndex > 4) {
                rowIndex = 4;
            }
            View view = llHot.getChildAt(rowIndex);
            if (i / 2 != lines) {
                if (i % 2 == 0) {
                    LinearLayout ll_element1 = (LinearLayout) view.findViewById(R.id.ll_hot1);
                    TextView ll_text1 = (TextView) view.findViewById(R.id.tv_hot_item1);
                    FrameLayout fl_hot_marker1 = (FrameLayout) view.findViewById(R.id.fl_hot_flag1);
                    FrameLayout fl_new_marker1 = (FrameLayout) view.findViewById(R.id.fl_new_flag1);
                    // The keyword stored as the tag is what the slot's click listener reads back
                    // and searches for.
                    ll_element1.setTag(hotSearchItem.getKeyword());
                    ll_text1.setText(hotSearchItem.getKeyword());
                    // The flag value picks the marker: one value shows the hot marker, another
                    // shows the new marker, and anything else hides both.
                    if ("热".equals(hotSearchItem.getFlag())) {
                        fl_hot_marker1.setVisibility(View.VISIBLE);
                        fl_new_marker1.setVisibility(View.GONE);
                    } else if ("新".equals(hotSearchItem.getFlag())) {
                        fl_hot_marker1.setVisibility(View.GONE);
                        fl_new_marker1.setVisibility(View.VISIBLE);
                    } else {
                        fl_hot_marker1.setVisibility(View.GONE);
                        fl_new_marker1.setVisibility(View.GONE);
                    }
                } else {
                    LinearLayout ll_element2 = (LinearLayout) view.findViewById(R.id.ll_hot2);
                    TextView ll_text2 = (TextView) view.findViewById(R.id.tv_hot_item2);
                    FrameLayout fl_hot_marker2 = (FrameLayout) view.findViewById(R.id.fl_hot_flag2);
                    FrameLayout fl_new_marker2 = (FrameLayout) view.findViewById(R.id.fl_new_flag2);
                    ll_element2.setTag(hotSearchItem.getKeyword());
                    ll_text2.setText(hotSearchItem.getKeyword());
                    if ("热".equals(hotSearchItem.getFlag())) {
                        fl_hot_marker2.setVisibility(View.VISIBLE);
                        fl_new_marker2.setVisibility(View.GONE);
                    } else if ("新".equals(hotSearchItem.getFlag())) {
                        fl_hot_marker2.setVisibility(View.GONE);
                        fl_new_marker2.setVisibility(View.VISIBLE);
                    } else {
                        fl_hot_marker2.setVisibility(View.GONE);
                        fl_new_marker2.setVisibility(View.GONE);
                    }
                }
            } else {
                LinearLayout ll_element1 = (LinearLayout) view.findViewById(R.id.ll_hot_rank);
                LinearLayout ll_element2 = (LinearLayout) view.findViewById(R.id.ll_hot1);
                TextView ll_text1 = (TextView) view.findViewById(R.id.tv_hot_item1);
                FrameLayout fl_hot_marker1 = (FrameLayout) view.findViewById(R.id.fl_hot_flag1);
                FrameLayout fl_new_marker1 = (FrameLayout) view.findViewById(R.id.fl_new_flag1);
                ll_element2.setTag(hotSearchItem.getKeyword());
                ll_text1.setText(hotSearchItem.getKeyword());
                if ("热".equals(hotSearchItem.getFlag())) {
                    fl_hot_marker1.setVisibility(View.VISIBLE);
                    fl_new_marker1.setVisibility(View.GONE);
                } else if ("新".equals(hotSearchItem.getFlag())) {
                    fl_hot_marker1.setVisibility(View.GONE);
                    fl_new_marker1.setVisibility(View.VISIBLE);
                } else {
                    fl_hot_marker1.setVisibility(View.GONE);
                    fl_new_marker1.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Keeps the current user's history at no more than 10 entries: a new keyword first deletes the
     * entry last in queryAll's order when 10 or more exist, then is inserted with the given type;
     * a keyword already stored only has its time updated. Both paths end by redrawing the history
     * rows.
     */
    private void saveSearchHistory(String keyword, int type) {
        List<SearchHistory> dbs = SearchHistory.queryAll(UserSession.getUserId());
        List<SearchHistory> findHistory = SearchHistory.queryByKeyword(UserSession.getUserId(), keyword);
        if (findHistory.isEmpty() || findHistory == null) {
            if (dbs.size() >= 10) {
                SearchHistory.delete(dbs.get(dbs.size() - 1).getKeyword(), UserSession.getUserId());
            }
            // The new row gets the current time in milliseconds, the user id as a long and the
            // type widened to long.
            SearchHistory.insert(SearchHistory.create(System.currentTimeMillis(), AccountUtils.toLong(UserSession.getUserId()), keyword, (long) type, System.currentTimeMillis()));
        } else {
            // 更新时间，使之到前面
            SearchHistory.updateTime(System.currentTimeMillis(), UserSession.getUserId(), keyword);
        }
        renderHistory();
    }

    /**
     * Rebuilds llHistory from scratch on each call, one inflated row per stored entry in the order
     * queryAll returns them.
     */
    private void renderHistory() {
        llHistory.removeAllViews();
        List<SearchHistory> dbs = SearchHistory.queryAll(UserSession.getUserId());
        if (dbs == null) return;
        for (int i = 0; i < dbs.size(); i++) {
            SearchHistory item = dbs.get(i);
            final LinearLayout content = (LinearLayout) inflater.inflate(R.layout.activity_search_history_layout_item, null);
            TextView textView1 = (TextView) content.findViewById(R.id.tv_history);
            TextView textView2 = (TextView) content.findViewById(R.id.tv_del);
            textView1.setTag(item.getKeyword());
            // Type 2 entries, saved from author suggestions, get a grey author label appended
            // through Html.fromHtml.
            if (item.getType() == 2) {
                Spanned spanned = Html.fromHtml(item.getKeyword() + "<font color=\"#DDDDDD\">[作者]</font>");
                textView1.setText(spanned);
            } else {
                textView1.setText(item.getKeyword());
            }
            textView2.setTag(item.getKeyword());
            textView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() != null && view.getTag() instanceof String) {
                        String keyword = (String) view.getTag();
                        // Deleting removes the database row and only this row's view; the list is
                        // not queried again.
                        SearchHistory.delete(keyword, UserSession.getUserId());
                        llHistory.removeView(content);
                    }
                }
            });
            textView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() != null && view.getTag() instanceof String) {
                        String keyword = (String) view.getTag();
                        // Tapping a history word fills the box and searches through ibSearch, with
                        // the same checks as a typed search.
                        setInputText(keyword);
                        ibSearch.performClick();
                    }
                }
            });
            llHistory.addView(content);
        }
    }

    public void showKeyboard() {
        InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        m.showSoftInput(actInput, 0);
    }

    public void hideKeyboard() {
        InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(actInput.getWindowToken(), 0);
    }

    /**
     * Returns the page URL's "k" parameter, or "" when it is missing or empty.
     */
    public String getQueryWordFromUrl(String url) {
        HashMap<String, String> params = BookStoreNavigator.getInstance().parseUrlParams(url);
        String value = params.get("k");
        return TextUtils.isEmpty(value) ? "" : value;
    }

    @Override
    public void onBackPressed() {
        back();
    }

    protected void hideError() {
        llError.setVisibility(View.GONE);
    }

    protected void showError() {
        llError.setVisibility(View.VISIBLE);
    }

    @Override
    public String getPageName() {
        return "搜索";
    }

    /**
     * Back leaves one layer at a time: first the open suggestion list, then the results page, and
     * only after both does the activity finish through scrollToFinishActivity. The first two steps
     * also empty the input box.
     */
    public void back() {
        if (llSuggest.getVisibility() == View.VISIBLE) {
            setInputText("");
            ibClear.setVisibility(View.GONE);
            llSuggest.setVisibility(View.GONE);
        } else if (llWebview.getVisibility() == View.VISIBLE) {
            setInputText("");
            hideWebView();
        } else {
            scrollToFinishActivity();
        }
    }

    /**
     * itemType codes used across the class: 1 is a history entry, 2 an author suggestion, 3 a book
     * or any other server type, and 4 a shelf book, which has book set and keyword left null.
     */
    public static class SuggestItem {
        public int itemType;
        public Book book;
        public String keyword;

        /**
         * Any server type other than author, including a missing one, maps to 3.
         */
        public static SuggestItem fromSuggest(SearchSuggest suggest) {
            SuggestItem suggestItem = new SuggestItem();
            suggestItem.keyword = suggest.getKeyword();
            if ("author".equals(suggest.getType())) {
                suggestItem.itemType = 2;
            } else if ("book".equals(suggest.getType())) {
                suggestItem.itemType = 3;
            } else {
                suggestItem.itemType = 3;
            }
            return suggestItem;
        }

        public static SuggestItem fromHistory(SearchHistory history) {
            SuggestItem suggestItem = new SuggestItem();
            suggestItem.keyword = history.getKeyword();
            suggestItem.itemType = 1;
            return suggestItem;
        }
    }

    /**
     * Has two row kinds: typeShelf for itemType 4 and typeSuggest for all others. getView inflates
     * a new row on every call instead of reusing the recycled view, so a row never keeps a layout
     * of the other kind.
     */
    public class SuggestAdapter extends BaseAdapter {
        final int typeSuggest = 1;
        final int typeShelf = 2;
        List<SuggestItem> items;
        int coverWidth, coverHeight;

        public SuggestAdapter(Context context, List<SuggestItem> items) {
            this.items = items;
            // The cover size is converted from 60 by 80 dp to pixels once here and passed to the
            // image loader for every shelf row.
            coverWidth = DensityUtil.dp2px(context, 60);
            coverHeight = DensityUtil.dp2px(context, 80);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            return ((SuggestItem) getItem(position)).itemType == 4 ? typeShelf : typeSuggest;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final SuggestItem item = (SuggestItem) getItem(position);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(
                    getItemViewType(position) == typeShelf ? R.layout.suggest_shelf_item : R.layout.suggest_item,
                    viewGroup, false);
            // The text to highlight comes from the current input at draw time, not from the
            // keyword the rows were fetched for.
            String keyword = actInput.getText().toString().trim();
            if (getItemViewType(position) == typeShelf) {
                ImageView cover = (ImageView) convertView.findViewById(R.id.cover);
                ImageView publisher = (ImageView) convertView.findViewById(R.id.iv_publisher);
                TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                TextView tv_author = (TextView) convertView.findViewById(R.id.tv_author);
                Button btn_store = (Button) convertView.findViewById(R.id.btn_store);
                // Covers are cached as cacheDir + bookId + ".cover". Without the file, a download
                // is started and the default cover shows until the row is drawn again.
                File file = new File(StoragePaths.cacheDir + item.book.getBookId() + ".cover");
                if (FileUtils.isFileExists(file)) {
                    ImageLoader.loadFile(file, cover, coverWidth, coverHeight);
                } else {
                    if (!TextUtils.isEmpty(item.book.getCoverUrl())) {
                        Intent service = new Intent(context, DownLoadCoverService.class);
                        service.putExtra("url", item.book.getCoverUrl());
                        service.putExtra("bookId", item.book.getBookId());
                        context.startService(service);
                        ImageLoader.loadResource(App.getInstance().getApplicationContext(), R.mipmap.ic_default_book_cover, cover);
                    } else {
                        ImageLoader.loadResource(App.getInstance().getApplicationContext(), R.mipmap.ic_default_book_cover, cover);
                    }

                }
                // The publisher badge appears only for books whose source equals one of two
                // specific values.
                if ("咪咕阅读".equals(item.book.getSource()) || "移动和阅读".equals(item.book.getSource())) {
                    publisher.setVisibility(View.VISIBLE);
                } else {
                    publisher.setVisibility(View.GONE);
                }
                // replace treats the keyword literally. Example: with keyword "三体", the name
                // "三体全集" becomes "<font color=\"#009be1\">三体</font>全集".
                String name = item.book.getBookName().replace(keyword, "<font color=\"#009be1\">" + keyword + "</font>");
                String author = item.book.getAuthor().replace(keyword, "<font color=\"#009be1\">" + keyword + "</font>");
                // The flags form of Html.fromHtml is used on API 24 and later, and the
                // single-argument form below that.
                if (Build.VERSION.SDK_INT >= 24) {
                    tv_name.setText(Html.fromHtml(name, 0));
                } else {
                    tv_name.setText(Html.fromHtml(name));
                }
                if (Build.VERSION.SDK_INT >= 24) {
                    tv_author.setText(Html.fromHtml(author, 0));
                } else {
                    tv_author.setText(Html.fromHtml(author));
                }
                btn_store.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(BookStoreNavigator.getInstance().getBookDetailIntent(view.getContext(), item.book.getBookId()));
                    }
                });
            } else {
                // The space view inside the plain suggestion row is always hidden.
                convertView.findViewById(R.id.space).setVisibility(View.GONE);
                TextView tv_label = (TextView) convertView.findViewById(R.id.tv_icon);
                TextView tv_content = (TextView) convertView.findViewById(R.id.text);
                String title = item.keyword.replace(keyword, "<font color=\"#009be1\">" + keyword + "</font>");
                if (Build.VERSION.SDK_INT >= 24) {
                    tv_content.setText(Html.fromHtml(title, 0));
                } else {
                    tv_content.setText(Html.fromHtml(title));
                }
                // The label follows the type: history entries (1), authors (2) and all other types
                // get different resource strings.
                if (item.itemType == 1) {
                    tv_label.setText(getResources().getString(R.string.shelf_last_read));
                } else if (item.itemType == 2) {
                    tv_label.setText(getResources().getString(R.string.shelf_per));
                } else {
                    tv_label.setText(getResources().getString(R.string.main_title_bar_search));
                }
                // The divider line is hidden under the final row only.
                if (position == getCount() - 1) {
                    convertView.findViewById(R.id.llLine).setVisibility(View.INVISIBLE);
                } else {
                    convertView.findViewById(R.id.llLine).setVisibility(View.VISIBLE);
                }
            }
            // The tag set here is what onItemClick reads back to decide between opening a book and
            // searching.
            convertView.setTag(item);
            return convertView;
        }
    }

    //=========== js interfaces

    public class JsBridge {
        /**
         * Calls through the Native bridge run on a thread owned by the WebView rather than the
         * main thread; this one only reads the database and returns the JSON string to the script.
         */
        @JavascriptInterface
        public String queryBookStatus(String idArrStr) {
            LogUtil.e("BaseStore", "JsListener--queryBookStatus()" + idArrStr);
            return queryBookStatusFromDB(idArrStr);
        }

        @JavascriptInterface
        public void domready() {
            LogUtil.e("BaseStore", "JsListener--domready()");
        }

        /**
         * Returns the client info string built by BookStoreNavigator to the page script.
         */
        @JavascriptInterface
        public String queryClientInfo() {
            LogUtil.e("BaseStore", "JsListener--queryClientInfo()");
            return BookStoreNavigator.getInstance().getClientInfo();
        }

    }

    /**
     * Asks for confirmation before rewarding; only the positive button calls the presenter, and
     * cancelling or dismissing does nothing.
     */
    private void showRewardDialog(final String url, final String author) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setCancelable(true)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage("你要打赏" + author + "阅读币吗?")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("打赏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                searchPresenter.reward(url, author);
            }
        }).show();
    }

    /**
     * Same confirmation flow as the reward dialog, but the positive button sends flowers through
     * the presenter.
     */
    private void showFlowerDialog(final String url, final String author) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setCancelable(true)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage("你要送出" + author + "个鲜花吗?")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("送出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                searchPresenter.sendFlowers(url, author);
            }
        }).show();
    }

    /**
     * Used by the success callbacks below; without a connection it shows the error layout instead
     * of reloading.
     */
    private void reloadWebView() {
        if (!NetworkUtils.isConnected(this)) {
            showError();
        } else {
            hideError();
            webview.reload();
        }
    }

    public void cloudAddError() {

    }

    /**
     * Accepts a JSON-like array of IDs by stripping brackets and quotes and splitting on commas;
     * example: ["12","34"] becomes 12,34, and the result is
     * [{"bookId":"12","inBookShelf":...},{"bookId":"34","inBookShelf":...}], each flag from
     * isBookOnShelf.
     */
    public String queryBookStatusFromDB(String idArrStr) {
        if (idArrStr.contains("["))
            idArrStr = idArrStr.replace("[", "");
        if (idArrStr.contains("]"))
            idArrStr = idArrStr.replace("]", "");
        idArrStr = idArrStr.replaceAll("\"", "");
        JSONArray jsonArray = new JSONArray();

        String[] bookIdArr = null;
        // A string without commas is taken as a single ID.
        if (idArrStr.contains(",")) {
            bookIdArr = idArrStr.split(",");
        } else {
            bookIdArr = new String[]{idArrStr};
        }

        for (int i = 0; i < bookIdArr.length; i++) {
            LogUtil.e("bookStore", "bookIdArr[" + i + "]=" + bookIdArr[i]);
            boolean inBookShelf = isBookOnShelf(bookIdArr[i]);
            JSONObject jb = new JSONObject();
            // If a put fails, the exception is ignored and the object is still added to the array.
            try {
                jb.put("bookId", bookIdArr[i]);
                jb.put("inBookShelf", inBookShelf);
            } catch (JSONException e) {
            }
            jsonArray.put(jb);
        }
        LogUtil.e("bookStore", "changeBookStatus()-- webview.loadUrl:" + jsonArray.toString());
        return jsonArray.toString();
    }

    private boolean isBookOnShelf(String bookId) {
        // A book counts as on the shelf when any record exists for this ID under the current user.
        return !BookDao.queryByBookId(bookId, UserSession.getUserId()).isEmpty();
    }

    public void cloudAddSuccess(BookInfo bookInfo) {
        // Marks the book's cloud status as 1 for the current user.
        BookDao.updateCloudStatus(bookInfo.getBookId(), 1, UserSession.getUserId());
    }

    public void commentError(String message) {
        showToast(message);
    }

    public void commentSuccess() {
        AppUtils.hideSoftInput(this);
        reloadWebView();
    }

    public void rewardSuccess() {
        reloadWebView();
    }

    public void sendFlowersSuccess() {
        reloadWebView();
    }

    public void getBookInfoForFreeReadError() {
        showToast("获取书籍新信息失败");
    }

    /**
     * The source decides the path: books from one specific source first have their chapter list
     * downloaded and open through downChapterListSuccess, and all others open the reader directly.
     */
    public void getBookInfoForFreeReadSuccess(BookInfo bookInfo) {
        BookInfo.save(bookInfo);
        if ("移动和阅读".equals(bookInfo.getSource())) {
            searchPresenter.downChapterList(bookInfo.getBookId());
        } else {
            openReadPage(bookInfo.getBookId());
        }
    }

    private void openReadPage(String bookId) {
        // Uses the same request code, 1001, as opening a shelf book from the suggestion list.
        startActivityForResult(ReadPageActivity.newIntent(this, bookId), 1001);
    }

    public void downChapterListError(String message) {
        showToast(message);
    }

    public void downChapterListSuccess(String bid) {
        openReadPage(bid);
    }

    public void loadBookInfoError() {
        ToastUtil.getInstance().show(this, "链接错误", Toast.LENGTH_SHORT);
    }

    /**
     * Completes a collect: saves the info and inserts a shelf record whose two timestamps are in
     * seconds, then sends the page the book's new status, notifies other listeners and starts the
     * cloud add and the info sync.
     */
    public void loadBookInfoSuccess(BookInfo bookInfo) {
        BookInfo.save(bookInfo);
        BookDao.insert(BookDao.createRecord(AccountUtils.toLong(UserSession.getUserId()),
                bookInfo.getBookId(), 0L, System.currentTimeMillis() / 1000, System.currentTimeMillis() / 1000, 2L));
        // The ID is wrapped in brackets so queryBookStatusFromDB parses it like a page-sent array;
        // example: ID 12 becomes "[12]" and then [{"bookId":"12","inBookShelf":...}].
        String json = queryBookStatusFromDB("[" + bookInfo.getBookId() + "]");
        Logger.getInstance().log("bookIsOnBookShelfJson:" + json);
        // The status JSON is passed straight into the page script's window.web.onGetBookStatus
        // call.
        webview.loadUrl("javascript:window.web.onGetBookStatus(" + json + ")");

        ToastUtil.getInstance().show(this, "收藏成功", Toast.LENGTH_SHORT);
        BookCollectedEvent event = new BookCollectedEvent();
        event.bookId = bookInfo.getBookId();
        // A BookCollectedEvent carrying the book ID is posted on RxBus for any subscribers before
        // the presenter's cloud add and sync begin.
        RxBus.getInstance().post(event);
        searchPresenter.cloudAdd(bookInfo);
        searchPresenter.syncBookInfo(bookInfo);
    }

}
