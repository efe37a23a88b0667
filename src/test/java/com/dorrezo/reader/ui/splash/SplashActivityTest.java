package com.dorrezo.reader.ui.splash;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorrezo.reader.db.BookMapper;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.ui.read.ReadPageActivity;
import com.dorrezo.reader.ui.webstore.BookStoreWebPageActivity;
import com.dorrezo.reader.utils.TokenManager;
import com.dorrezo.reader.utils.UserSession;
import com.kong.app.book.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import stubs.server.StubBookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app started from the launcher and from deep links, against the stub book server.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void close() {
        Launcher.closeAll();
    }

    @Test
    public void launcherStartLogsTheDeviceInAndOpensTheShelfTabOnce() throws Exception {
        StubBookServer server = Launcher.prepare();
        long shown = System.currentTimeMillis();
        ActivityController<SplashActivity> splash = Launcher.open(SplashActivity.class, Launcher.launcherIntent());
        assertEquals(View.VISIBLE, splash.get().findViewById(R.id.iv_splash).getVisibility());
        assertTrue(Arrays.asList(shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)));
        Launcher.allowPermissions(splash.get());

        Intent main = Launcher.runClockUntilStarted(5000);
        assertTrue(System.currentTimeMillis() - shown >= 2000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, server.getBalance(UserSession.getUserId()));
        assertFalse(TokenManager.getToken().isEmpty());
        assertNull("MainActivity started twice", Launcher.runClockUntilStarted(4000));

        MainActivity activity = Launcher.openMain(main).get();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.main_view_pager)).getCurrentItem());
        assertTrue(activity.findViewById(R.id.tab_shelf).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_profile).getVisibility());
        assertNotNull(activity.findViewById(R.id.tab_store));
        assertNotNull(activity.findViewById(R.id.tab_category));
    }

    @Test
    public void readLinkOpensTheReaderAtItsChapter() throws Exception {
        Launcher.prepare();
        Launcher.openMain(Launcher.runSplash(Launcher.deepLink("/read?bookid=1002&chapterindex=3")));
        Intent reader = Launcher.runClockUntilStarted(5000);
        assertEquals(ReadPageActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1002", reader.getStringExtra("bookId"));
        assertEquals(Long.valueOf(3), BookMapper.queryByBookAndUser("1002", UserSession.getUserId()).get(0).getChapIndex());
    }

    @Test
    public void bookLinkOpensTheBookPage() throws Exception {
        Launcher.prepare();
        Launcher.openMain(Launcher.runSplash(Launcher.deepLink("/book?bookid=1003")));
        Intent page = Launcher.runClockUntilStarted(5000);
        assertEquals(BookStoreWebPageActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(BookStoreWebPageActivity.URL_EXTRA).endsWith("detail?bookId=1003"));
    }
}
