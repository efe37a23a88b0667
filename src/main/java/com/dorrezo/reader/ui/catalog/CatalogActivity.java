/*
 * Shows a book's chapter list and its bookmarks in two tabs, and returns the chosen chapter (plus
 * bookmark progress) to the caller through the activity result. onCreate reads the book id and
 * current chapter from the intent and stops if no stored BookInfo matches. Otherwise initData
 * starts three loads: the book status through ChapterDownloader, the chapter list on a background
 * thread that posts message 1 to messageHandler, and the bookmarks read synchronously from
 * ChapterCache. When the cached list is empty, the handler requests it from the server, and
 * downChapListFileSuccess reloads it. A download row offers to fetch uncached chapters; it is
 * hidden for local books, for status 1 books, on the bookmark tab, or once nothing is missing.
 */
package com.dorrezo.reader.ui.catalog;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kong.app.book.R;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.db.Bookmark;
import com.dorrezo.reader.service.ReadSettings;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.DensityUtil;
import com.dorrezo.reader.utils.IdParser;
import com.dorrezo.reader.utils.PrefsUtil;
import com.dorrezo.reader.utils.StatusBarUtil;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.reader.widget.DrawableCenterTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 阅读器目录页
 */
public class CatalogActivity extends BaseActivity implements View.OnClickListener {


