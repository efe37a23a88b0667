package com.dorrezo.reader.ui.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cmread.sdk.CMRead;
import com.cmread.sdk.model.SDKProperties;
import com.cmread.sdk.model.TokenInfo;
import com.igexin.sdk.PushManager;
import com.kong.app.book.R;
import com.dorrezo.analytics.PageAnalytics;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.response.AppConfResponse;
import com.dorrezo.reader.api.response.AppUpdateResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.BookDao;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.db.BookMapper;
import com.dorrezo.reader.events.BackEvent;
import com.dorrezo.reader.events.BookCoverDownloadedEvent;
import com.dorrezo.reader.events.BookStoreEvent;
import com.dorrezo.reader.events.BottomBarEvent;
import com.dorrezo.reader.events.MsgCountEvent;
import com.dorrezo.reader.events.RecommendBooksEvent;
import com.dorrezo.reader.events.RefreshEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.events.SelectEvent;
import com.dorrezo.reader.events.ShelfBooksEvent;
import com.dorrezo.reader.events.UserInfoEvent;
import com.dorrezo.reader.getui.PushBean;
import com.dorrezo.reader.service.DownloadService;
import com.dorrezo.reader.ui.common.BaseFragment;
import com.dorrezo.reader.ui.read.ReadPageActivity;
import com.dorrezo.reader.ui.webstore.BookOpenView;
import com.dorrezo.reader.ui.webstore.BookStoreNavigator;
import com.dorrezo.reader.ui.webstore.BookStoreWebPageActivity;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.AccountUtils;
import com.dorrezo.reader.utils.BatteryBroadcast;
import com.dorrezo.reader.utils.BookShelfManager;
import com.dorrezo.reader.utils.IdParser;
import com.dorrezo.reader.utils.ImageLoader;
import com.dorrezo.reader.utils.Logger;
import com.dorrezo.reader.utils.NetworkUtils.UrlConstants;
import com.dorrezo.reader.utils.PrefsUtil;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.utils.UserSession;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Acts as the view for HomePresenter, which calls its public methods with results. It also takes
 * fragment-selection callbacks from ContentFragment so that Back can be offered to the selected
 * fragment first.
 */
public class MainActivity extends BaseMainActivity implements ContentFragment.FragmentSelectedListener, BookOpenView {
    HomePresenter presenter;
    /**
     * Wall-clock time in milliseconds of the last Back press that showed the exit toast. It starts
     * at 0, so the first press always only shows the toast.
     */
    long lastBackPressTime;
    /**
     * A new instance is made on each resume, so onPause unregisters the same object that was
     * registered.
     */
    BatteryBroadcast batteryReceiver;
    ContentFragment contentFragment;
    BaseFragment selectedFragment;

