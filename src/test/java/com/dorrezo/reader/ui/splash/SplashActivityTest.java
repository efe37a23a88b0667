/*
 * Starts the app through SplashActivity with a launcher intent, or with a view intent carrying a
 * reader link, and checks which activity starts and with which extras. setUp starts the stub
 * server and keeps it so a test can read a user's balance. runSplash and openMain carry the intent
 * from the splash on to MainActivity, which is then expected to open the reader or the book page
 * named by the link.
 */
package com.dorrezo.reader.ui.splash;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorrezo.reader.TestSupport;
import com.dorrezo.reader.db.BookMapper;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.ui.read.ReadPageActivity;
import com.dorrezo.reader.ui.webstore.BookStoreWebPageActivity;
import com.dorrezo.reader.utils.TokenManager;
import com.dorrezo.reader.utils.UserSession;
import com.kong.app.book.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.server.StubBookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app started from the launcher and from deep links, against the stub book server.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Kept so the launcher test can read the new user's balance straight from the server.
     */
    private StubBookServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void close() throws Exception {
        TestSupport.closeAll();
    }

    @Test
    public void launcherStartLogsTheDeviceInAndOpensTheShelfTabOnce() throws Exception {
        long shown = System.currentTimeMillis();
        ActivityController<SplashActivity> splash = TestSupport.open(SplashActivity.class, TestSupport.launcherIntent());
        assertEquals(View.VISIBLE, splash.get().findViewById(R.id.iv_splash).getVisibility());
        splash.get().showToast("toast");
        assertEquals("toast", ShadowToast.getTextOfLatestToast());
        // The permissions granted by allowPermissions must include at least storage writing and
        // phone state.
        assertTrue(Arrays.asList(TestSupport.allowPermissions(splash.get()))
                .containsAll(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)));

        Intent main = TestSupport.startedActivity(MainActivity.class);
        // MainActivity starts no earlier than 2000 ms after the splash was opened.
        assertTrue(System.currentTimeMillis() - shown >= 2000);
        // Starting from the launcher logs the device in: the server holds a zero balance for the
        // new user, and a non-empty token is stored.
        assertEquals(0, server.getBalance(UserSession.getUserId()));
        assertFalse(TokenManager.getToken().isEmpty());
        // past the splash's time-out
        TestSupport.idleFor(5000);
        // After 5000 ms more, no second MainActivity may be queued.
        assertNull("MainActivity started twice", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        MainActivity activity = TestSupport.openMain(main).get();
        // MainActivity opens on page 0 with the shelf tab selected.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.main_view_pager)).getCurrentItem());
        assertTrue(activity.findViewById(R.id.tab_shelf).isSelected());
    }

    @Test
    public void readLinkOpensTheReaderAtItsChapter() throws Exception {
        TestSupport.openMain(TestSupport.runSplash(deepLink("/read?bookid=1002&chapterindex=3")));
        Intent reader = TestSupport.startedActivity(ReadPageActivity.class);
        assertEquals("1002", reader.getStringExtra("bookId"));
        // The link's chapterindex of 3 is saved as the user's chapter index for book 1002.
        assertEquals(Long.valueOf(3), BookMapper.queryByBookAndUser("1002", UserSession.getUserId()).get(0).getChapIndex());
    }

    @Test
    public void bookLinkOpensTheBookPage() throws Exception {
        TestSupport.openMain(TestSupport.runSplash(deepLink("/book?bookid=1003")));
        Intent page = TestSupport.startedActivity(BookStoreWebPageActivity.class);
        // The book link leads to a store page whose URL ends in the detail path for book 1003.
        assertTrue(page.getStringExtra(BookStoreWebPageActivity.URL_EXTRA).endsWith("detail?bookId=1003"));
    }

    @Test
    public void linkWithoutAPathOpensTheShelf() throws Exception {
        Intent intent = TestSupport.launcherIntent();
        intent.setAction(Intent.ACTION_VIEW);
        // This URI has a scheme but no path or query, so neither book id is present in the link.
        // Both extras are still set, as empty strings.
        intent.setData(Uri.parse("dorrezo:reader"));
        Intent main = TestSupport.runSplash(intent);
        assertEquals("", main.getStringExtra("launchBookId"));
        assertEquals("", main.getStringExtra("bookDetailBookId"));
    }

    /**
     * Builds a view intent on top of the launcher intent, with the path and query appended to the
     * reader link base.
     */
    private static Intent deepLink(String pathAndQuery) {
        Intent intent = TestSupport.launcherIntent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("dorrezo://reader" + pathAndQuery));
        return intent;
    }
}