    // 竖屏显示
    public void portrait() {
        // onCreate calls this when the stored isPortrait preference is true, which is also its
        // default, and calls landscape() otherwise.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void landscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because Android rejects window features once the
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        super.context = this;
        setContentView(R.layout.activity_catalog);
        StatusBarUtil.setColor(this, 0);
        // Binding has to follow setContentView. Until then every @BindView field is null,
        // including rlContainer on the next lines and tvBookName, which readIntentExtras writes
        // to.
        ButterKnife.bind(this);
        boolean isPortrait = PrefsUtil.get(context, "isPortrait", true);
        rlContainer.setBackgroundColor(getResources().getColor(ReadSettings.getInstance().getBackgroundColorRes()));
        if (isPortrait) {
            portrait();
        } else {
            landscape();
        }
        // Created before initData because queryBookStatus and, later, requestChapterList both go
        // through it.
        downloader = new ChapterDownloader(this);
        readIntentExtras();
        // readIntentExtras calls finish() when bookId is empty or unmatched, but finish() does not
        // end onCreate. Returning here keeps initData away from findMissingChapters, which
        // dereferences book.
        if (isFinishing()) {
            return;
        }
        initData();
        // swipeRefresh is not a bound field; it is looked up by hand here, after initData has run.
        swipeRefresh = (CustomSwipeToRefresh) this.findViewById(R.id.refresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshCatalog();
            }
        });
    }

    /**
     * Pull-to-refresh path. It drops the in-memory list and this book's cached chapter data, then
     * reads the list again. If the cache now yields nothing, messageHandler requests the list from
     * the server.
     */
    private void refreshCatalog() {
        chapters = null;
        ChapterCache.getInstance().clearBookCache(bookId);
        // initData repeats all of its work here, not just the chapter load: the bookmarks are
        // re-read, the bookmark adapter is recreated and the click listeners are set again.
        initData();
    }

    /**
     * Starts the loads and applies the reading theme. The catalogue adapter is not set here;
     * messageHandler sets it once the background load posts message 1.
     */
    public void initData() {
        findMissingChapters();
        queryBookStatus();
        loadChapters();
        // Bookmarks are read synchronously so that markAdapter below gets the list at once. The
        // bookmark click listener later indexes this same list by row position.
        loadBookmarks();
        markAdapter = new BookmarkListAdapter(this, bookmarks, R.layout.item_marks);
        // Each of theme indices 0 to 4 picks one text colour for the header and tab views, and one
        // line colour for both list dividers and the four separator lines. Any other index leaves
        // the layout's own colours. Divider height is 0.5 dp converted to pixels, because
        // setDividerHeight takes pixels.
        if (ReadSettings.getInstance().getThemeIndex() == 0) {
            ibBack.setTextColor(getResources().getColor(R.color.cata_back1));
            tvBookName.setTextColor(getResources().getColor(R.color.cata_back1));
            tvMark.setTextColor(getResources().getColor(R.color.cata_back1));
            tvEnable.setTextColor(getResources().getColor(R.color.cata_back1));
            tabEnableFlag.setTextColor(getResources().getColor(R.color.cata_back1));
            lvCatalogue.setDivider(new ColorDrawable(getResources().getColor(R.color.colorc1c1c1)));
            lvMarks.setDivider(new ColorDrawable(getResources().getColor(R.color.colorc1c1c1)));
            lvCatalogue.setDividerHeight(DensityUtil.dp2px(this, 0.5f));
            lvMarks.setDividerHeight(DensityUtil.dp2px(this, 0.5f));
            tvLine1.setBackgroundColor(getResources().getColor(R.color.colorc1c1c1));
            tvLine2.setBackgroundColor(getResources().getColor(R.color.colorc1c1c1));
            tvLine3.setBackgroundColor(getResources().getColor(R.color.colorc1c1c1));
            tvLine4.setBackgroundColor(getResources().getColor(R.color.colorc1c1c1));
        } else if (ReadSettings.getInstance().getThemeIndex() == 1) {
            ibBack.setTextColor(getResources().getColor(R.color.cata_back2));
            tvBookName.setTextColor(getResources().getColor(R.color.cata_back2));
            tvMark.setTextColor(getResources().getColor(R.color.cata_back2));
            tvEnable.setTextColor(getResources().getColor(R.color.cata_back2));
            tabEnableFlag.setTextColor(getResources().getColor(R.color.cata_back2));
            lvCatalogue.setDivider(new ColorDrawable(getResources().getColor(R.color.colorb1ccb1)));
            lvMarks.setDivider(new ColorDrawable(getResources().getColor(R.color.colorb1ccb1)));
            lvCatalogue.setDividerHeight(DensityUtil.dp2px(this, 0.5f));
            lvMarks.setDividerHeight(DensityUtil.dp2px(this, 0.5f));
            tvLine1.setBackgroundColor(getResources().getColor(R.color.colorb1ccb1));
            tvLine2.setBackgroundColor(getResources().getColor(R.color.colorb1ccb1));
            tvLine3.setBackgroundColor(getResources().getColor(R.color.colorb1ccb1));
            tvLine4.setBackgroundColor(getResources().getColor(R.color.colorb1ccb1));
        } else if (ReadSettings.getInstance().getThemeIndex() == 2) {
            ibBack.setTextColor(getResources().getColor(R.color.cata_back3));
            tvBookName.setTextColor(getResources().getColor(R.color.cata_back3));
            tvMark.setTextColor(getResources().getColor(R.color.cata_back3));
            tvEnable.setTextColor(getResources().getColor(R.color.cata_back3));
            tabEnableFlag.setTextColor(getResources().getColor(R.color.cata_back3));
            lvCatalogue.setDivider(new ColorDrawable(getResources().getColor(R.color.colorac946f)));
            lvMarks.setDivider(new ColorDrawable(getResources().getColor(R.color.colorac946f)));
            lvCatalogue.setDividerHeight(DensityUtil.dp2px(this, 0.5f));
            lvMarks.setDividerHeight(DensityUtil.dp2px(this, 0.5f));
            tvLine1.setBackgroundColor(getResources().getColor(R.color.colorac946f));
            tvLine2.setBackgroundColor(getResources().getColor(R.color.colorac946f));
            tvLine3.setBackgroundColor(getResources().getColor(R.color.colorac946f));
            tvLine4.setBackgroundColor(getResources().getColor(R.color.colorac946f));
        } else if (ReadSettings.getInstance().getThemeIndex() == 3) {
            ibBack.setTextColor(getResources().getColor(R.color.cata_back4));
            tvBookName.setTextColor(getResources().getColor(R.color.cata_back4));
            tvMark.setTextColor(getResources().getColor(R.color.cata_back4));
            tvEnable.setTextColor(getResources().getColor(R.color.cata_back4));
            tabEnableFlag.setTextColor(getResources().getColor(R.color.cata_back4));
            lvCatalogue.setDivider(new ColorDrawable(getResources().getColor(R.color.colorcaa9b5)));
            lvMarks.setDivider(new ColorDrawable(getResources().getColor(R.color.colorcaa9b5)));
            lvCatalogue.setDividerHeight(DensityUtil.dp2px(this, 0.5f));
            lvMarks.setDividerHeight(DensityUtil.dp2px(this, 0.5f));
            tvLine1.setBackgroundColor(getResources().getColor(R.color.colorcaa9b5));
            tvLine2.setBackgroundColor(getResources().getColor(R.color.colorcaa9b5));
            tvLine3.setBackgroundColor(getResources().getColor(R.color.colorcaa9b5));
            tvLine4.setBackgroundColor(getResources().getColor(R.color.colorcaa9b5));
        } else if (ReadSettings.getInstance().getThemeIndex() == 4) {
            ibBack.setTextColor(getResources().getColor(R.color.cata_back5));
            tvBookName.setTextColor(getResources().getColor(R.color.cata_back5));
            tvMark.setTextColor(getResources().getColor(R.color.cata_back5));
            tvEnable.setTextColor(getResources().getColor(R.color.cata_back5));
            tabEnableFlag.setTextColor(getResources().getColor(R.color.cata_back5));
            lvCatalogue.setDivider(new ColorDrawable(getResources().getColor(R.color.color3e3e3e)));
            lvMarks.setDivider(new ColorDrawable(getResources().getColor(R.color.color3e3e3e)));
            lvCatalogue.setDividerHeight(DensityUtil.dp2px(this, 0.5f));
            lvMarks.setDividerHeight(DensityUtil.dp2px(this, 0.5f));
            tvLine1.setBackgroundColor(getResources().getColor(R.color.color3e3e3e));
            tvLine2.setBackgroundColor(getResources().getColor(R.color.color3e3e3e));
            tvLine3.setBackgroundColor(getResources().getColor(R.color.color3e3e3e));
            tvLine4.setBackgroundColor(getResources().getColor(R.color.color3e3e3e));
        }
        lvMarks.setAdapter(markAdapter);
        ibBack.setOnClickListener(this);
        tvCatalogue.setOnClickListener(this);
        tvMark.setOnClickListener(this);
        tvEnable.setOnClickListener(this);
        tvCatalogue.performLongClick();
        lvCatalogue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent rv = new Intent();
                // List rows are 0-based while chapters are numbered from 1, so row 0 returns
                // chapter 1. This matches the currentChapter - 1 selection in messageHandler.
                rv.putExtra("chapterIndex", position + 1);
                // RESULT_OK carries the chosen chapter back; the back path returns RESULT_CANCELED
                // instead.
                setResult(RESULT_OK, rv);
                finish();
                // Called after finish() so that this activity's closing transition uses these
                // animations.
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        lvMarks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bookmark's stored chapter index and progress go through IdParser.toInt, so
                // they reach the caller as int extras.
                Bookmark bookmark = bookmarks.get(position);
                Intent rv = new Intent();
                rv.putExtra("chapterIndex", IdParser.toInt(bookmark.getChapterIndex()));
                rv.putExtra("progress", IdParser.toInt(bookmark.getProgress()));
                setResult(RESULT_OK, rv);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent rv = new Intent();
        // Even on cancel, the caller gets back the chapter it passed in as curIndex, or 1 if it
        // passed none.
        rv.putExtra("chapterIndex", currentChapter);
        setResult(RESULT_CANCELED, rv);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void loadBookmarks() {
        bookmarks = ChapterCache.getInstance().getBookmarks(bookId);
    }


    private void hideDownEnable() {
        llDownEnableChapter.setVisibility(View.GONE);
    }

    private void updateDownEnableVisibility() {
        // This source value marks a locally stored book, and for such a book the row stays hidden.
        // A null book falls through to showing the row.
        if (book != null && "本地书籍".equals(book.getSource())) {
            hideDownEnable();
        } else {
            llDownEnableChapter.setVisibility(View.VISIBLE);
        }
    }

    private void loadChapters() {
        // ChapterCache is read off the UI thread. The result is handed back by posting message 1,
        // and messageHandler processes it on the thread that created it.
        new Thread() {
            @Override
            public void run() {
                chapters = ChapterCache.getInstance().getChapterList(bookId);
                findMissingChapters();
                messageHandler.sendEmptyMessage(1);
                super.run();
            }
        }.start();

    }

    /**
     * 收集需要下载的章节序号
     */
    private List<String> findMissingChapters() {
        List<String> toDownloads = new ArrayList<String>();
        // Chapters are numbered 1 to getChapterCount() inclusive and checked by their decimal
        // string. For example, a count of 3 with only chapter 2 cached gives ["1", "3"], and a
        // count of 0 gives an empty list. Requires book to be non-null.
        for (int i = 1; i <= book.getChapterCount(); i++) {
            if (!ChapterCache.getInstance().isChapterCached(bookId, String.valueOf(i))) {
                toDownloads.add(String.valueOf(i));
            }
        }
        return toDownloads;
    }

    private void requestChapterList() {
        downloader.downloadChapterList(bookId);
    }

    public void downChapListFileError() {
        // Also closes the loading dialog and stops the pull-to-refresh spinner, so a failed
        // refresh does not keep spinning.
        pdDismisLoadingDialog();
        swipeRefresh.setRefreshing(false);
        ToastUtil.getInstance().show("下载目录失败");
    }

    public void downChapListFileSuccess() {
        swipeRefresh.setRefreshing(false);
        // Re-reads the list from ChapterCache, which runs through messageHandler again and
        // rebuilds the catalogue adapter with the new rows.
        loadChapters();
    }

    public void loadBookInfoSuccess(BookInfo bookInfo) {
        // Stores the fresh record; the book field keeps the copy read in readIntentExtras and is
        // not replaced.
        BookInfo.save(bookInfo);
        // Status 1 hides the download row; any other status leaves the row as it is.
        if (bookInfo.getStatus() == 1) {
            hideDownEnable();
        }
    }

    public void loadBookInfoError() {
        // Without fresh data, the stored record's status decides the same way. This relies on book
        // being non-null, which onCreate ensures.
        if (book.getStatus() == 1) {
            hideDownEnable();
        }
    }

    private void queryBookStatus() {
        downloader.loadBookInfo(bookId);
    }

    /**
     * Created while the activity is constructed on the main thread, so messages posted from the
     * loader thread are handled where the list views may be touched.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A missing or empty list triggers a server request. An empty list is put in
                    // its place so the adapter below never gets null; a later
                    // downChapListFileSuccess reloads and comes back here.
                    if (chapters == null || chapters.isEmpty()) {
                        // 目录为空时向服务器请求目录
                        requestChapterList();
                        chapters = new ArrayList<ChapterResponse>();
                    }
                    // 设置章节列表。
                    catalogAdapter = new ChapterListAdapter(App.getInstance().getApplicationContext(),
                            chapters, R.layout.item_catalog, currentChapter, bookId);
                    // The adapter is recreated on every message 1, so after a refresh or a list
                    // download it wraps the newly loaded list and the current theme.
                    catalogAdapter.setThemeIndex(ReadSettings.getInstance().getThemeIndex());
                    lvCatalogue.setAdapter(catalogAdapter);
                    // currentChapter is 1-based, so chapter 5 scrolls to row 4.
                    lvCatalogue.setSelection(currentChapter - 1);
                    // pendingChapters stays null until the first successful chapter download, so
                    // before then only the book's source decides the row. An empty list means
                    // every chapter is cached.
                    if (pendingChapters != null && pendingChapters.isEmpty()) {
                        hideDownEnable();
                    } else {
                        updateDownEnableVisibility();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    ChapterListAdapter catalogAdapter;
    BookmarkListAdapter markAdapter;
    @BindView(R.id.ibBack)
    TextView ibBack;
    @BindView(R.id.tvBookName)
    TextView tvBookName;
    @BindView(R.id.tvCatalogue)
    TextView tvCatalogue;
    @BindView(R.id.tvMark)
    TextView tvMark;
    @BindView(R.id.llCatalogueAndMark)
    LinearLayout llCatalogueAndMark;
    @BindView(R.id.lvCatalogue)
    ListView lvCatalogue;
    @BindView(R.id.lvMarks)
    ListView lvMarks;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;
    @BindView(R.id.pbDown)
    ProgressBar pbDown;
    @BindView(R.id.llDownEnableChapter)
    LinearLayout llDownEnableChapter;
    @BindView(R.id.rlContainer)
    RelativeLayout rlContainer;
    @BindView(R.id.tvEnable)
    DrawableCenterTextView tvEnable;
    @BindView(R.id.tab_enable_flag)
    TextView tabEnableFlag;
    @BindView(R.id.tv_line1)
    TextView tvLine1;
    @BindView(R.id.tv_line2)
    TextView tvLine2;
    @BindView(R.id.tv_line3)
    TextView tvLine3;
    @BindView(R.id.tv_line4)
    TextView tvLine4;

    /**
     * Null until downloadChapterSuccess computes it. Empty once no chapter from 1 to the chapter
     * count is missing from the cache.
     */
    List<String> pendingChapters;
    /**
     * The stored record for bookId, loaded once in readIntentExtras; onCreate goes no further
     * while it is null.
     */
    BookInfo book;
    /**
     * Written by the loader thread and by refreshCatalog, and read on the UI thread. It is null
     * until the first load finishes and again right after a refresh.
     */
    List<ChapterResponse> chapters;
    List<Bookmark> bookmarks;
    String bookId;
    String bookName;
    /**
     * 1-based chapter taken from the intent's curIndex extra, defaulting to 1.
     */
    int currentChapter;
    ChapterDownloader downloader;
    CustomSwipeToRefresh swipeRefresh;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.tvCatalogue:
                // Only the catalogue tab shows and enables pull-to-refresh; the bookmark tab hides
                // and disables it.
                swipeRefresh.setVisibility(View.VISIBLE);
                swipeRefresh.setEnabled(true);
                // Themes 0 to 3 share one selected-tab colour and theme 4 uses another. The
                // unselected tab gets the theme's normal text colour, the same one initData used.
                if (ReadSettings.getInstance().getThemeIndex() == 0) {
                    tvCatalogue.setTextColor(getResources().getColor(R.color.cata_tab_selected1));
                    tvMark.setTextColor(getResources().getColor(R.color.cata_back1));
                } else if (ReadSettings.getInstance().getThemeIndex() == 1) {
                    tvCatalogue.setTextColor(getResources().getColor(R.color.cata_tab_selected1));
                    tvMark.setTextColor(getResources().getColor(R.color.cata_back2));
                } else if (ReadSettings.getInstance().getThemeIndex() == 2) {
                    tvCatalogue.setTextColor(getResources().getColor(R.color.cata_tab_selected1));
                    tvMark.setTextColor(getResources().getColor(R.color.cata_back3));
                } else if (ReadSettings.getInstance().getThemeIndex() == 3) {
                    tvCatalogue.setTextColor(getResources().getColor(R.color.cata_tab_selected1));
                    tvMark.setTextColor(getResources().getColor(R.color.cata_back4));
                } else if (ReadSettings.getInstance().getThemeIndex() == 4) {
                    tvCatalogue.setTextColor(getResources().getColor(R.color.cata_tab_selected2));
                    tvMark.setTextColor(getResources().getColor(R.color.cata_back5));
                }
                if (chapters != null && !chapters.isEmpty()) {
                    lvMarks.setVisibility(View.GONE);
                    lvCatalogue.setVisibility(View.VISIBLE);
                } else {
                    lvMarks.setVisibility(View.GONE);
                    lvCatalogue.setVisibility(View.GONE);
                    tvEmpty.setText("暂无目录");
                }
                // Uses the same rule as messageHandler, so switching back to this tab restores the
                // row as the last load or download left it.
                if (pendingChapters != null && pendingChapters.isEmpty()) {
                    hideDownEnable();
                } else {
                    updateDownEnableVisibility();
                }
                break;
            case R.id.tvMark:
                swipeRefresh.setVisibility(View.GONE);
                swipeRefresh.setEnabled(false);
                if (ReadSettings.getInstance().getThemeIndex() == 0) {
                    tvMark.setTextColor(getResources().getColor(R.color.cata_tab_selected1));
                    tvCatalogue.setTextColor(getResources().getColor(R.color.cata_back1));
                } else if (ReadSettings.getInstance().getThemeIndex() == 1) {
                    tvMark.setTextColor(getResources().getColor(R.color.cata_tab_selected1));
                    tvCatalogue.setTextColor(getResources().getColor(R.color.cata_back2));
                } else if (ReadSettings.getInstance().getThemeIndex() == 2) {
                    tvMark.setTextColor(getResources().getColor(R.color.cata_tab_selected1));
                    tvCatalogue.setTextColor(getResources().getColor(R.color.cata_back3));
                } else if (ReadSettings.getInstance().getThemeIndex() == 3) {
                    tvMark.setTextColor(getResources().getColor(R.color.cata_tab_selected1));
                    tvCatalogue.setTextColor(getResources().getColor(R.color.cata_back4));
                } else if (ReadSettings.getInstance().getThemeIndex() == 4) {
                    tvMark.setTextColor(getResources().getColor(R.color.cata_tab_selected2));
                    tvCatalogue.setTextColor(getResources().getColor(R.color.cata_back5));
                }
                // Mirrors the catalogue branch, with the bookmark list and the bookmark
                // placeholder text.
                if (bookmarks != null && !bookmarks.isEmpty()) {
                    lvCatalogue.setVisibility(View.GONE);
                    lvMarks.setVisibility(View.VISIBLE);
                } else {
                    lvMarks.setVisibility(View.GONE);
                    lvCatalogue.setVisibility(View.GONE);
                    tvEmpty.setText("暂无书签");
                }

                // The download row belongs to the catalogue tab, so it is hidden here in every
                // case.
                hideDownEnable();
                break;
            case R.id.tvEnable:
                downloadRemainingChapters();
                break;
        }
    }

    private void downloadRemainingChapters() {
        // ChapterCache decides which chapters, up to the parsed chapter count, still need
        // fetching. A null answer means none are left, and that is reported with a toast instead
        // of starting a download.
        String[] toDownloads = ChapterCache.getInstance().getChaptersToDownload(bookId,
                IdParser.toInt(book.getChapterCount()));
        if (toDownloads != null) {
            downloader.downloadChapters(bookId, toDownloads);
        } else {
            ToastUtil.getInstance().show("全部免费章节已下载");
        }
    }

    public void downloadChapterError() {
        // Stops the refresh spinner in case a pull-to-refresh was running.
        swipeRefresh.setRefreshing(false);
        ToastUtil.getInstance().show("下载可用章节失败");
    }

    public void downloadChapterSuccess() {
        swipeRefresh.setRefreshing(false);
        if (catalogAdapter != null) {
            // Redraws the rows so they reflect the cache after the download; the adapter may still
            // be null if message 1 has not arrived yet.
            catalogAdapter.notifyDataSetChanged();
        }
        // Recomputes what is still missing, so the row disappears once every chapter is cached.
        pendingChapters = findMissingChapters();
        if (pendingChapters != null && pendingChapters.isEmpty()) {
            hideDownEnable();
        } else {
            updateDownEnableVisibility();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            bookId = intent.getStringExtra("bookId");
            bookName = intent.getStringExtra("name");
            // Defaults to chapter 1 when the caller sent no curIndex.
            currentChapter = intent.getIntExtra("curIndex", 1);
            // Needs ButterKnife.bind to have run already, because tvBookName is a bound view.
            tvBookName.setText(bookName);
            // book stays null when bookId is missing or no stored record matches it.
            List<BookInfo> bookInfos = TextUtils.isEmpty(bookId) ? Collections.<BookInfo>emptyList() : BookInfo.queryById(bookId);
            // When several stored records match, only the first one is used.
            if (!bookInfos.isEmpty()) {
                book = bookInfos.get(0);
            }
        }
        // The same toast and finish apply whether bookId was absent or present but unmatched.
        // Because finish() only schedules the close, onCreate checks isFinishing() right after
        // this call.
        if (TextUtils.isEmpty(bookId) || book == null) {
            ToastUtil.getInstance().show("bookId is null");
            finish();
        }
    }

    @Override
    public String getPageName() {
        // Constant label naming this screen as the reader's catalogue page.
        return "阅读器-目录";
    }
}
