/*
 * Shows the current user's bookshelf, read from the local book table through BookDao, in a
 * RecyclerView. Around the list it offers pull to refresh, an announcement marquee, a sign-in
 * panel and an edit mode for removing several books at once. A ShelfPresenter created in
 * onActivityCreated holds a reference to this fragment. The public on- and show- methods update
 * the view from the data they receive. RxBus subscriptions made in initData reload the list, the
 * sign info or the update check when events arrive. Clicks from the bound header views, the shelf
 * popup menu, the per-book menu and the share popup all reach one onClick switch on the view id.
 */
package com.dorrezo.reader.ui.shelf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kong.app.book.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.response.AppConfResponse;
import com.dorrezo.reader.api.response.SignResponse;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.db.BookDao;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.events.RefreshEvent;
import com.dorrezo.reader.events.DeleteEvent;
import com.dorrezo.reader.events.BottomBarEvent;
import com.dorrezo.reader.events.SelectEvent;
import com.dorrezo.reader.events.AccountRefreshEvent;
import com.dorrezo.reader.events.AnnouncementEvent;
import com.dorrezo.reader.events.BookCollectedEvent;
import com.dorrezo.reader.events.BookCoverDownloadedEvent;
import com.dorrezo.reader.events.LoginRequiredEvent;
import com.dorrezo.reader.events.NetworkStateEvent;
import com.dorrezo.reader.events.SyncEvent;
import com.dorrezo.reader.ui.common.BaseFragment;
import com.dorrezo.reader.ui.history.HistoryReadActivity;
import com.dorrezo.reader.ui.local.LocalFilesActivity;
import com.dorrezo.reader.ui.read.ReadPageActivity;
import com.dorrezo.reader.ui.read.popup.AlertDialogHelper;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.webstore.BookStoreNavigator;
import com.dorrezo.reader.utils.ShareInfo;
import com.dorrezo.reader.utils.ShareUtils;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.NetworkMonitor;
import com.dorrezo.reader.utils.BitmapUtils;
import com.dorrezo.reader.utils.IdParser;
import com.dorrezo.reader.utils.Logger;
import com.dorrezo.reader.utils.AccountUtils;
import com.dorrezo.reader.utils.PrefsUtil;
import com.dorrezo.reader.utils.NetworkUtils.UrlConstants;
import com.dorrezo.reader.utils.UserSession;
import com.dorrezo.reader.widget.MarqueeButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

public class ShelfFragmentNew extends BaseFragment {

