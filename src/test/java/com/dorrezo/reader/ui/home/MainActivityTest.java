/*
 * Drives the main screen against the stub book server, which prepare starts before each test. Most
 * tests reach the screen from the launcher through TestSupport. The tests cover the tab switches
 * from taps, swipes and shelf buttons, the back key, a store page's shelf link and the
 * announcement bar. They also cover the once-a-day recommend dialog, shelf sync to the cloud, a
 * push intent, the update offer, the storage and network alerts, the battery broadcast and
 * recreating the screen. The tests read the screen's fields, such as contentFragment and
 * recommendDialog, directly, and close() shuts everything down after each test.
 */
package com.dorrezo.reader.ui.home;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dorrezo.reader.TestSupport;
import com.dorrezo.reader.api.ApiService;
import com.dorrezo.reader.api.response.AppConfResponse;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.db.BookDao;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.events.RecommendBooksEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.service.DownloadService;
import com.dorrezo.reader.ui.profile.ProfileFragment;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.read.ReadPageActivity;
import com.dorrezo.reader.ui.shelf.ShelfFragmentNew;
import com.dorrezo.reader.ui.webstore.BookStoreNavigator;
import com.dorrezo.reader.ui.webstore.BookStoreWebPageActivity;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.PrefsUtil;
import com.dorrezo.reader.utils.UserSession;
import com.google.gson.Gson;
import com.kong.app.book.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen reached from the launcher, against the stub book server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Robolectric's application, used for preferences, broadcasts, started services and the
     * package manager's shadow.
     */
    private Application app;

    @Before
    public void prepare() throws Exception {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void close() throws Exception {
        TestSupport.closeAll();
    }

    @Test
    public void tabsFollowTapsAndSwipesAndTheShelfsButtons() throws Exception {
        MainActivity main = TestSupport.startFromLauncher().get();
        ContentFragment content = main.contentFragment;
        // The shelf page is taken from the pager adapter at position 0, so that its search box and
        // store link can be tapped.
        ShelfFragmentNew shelf = (ShelfFragmentNew) content.pagerAdapter.instantiateItem(content.mainViewPager, 0);
        TestSupport.click(shelf.tvSearch);
        TestSupport.startedActivity(SearchActivity.class);
        // The shelf's go-to-store link must switch to page 1 and select the store tab. The next
        // tap returns to the shelf, so that the store tab tap below starts from page 0.
        TestSupport.click(shelf.getView().findViewById(R.id.tv_go_store));
        assertEquals(1, content.mainViewPager.getCurrentItem());
        assertTrue(content.tabStore.isSelected());
        TestSupport.click(main.findViewById(R.id.tab_shelf));

        TestSupport.click(main.findViewById(R.id.tab_store));
        assertEquals(1, content.mainViewPager.getCurrentItem());
        assertTrue(content.tabStore.isSelected());
        assertFalse(content.tabShelf.isSelected());

        // This swipe involves no tab tap, yet the category tab must be selected, so the tabs
        // follow page changes as well as taps.
        content.mainViewPager.setCurrentItem(2, true);
        assertTrue(content.tabCategory.isSelected());
        assertFalse(content.tabStore.isSelected());

        TestSupport.click(main.findViewById(R.id.tab_profile));
        assertEquals(3, content.mainViewPager.getCurrentItem());
        assertTrue(content.pagerAdapter.instantiateItem(content.mainViewPager, 3) instanceof ProfileFragment);
    }

    @Test
    public void backGoesToTheShelfThenTwoPressesExit() throws Exception {
        MainActivity main = TestSupport.startFromLauncher().get();
        TestSupport.click(main.findViewById(R.id.tab_category));
        // From a page other than the shelf, the first back press only returns to page 0. The next
        // press on the shelf shows the exit toast, and only the press after that finishes the
        // activity.
        main.onBackPressed();
        assertEquals(0, main.contentFragment.mainViewPager.getCurrentItem());
        assertTrue(main.contentFragment.tabShelf.isSelected());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertEquals("再按一次退出书城阅读", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void goToShelfOnAStorePageSelectsTheShelfTab() throws Exception {
        MainActivity main = TestSupport.startFromLauncher().get();
        TestSupport.click(main.findViewById(R.id.tab_category));
        BookStoreWebPageActivity page = TestSupport.open(BookStoreWebPageActivity.class,
                BookStoreNavigator.getInstance().getBookDetailIntent(main, "1001")).get();
        // Tapping the shelf action link on a store page finishes that page. The main screen must
        // return from the category page to the shelf.
        TestSupport.tapLink((WebView) page.findViewById(R.id.progress_web_view), "action/shelf");
        assertTrue(page.isFinishing());
        assertEquals(0, main.contentFragment.mainViewPager.getCurrentItem());
        assertTrue(main.contentFragment.tabShelf.isSelected());
    }

    @Test
    public void theServersAnnouncementsRunInTheShelfBar() throws Exception {
        MainActivity main = TestSupport.startFromLauncher().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_notify).getVisibility());
        String bar = TestSupport.text(main.getWindow().getDecorView(), R.id.btn_notify);
        // Both announcement texts the test expects from the server appear together in the one bar
        // text.
        assertTrue(bar, bar.contains("新书《南风知我意》连载中") && bar.contains("每日签到可领取阅读奖励"));
    }

    @Test
    public void recommendDialogShowsOnceADayAndAddOpensTheBook() throws Exception {
        MainActivity main = TestSupport.startFromLauncher().get();
        Dialog dialog = main.recommendDialog;
        assertTrue(dialog.isShowing());
        assertEquals("青石剑歌", main.recommendName.getText().toString());
        // Showing the dialog stores today's date under recommend_book_date. That stored date is
        // what keeps the dialog to once a day.
        assertEquals(AppUtils.getToday(), PrefsUtil.get(app, "recommend_book_date", ""));

        dialog.dismiss();
        // Today's date is already stored, so a new recommendation event must leave the dismissed
        // dialog closed.
        RxBus.getInstance().post(recommendation("1001"));
        assertFalse(dialog.isShowing());

        // Storing an earlier date lets the next event show the dialog again. Its add button then
        // starts the reader on the recommended book, 1003.
        PrefsUtil.put(app, "recommend_book_date", "2000-01-01");
        RxBus.getInstance().post(recommendation("1003"));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_add_2_shelf).performClick();
        assertEquals("1003", TestSupport.startedActivity(ReadPageActivity.class).getStringExtra("bookId"));
    }

    @Test
    public void aMobileReadingBookOpensWithItsOwnChapterList() throws Exception {
        MainActivity main = TestSupport.startFromLauncher().get();
        BookResponse response = new Gson().fromJson(
                "{bookId:'1002',bookName:'星海拾光',publisher:'移动和阅读',totalChapters:5}", BookResponse.class);
        main.getBookInfoForFreeReadSuccess(BookInfo.fromBookResponse(response));
        assertEquals("1002", TestSupport.startedActivity(ReadPageActivity.class).getStringExtra("bookId"));
        assertTrue(new File(ChapterCache.getInstance().getChapterListPath("1002")).exists());
    }

    @Test
    public void shelfChangesNotYetSyncedReachTheCloudShelf() throws Exception {
        Intent mainIntent = TestSupport.runSplash(TestSupport.launcherIntent());
        final String userId = UserSession.getUserId();
        ApiService api = TestSupport.api();
        // Book 1004 is put on the cloud shelf first. The two local records differ only in their
        // last argument, and the sync must end with 1002 added to the cloud and 1004 removed from
        // it.
        api.cloudAdd(TestSupport.params("bookIds", "1004")).toBlocking().single();
        // as for a returning user, whose shelf the main screen does not clear
        PrefsUtil.put(app, "isInsertBook", true);
        BookDao.insert(BookDao.createRecord(Long.valueOf(userId), "1002", 0L, 1L, 1L, 2L));
        BookDao.insert(BookDao.createRecord(Long.valueOf(userId), "1004", 0L, 1L, 1L, 3L));
        TestSupport.openMain(mainIntent);
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                // The sync counts as done once the user has no unsynced added books and no
                // unsynced removed books.
                return BookDao.getUnsyncedAdded(userId).isEmpty() && BookDao.getUnsyncedRemoved(userId).isEmpty();
            }
        });
        // Book 1002 must stay on the local shelf after the sync.
        assertFalse(BookDao.queryByBookId("1002", userId).isEmpty());
        List<String> cloud = new ArrayList<>();
        for (BookResponse book : api.cloudSync(TestSupport.params()).toBlocking().single().getData()) {
            cloud.add(book.getBookId());
        }
        assertTrue(cloud.toString(), cloud.contains("1002") && !cloud.contains("1004"));
    }

    @Test
    public void pushWithAction1003RefreshesTheShelf() throws Exception {
        ActivityController<MainActivity> main = TestSupport.startFromLauncher();
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.get().findViewById(R.id.refresh);
        // Waits for the refresh started when the screen opened to end, so any refreshing seen
        // later comes from the push.
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return !refresh.isRefreshing();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putInt("action", 1003);
        // newIntent hands the push bundle, with action 1003, to the running activity, which must
        // start a shelf refresh at once.
        main.newIntent(new Intent(app, MainActivity.class).putExtra("push_extra_bundle", bundle));
        assertTrue(refresh.isRefreshing());
    }

    @Test
    public void aNewerVersionOffersTheUpdateWhichStartsTheDownload() throws Exception {
        // Version code 0 makes the version the server reports newer, so the main screen must offer
        // the update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        TestSupport.startFromLauncher();
        // The recommend dialog may come before or after it: the config and the update check are two calls.
        final AlertDialog[] update = new AlertDialog[1];
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog instanceof AlertDialog && dialog.isShowing()) {
                        update[0] = (AlertDialog) dialog;
                    }
                }
                return update[0] != null;
            }
        });
        assertEquals("首个版本。", ((TextView) update[0].findViewById(android.R.id.message)).getText().toString());
        // The update offer sits on the alert's negative button.
        Button button = update[0].getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("更新", button.getText().toString());
        TestSupport.click(button);
        Intent service;
        // Each pass takes the next started service. assertNotNull fails the test if the recorded
        // services run out before DownloadService is found.
        do {
            // past the services the app started by itself
            service = shadowOf(app).getNextStartedService();
            assertNotNull("DownloadService not started", service);
        } while (!DownloadService.class.getName().equals(service.getComponent().getClassName()));
        // The download intent must carry the apk URL from the server and the updateApp flag.
        assertTrue(service.getStringExtra("apkUrl").endsWith("files/reader-1.0.0.apk"));
        assertTrue(service.getBooleanExtra("updateApp", false));
    }

    @Test
    public void afterAStopTheMainScreenStillHearsTheNetworkAndItsAlertsHaveAButton() throws Exception {
        ActivityController<MainActivity> main = TestSupport.startFromLauncher();
        // Storage is reported as removed, so the resume after the stop shows the storage alert.
        // Its negative button must be visible and labelled.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        main.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog storage = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(storage.isShowing());
        assertEquals(View.VISIBLE, storage.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("确定", storage.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Clearing the active network and then broadcasting the connectivity change checks that
        // the receiver still works after the stop and restart. The toast proves it.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络连接不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBatteryLevelIsKeptForTheReadersPages() throws Exception {
        TestSupport.startFromLauncher();
        // A level of 40 on a scale of 100 must be kept as 40 / 100 = 0.4 under "Battery". The
        // default of 0.5 passed to get differs from that, so a missing value fails the check.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.4f, PrefsUtil.get(app, "Battery", 0.5f), 0.001f);
    }

    @Test
    public void aRecreatedMainScreenHasOneSetOfTabPages() throws Exception {
        ActivityController<MainActivity> main = TestSupport.startFromLauncher();
        // After the recreate and an idle, the test gathers the screen's fragments and the content
        // fragment's children. It counts the added ShelfFragmentNew instances, and exactly one
        // means the restored pages were not joined by a second set.
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // the screen's fragments and those of its content fragments
        List<Fragment> fragments = new ArrayList<>(main.get().getSupportFragmentManager().getFragments());
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            // Only a child manager whose fragment list is not null is added to the pool.
            if (fragment instanceof ContentFragment && fragment.getChildFragmentManager().getFragments() != null) {
                fragments.addAll(fragment.getChildFragmentManager().getFragments());
            }
        }
        int shelves = 0;
        for (Fragment fragment : fragments) {
            shelves += fragment instanceof ShelfFragmentNew && fragment.isAdded() ? 1 : 0;
        }
        assertEquals(1, shelves);
    }

    /**
     * Builds an event holding one recommended book with the given id, parsed from JSON into the
     * server config's bean type.
     */
    private static RecommendBooksEvent recommendation(String bookId) {
        RecommendBooksEvent event = new RecommendBooksEvent();
        event.books = Collections.singletonList(new Gson().fromJson(
                "{bookId:'" + bookId + "',bookName:'书" + bookId + "'}", AppConfResponse.RecommendBooksBean.class));
        return event;
    }
}
