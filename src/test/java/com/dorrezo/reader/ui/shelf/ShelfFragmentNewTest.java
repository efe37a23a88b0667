/*
 * Drives the shelf fragment for a logged-in user against the server reached through ApiService.
 * Each test seeds the cloud shelf with cloudAdd and local rows with BookDao and BookMapper, shows
 * the fragment, and waits for the adapter to fill. It then checks bound rows, started intents,
 * toasts, dialogs and the resulting cloud shelf. Rows are checked by binding a fresh ViewHolder
 * instead of reading the on-screen list. cloudShelf reads the server back through cloudSync so its
 * ids can be compared.
 */
package com.dorrezo.reader.ui.shelf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.dorrezo.reader.TestSupport;
import com.dorrezo.reader.api.ApiService;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookDao;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.db.BookMapper;
import com.dorrezo.reader.events.BookCoverDownloadedEvent;
import com.dorrezo.reader.events.DeleteEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.service.DownLoadCoverService;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.read.ReadPageActivity;
import com.dorrezo.reader.ui.webstore.BookStoreNavigator;
import com.dorrezo.reader.ui.webstore.BookStoreWebPageActivity;
import com.dorrezo.reader.ui.webstore.RechargeWebPageActivity;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.NetworkUtils.UrlConstants;
import com.dorrezo.reader.utils.PrefsUtil;
import com.dorrezo.reader.utils.TokenManager;
import com.dorrezo.reader.utils.UserSession;
import com.kong.app.book.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dorrezo.reader.TestSupport.params;
import static com.dorrezo.reader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shelf tab against the stub book server, for a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfFragmentNewTest {
    /**
     * Client for the server, used both to seed the cloud shelf before a test and to read it back
     * in cloudShelf afterwards.
     */
    private ApiService api;
    /**
     * Id of the logged-in user as a string; local records take it as Long.valueOf(userId), so it
     * has to parse as a number or those calls throw.
     */
    private String userId;

    /**
     * Starts the app, then takes the client and logs in, in that order; every test body relies on
     * api and userId being set here.
     */
    @Before
    public void logIn() throws Exception {
        TestSupport.startApp();
        api = TestSupport.api();
        userId = TestSupport.logIn();
    }

    @After
    public void close() throws Exception {
        TestSupport.closeAll();
    }

    @Test
    public void listsTheCloudShelfWithProgressAndFetchesEachCoverOnce() throws Exception {
        // Both books go on the cloud shelf, but only 1001 gets a local record and saved progress
        // below, which is why only its row is checked for progress and chapter title.
        api.cloudAdd(params("bookIds", "1001,1003")).toBlocking().single();
        // Divided by 1000 so the times are in seconds, matching the scale of the fixed read times
        // used in the refresh test.
        long now = System.currentTimeMillis() / 1000;
        BookDao.insert(BookDao.createRecord(Long.valueOf(userId), "1001", now, now, now, 1L));
        // The progress string and chapter title saved here are exactly what the row is expected to
        // show.
        BookMapper.save(BookMapper.create("1001", Long.valueOf(userId), 2L, 0L, 5L, 0L, "40.0%", now, "UTF-8", now, "40.0%", "第二章"));
        final ShelfFragmentNew shelf = TestSupport.show(new ShelfFragmentNew());
        // Waits for two rows whose names have arrived, not just for two rows.
        waitForBooks(shelf, 2);

        ShelfAdapter.ViewHolder read = row(shelf, "1001");
        assertEquals("青石剑歌", read.tvName.getText().toString());
        assertEquals("林照", read.tvAuthor.getText().toString());
        assertEquals("40.0%", read.tvProgress.getText().toString());
        assertEquals("第二章", read.tvLastChapterTitle.getText().toString());
        // The update marker stays hidden for this book right after it is shown.
        assertEquals(View.GONE, read.tvUpdate.getVisibility());
        assertEquals("南风知我意", row(shelf, "1003").tvName.getText().toString());

        Application app = RuntimeEnvironment.getApplication();
        // The first started service has to be the cover download for 1001, carrying its id as an
        // extra.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadCoverService.class.getName(), download.getComponent().getClassName());
        assertEquals("1001", download.getStringExtra("bookId"));
        // Robolectric only records started services, so the test builds the service from the
        // captured intent and runs its command by hand.
        Robolectric.buildService(DownLoadCoverService.class, download).create().startCommand(0, 1);
        waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return FileUtils.isFileExists(ChapterCache.getInstance().getCoverFile("1001"));
            }
        });
        // Clearing the recorded services and binding the row again checks that a cover already on
        // disk starts no further download.
        shadowOf(app).clearStartedServices();
        row(shelf, "1001");
        assertNull("the cached cover is downloaded again", shadowOf(app).getNextStartedService());

        // The holder bound before the download is clicked, and the started activity must be the
        // reader for 1001.
        read.rootView.performClick();
        Intent reader = shadowOf(shelf.getActivity()).getNextStartedActivity();
        assertEquals(ReadPageActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1001", reader.getStringExtra("bookId"));
    }

    @Test
    public void pullToRefreshMarksTheBooksUpdatedSinceLastRead() throws Exception {
        api.cloudAdd(params("bookIds", "1003")).toBlocking().single();
        final ShelfFragmentNew shelf = TestSupport.show(new ShelfFragmentNew());
        waitForBooks(shelf, 1);
        // Read here in the past, when the book's latest chapter was older.
        BookResponse known = api.bookInfo(params("bookId", "1003")).toBlocking().single().getData();
        known.setUpdateTime(1600000000L);
        BookInfo.save(BookInfo.fromBookResponse(known));
        BookDao.updateReadTime("1003", 1650000000L, userId);
        BookMapper.save(BookMapper.create("1003", Long.valueOf(userId), 1L, 0L, 3L, 0L, "10.0%", 1650000000L, "UTF-8", 1650000000L, "10.0%", "第一章"));
        // Posted before the row check, which expects the shelf to reflect the records written just
        // above.
        RxBus.getInstance().post(new BookCoverDownloadedEvent());
        assertEquals(View.GONE, row(shelf, "1003").tvUpdate.getVisibility());

        // After the pull the server's data for 1003 is expected to be newer than the stored read
        // time. The toast then counts one updated book, and the row shows the marker.
        TestSupport.pull(shelf.refresh);
        waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                // Waiting also for the spinner to stop keeps the visibility check after the
                // refresh has finished.
                return "1本书有更新".equals(ShadowToast.getTextOfLatestToast()) && !shelf.refresh.isRefreshing();
            }
        });
        assertEquals(View.VISIBLE, row(shelf, "1003").tvUpdate.getVisibility());
    }

    @Test
    public void pullPutsTheUnsyncedAddsAndRemovesOnTheCloudShelf() throws Exception {
        api.cloudAdd(params("bookIds", "1001")).toBlocking().single();
        ShelfFragmentNew shelf = TestSupport.show(new ShelfFragmentNew());
        waitForBooks(shelf, 1);
        // Put on the shelf from the reader's Back sheet, and removed, while the cloud was out of reach.
        long now = System.currentTimeMillis() / 1000;
        // These two local writes leave work for the pull. The wait below ends only once both
        // unsynced lists are empty.
        BookDao.insert(BookDao.createRecord(Long.valueOf(userId), "1002", 0L, now, now, 2L));
        BookDao.updateCloudStatus("1001", 3, userId);

        TestSupport.pull(shelf.refresh);
        waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return BookDao.getUnsyncedAdded(userId).isEmpty() && BookDao.getUnsyncedRemoved(userId).isEmpty();
            }
        });
        // The cloud now holds only 1002, and the local shelf lists 1002 first.
        assertEquals(Arrays.asList("1002"), cloudShelf());
        assertEquals("1002", BookDao.getShelfBooks(userId).get(0).getBookId());
    }

    @Test
    public void aPullWithNoNetworkStopsTheSpinnerAndTheNextPullChecks() throws Exception {
        api.cloudAdd(params("bookIds", "1002")).toBlocking().single();
        final ShelfFragmentNew shelf = TestSupport.show(new ShelfFragmentNew());
        waitForBooks(shelf, 1);
        // The active network is kept so it can be put back, then removed so the first pull takes
        // the no-network path.
        ConnectivityManager manager = shelf.getActivity().getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        TestSupport.pull(shelf.refresh);
        // The no-network toast is already shown when pull returns, before the main looper is
        // idled.
        assertEquals("网络链接不可用", ShadowToast.getTextOfLatestToast());
        // Idling runs the queued main-thread work, after which the spinner has to be off.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shelf.refresh.isRefreshing());

        // With the network restored, the next pull reaches the server and reports one updated
        // book.
        shadowOf(manager).setActiveNetworkInfo(network);
        TestSupport.pull(shelf.refresh);
        waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return "1本书有更新".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void bookMenuOpensDetailSharesDownloadsFreeChaptersAndRemovesAfterAsking() throws Exception {
        api.cloudAdd(params("bookIds", "1002,1003")).toBlocking().single();
        final ShelfFragmentNew shelf = TestSupport.show(new ShelfFragmentNew());
        waitForBooks(shelf, 2);

        // Each menu action starts with a fresh long click on the row, which opens the menu dialog
        // again.
        row(shelf, "1003").rootView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_book_detail).performClick();
        Intent detail = shadowOf(shelf.getActivity()).getNextStartedActivity();
        assertEquals(BookStoreWebPageActivity.class.getName(), detail.getComponent().getClassName());
        // The detail URL is bookDetailUrl followed directly by bookId=1003.
        assertEquals(UrlConstants.bookDetailUrl + "bookId=1003", detail.getStringExtra("URL"));

        // Installing a package under this name makes the share target exist for the package
        // manager. The share is then expected to log a cancellation under the tag read below.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(shelf.getActivity().getPackageManager()).installPackage(qq);
        row(shelf, "1003").rootView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llQQ).performClick();
        assertEquals("QQ share: cancelled", ShadowLog.getLogsForTag("Tencent").get(0).msg);

        row(shelf, "1003").rootView.performLongClick();
        // A start toast appears at once and a success toast naming the book appears when done.
        // Chapters 1 and 3 end up cached, while chapter 4 does not.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_menu_download_all_free).performClick();
        assertEquals("开始下载可用章节", ShadowToast.getTextOfLatestToast());
        waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return "南风知我意 全部可用章节下载成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(ChapterCache.getInstance().isChapterCached("1003", "1"));
        assertTrue(ChapterCache.getInstance().isChapterCached("1003", "3"));
        assertFalse("paid", ChapterCache.getInstance().isChapterCached("1003", "4"));

        row(shelf, "1003").rootView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
        // While the confirm dialog shows, nothing is removed yet: both books are still on the
        // local shelf.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(2, BookDao.getShelfBooks(userId).size());
        // In this dialog removal follows the negative button.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return BookDao.getUnsyncedRemoved(userId).isEmpty();
            }
        });
        // After the removal syncs, the cloud, the adapter count and its first book all show only
        // 1002.
        assertEquals(Arrays.asList("1002"), cloudShelf());
        assertEquals(1, shelf.shelfAdapter.getItemCount());
        assertEquals("1002", shelf.shelfAdapter.getBook(0).getBookId());
    }

    @Test
    public void editModeRemovesTheSelectedBooks() throws Exception {
        api.cloudAdd(params("bookIds", "1001,1003,1004")).toBlocking().single();
        final ShelfFragmentNew shelf = TestSupport.show(new ShelfFragmentNew());
        waitForBooks(shelf, 3);
        manageShelf(shelf);
        // Rows 0 and 2 get selected, so whichever book the adapter holds at position 1 is the one
        // expected to remain. Its id is read from the adapter rather than assumed.
        String kept = shelf.shelfAdapter.getBook(1).getBookId();
        row(shelf, 0).rootView.performClick();
        row(shelf, 2).rootView.performClick();
        // The title counts the selected books, two here.
        assertEquals("已选(2)", shelf.tvCenterTitle.getText().toString());

        // Deletion is asked for through the bus event instead of a button, and it is again
        // confirmed with the negative button of the latest dialog.
        RxBus.getInstance().post(new DeleteEvent());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return BookDao.getUnsyncedRemoved(userId).isEmpty();
            }
        });
        // Only the unselected book remains, on the cloud, in the local shelf and in the adapter.
        assertEquals(Arrays.asList(kept), cloudShelf());
        assertEquals(1, BookDao.getShelfBooks(userId).size());
        assertEquals(1, shelf.shelfAdapter.getItemCount());
    }

    @Test
    public void aNewUserGetsTheRecommendedBooksAndTheSignStatus() throws Exception {
        // No cloudAdd here: the user starts with an empty cloud shelf. The shelf is expected to
        // end up with the books 1001 and 1003, and the web frame becomes visible.
        final ShelfFragmentNew shelf = TestSupport.show(new ShelfFragmentNew());
        waitForBooks(shelf, 2);
        waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return BookDao.getUnsyncedAdded(userId).isEmpty() && shelf.flWebview.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(Arrays.asList("1001", "1003"), cloudShelf());
        assertEquals("今天还没有签到", shelf.tvSignInfo.getText().toString());
        assertEquals("签到", shelf.btnSign.getText().toString());

        // Opening the sign page, loading its result page with the current token, then tearing the
        // page down drives the sign flow. The shelf's button text has to change afterwards.
        ActivityController<RechargeWebPageActivity> signPage = TestSupport.open(RechargeWebPageActivity.class,
                BookStoreNavigator.getInstance().getSignIntent(RuntimeEnvironment.getApplication()));
        TestSupport.page("web/sign/result?token=" + TokenManager.getToken());
        signPage.pause().stop().destroy();
        waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return "已签到".equals(shelf.btnSign.getText().toString());
            }
        });
        // The sign date is stored under "sign_date" followed by the user id and must equal today's
        // value from AppUtils.
        assertEquals(AppUtils.getToday(), PrefsUtil.get(RuntimeEnvironment.getApplication(), "sign_date" + userId, ""));
    }

    @Test
    public void announcementBarScrollsAgainAfterEditMode() throws Exception {
        api.cloudAdd(params("bookIds", "1001")).toBlocking().single();
        ShelfFragmentNew shelf = TestSupport.show(new ShelfFragmentNew());
        waitForBooks(shelf, 1);
        // Announcements come from the server's app configuration and are shown before edit mode is
        // entered.
        shelf.showAnnouncements(api.appConf(params()).toBlocking().single().getData().getAnnouncements());
        manageShelf(shelf);
        // While editing, the shelf claims the back key. The announcement bar must keep non-zero
        // scroll flags.
        assertTrue(shelf.shouldInterceptBack());
        assertNotEquals(0, ((AppBarLayout.LayoutParams) shelf.flNotify.getLayoutParams()).getScrollFlags());
    }

    @Test
    public void refreshSpinnerStopsForALoggedOutUser() throws Exception {
        // Logged out: the pull must first show the spinner, then clear it after a single idle of
        // the main looper.
        UserSession.logout();
        ShelfFragmentNew shelf = TestSupport.show(new ShelfFragmentNew());
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.pull(shelf.refresh);
        assertTrue(shelf.refresh.isRefreshing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shelf.refresh.isRefreshing());
    }

    /** Waits until the shelf shows the number of books, with their details. */
    private static void waitForBooks(final ShelfFragmentNew shelf, final int count) throws Exception {
        waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                if (shelf.shelfAdapter.getItemCount() != count) {
                    return false;
                }
                for (Book book : shelf.shelfAdapter.books) {
                    if (book.getBookName() == null) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** A row of the shelf as the list shows it. */
    private static ShelfAdapter.ViewHolder row(ShelfFragmentNew shelf, int position) {
        // View type 0 is the one used for every row this class checks.
        ShelfAdapter.ViewHolder holder = shelf.shelfAdapter.inflateViewHolder(shelf.mRecyclerView, 0);
        shelf.shelfAdapter.bindItem(holder, position);
        return holder;
    }

    /**
     * Finds the row by book id in adapter order. It throws an AssertionError naming the id when
     * the book is not listed, so the failure says which book was missing.
     */
    private static ShelfAdapter.ViewHolder row(ShelfFragmentNew shelf, String bookId) {
        for (int i = 0; i < shelf.shelfAdapter.getItemCount(); i++) {
            if (bookId.equals(shelf.shelfAdapter.getBook(i).getBookId())) {
                return row(shelf, i);
            }
        }
        throw new AssertionError(bookId + " is not on the shelf");
    }

    /** Opens the menu and picks "manage shelf". */
    private static void manageShelf(ShelfFragmentNew shelf) {
        TestSupport.click(shelf.tvRight);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_manage_book_shelf).performClick();
        assertTrue(shelf.shelfAdapter.getEditing());
    }

    /** The ids on the user's cloud shelf. */
    private List<String> cloudShelf() {
        List<String> ids = new ArrayList<>();
        for (BookResponse book : api.cloudSync(params()).toBlocking().single().getData()) {
            ids.add(book.getBookId());
        }
        return ids;
    }
}