    @BindView(R.id.rv_behavior)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_left_title)
    public TextView tvLeftTitle;
    @BindView(R.id.title_left)
    public LinearLayout titleLeft;
    @BindView(R.id.tv_center_title)
    public TextView tvCenterTitle;
    @BindView(R.id.tv_search)
    public TextView tvSearch;
    @BindView(R.id.tv_right)
    public TextView tvRight;
    @BindView(R.id.tv_sign_info)
    public TextView tvSignInfo;
    @BindView(R.id.btn_sign)
    public Button btnSign;
    @BindView(R.id.tv_go_store)
    TextView tvGoStore;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.btn_notify)
    MarqueeButton btnNotify;
    @BindView(R.id.ll_notify)
    LinearLayout llNotify;
    @BindView(R.id.fl_notify)
    FrameLayout flNotify;
    @BindView(R.id.fl_webview)
    FrameLayout flWebview;

    /**
     * Created together with the adapter on the first refreshBookList call and kept for the life of
     * the fragment.
     */
    LinearLayoutManager linearLayoutManager;
    /**
     * Null until refreshBookList first runs. It carries the edit flag and checkedItems, a map from
     * adapter position, as a string, to book id; selection, the title count and removal all read
     * that map.
     */
    ShelfAdapter shelfAdapter;
    /**
     * Set in onActivityCreated and used by the event handlers, the click cases and removal to
     * start network work.
     */
    ShelfPresenter presenter;
    ShelfPopupMenu popupMenu;


    /**
     * 判断是否是用户触发刷新
     */
    boolean userRefreshing = false;

    /**
     * 是否删除时清空缓存
     */
    boolean clearCacheOnDelete = true;

    //== Overrides

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shelf_new, null);
        // Binding fills every @BindView field from this view; refresh and the other fields are
        // used right after this and in later callbacks.
        ButterKnife.bind(this, view);
        refresh.setColorSchemeResources(R.color.colorPrimary);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe with no network shows a toast and stops the spinner. userRefreshing
                // stays false, so no "no updates" toast follows.
                if (!NetworkMonitor.isNetworkAvailable()) {
                    ToastUtil.getInstance().show("网络链接不可用");
                    stopRefreshing();
                } else {
                    // The flag is set before the check starts, so that onUpdateFinished can tell a
                    // user swipe from an automatic check when no updates come back.
                    userRefreshing = true;
                    startRefreshing();
                }
            }
        });
        return view;
    }

    @Override
    public String getPageName() {
        return super.getPageName();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter receives the API service and this fragment.
        presenter = new ShelfPresenter(ApiServiceManager.getInstance(), this);
        // Startup asks for recommendations and sign info, prepares the popup menu and shows the
        // announcements in App.notifyList. It then builds the list from the database and starts an
        // update check.
        presenter.loadRecommendBooks();
        presenter.loadSignInfo();
        initPopupMenu();
        showAnnouncements(App.notifyList);
        // refreshBookList creates the adapter the first time it runs, so the list exists before
        // any event handler or update result reloads it.
        refreshBookList();
        startRefreshing();
    }

    @Override
    protected void initData() {
        super.initData();
        // Each subscription is added to the base fragment's subscriptions collection. A downloaded
        // cover only changes what a row shows, so this handler just reloads the local list.
        Subscription bookCoverDownloadSubscription = RxBus.getInstance().toObservable(1, BookCoverDownloadedEvent.class).subscribe(new Action1<BookCoverDownloadedEvent>() {
            @Override
            public void call(BookCoverDownloadedEvent bookCoverDownloadedEvent) {
                Logger.getInstance().log(bookCoverDownloadedEvent.bookId + "封面下载完善,开始刷新书架");
                refreshBookList();
            }
        });
        subscriptions.add(bookCoverDownloadSubscription);

        //监听收藏成功
        Subscription bookCollectedSubscription = RxBus.getInstance().toObservable(1, BookCollectedEvent.class).subscribe(new Action1<BookCollectedEvent>() {
            @Override
            public void call(BookCollectedEvent bookCollectedEvent) {
                Logger.getInstance().log(bookCollectedEvent.bookId + "收藏成功");
                // A newly collected book is already in the database, so a local reload is enough
                // to show it.
                refreshBookList();
            }
        });
        subscriptions.add(bookCollectedSubscription);

        // An account change reloads everything tied to the user: sign info, recommendations, the
        // local list and an update check.
        Subscription accountRefresh = RxBus.getInstance().toObservable(1, AccountRefreshEvent.class).subscribe(new Action1<AccountRefreshEvent>() {
            @Override
            public void call(AccountRefreshEvent accountRefreshEvent) {
                presenter.loadSignInfo();
                presenter.loadRecommendBooks();
                refreshBookList();
                startRefreshing();
            }
        });
        subscriptions.add(accountRefresh);

        Subscription refreshSubscription = RxBus.getInstance().toObservable(1, RefreshEvent.class).subscribe(new Action1<RefreshEvent>() {
            @Override
            public void call(RefreshEvent refreshEvent) {
                // A RefreshEvent shows the spinner and starts an update check without rebuilding
                // the list first; the list is rebuilt only if updates come back.
                startRefreshing();
            }
        });
        subscriptions.add(refreshSubscription);

        //监听删除事件
        Subscription deleteSubscription = RxBus.getInstance().toObservable(1, DeleteEvent.class).subscribe(new Action1<DeleteEvent>() {
            @Override
            public void call(DeleteEvent deleteEvent) {
                // The dialog acts either on the edit-mode selection or on pendingRemoveBookId,
                // whichever removeSelectedBooks finds first.
                showRemoveDialog();
            }
        });
        subscriptions.add(deleteSubscription);

        //监听底部BottomBar
        Subscription bottomBarSubscription = RxBus.getInstance().toObservable(1, BottomBarEvent.class).subscribe(new Action1<BottomBarEvent>() {
            @Override
            public void call(BottomBarEvent bottomBarEvent) {
                // Only index 0 leads to a sign check, and only when the date stored under this
                // user's key differs from today. Example: a date stored yesterday triggers
                // loadSignInfo; a date stored today skips it, because onSignResult writes today's
                // date.
                if (bottomBarEvent.getIndex() == 0) {
                    //检测签到
                    String signRequestDate = PrefsUtil.get(getActivity(), "sign_api_request_date" + UserSession.getUserId(), "");
                    if (!AppUtils.getToday().equals(signRequestDate)) {
                        presenter.loadSignInfo();
                    }
                }
            }
        });
        subscriptions.add(bottomBarSubscription);

        Subscription syncEventSubscription = RxBus.getInstance().toObservable(1, SyncEvent.class).subscribe(new Action1<SyncEvent>() {
            @Override
            public void call(SyncEvent syncEvent) {
                // A SyncEvent refreshes only the sign panel.
                presenter.loadSignInfo();
            }
        });
        subscriptions.add(syncEventSubscription);

        //监听网络状态恢复事件
        Subscription networkStateSubscription = RxBus.getInstance().toObservable(1, NetworkStateEvent.class).subscribe(new Action1<NetworkStateEvent>() {
            @Override
            public void call(NetworkStateEvent networkStateEvent) {
                if (networkStateEvent.connected) {
                    // Reconnecting reloads only for a logged-in user while flWebview is not shown.
                    // onSignResult and exitEditMode show flWebview and edit mode hides it, so once
                    // a sign result is displayed outside edit mode, a reconnect does nothing here.
                    if (UserSession.isLoggedIn(getActivity()) && flWebview.getVisibility() != View.VISIBLE) {
                        presenter.loadSignInfo();
                        presenter.loadRecommendBooks();
                        refreshBookList();
                        startRefreshing();
                    }
                }
            }
        });
        subscriptions.add(networkStateSubscription);

    }

    /**
     * On the first call it sets up the layout manager and the adapter. On every call it reloads
     * this user's shelf books, leaves edit mode if the list became empty, hides the list when it
     * is empty and stops the spinner.
     */
    private void refreshBookList() {
        if (shelfAdapter == null) {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setSmoothScrollbarEnabled(true);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setHasFixedSize(true);
            shelfAdapter = new ShelfAdapter(getActivity(), R.layout.item_shelf_book);
            shelfAdapter.setListener(new ShelfAdapter.OnBookActionListener() {
                @Override
                public void onItemClick(int position) {
                    // In edit mode a tap toggles the position in checkedItems, with the book id as
                    // the value. Example: tapping position 2 twice adds key "2" and then removes
                    // it, and the title count goes from 1 back to 0.
                    if (shelfAdapter.editing) {
                        if (shelfAdapter.checkedItems.containsKey(String.valueOf(position))) {
                            shelfAdapter.checkedItems.remove(String.valueOf(position));
                        } else {
                            shelfAdapter.checkedItems.put(String.valueOf(position), shelfAdapter.getBook(position).getBookId());
                        }
                        tvCenterTitle.setText("已选(" + shelfAdapter.checkedItems.size() + ")");
                        shelfAdapter.notifyDataSetChanged();
                        // Listeners learn whether anything is selected after each toggle, so the
                        // bottom controls can follow the selection.
                        if (shelfAdapter.checkedItems.size() > 0) {
                            // Tells listeners whether anything is selected. The first argument is
                            // View.GONE on every selection-state post here.
                            RxBus.getInstance().post(new SelectEvent(View.GONE, true));
                        } else {
                            RxBus.getInstance().post(new SelectEvent(View.GONE, false));
                        }
                    } else {
                        // Outside edit mode, opening a book needs a login. Without one, a
                        // LoginRequiredEvent is posted for listeners to handle.
                        if (!UserSession.isLoggedIn(getActivity())) {
                            RxBus.getInstance().post(new LoginRequiredEvent());
                        } else {
                            Intent intent = ReadPageActivity.newIntent(getActivity(), shelfAdapter.getBook(position).getBookId());
                            startActivityForResult(intent, 1001);
                        }
                    }
                }

                @Override
                public void onItemLongClick(int position) {
                    // A long press opens the book menu for a logged-in user and does not look at
                    // the edit flag.
                    if (!UserSession.isLoggedIn(getActivity())) {
                        RxBus.getInstance().post(new LoginRequiredEvent());
                    } else {
                        showBookPopup(position);
                    }
                }
            });
            mRecyclerView.setAdapter(shelfAdapter);
        }
        // The books are queried fresh on every call, so the list matches the database after any
        // insert, delete or status change.
        shelfAdapter.setBooks(BookDao.getShelfBooks(UserSession.getUserId()));
        // If the last book goes while editing, edit mode ends, since nothing is left to select.
        if (shelfAdapter.getEditing() && shelfAdapter.getItemCount() == 0) {
            exitEditMode();
        }
        // An empty shelf hides the RecyclerView completely instead of showing an empty list.
        if (shelfAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        // Every reload ends the refresh spinner, including the reload that onUpdateFinished
        // triggers when updates exist.
        stopRefreshing();
    }

    private void initPopupMenu() {
        // Clicks on popup items go to the same onClick switch, which handles the
        // ll_manage_book_shelf, ll_last_read and ll_local_import ids.
        popupMenu = new ShelfPopupMenu(getActivity());
        popupMenu.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShelfFragmentNew.this.onClick(v);
            }
        });
    }

    private void showBookPopup(int position) {
        // Without an adapter, a book list or a book at that position, no menu opens.
        if (shelfAdapter == null || shelfAdapter.books == null || position > shelfAdapter.getItemCount() || shelfAdapter.books.get(position) == null) {
            return;
        }
        Book book = shelfAdapter.books.get(position);
        boolean free = book.getFree() == 1;
        // The chapter count is parsed with IdParser.toInt, and the missing chapters are handed to
        // the book menu. Clicks on menu items return to onClick with the Book as the view tag.
        List<String> undownloadedChapters = getUndownloadedChapters(free, book.getBookId(), IdParser.toInt(book.getChapterCount()));
        AlertDialogHelper.getInstance().showBookMenu(getActivity(), book, undownloadedChapters, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShelfFragmentNew.this.onClick(v);
            }
        });
    }

    /**
     * Returns the chapter numbers, as strings from 1 to totalChapters, that ChapterCache lacks; the
     * presenter keeps those the user may read free. A total of 0 or less yields an empty list.
     * Example: total 3 with chapters 1 and 3 cached gives ["2"].
     */
    private List<String> getUndownloadedChapters(boolean free, String bookId, int totalChapters) {
        List<String> undownloadedChapters = new ArrayList<>();
        for (int i = 1; i <= totalChapters; i++) {
            // Chapters are checked and listed by their 1-based number written as a decimal string,
            // the same form later passed to downloadChapters.
            if (!ChapterCache.getInstance().isChapterCached(bookId, i + "")) {
                undownloadedChapters.add(i + "");
            }

        }
        return undownloadedChapters;
    }

    private void stopRefreshing() {
        // View.post runs the change on the UI thread after the work already queued there, so
        // callers on any thread can use this method.
        refresh.post(new Runnable() {
            @Override
            public void run() {
                refresh.setRefreshing(false);
            }
        });
    }

    /**
     * An empty or null toast means no book has updates; any other text is shown and the list is
     * rebuilt.
     */
    public void onUpdateFinished(String toast) {
        Logger.getInstance().log("书架检测更新完毕");
        if (TextUtils.isEmpty(toast)) {
            // The no-updates toast appears only for a check started by a user swipe. The flag is
            // cleared here, so later automatic checks stay silent.
            if (userRefreshing) {
                userRefreshing = false;
                ToastUtil.getInstance().show(getActivity(), "暂无书籍更新", Toast.LENGTH_SHORT);
            }
            Logger.getInstance().log("暂无书籍更新");
            stopRefreshing();
        } else {
            ToastUtil.getInstance().show(getActivity(), toast, Toast.LENGTH_SHORT);
            // With updates, the message is shown and the list is rebuilt, and the rebuild also
            // stops the spinner.
            refreshBookList();
        }

    }

    private void startRefreshing() {
        // The spinner is set only when it is not already showing, but a new update check is issued
        // on every call.
        if (!refresh.isRefreshing()) {
            refresh.setRefreshing(true);
        }
        fetchShelfUpdates();
    }

    private void fetchShelfUpdates() {

        // A logged-out user gets no update check, and the spinner stops.
        if (!UserSession.isLoggedIn(getActivity())) {
            Logger.getInstance().log("用户未登陆");
            stopRefreshing();
        } else {
            Logger.getInstance().log("检查书架上是否有新书籍添加");
            List<Book> books = BookDao.getShelfBooks(UserSession.getUserId());
            // The request covers every book on the user's shelf, one id per entry.
            String[] bookIds = new String[books.size()];
            for (int i = 0; i < books.size(); i++) {
                bookIds[i] = books.get(i).getBookId();
            }
            // An empty shelf still makes this call, with a zero-length array.
            presenter.checkUpdates(bookIds);
        }
    }

    public void checkBookUpdates() {
        // The posted event reaches this fragment's own subscription from initData and reloads the
        // list. Then every shelf id is sent to presenter.uploadShelf, and an empty shelf sends a
        // zero-length array.
        RxBus.getInstance().post(new BookCoverDownloadedEvent());
        List<Book> books = BookDao.getShelfBooks(UserSession.getUserId());
        String[] bookIds = new String[0];
        if (!books.isEmpty()) {
            bookIds = new String[books.size()];
            for (int i = 0; i < books.size(); i++) {
                bookIds[i] = books.get(i).getBookId();
            }
        }
        presenter.uploadShelf(bookIds);
    }

    /**
     * 启用滚动
     */
    public void enableWebviewScroll() {
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) flWebview.getLayoutParams();
        // With SCROLL, ENTER_ALWAYS and SNAP, the panel scrolls away with the list, returns on any
        // downward scroll and settles fully shown or fully hidden. requestLayout applies the new
        // flags.
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        coordinatorLayout.requestLayout();
    }

    public void enableNotifyScroll() {
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) flNotify.getLayoutParams();
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        coordinatorLayout.requestLayout();
    }

    public void disableWebviewScroll() {
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) flWebview.getLayoutParams();
        // Flag 0 pins the panel so it no longer moves with the list; edit mode relies on this.
        layoutParams.setScrollFlags(0);
        coordinatorLayout.requestLayout();
    }

    public void disableNotifyScroll() {
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) flNotify.getLayoutParams();
        layoutParams.setScrollFlags(0);
        coordinatorLayout.requestLayout();
    }

    public void exitEditMode() {
        // Notify scrolling comes back only while the bar is visible, the same condition under
        // which edit mode turned it off.
        if (llNotify.getVisibility() == View.VISIBLE) {
            enableNotifyScroll();
        }
        enableWebviewScroll();
        tvLeftTitle.setText("我的书架");
        tvCenterTitle.setText("");
        shelfAdapter.checkedItems.clear();
        // A SelectEvent with VISIBLE signals that selection is over, where entering edit mode
        // posts GONE.
        RxBus.getInstance().post(new SelectEvent(View.VISIBLE, true));
        shelfAdapter.setEditing(false);
        refresh.setEnabled(true);
        // This event also reaches this fragment's own BottomBarEvent subscription, which reloads
        // sign info if today's request date is not yet stored.
        RxBus.getInstance().post(new BottomBarEvent(0));
        flNotify.setVisibility(View.VISIBLE);
        flWebview.setVisibility(View.VISIBLE);
        tvSearch.setVisibility(View.VISIBLE);
        tvRight.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldInterceptBack() {
        // In edit mode, back ends editing and is consumed; otherwise the base class decides.
        boolean res = false;
        if (shelfAdapter != null && shelfAdapter.getEditing()) {
            exitEditMode();
            res = true;
        } else {
            res = super.shouldInterceptBack();
        }
        return res;
    }

    @OnClick({R.id.title_left, R.id.tv_search, R.id.tv_right, R.id.btn_sign, R.id.tv_go_store})
    public void onClick(View view) {
        // Menu and share cases read the Book or ShareInfo carried as the clicked view's tag and
        // ignore clicks without one.
        switch (view.getId()) {
            case R.id.title_left:
                // In edit mode the left title reads as cancel; outside edit mode this click does
                // nothing.
                if (shelfAdapter.getEditing()) {
                    exitEditMode();
                }
                break;

            case R.id.tv_search:
                startActivity(BookStoreNavigator.getInstance().getSearchIntent(getActivity()));
                break;
            case R.id.btn_sign:
                startActivity(BookStoreNavigator.getInstance().getSignIntent(getActivity()));
                break;
            case R.id.tv_go_store:
                // Asks listeners to open the store with an announcement event for tab 1.
                AnnouncementEvent event = new AnnouncementEvent();
                event.position = 1;
                RxBus.getInstance().post(event);
                break;
            case R.id.tv_right:
                // The menu is blocked while editing, and it needs a login.
                if (shelfAdapter != null && shelfAdapter.getEditing()) {
                    ToastUtil.getInstance().show(getActivity(), "请您先完成编辑", Toast.LENGTH_SHORT);
                    return;
                }
                if (!UserSession.isLoggedIn(getActivity())) {
                    RxBus.getInstance().post(new LoginRequiredEvent());
                } else {
                    showPopup();
                }
                break;
            case R.id.ll_manage_book_shelf:
                // Each popup item closes the popup before acting, even when the user then turns
                // out not to be logged in.
                if (popupMenu != null) {
                    popupMenu.dismiss();
                }
                if (!UserSession.isLoggedIn(getActivity())) {
                    RxBus.getInstance().post(new LoginRequiredEvent());
                } else {
                    // An empty shelf cannot be edited; a toast explains this and nothing else
                    // changes.
                    if (shelfAdapter != null && shelfAdapter.getItemCount() == 0) {
                        ToastUtil.getInstance().show("书架上没有书籍");
                        return;
                    }
                    // Entering edit mode pins both panels, disables pull to refresh, hides the
                    // header panels and buttons, and shows the selected count. exitEditMode
                    // reverses each of these steps.
                    if (llNotify.getVisibility() == View.VISIBLE) {
                        disableNotifyScroll();
                    }
                    disableWebviewScroll();
                    // GONE with false marks edit mode as started with nothing selected yet.
                    RxBus.getInstance().post(new SelectEvent(View.GONE, false));
                    refresh.setEnabled(false);
                    shelfAdapter.setEditing(true);
                    tvLeftTitle.setText("取消");
                    tvCenterTitle.setText("已选(" + shelfAdapter.checkedItems.size() + ")");
                    flNotify.setVisibility(View.GONE);
                    flWebview.setVisibility(View.GONE);
                    tvSearch.setVisibility(View.GONE);
                    tvRight.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_last_read:
                if (popupMenu != null) {
                    popupMenu.dismiss();
                }
                if (!UserSession.isLoggedIn(getActivity())) {
                    RxBus.getInstance().post(new LoginRequiredEvent());
                } else {
                    startActivity(new Intent(getActivity(), HistoryReadActivity.class));
                }
                break;
            case R.id.ll_local_import:
                if (popupMenu != null) {
                    popupMenu.dismiss();
                }
                if (!UserSession.isLoggedIn(getActivity())) {
                    RxBus.getInstance().post(new LoginRequiredEvent());
                } else {
                    startActivity(new Intent(getActivity(), LocalFilesActivity.class));
                }
                break;
            case R.id.btn_book_detail:
                AlertDialogHelper.getInstance().dismissBookMenu();
                if (view.getTag() != null && view.getTag() instanceof Book) {
                    Book book = (Book) view.getTag();
                    startActivity(BookStoreNavigator.getInstance().getBookDetailIntent(getActivity(), book.getBookId()));
                }
                break;
            case R.id.ll_delete:
                AlertDialogHelper.getInstance().dismissBookMenu();
                if (view.getTag() != null && view.getTag() instanceof Book) {
                    Book book = (Book) view.getTag();
                    // The id waits here until the dialog is confirmed. removeSelectedBooks uses it
                    // only when no edit-mode selection is pending.
                    pendingRemoveBookId = book.getBookId();
                    showRemoveDialog();
                }
                break;
            case R.id.ll_menu_download_all_free:
                AlertDialogHelper.getInstance().dismissBookMenu();
                if (view.getTag() != null && view.getTag() instanceof Book) {
                    Book book = (Book) view.getTag();
                    boolean free = book.getFree() == 1;
                    // The same missing-chapter list that the book menu received decides whether a
                    // download starts.
                    List<String> undownloadedChapters = getUndownloadedChapters(free, book.getBookId(), IdParser.toInt(book.getChapterCount()));
                    // An empty list means every chapter of the book is cached already.
                    if (!undownloadedChapters.isEmpty()) {
                        String[] chapterIds = new String[undownloadedChapters.size()];
                        undownloadedChapters.toArray(chapterIds);
                        ToastUtil.getInstance().show("开始下载可用章节");
                        presenter.downloadChapters(book.getBookId(), book.getBookName(), chapterIds);
                    } else {
                        ToastUtil.getInstance().show(book.getBookName() + " 全部可用章节下载成功");
                    }
                }
                break;
            case R.id.ll_share:
                AlertDialogHelper.getInstance().dismissBookMenu();
                if (view.getTag() != null && view.getTag() instanceof Book) {
                    Book book = (Book) view.getTag();
                    ShareInfo shareInfo = new ShareInfo();
                    // The share link is built by appending query parameters directly to
                    // UrlConstants.shareBookUrl, so that base must already end with a separator
                    // such as ? or &.
                    String shareUrl = UrlConstants.shareBookUrl + "bookId=" + book.getBookId() + "&scheme=dorrezo&platform=Android";
                    shareInfo.url = shareUrl;
                    // The title comes from a string resource formatted with the book name and the
                    // author.
                    shareInfo.title = String.format(getResources().getString(R.string.weichat_book_title), book.getBookName(), book.getAuthor());
                    shareInfo.bookId = book.getBookId();
                    shareInfo.content = ShareUtils.buildShareContent(book.getBookName(), book.getAuthor(), book.getIntro(), shareUrl);
                    shareInfo.description = ShareUtils.buildShareDescription(book.getIntro(), shareUrl);
                    // Clicks on share targets come back to this method with the ShareInfo as the
                    // view tag.
                    AlertDialogHelper.getInstance().showSharePopup(shareInfo, getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShelfFragmentNew.this.onClick(v);
                        }
                    });
                }
                break;
            case R.id.llWeixin:
                if (view.getTag() != null && view.getTag() instanceof ShareInfo) {
                    AlertDialogHelper.getInstance().dismissSharePopup();
                    ShareInfo shareInfo = (ShareInfo) view.getTag();
                    File file = ChapterCache.getInstance().getCoverFile(shareInfo.bookId);
                    // The default cover is decoded on every share and used when no cached cover
                    // file exists; the chosen bitmap then goes through BitmapUtils.scaleBitmap
                    // before sending.
                    Bitmap defaultBm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_default_book_cover);
                    Bitmap bitmap = (file != null && file.exists()) ? BitmapFactory.decodeFile(file.getAbsolutePath()) : defaultBm;
                    bitmap = BitmapUtils.scaleBitmap(bitmap, 90, 120);
                    ShareUtils.shareToWeixin(getActivity(), shareInfo.title, shareInfo.description, shareInfo.url, bitmap);
                }
                break;
            case R.id.llWeixinFriend:
                if (view.getTag() != null && view.getTag() instanceof ShareInfo) {
                    AlertDialogHelper.getInstance().dismissSharePopup();
                    ShareInfo shareInfo = (ShareInfo) view.getTag();
                    File file = ChapterCache.getInstance().getCoverFile(shareInfo.bookId);
                    Bitmap defaultBm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_default_book_cover);
                    Bitmap bitmap = (file != null && file.exists()) ? BitmapFactory.decodeFile(file.getAbsolutePath()) : defaultBm;
                    bitmap = BitmapUtils.scaleBitmap(bitmap, 90, 120);

                    ShareUtils.shareToWeixinTimeline(getActivity(), shareInfo.title, shareInfo.description, shareInfo.url, bitmap);
                }
                break;
            case R.id.llSinaWeibo:

                if (view.getTag() != null && view.getTag() instanceof ShareInfo) {
                    AlertDialogHelper.getInstance().dismissSharePopup();
                    ShareInfo shareInfo = (ShareInfo) view.getTag();
                    File file = ChapterCache.getInstance().getCoverFile(shareInfo.bookId);
                    Bitmap defaultBm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_default_book_cover);
                    // This target gets the cover without scaling, and the content text instead of
                    // the description.
                    Bitmap bitmap = (file != null && file.exists()) ? BitmapFactory.decodeFile(file.getAbsolutePath()) : defaultBm;

                    ShareUtils.shareToWeibo(getActivity(), shareInfo.title, shareInfo.content, shareInfo.url, bitmap);
                }
                break;
            case R.id.llQQ:
                if (view.getTag() != null && view.getTag() instanceof ShareInfo) {
                    AlertDialogHelper.getInstance().dismissSharePopup();
                    ShareInfo shareInfo = (ShareInfo) view.getTag();

                    // These two targets are sent title, content and url, with no image.
                    ShareUtils.shareToQQ(getActivity(), shareInfo.title, shareInfo.content, shareInfo.url);
                }
                break;
            case R.id.llQQZone:
                if (view.getTag() != null && view.getTag() instanceof ShareInfo) {
                    AlertDialogHelper.getInstance().dismissSharePopup();
                    ShareInfo shareInfo = (ShareInfo) view.getTag();
                    ShareUtils.shareToQZone(getActivity(), shareInfo.title, shareInfo.content, shareInfo.url);
                }
                break;
            case R.id.tv_delete:
                // The tv_delete id opens the same confirmation dialog as a DeleteEvent.
                showRemoveDialog();
                break;
        }
    }

    /**
     * Holds the book id from the single-book menu until the dialog confirms; an empty string means
     * none. The button handler runs before the dialog is dismissed, so removeSelectedBooks still
     * sees the id before onDismiss clears it.
     */
    private String pendingRemoveBookId = "";

    private void showRemoveDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setCancelable(true)
                .setMessage("确实从书架上移除吗?")
                .setNegativeButton("移除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        removeSelectedBooks();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        pendingRemoveBookId = "";
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingRemoveBookId = "";
                    }
                })
                .show();
    }

    /**
     * An edit-mode selection takes priority over a pending single book. Each removed book gets
     * cloud status 3 for the current user and may have its chapter cache cleared; then the list is
     * rebuilt and the ids go to presenter.deleteBooks.
     */
    private void removeSelectedBooks() {
        if (shelfAdapter.getEditing() && !shelfAdapter.checkedItems.isEmpty()) {
            // Keys are collected during the loop and removed afterwards. Removing from the map
            // while walking its entry set, other than through the iterator, would throw
            // ConcurrentModificationException.
            List<String> keys = new ArrayList<>();

            Iterator<Map.Entry<String, String>> it = shelfAdapter.checkedItems.entrySet().iterator();
            List<String> ids = new ArrayList<>();
            while (it.hasNext()) {
                Map.Entry<String, String> item = it.next();
                ids.add(item.getValue());
                // The database row is updated rather than deleted; removeLocalBooks is the method
                // that deletes rows.
                BookDao.updateCloudStatus(item.getValue(), 3, UserSession.getUserId());
                keys.add(item.getKey());
                if (clearCacheOnDelete) {
                    ChapterCache.getInstance().clearBookCache(item.getValue());
                }
            }
            for (String key : keys) {
                shelfAdapter.checkedItems.remove(key);
            }
            ToastUtil.getInstance().show(getActivity(), "删除成功", Toast.LENGTH_SHORT);
            refreshBookList();
            // In this branch ids is never empty, because checkedItems was not empty when the
            // branch was entered.
            if (!ids.isEmpty()) {
                String[] bookIds = new String[ids.size()];
                ids.toArray(bookIds);
                presenter.deleteBooks(bookIds);
            }
        } else if (!TextUtils.isEmpty(pendingRemoveBookId)) {
            BookDao.updateCloudStatus(pendingRemoveBookId, 3, UserSession.getUserId());
            ToastUtil.getInstance().show(getActivity(), "删除成功", Toast.LENGTH_SHORT);
            refreshBookList();
            String[] bookIds = new String[1];
            bookIds[0] = pendingRemoveBookId;
            presenter.deleteBooks(bookIds);
            if (clearCacheOnDelete) {
                ChapterCache.getInstance().clearBookCache(pendingRemoveBookId);
            }
        }
        // While editing, the title count and the selection state are refreshed to match what
        // checkedItems now holds, which is empty after a bulk removal.
        if (shelfAdapter.editing) {
            tvCenterTitle.setText("已选(" + shelfAdapter.checkedItems.size() + ")");
            RxBus.getInstance().post(new SelectEvent(View.GONE, false));
        }
    }

    public void exitEditModeNoop() {
    }

    public void removeLocalBooks(String[] ids) {
        // Each id's row is deleted for the current user only.
        for (String id : ids) {
            BookDao.delete(id, UserSession.getUserId());
        }
    }

    public void showLinkError() {
        ToastUtil.getInstance().show(getActivity(), "链接错误", Toast.LENGTH_SHORT);
    }

    public void onRecommendBooksLoaded(List<BookInfo> bookInfoList) {
        // For each recommended book it saves the info and inserts a shelf record for the current
        // user, with both timestamps set to the current time in seconds. It then posts a
        // BookCollectedEvent, which reloads the list once per book, and requests the cover.
        // Afterwards all ids go to syncRecommendBooks; an empty list sends a zero-length array.
        String[] bookIds = new String[bookInfoList.size()];
        for (int i = 0; i < bookInfoList.size(); i++) {
            BookInfo bookInfo = bookInfoList.get(i);
            Logger.getInstance().log("推荐书---loadBookInfoSuccess()" + bookInfo.toString());
            bookIds[i] = bookInfo.getBookId();
            BookInfo.save(bookInfo);
            BookDao.insert(BookDao.createRecord(AccountUtils.toLong(UserSession.getUserId()), bookInfo.getBookId(), 0L, System.currentTimeMillis() / 1000, System.currentTimeMillis() / 1000, 2L));
            BookCollectedEvent bookCollectedEvent = new BookCollectedEvent();
            bookCollectedEvent.bookId = bookInfo.getBookId();
            RxBus.getInstance().post(bookCollectedEvent);
            presenter.downloadCover(bookInfo.getBookId(), bookInfo.getCoverUrl());
        }
        presenter.syncRecommendBooks(bookIds);
    }

    public void onCloudSyncFailed() {
        Logger.getInstance().log("推荐书---云同步失败");
    }

    public void onCloudSyncSuccess(String[] ids) {
        Logger.getInstance().log("推荐书---云同步完成");
        for (int i = 0; i < ids.length; i++) {
            // Each synced id gets cloud status 1 for the current user.
            BookDao.updateCloudStatus(ids[i], 1, UserSession.getUserId());
        }
    }

    private void showPopup() {
        // When the menu is missing, this call only creates it, so that tap shows nothing and the
        // next tap opens it.
        if (popupMenu != null) {
            popupMenu.showAt(tvRight);
        } else {
            initPopupMenu();
        }
    }

    public void showDownloadError() {
        ToastUtil.getInstance().show("下载可用章节失败");
    }

    public void showToast(String msg) {
        ToastUtil.getInstance().show(msg);
    }

    public void showAnnouncements(List<AppConfResponse.AnnouncementBean> announcementBeen) {
        // Before the views exist the list waits in App.notifyList, which onActivityCreated shows.
        if (llNotify == null) {
            return;
        }
        // A null or empty list hides the bar and pins it; otherwise the marquee receives the list
        // and starts scrolling.
        if (announcementBeen != null && !announcementBeen.isEmpty()) {
            showNotify();
            btnNotify.setMdata(announcementBeen);
            btnNotify.startMarquee();
        } else {
            hideNotify();
        }
    }

    public void onSignResult(SignResponse signResponse) {
        flWebview.setVisibility(View.VISIBLE);
        // Today's request date is stored even when the response is null. This stops the
        // BottomBarEvent path from asking again on the same day.
        PrefsUtil.put(getActivity(), "sign_api_request_date" + UserSession.getUserId(), AppUtils.getToday());
        if (signResponse != null) {
            btnSign.setText(signResponse.getButton());
            tvSignInfo.setText(signResponse.getInfo());
            // A separate sign_date key for this user records the day on which getSigned returned
            // 1.
            if (signResponse.getSigned() == 1) {
                PrefsUtil.put(getActivity(), "sign_date" + UserSession.getUserId(), AppUtils.getToday());
            }
        }

    }

    private void hideNotify() {
        // Scrolling is turned off together with hiding the bar, and showNotify turns it back on,
        // so the scroll flag always follows the bar's visibility.
        disableNotifyScroll();
        llNotify.setVisibility(View.GONE);
    }

    private void showNotify() {
        enableNotifyScroll();
        llNotify.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // The shared dialog helper is released before the base class tears the fragment down.
        AlertDialogHelper.getInstance().release();
        super.onDestroy();
    }
}