    /**
     * These four hold the extras from the latest launch intent and are overwritten on every
     * handleLaunchIntent call. launchChapterIndex is read again later by the async callbacks and
     * by startReadRecommendBook.
     */
    String shortCutBookId;
    String bookDetailBookId;
    String launchBookId;
    String launchChapterIndex;
    /**
     * Gets messages from the CMRead SDK once initCMRead has passed it in.
     */
    Handler cmReadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only messages with what 1010 that carry a bundle are handled. A failed result
            // (isSuccess false) is ignored.
            if (msg.what == 1010) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    boolean isSuccess = bundle.getBoolean("isSuccess");
                    TokenInfo tokenInfo = (TokenInfo) bundle.getSerializable("token");
                    if (isSuccess) {
                        CMRead.a().m();
                        // The token is handed to the SDK only when its id is non-empty. Either way
                        // the log line leaves out the token value.
                        if (!TextUtils.isEmpty(tokenInfo.tokenid)) {
                            Logger.getInstance().log("cmreader-----tokenid：***");
                            CMRead.a().a(tokenInfo);
                        } else {
                            Logger.getInstance().log("cmreader-----tokenid为空");
                        }
                    }
                }
            }
        }

    };

    /**
     * Order matters here: the presenter must exist before handleLaunchIntent and
     * handleNotification, since both can call it. The content fragment is mounted before the menu
     * and session setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // context is assigned before super.onCreate runs.
        this.context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_content);
        inflater = LayoutInflater.from(this);
        presenter = new HomePresenter(this, ApiServiceManager.getInstance());
        initContentFragment();
        ButterKnife.bind(this);
        initUserData();
        initMenuItems();
        initCMRead();
        presenter.loadAppConfig();
        // Push is started after the launch intent is handled. The same intent is then checked for
        // a push bundle, so one intent can set off both paths.
        handleLaunchIntent(getIntent());

        initPush();
        handleNotification(getIntent());

    }

    /**
     * A running instance reuses this path for new intents. Here the push payload is handled before
     * the launch extras, which is the reverse of onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.getInstance().log("onNewIntent ---doNotification()--");
        handleNotification(intent);
        handleLaunchIntent(intent);
    }

    /**
     * Reads the push bundle's action code. A missing bundle or an unknown action does nothing.
     */
    private void handleNotification(Intent intent) {
        Logger.getInstance().log("doNotification()--");
        Bundle bundle = intent.getBundleExtra("push_extra_bundle");
        if (bundle != null) {
            int action = bundle.getInt("action");
            Logger.getInstance().log("doNotification()--action:" + action);
            String actionParam = bundle.getString("actionParam");
            if (action == PushBean.ACTION_APP_UPDATE_CODE) {
                presenter.loadAppConfig();
            } else if (action == PushBean.ACTION_BOOK_UPDATE_CODE) {
                RxBus.getInstance().post(new RefreshEvent());
            } else if (action == PushBean.ACTION_ACTIVITY_CODE && !TextUtils.isEmpty(actionParam)) {
                startActivity(BookStoreWebPageActivity.newIntent(this, actionParam));
            } else if (action == PushBean.ACTION_BOOK_RECOMMEND_CODE && !TextUtils.isEmpty(actionParam)) {
                startActivity(BookStoreNavigator.getInstance().getBookDetailIntent(this, actionParam));
            }
        }
    }

    private void initPush() {
        PushManager.getInstance().initialize(this.getApplicationContext());
    }

    /**
     * Precedence: a book-detail id wins over a shortcut id, and both win over launchBookId.
     * launchBookId is used only when launchChapterIndex is also present.
     */
    private void handleLaunchIntent(Intent intent) {
        if (intent != null) {
            shortCutBookId = intent.getStringExtra("shortCutBookId");
            bookDetailBookId = intent.getStringExtra("bookDetailBookId");
            launchBookId = intent.getStringExtra("launchBookId");
            launchChapterIndex = intent.getStringExtra("launchChapterIndex");
            if (!TextUtils.isEmpty(bookDetailBookId)) {
                startActivity(BookStoreNavigator.getInstance().getBookDetailIntent(context, bookDetailBookId));
            } else if (!TextUtils.isEmpty(shortCutBookId)) {
                // Request code 1001 is shared with openBookForRead.
                startActivityForResult(ReadPageActivity.newIntent(this, shortCutBookId), 1001);
            } else if (!TextUtils.isEmpty(launchBookId) && !TextUtils.isEmpty(launchChapterIndex)) {
                // When the book is stored locally it opens at once. Otherwise it is fetched, and
                // getBookInfoForFreeReadSuccess or getBookInfoForFreeReadError takes over later.
                List<BookInfo> list = BookInfo.queryById(launchBookId);
                if (!list.isEmpty()) {
                    openBookForRead(list.get(0), launchBookId, launchChapterIndex);
                } else {
                    showLoadingDialog("正在加载书籍...");
                    presenter.getBookInfoForFreeRead(launchBookId);
                }
            }
        }
    }

    /**
     * Only the first id is used. It reuses launchChapterIndex from the most recent launch intent,
     * which may be null.
     */
    public void startReadRecommendBook(List<String> bookIds) {
        if (bookIds != null && !bookIds.isEmpty()) {
            String bookId = bookIds.get(0);
            List<BookInfo> list = BookInfo.queryById(bookId);
            if (!list.isEmpty()) {
                openBookForRead(list.get(0), bookId, launchChapterIndex);
            } else {
                showLoadingDialog("正在加载书籍...");
                presenter.getBookInfoForFreeRead(bookId);
            }
        }
    }

    /**
     * Clamps the chapter, writes a reading record for the current user, then opens the reader. The
     * record is written even if the reader later fails to open.
     */
    private void openBookForRead(BookInfo bookInfo, String bookId, String index) {
        int chapterIndex = IdParser.toInt(index);
        // Out-of-range chapters fall back to 1. For example, with 10 chapters "3" stays 3, while
        // "0" or "12" becomes 1.
        if (chapterIndex <= 0 || chapterIndex > bookInfo.getChapterCount()) {
            chapterIndex = 1;
        }
        // If a record for this book and user already exists, its read progress is kept and the
        // chapter is replaced. A new record starts at "0.0%".
        List<BookMapper> mapperList = BookMapper.queryByBookAndUser(bookId, UserSession.getUserId());
        if (!mapperList.isEmpty()) {
            BookMapper bookMapper = mapperList.get(0);
            // Both timestamps are in seconds, not milliseconds.
            bookMapper = BookMapper.create(bookInfo.getBookId(),
                    AccountUtils.toLong(UserSession.getUserId()),
                    AccountUtils.toLong(chapterIndex),
                    AccountUtils.toLong(1),
                    AccountUtils.toLong(1),
                    1l,
                    bookMapper.getReadProgress(),
                    System.currentTimeMillis() / 1000,
                    "UTF-8",
                    System.currentTimeMillis() / 1000,
                    "0.0%",
                    "");
            BookMapper.save(bookMapper);
        } else {
            BookMapper bookMapper = BookMapper.create(bookId,
                    AccountUtils.toLong(UserSession.getUserId()),
                    AccountUtils.toLong(chapterIndex),
                    1l,
                    1l,
                    1l,
                    "0.0%",
                    System.currentTimeMillis() / 1000,
                    "UTF-8",
                    System.currentTimeMillis() / 1000,
                    "0.0%",
                    "");
            BookMapper.save(bookMapper);
        }
        startActivityForResult(ReadPageActivity.newIntent(this, bookId), 1001);
    }

    public void getBookInfoForFreeReadError() {
        pdDismisLoadingDialog();
        showToast("获取书籍新信息失败,无法阅读该书");
    }

    /**
     * Saves the fetched book first so downChapterListSuccess can find it. Books from the one
     * source checked here must load their chapter list before they open. Any other book opens
     * directly.
     */
    public void getBookInfoForFreeReadSuccess(BookInfo bookInfo) {
        pdDismisLoadingDialog();
        BookInfo.save(bookInfo);
        if ("移动和阅读".equals(bookInfo.getSource())) {
            showLoadingDialog("正在加载目录...");
            presenter.downChapterList(bookInfo.getBookId());
        } else {
            openBookForRead(bookInfo, bookInfo.getBookId(), launchChapterIndex);
        }
    }

    /**
     * Dismisses the loading dialog and shows the error message the presenter supplied.
     */
    public void downChapterListError(String error) {
        pdDismisLoadingDialog();
        showToast(error);
    }

    public void downChapterListSuccess(String bookId) {
        pdDismisLoadingDialog();
        // This looks up the record saved in getBookInfoForFreeReadSuccess.
        BookInfo bookInfo = BookInfo.queryById(bookId).get(0);
        openBookForRead(bookInfo, bookId, launchChapterIndex);
    }

    /**
     * Passes the SDK the current user id twice and cmReadHandler. App.url is read from the SDK
     * right after set-up.
     */
    private void initCMRead() {
        SDKProperties sdkProperties = new SDKProperties("YOUR_APP_ID",//获取到的AppId
                "YOUR_APP_KEY", //获取到的AppKey
                "YOUR_CHANNEL_ID",//获取到的ChannelId
                "reader.example");//获取到的Host
        CMRead.a().a(getApplicationContext(), sdkProperties);

        CMRead.a().a(UserSession.getUserId(), UserSession.getUserId(), "");
        App.url = CMRead.a().b();
        CMRead.a().a(cmReadHandler);
    }

    /**
     * Runs only for a logged-in user. It is called again when a UserInfoEvent arrives.
     */
    private void initUserData() {
        if (UserSession.isLoggedIn(this)) {
            insertDefaultBook();
            initSession();
            UserSession.refreshSession();
        }
    }

    /**
     * The flag defaults to true, so this branch runs only after false has been stored. It then
     * clears the shelf, tells listeners the covers changed, and sets the flag back to true so the
     * clear happens once.
     */
    private void insertDefaultBook() {
        boolean isInsert = PrefsUtil.get(App.getInstance().getApplicationContext(), "isInsertBook", true);
        if (!isInsert) {
            BookShelfManager.getInstance().clear();
            RxBus.getInstance().post(new BookCoverDownloadedEvent());
            PrefsUtil.put(App.getInstance().getApplicationContext(), "isInsertBook", true);
        }
    }

    /**
     * Parallel lists: the same index in titles, subtitles and icons describes one menu entry.
     * initMenuItems appends one entry on each call.
     */
    private List<String> titles = new ArrayList<>();
    private List<String> subtitles = new ArrayList<>();
    private List<Integer> icons = new ArrayList<>();

    private void initMenuItems() {
        titles.add("精品排行");
        subtitles.add("书友热捧，尽享红书");
        icons.add(R.mipmap.menu_paihang);
    }

    private void initSession() {
        UserSession.refreshSession();
    }

    /**
     * Replaces whatever is in R.id.content. contentFragment is kept so that announcements can be
     * forwarded to it later.
     */
    private void initContentFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        contentFragment = new ContentFragment();
        transaction.replace(R.id.content, contentFragment);
        transaction.commit();
    }

    /**
     * Each subscription goes into subscriptionList, which the base class holds. Handlers with
     * empty bodies still subscribe but do nothing.
     */
    @Override
    protected void initData() {
        Subscription backEventSubscription = RxBus.getInstance().toObservable(1, BackEvent.class).subscribe(new Action1<BackEvent>() {
            public void call(BackEvent backEvent) {
                openDrawer();
            }
        });
        subscriptionList.add(backEventSubscription);

        Subscription msgEventSubscription = RxBus.getInstance().toObservable(1, MsgCountEvent.class).subscribe(new Action1<MsgCountEvent>() {
            public void call(MsgCountEvent msgCountEvent) {
            }
        });
        subscriptionList.add(msgEventSubscription);
        // On a user change, the shelf flag and session are refreshed and the SDK is set up again
        // with the new user id.
        Subscription userInfoEventSubscription = RxBus.getInstance().toObservable(1, UserInfoEvent.class).subscribe(new Action1<UserInfoEvent>() {
            public void call(UserInfoEvent userInfo) {
                initUserData();
                initCMRead();
            }
        });
        subscriptionList.add(userInfoEventSubscription);
        // Only bottom-bar index 0 triggers a shelf sync.
        Subscription bottomBarEventSubscription = RxBus.getInstance().toObservable(1, BottomBarEvent.class).subscribe(new Action1<BottomBarEvent>() {
            @Override
            public void call(BottomBarEvent bottomBarEvent) {
                if (bottomBarEvent.getIndex() == 0) {
                    syncUnSyncBooks();
                }

            }
        });
        subscriptionList.add(bottomBarEventSubscription);
        Subscription selectEventSubscription = RxBus.getInstance().toObservable(1, SelectEvent.class).subscribe(new Action1<SelectEvent>() {
            @Override
            public void call(SelectEvent selectEvent) {
            }
        });
        subscriptionList.add(selectEventSubscription);
        // Shows the recommendation dialog at most once per day.
        Subscription recommendBooksEventSubscription = RxBus.getInstance().toObservable(1, RecommendBooksEvent.class).subscribe(new Action1<RecommendBooksEvent>() {
            @Override
            public void call(RecommendBooksEvent recommendBooksEvent) {
                String recommend_date = AppUtils.getToday();// 推荐日期
                // The stored date is written only when the list is non-empty. For example, an
                // empty list this morning still allows a dialog this afternoon, but a shown dialog
                // blocks any more until AppUtils.getToday() returns a different value.
                if (!PrefsUtil.get(context, "recommend_book_date", "").equals(recommend_date)) {
                    if (recommendBooksEvent.books != null && !recommendBooksEvent.books.isEmpty()) {
                        PrefsUtil.put(context, "recommend_book_date", recommend_date);
                        showRecommendDialog("推荐书籍", recommendBooksEvent.books);
                    }
                }
            }
        });
        subscriptionList.add(recommendBooksEventSubscription);
        // Every store event opens the same store URL in the web page activity.
        Subscription bookStoreEventSubscription = RxBus.getInstance().toObservable(1, BookStoreEvent.class).subscribe(new Action1<BookStoreEvent>() {
            @Override
            public void call(BookStoreEvent bookStoreEvent) {
                startActivity(BookStoreWebPageActivity.newIntent(context, UrlConstants.BOY_STORE));
            }
        });
        subscriptionList.add(bookStoreEventSubscription);
    }

    /**
     * Logged-out users only get a log line. Otherwise, unsynced shelf additions and removals are
     * collected as book-id arrays and sent to the presenter together.
     */
    private void syncUnSyncBooks() {
        if (!UserSession.isLoggedIn(context)) {
            Logger.getInstance().log("用户未登陆");
        } else {
            Logger.getInstance().log("检查书架上是否有未同步的书籍");
            String[] adds = HomePresenter.bookIds(BookDao.getUnsyncedAdded(UserSession.getUserId()));
            String[] removes = HomePresenter.bookIds(BookDao.getUnsyncedRemoved(UserSession.getUserId()));
            presenter.syncBooks(adds, removes);
        }
    }

    /**
     * Completion callback from the presenter's sync, currently with no effect.
     */
    public void updateUnSyncBooksDone() {
    }

    /**
     * The battery receiver is registered here and unregistered in onPause, so it listens only
     * while the activity is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        batteryReceiver = new BatteryBroadcast();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(batteryReceiver);
    }

    public void openDrawer() {

    }

    public void closeDrawer() {
    }

    /**
     * The selected fragment may consume Back first. Otherwise a second press within 2000 ms exits.
     */
    @Override
    public void onBackPressed() {
        if (selectedFragment != null && selectedFragment.shouldInterceptBack()) return;
        long currentTime = System.currentTimeMillis();
        // The check is strictly greater. With a press at t=5000, a press at 6500 takes the exit
        // branch and a press at 7500 shows the toast again and resets the timer.
        if (currentTime - lastBackPressTime > 2000) {
            lastBackPressTime = currentTime;
            ToastUtil.getInstance().show("再按一次退出" + getResources().getString(R.string.app_name));
        } else {
            a.a.a.c.a().d();
            PageAnalytics.onEvent("书架");
            PageAnalytics.flush(MainActivity.this);
            android.os.Process.killProcess(android.os.Process.myPid());
            super.onBackPressed();
        }
    }

    /**
     * Called by ContentFragment so onBackPressed knows which fragment to ask first.
     */
    @Override
    public void setSelectedFragment(BaseFragment baseFragment) {
        this.selectedFragment = baseFragment;
    }

    /**
     * Forwards the config's announcements to the content fragment, which onCreate sets, and logs
     * which case happened.
     */
    public void updateBookshelfTopNotify(List<AppConfResponse.AnnouncementBean> announcements) {
        if (contentFragment != null) {
            contentFragment.showAnnouncements(announcements);
            Logger.getInstance().log("contentFragment!=null");
        } else {
            Logger.getInstance().log("contentFragment==null");
        }
    }

    /**
     * The dialog can be dismissed unless forceUpdate is "1". Its single button hands the APK URL
     * to DownloadService with updateApp set to true.
     */
    public void showUpdateDialog(final AppUpdateResponse response) {
        new AlertDialog.Builder(this)
                .setTitle(response.getTitle())
                .setCancelable(!response.getForceUpdate().equals("1"))
                .setMessage(response.getUpdateLog())
                .setNegativeButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, DownloadService.class);
                        intent.putExtra("apkUrl", response.getDownloadUrl());
                        intent.putExtra("updateApp", true);
                        context.startService(intent);
                    }
                }).show();
    }

    /**
     * Views of the recommendation dialog. initRecommendDialog binds them on the first
     * showRecommendDialog call, and later calls reuse them.
     */
    ImageView recommendCover;
    TextView recommendName, recommendDes, recommendAuthor, recommendCate, recommendTitle;
    LinearLayout recommendBookLayout;
    Dialog recommendDialog;
    List<AppConfResponse.RecommendBooksBean> recommendBooks = new ArrayList<>();
    LayoutInflater inflater;

    /**
     * Builds the dialog lazily, then fills it from the list. recommendBooks keeps the shown books
     * for the add-to-shelf button.
     */
    public void showRecommendDialog(String title, List<AppConfResponse.RecommendBooksBean> books) {
        if (recommendDialog == null) {
            initRecommendDialog();
        }
        recommendTitle.setText(title);
        // Caps the list at one book. A list of 3 shows only books.get(0), and an empty list leaves
        // the views as they were but clears recommendBooks.
        int size = Math.min(books.size(), 1);// 最多展现1本书
        recommendBooks.clear();
        for (int i = 0; i < size; i++) {
            AppConfResponse.RecommendBooksBean recommendBooksBean = books.get(i);
            recommendBooks.add(recommendBooksBean);
            ImageLoader.loadUrl(this, recommendBooksBean.getBookCoverUrl(),recommendCover);
            recommendName.setText(recommendBooksBean.getBookName());
            recommendAuthor.setText(recommendBooksBean.getBookAuthor());
            recommendDes.setText(recommendBooksBean.getBookDescription());
        }
        recommendDialog.show();
    }


    /**
     * Inflates the dialog layout, hides the category line and wires the two buttons. It also
     * places the window at the bottom before setting the content view.
     */
    private void initRecommendDialog() {
        recommendDialog = new Dialog(this, R.style.bookShelfDialog);
        LinearLayout mRootView = (LinearLayout) inflater.inflate(R.layout.bookshelf_recommendbook, null);
        ImageView recommendClose = (ImageView) mRootView.findViewById(R.id.iv_close);
        recommendTitle = (TextView) mRootView.findViewById(R.id.tv_recommend_title);
        recommendCover = (ImageView) mRootView.findViewById(R.id.iv_cover);
        recommendName = (TextView) mRootView.findViewById(R.id.tv_name);
        recommendDes = (TextView) mRootView.findViewById(R.id.tv_des);
        recommendAuthor = (TextView) mRootView.findViewById(R.id.tv_author);
        recommendCate = (TextView) mRootView.findViewById(R.id.tv_cate);
        recommendCate.setVisibility(View.GONE);
        recommendBookLayout = (LinearLayout) mRootView.findViewById(R.id.ll_recommend_book);
        Button addRecommendToShelf = (Button) mRootView.findViewById(R.id.btn_add_2_shelf);

        // Despite the button's id, this opens the recommended book for reading rather than adding
        // it to the shelf. An empty recommendBooks makes startReadRecommendBook do nothing.
        addRecommendToShelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShelfBooksEvent shelfBooksEvent = new ShelfBooksEvent();
                for (AppConfResponse.RecommendBooksBean recommendBooksBean : recommendBooks) {
                    shelfBooksEvent.bookIds.add(recommendBooksBean.getBookId());
                }
                startReadRecommendBook(shelfBooksEvent.bookIds);
                if (recommendDialog != null) {
                    recommendDialog.dismiss();
                }
            }
        });

        recommendClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recommendDialog != null) {
                    recommendDialog.dismiss();
                }
            }
        });

        // The oversized minimum width makes the root view ask for more than the window allows, so
        // it fills the dialog's full width.
        mRootView.setMinimumWidth(10000);
        WindowManager.LayoutParams params = recommendDialog.getWindow().getAttributes();
        params.x = 0;//设置x坐标
        params.y = -1000;//设置y坐标
        params.gravity = Gravity.BOTTOM;
        recommendDialog.onWindowAttributesChanged(params);
        // 点击窗口外关闭
        recommendDialog.setCanceledOnTouchOutside(true);

        recommendDialog.setContentView(mRootView);
    }

    /**
     * AppUtils.clearAll runs before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        AppUtils.clearAll();
        super.onDestroy();
    }
}
