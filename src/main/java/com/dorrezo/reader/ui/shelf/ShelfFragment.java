/*
 * Shows the current user's shelf books in a DragGridView whose last cell is an add tile, and lets
 * the user open, share, select and remove books. setupBookGrid loads the books from BookDao for
 * UserSession's user into ShelfGridAdapter. refreshShelf and loadShelfBooks send the same ids to
 * ShelfPresenter for an update check. Clicks from the bound views, the popup menu, the book menu
 * and the share popup all arrive at the one onClick method, which switches on the view id. Edit
 * state and the selectedBooks map (grid position string to book id) live in the adapter and are
 * shared with the click handlers and removeSelectedBooks.
 */
package com.dorrezo.reader.ui.shelf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kong.app.book.R;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookDao;
import com.dorrezo.reader.events.AccountRefreshEvent;
import com.dorrezo.reader.events.AnnouncementEvent;
import com.dorrezo.reader.events.BackEvent;
import com.dorrezo.reader.events.BookCollectedEvent;
import com.dorrezo.reader.events.BookCoverDownloadedEvent;
import com.dorrezo.reader.events.BottomBarEvent;
import com.dorrezo.reader.events.RefreshEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.events.SelectEvent;
import com.dorrezo.reader.events.ShelfBooksEvent;
import com.dorrezo.reader.service.DownLoadCoverService;
import com.dorrezo.reader.ui.common.BaseFragment;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.read.ReadPageActivity;
import com.dorrezo.reader.ui.read.popup.AlertDialogHelper;
import com.dorrezo.reader.utils.BitmapUtils;
import com.dorrezo.reader.utils.DensityUtil;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.IdParser;
import com.dorrezo.reader.utils.ImageLoader;
import com.dorrezo.reader.utils.Logger;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.ShareInfo;
import com.dorrezo.reader.utils.ShareUtils;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.utils.UserSession;
import com.dorrezo.reader.widget.DragGridView;
import com.dorrezo.reader.widget.MarqueeButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

public class ShelfFragment extends BaseFragment {
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with a null parent and then bound, so the @BindView fields are set
        // before the lines below touch them.
        View view = inflater.inflate(R.layout.fragment_shelf, null);
        ButterKnife.bind(this, view);
        tvCenterTitle.setVisibility(View.GONE);
        tvLeftTitle.setText(R.string.app_name);
        ivMenu.setImageResource(R.mipmap.icon_mian_menu_open);
        refresh.setColorSchemeResources(R.color.colorPrimary);
        // A pull gesture takes the same path as a refresh started in code; hideRefreshIndicator
        // stops the spinner later.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshShelf();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The recommended books are asked for before refreshShelf(), which calls
        // presenter.checkUpdates().
        presenter.loadRecommendBooks();
        // setupBookGrid fills the grid from the local DAO at once; refreshShelf then only starts
        // the spinner and the presenter check.
        initPopupMenu();
        setupBookGrid();
        refreshShelf();
    }

    /**
     * Clicks on menu entries, such as the manage and check-update ones, are forwarded to onClick
     * so they go through its id switch.
     */
    private void initPopupMenu() {
        popupMenu = new ShelfPopupMenu(getActivity());
        popupMenu.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShelfFragment.this.onClick(v);
            }
        });
    }

    /**
     * The spinner is switched on only when it is not already showing.
     */
    private void refreshShelf() {
        if(!refresh.isRefreshing()) {
            refresh.setRefreshing(true);
        }
        loadShelfBooks();
    }

    /**
     * The adapter and its two listeners are created only on the first call. Every call, including
     * later ones from events and removal, reloads the book list from BookDao for the current user
     * and stops the spinner.
     */
    private void setupBookGrid() {
        if(adapter == null) {
            adapter = new ShelfGridAdapter(getActivity(), R.layout.item_book_shelf);
            dragGridView.setAdapter(adapter);
            dragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The last position is always the add tile (see ShelfGridAdapter.getCount()),
                    // never a book.
                    if(position == adapter.getCount() - 1){
                        openBookStore();
                    } else {
                        // In edit mode a tap toggles the book in selectedBooks, keyed by the
                        // position as a string, and returns before any reading page opens.
                        // Example: with 3 books getCount() is 4, so the third selection makes the
                        // size 3, which equals 4 − 1, and the select-all label switches to its
                        // cancel text. With nothing selected, delete is disabled.
                        if (adapter.editMode) {
                            if (adapter.selectedBooks.containsKey(String.valueOf(position))) {
                                adapter.selectedBooks.remove(String.valueOf(position));
                            } else {
                                adapter.selectedBooks.put(String.valueOf(position), adapter.getBook(position).getBookId());
                            }
                            adapter.notifyDataSetChanged();

                            if (adapter.selectedBooks.size() > 0) {
                                tvDelete.setEnabled(true);
                                if (adapter.selectedBooks.size() == adapter.getCount() - 1) {
                                    tvSelectAll.setText("取消全选");
                                } else {
                                    tvSelectAll.setText("全选");
                                }
                            } else {
                                tvDelete.setEnabled(false);
                                tvSelectAll.setText("全选");
                            }

                            return;
                        }
                        // Outside edit mode the book opens for reading. Request code 1001 comes
                        // back to onActivityResult, which only calls super.
                        startActivityForResult(ReadPageActivity.newIntent(getActivity(), adapter.getBook(position).getBookId()), 1001);
                    }
                }
            });
            dragGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if(position == adapter.getCount() - 1){
                        openBookStore();
                    } else {
                        showBookOptions(position);
                    }
                    // Returning true consumes the long press, so the grid does not also deliver a
                    // normal click for it.
                    return true;
                }
            });
        }
        // The list is reloaded on every call, and this is how events and removals bring the grid
        // in line with the DAO.
        adapter.setBooks(BookDao.getShelfBooks(UserSession.getUserId()));
        hideRefreshIndicator();
    }

    /**
     * The add tile does not navigate by itself. It posts an AnnouncementEvent with position 1, and
     * whatever subscribes to that event reacts.
     */
    private void openBookStore() {
        AnnouncementEvent event = new AnnouncementEvent();
        event.position = 1;
        RxBus.getInstance().post(event);
    }

    private void showBookOptions(int position) {
        // Returns quietly when there is no adapter or getBook yields null. Otherwise the menu gets
        // the book together with its uncached chapter ids.
        if(adapter != null && position <= adapter.getCount() && adapter.getBook(position) != null){
            Book book = adapter.getBook(position);
            // A finished book (getFinished() == 1) gets an empty list. For any other book,
            // chapters 1 up to the parsed chapter count are checked against ChapterCache.
            List<String> uncachedChapters = findUncachedChapters(book.getFinished() == 1, book.getBookId(), IdParser.toInt(book.getChapterCount()));
            // The menu's delete and share entries come back through onClick as ll_delete and
            // ll_share. onClick acts on them only when the view's tag is a Book.
            AlertDialogHelper.getInstance().showBookMenu(getActivity(), book, uncachedChapters, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShelfFragment.this.onClick(v);
                }
            });
        }
    }

    private void hideRefreshIndicator() {
        // Posting runs setRefreshing(false) later on the UI thread, after the work already queued
        // there.
        refresh.post(new Runnable() {
            @Override
            public void run() {
                refresh.setRefreshing(false);
            }
        });
    }


    @Override
    protected void initData() {
        super.initData();
        // Each subscription is added to subscriptions. A downloaded cover and a newly collected
        // book both rebuild the grid from BookDao.
        Subscription bookCoverDownloadSub = RxBus.getInstance().toObservable(1, BookCoverDownloadedEvent.class)
                .subscribe(new Action1<BookCoverDownloadedEvent>() {
                    @Override
                    public void call(BookCoverDownloadedEvent event) {
                        Logger.getInstance().log(event.bookId + "封面下载完善,开始刷新书架");
                        setupBookGrid();
                    }
                });
        subscriptions.add(bookCoverDownloadSub);

        Subscription bookCollectedSub = RxBus.getInstance().toObservable(1, BookCollectedEvent.class)
                .subscribe(new Action1<BookCollectedEvent>() {
                    @Override
                    public void call(BookCollectedEvent event) {
                        Logger.getInstance().log(event.bookId + "收藏成功");
                        setupBookGrid();
                    }
                });
        subscriptions.add(bookCollectedSub);
        // ShelfBooksEvent carries book ids, which pushBookIds passes on to
        // presenter.syncRecommendBooks.
        Subscription shelfBooksSub = RxBus.getInstance().toObservable(1, ShelfBooksEvent.class)
                .subscribe(new Action1<ShelfBooksEvent>() {
                    @Override
                    public void call(ShelfBooksEvent event) {
                        pushBookIds(event.bookIds);
                    }
                });
        subscriptions.add(shelfBooksSub);
        // After a login change the recommended books are asked for first. Then the grid is rebuilt
        // from the new user id's rows, and only then is a server check started.
        Subscription loginSub = RxBus.getInstance().toObservable(1, AccountRefreshEvent.class)
                .subscribe(new Action1<AccountRefreshEvent>() {
                    @Override
                    public void call(AccountRefreshEvent event) {
                        presenter.loadRecommendBooks();
                        setupBookGrid();
                        refreshShelf();
                    }
                });
        subscriptions.add(loginSub);
        // RefreshEvent takes the same spinner-plus-check path as a pull.
        Subscription refreshSub = RxBus.getInstance().toObservable(1, RefreshEvent.class)
                .subscribe(new Action1<RefreshEvent>() {
                    @Override
                    public void call(RefreshEvent event) {
                        refreshShelf();
                    }
                });
        subscriptions.add(refreshSub);
    }

    /**
     * Null or empty lists are ignored. Otherwise the ids are copied in order into the array that
     * presenter.syncRecommendBooks takes.
     */
    private void pushBookIds(List<String> bookIds) {
        if(bookIds == null || bookIds.isEmpty()){
            return;
        }
        String[] ary = new String[bookIds.size()];
        for(int i = 0; i < bookIds.size(); i++){
            ary[i] = bookIds.get(i);
        }
        presenter.syncRecommendBooks(ary);
    }

    /**
     * One handler serves the five bound views. It also handles ids from the popup menu, the book
     * menu and the share popup, which arrive through listeners that forward here.
     */
    @OnClick({R.id.title_left, R.id.ib_right_button, R.id.tv_select_all, R.id.tv_delete, R.id.tv_done})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left:
                // While editing, back and menu are blocked with a toast, so the user has to leave
                // edit mode through Done first.
                if (adapter.isEditMode()) {
                    ToastUtil.getInstance().show(getActivity(), "请您先完成编辑", Toast.LENGTH_SHORT);
                    return;
                }
                // Back is handed off by posting a BackEvent; nothing else happens here.
                RxBus.getInstance().post(new BackEvent());
                break;
            case R.id.ib_right_button:
                if (adapter != null && adapter.isEditMode()) {
                    ToastUtil.getInstance().show(getActivity(), "请您先完成编辑", Toast.LENGTH_SHORT);
                    return;
                }
                showPopupMenu();
                break;
            // Entering edit mode: the popup is closed and the action bar shown. A
            // SelectEvent(GONE, false) is posted, pull-to-refresh is disabled, and the adapter is
            // switched, which redraws the cells with selection marks.
            case R.id.ll_manage_book_shelf:
                if (popupMenu != null) {
                    popupMenu.dismiss();
                }
                llManageBookShelfActions.setVisibility(View.VISIBLE);
                RxBus.getInstance().post(new SelectEvent(View.GONE, false));
                refresh.setEnabled(false);
                adapter.setEditMode(true);
                break;
            // Leaving edit mode reverses each step. setEditMode(false) also clears selectedBooks,
            // and a BottomBarEvent(0) is posted.
            case R.id.tv_done:
                llManageBookShelfActions.setVisibility(View.GONE);
                RxBus.getInstance().post(new SelectEvent(View.VISIBLE, true));
                adapter.setEditMode(false);
                refresh.setEnabled(true);
                RxBus.getInstance().post(new BottomBarEvent(0));
                break;
            // All books count as selected when the map holds getCount() − 1 entries, leaving out
            // the add tile. In that case a tap clears the selection; otherwise it selects every
            // book.
            case R.id.tv_select_all:
                //全选
                if (adapter.getCount() - 1 == adapter.selectedBooks.size()) {
                    clearSelection();
                    tvSelectAll.setText("全选");
                    tvDelete.setEnabled(false);
                } else {
                    selectAllBooks();
                    tvSelectAll.setText("取消全选");
                    tvDelete.setEnabled(true);
                }
                break;
            case R.id.tv_delete:
                confirmRemoveBook();
                break;
            // The book menu's delete stores the tagged book's id in pendingBookId.
            // removeSelectedBooks falls back to it when there is no edit-mode selection.
            case R.id.ll_delete:
                AlertDialogHelper.getInstance().dismissBookMenu();
                if (view.getTag() != null && view.getTag() instanceof Book) {
                    pendingBookId = ((Book) view.getTag()).getBookId();
                    confirmRemoveBook();
                }
                break;
            case R.id.ll_share:
                AlertDialogHelper.getInstance().dismissBookMenu();
                if (view.getTag() != null && view.getTag() instanceof Book) {
                    Book book = (Book) view.getTag();
                    ShareInfo shareInfo = new ShareInfo();
                    // The link is shareBookUrl followed by a query with the book id, a scheme and
                    // the platform. Title, content and description are built from the name, author
                    // and intro.
                    String subUrl = "bookId=" + book.getBookId() + "&scheme=samplereader&platform=Android";
                    shareInfo.url = NetworkUtils.UrlConstants.shareBookUrl + subUrl;
                    shareInfo.title = String.format(getResources().getString(R.string.weichat_book_title), book.getBookName(), book.getAuthor());
                    shareInfo.bookId = book.getBookId();
                    shareInfo.content = ShareUtils.buildShareContent(book.getBookName(), book.getAuthor(), book.getIntro(), shareInfo.url);
                    shareInfo.description = ShareUtils.buildShareDescription(book.getIntro(), shareInfo.url);
                    // The share popup's targets come back into onClick with the ShareInfo as their
                    // tag.
                    AlertDialogHelper.getInstance().showSharePopup(shareInfo, getContext(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShelfFragment.this.onClick(v);
                        }
                    });
                }
                break;
            case R.id.llWeixin:
                if(view.getTag() != null && view.getTag() instanceof ShareInfo) {
                    AlertDialogHelper.getInstance().dismissSharePopup();
                    ShareInfo info = (ShareInfo) view.getTag();
                    // The default cover is decoded first and replaced by the cached cover file
                    // when one exists. It is then scaled to 90 by 120 before sharing.
                    File file = ChapterCache.getInstance().getCoverFile(info.bookId);
                    Bitmap cover = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_default_book_cover);
                    if (file != null && file.exists()) {
                        cover = BitmapFactory.decodeFile(file.getAbsolutePath());
                    }
                    cover = BitmapUtils.scaleBitmap(cover, 90, 120);
                    ShareUtils.shareToWeixin(getActivity(), info.title, info.description, info.url, cover);
                }
                break;
            case R.id.llWeixinFriend:
                if (view.getTag() != null && view.getTag() instanceof ShareInfo) {
                    AlertDialogHelper.getInstance().dismissSharePopup();
                    ShareInfo info = (ShareInfo) view.getTag();
                    File file = ChapterCache.getInstance().getCoverFile(info.bookId);
                    Bitmap cover = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_default_book_cover);
                    if (file != null && file.exists()) {
                        cover = BitmapFactory.decodeFile(file.getAbsolutePath());
                    }
                    cover = BitmapUtils.scaleBitmap(cover, 90, 120);
                    ShareUtils.shareToWeixinTimeline(getActivity(), info.title, info.description, info.url, cover);
                }
                break;
            // This target gets the content text and the unscaled cover. The two cases below send
            // no image at all.
            case R.id.llSinaWeibo:
                if (view.getTag() != null && view.getTag() instanceof ShareInfo) {
                    AlertDialogHelper.getInstance().dismissSharePopup();
                    ShareInfo info = (ShareInfo) view.getTag();
                    File file = ChapterCache.getInstance().getCoverFile(info.bookId);
                    Bitmap cover = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_default_book_cover);
                    if (file != null && file.exists()) {
                        cover = BitmapFactory.decodeFile(file.getAbsolutePath());
                    }
                    ShareUtils.shareToWeibo(getActivity(), info.title, info.content, info.url, cover);
                }
                break;
            case R.id.llQQ:
                if (view.getTag() != null && view.getTag() instanceof ShareInfo) {
                    AlertDialogHelper.getInstance().dismissSharePopup();
                    ShareInfo info = (ShareInfo) view.getTag();
                    ShareUtils.shareToQQ(getActivity(), info.title, info.content, info.url);
                }
                break;
            case R.id.llQQZone:
                if (view.getTag() != null && view.getTag() instanceof ShareInfo) {
                    AlertDialogHelper.getInstance().dismissSharePopup();
                    ShareInfo info = (ShareInfo) view.getTag();
                    ShareUtils.shareToQZone(getActivity(), info.title, info.content, info.url);
                }
                break;
            // Sets checkingUpdate and takes the same refresh path as a pull.
            case R.id.ll_check_update_book_shelf:
                if (popupMenu != null) {
                    popupMenu.dismiss();
                }
                checkingUpdate = true;
                refreshShelf();
                break;
            default:
                break;
        }
    }

    /**
     * When there is no menu yet, the first tap only creates it. It is shown from the next tap on,
     * anchored at ibRightButton.
     */
    private void showPopupMenu() {
        if(popupMenu != null) {
            popupMenu.showAt(ibRightButton);
        } else {
            initPopupMenu();
        }
    }

    /**
     * The remove button's listener does the work. Dismiss and cancel both reset pendingBookId to
     * empty, so a later confirm cannot fall back to an id picked from an earlier menu.
     */
    private void confirmRemoveBook() {
        new AlertDialog.Builder(getActivity()).setTitle("提示").setCancelable(true)
                .setMessage("确实从书架上移除吗?").setNegativeButton("移除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeSelectedBooks();
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                pendingBookId = "";
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingBookId = "";
            }
        }).show();
    }

    /**
     * Two paths: with edit mode on and a non-empty selection, every selected book is removed;
     * otherwise a non-empty pendingBookId removes that one book. If neither holds, nothing
     * happens.
     */
    private void removeSelectedBooks() {
        if(adapter.isEditMode() && !adapter.selectedBooks.isEmpty()) {
            List<String> selectedPositions = new ArrayList<>();
            List<String> selectedbookIds = new ArrayList<>();
            Iterator<Map.Entry<String, String>> entryIterator = adapter.selectedBooks.entrySet().iterator();
            while(entryIterator.hasNext()){
                Map.Entry<String, String> next = entryIterator.next();
                selectedbookIds.add(next.getValue());
                // Each row gets cloud status 3 for the current user before the grid reload below,
                // so setupBookGrid reads the updated rows.
                BookDao.updateCloudStatus(next.getValue(), 3, UserSession.getUserId());
                selectedPositions.add(next.getKey());//for clear
                // With deleteLocalFiles true, the book's cached chapters are cleared as well.
                if(deleteLocalFiles) {
                    ChapterCache.getInstance().clearBookCache(next.getValue());
                }
            }
            // Keys are gathered during the loop and removed only afterwards, because removing from
            // the map while its entry iterator is still in use would break the iteration.
            for(String pos : selectedPositions){
                adapter.selectedBooks.remove(pos);
            }
            tvSelectAll.setText("全选");
            tvDelete.setEnabled(false);
            ToastUtil.getInstance().show(getActivity(), "删除成功", Toast.LENGTH_SHORT);
            // The grid reloads first, and then the gathered ids go to presenter.deleteBooks as one
            // array.
            setupBookGrid();
            if(!selectedbookIds.isEmpty()) {
                String[] ary = new String[selectedbookIds.size()];
                selectedbookIds.toArray(ary);
                presenter.deleteBooks(ary);
            }
        } else if(!TextUtils.isEmpty(pendingBookId)){
            // Single-book path: the same status update, reload and presenter call, with an array
            // holding one id.
            BookDao.updateCloudStatus(pendingBookId, 3, UserSession.getUserId());
            ToastUtil.getInstance().show(getActivity(), "删除成功", Toast.LENGTH_SHORT);
            setupBookGrid();
            String[] ary = new String[1];
            ary[0] = pendingBookId;
            presenter.deleteBooks(ary);
            if(deleteLocalFiles) {
                ChapterCache.getInstance().clearBookCache(pendingBookId);
            }
            tvSelectAll.setText("全选");
            tvDelete.setEnabled(false);
        }
    }

    private void selectAllBooks() {
        // Keys 0 to getCount() − 2 cover every book and skip the add tile; with 3 books that is
        // keys 0, 1 and 2. put overwrites entries that are already selected, so no duplicates
        // arise.
        for(int i = 0; i < adapter.getCount() - 1; i++){
            adapter.selectedBooks.put(String.valueOf(i), adapter.getBook(i).getBookId());
        }
        adapter.notifyDataSetChanged();
    }

    private void clearSelection() {
        adapter.selectedBooks.clear();
        adapter.notifyDataSetChanged();
    }


    @Override
    public boolean shouldInterceptBack() {
        boolean intercept = false;
        if(adapter != null && adapter.isEditMode()){
            tvDone.performClick();
            intercept = true;
        } else {
            intercept = super.shouldInterceptBack();
        }
        return intercept;
    }

    private void loadShelfBooks() {
        // A logged-out user is only logged and the spinner stops; no presenter call is made.
        if(!UserSession.isLoggedIn(getActivity())){
            Logger.getInstance().log("用户未登陆");
            hideRefreshIndicator();
        } else {
            Logger.getInstance().log("检查书架上是否有新书籍添加");
            // When logged in, the ids of the local shelf books go to presenter.checkUpdates in DAO
            // order. An empty shelf sends an empty array.
            List<Book> books = BookDao.getShelfBooks(UserSession.getUserId());
            String[] ids = new String[books.size()];
            for(int i = 0; i < books.size(); i++){
                ids[i] = books.get(i).getBookId();
            }
            presenter.checkUpdates(ids);
        }
    }

    @BindView(R.id.ib_menu)
    public ImageView ivMenu;
    @BindView(R.id.tv_left_title)
    public TextView tvLeftTitle;
    @BindView(R.id.title_left)
    public LinearLayout titleLeft;
    @BindView(R.id.tv_center_title)
    public TextView tvCenterTitle;
    @BindView(R.id.ib_right_button)
    public ImageButton ibRightButton;
    @BindView(R.id.drag_grid_view)
    DragGridView dragGridView;
    /**
     * Created once in setupBookGrid and null until then, which is why some paths check it for
     * null.
     */
    ShelfGridAdapter adapter;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.ll_manage_book_shelf_actions)
    LinearLayout llManageBookShelfActions;
    @BindView(R.id.tv_select_all)
    TextView tvSelectAll;
    @BindView(R.id.tv_done)
    TextView tvDone;
    @BindView(R.id.tv_delete)
    TextView tvDelete;
    @BindView(R.id.btn_notify)
    MarqueeButton btnNotify;
    @BindView(R.id.ll_notify)
    LinearLayout llNotify;
    /**
     * Receives the update-check, recommended-book, sync and delete calls made in this class.
     */
    ShelfPresenter presenter;
    /**
     * Set to true by the check-update menu entry.
     */
    boolean checkingUpdate = false;
    ShelfPopupMenu popupMenu;
    boolean deleteLocalFiles = true;//从书架删除是否删除本地文件
    /**
     * Book id picked from the book menu for single removal. Empty means none, and the confirm
     * dialog resets it on dismiss or cancel.
     */
    private String pendingBookId = "";

    /**
     * Feeds the grid from its own books list. getCount reports one more than the list, so the last
     * position is the add tile. The adapter also holds edit mode and the selection.
     */
    public static class ShelfGridAdapter extends ArrayAdapter {
        List<Book> books;
        /**
         * Maps a grid position, as a string, to the selected book's id. The positions only have
         * meaning for the current books list.
         */
        public HashMap<String, String> selectedBooks;
        public Context context;
        public int itemLayoutRes;
        private boolean editMode = false;
        int itemSize;
        public ShelfGridAdapter(Context ctx, int resource) {
            super(ctx, resource);
            context = ctx;
            itemLayoutRes = resource;
            books = new ArrayList<>();
            selectedBooks = new HashMap<>();
            // The width left after four item spacings, which getView splits into three columns.
            // Example: a 1080 px screen with 30 px spacing gives 1080 − 120 = 960, so each cell is
            // 320 wide and (int)(320 × 4/3) = 426 tall.
            itemSize = (DensityUtil.getScreenWidth(ctx) - (int)ctx.getResources().getDimension(R.dimen.drag_grid_view_item_reality_Spacing)*4);
        }

        /**
         * Replaces the list in place and redraws; selectedBooks is left as it is.
         */
        public void setBooks(List<Book> data) {
            books.clear();
            books.addAll(data);
            notifyDataSetChanged();
        }

        public boolean isEditMode() {
            return editMode;
        }

        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
            // Leaving edit mode drops the selection, so entering it again starts with nothing
            // selected.
            if(!this.editMode){
                selectedBooks.clear();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return books.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return getBook(position);
        }

        public Book getBook(int position) {
            return books.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Cell width; the height is size × 4/3 (see the itemSize example).
            int size = (int)(itemSize/(float)3);
            ViewHolder holder = null;
            // Cells are recycled. Layout params and the ViewHolder are set only when inflating,
            // and a reused view gets its holder back from the tag.
            if(convertView == null) {
                convertView = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(size, (int) (size * (4.0f / 3)));
                convertView.setLayoutParams(params);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // Reset first, because a recycled view may be the add tile that was hidden in edit
            // mode.
            holder.itemView.setVisibility(View.VISIBLE);
            // position == books.size() is the add tile. Each child that book cells use is hidden
            // or blanked here, since this view may later be reused for a book.
            if(position == books.size()) {
                //最后一个为加号
                if(editMode){
                    holder.itemView.setVisibility(View.GONE);
                } else {
                    holder.itemView.setVisibility(View.VISIBLE);
                }
                holder.ivEditBg.setVisibility(View.GONE);
                holder.flSelectFlag.setVisibility(View.GONE);
                holder.update.setVisibility(View.GONE);
                holder.ivPublisher.setVisibility(View.GONE);
                holder.coverBg.setVisibility(View.GONE);
                holder.tvBookName.setText("");
                ImageLoader.loadResource(getContext(), R.mipmap.ic_bookshelf_add, holder.cover);
            } else {
                //有封面，则展示封面
                File coverFile = new File(StoragePaths.cacheDir + getBook(position).getBookId() + ".cover");
                // Covers are looked up as cacheDir + bookId + ".cover". When the file exists, the
                // image is loaded at cell size and the name label is blanked.
                if (FileUtils.isFileExists(coverFile)) {
                    holder.coverBg.setVisibility(View.VISIBLE);
                    ImageLoader.loadFile(coverFile, holder.cover, size, (int) (size * (4.0f / 3)));
                    holder.tvBookName.setText("");
                } else {
                    //无封面，则下载封面
                    holder.coverBg.setVisibility(View.GONE);
                    // Without the file, the cover download service is started with the book's url
                    // and id, and the default cover and the book name are shown. This repeats on
                    // every bind until the file exists.
                    Intent intent = new Intent(context, DownLoadCoverService.class);
                    intent.putExtra("url", getBook(position).getCoverUrl());
                    intent.putExtra("bookId", getBook(position).getBookId());
                    context.startService(intent);
                    ImageLoader.loadResource(getContext(), R.mipmap.ic_default_book_cover, holder.cover);
                    holder.tvBookName.setText(getBook(position).getBookName());
                }
                if(editMode){
                    holder.ivEditBg.setVisibility(View.VISIBLE);
                    holder.flSelectFlag.setVisibility(View.VISIBLE);
                } else {
                    holder.ivEditBg.setVisibility(View.GONE);
                    holder.flSelectFlag.setVisibility(View.GONE);
                }
                // Selection is looked up by the position key, so the marks follow positions, not
                // book ids.
                if(selectedBooks.get(String.valueOf(position)) != null){
                    holder.ivSelectFlag.setVisibility(View.GONE);
                    holder.ivSelectedFlag.setVisibility(View.VISIBLE);
                } else {
                    holder.ivSelectFlag.setVisibility(View.VISIBLE);
                    holder.ivSelectedFlag.setVisibility(View.GONE);
                }
                final ViewHolder touchedHolder = holder;
                // The touch overlay shows on press and hides on release or cancel. Returning false
                // leaves the event to the grid, so click and long click still fire.
                holder.cover.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                touchedHolder.ivTouched.setVisibility(View.VISIBLE);
                                break;
                            case MotionEvent.ACTION_UP:
                                touchedHolder.ivTouched.setVisibility(View.GONE);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                touchedHolder.ivTouched.setVisibility(View.GONE);
                                break;
                        }
                        return false;
                    }
                });
                // INVISIBLE rather than GONE keeps the space of the update badge.
                holder.update.setVisibility(getBook(position).hasUpdate()?View.VISIBLE:View.INVISIBLE);
                // Only one specific source string gets the publisher badge; any other source hides
                // it.
                switch(getBook(position).getSource()){
                    case "移动和阅读":
                        holder.ivPublisher.setVisibility(View.VISIBLE);
                        holder.ivPublisher.setImageResource(R.mipmap.ic_yd_publisher);
                        break;
                    default:
                        holder.ivPublisher.setVisibility(View.GONE);
                        break;
                }
            }
            return convertView;
        }
    }

    /**
     * Holds the cell's children, which ButterKnife binds in the constructor, and itemView, the
     * cell root whose visibility getView toggles.
     */
    static class ViewHolder {
        View itemView;
        @BindView(R.id.iv_edit_bg)
        ImageView ivEditBg;
        @BindView(R.id.fl_select_flag)
        FrameLayout flSelectFlag;
        @BindView(R.id.select_label)
        ImageView ivSelectFlag;
        @BindView(R.id.selected_label)
        ImageView ivSelectedFlag;
        @BindView(R.id.iv_publisher)
        ImageView ivPublisher;
        @BindView(R.id.update)
        ImageView update;
        @BindView(R.id.iv_touched)
        ImageView ivTouched;
        @BindView(R.id.cover_bg)
        ImageView coverBg;
        @BindView(R.id.cover)
        ImageView cover;
        @BindView(R.id.book_name)
        TextView tvBookName;
        public ViewHolder(View view){
            this.itemView = view;
            ButterKnife.bind(this, view);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns 1-based chapter ids as strings. Example: an unfinished book with 3 chapters, of
     * which 1 and 3 are cached, gives ["2"]. A count of 0 or less gives an empty list.
     */
    private List<String> findUncachedChapters(boolean isFinish, String bookId, int totalChapters){
        List<String> uncachedChapters = new ArrayList<>();
        if(!isFinish){
            for(int chapterId = 1; chapterId <= totalChapters; chapterId++){
                if(!ChapterCache.getInstance().isChapterCached(bookId, String.valueOf(chapterId))){
                    uncachedChapters.add(String.valueOf(chapterId));
                }
            }
        }
        return uncachedChapters;
    }

    @Override
    public void onDestroy() {
        // The shared AlertDialogHelper is released before the fragment's own teardown.
        AlertDialogHelper.getInstance().release();
        super.onDestroy();
    }
}
