/*
 * Saves book 1001's info (five chapters, two free) and a reading position, then opens
 * ReadPageActivity on it. Each test starts from the reader's more popup, which the setup opens
 * once the chapter list has loaded. Sharing to QQ must log a cancel under the "Tencent" tag. A
 * chapter error report must reach the stub server once the feedback screen's result is handed
 * back. Reload must fetch a corrupted cached chapter again.
 */
package com.dorrezo.reader.ui.read;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.dorrezo.reader.TestSupport;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.db.BookMapper;
import com.dorrezo.reader.utils.FileUtils;
import com.google.gson.Gson;
import com.kong.app.book.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import stubs.server.StubBookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's more menu, as a reader uses it: menu, more, then share, chapter error report or
 * reload.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadMenusTest {

    /**
     * Returned by startApp; the feedback test reads the server's recorded chapter feedbacks from
     * it.
     */
    private StubBookServer server;
    private ReadPageActivity reader;

    @Before
    public void openBook() throws Exception {
        server = TestSupport.startApp();
        Application app = RuntimeEnvironment.getApplication();
        BookInfo.save(BookInfo.fromBookResponse(new Gson().fromJson(
                "{\"bookId\":\"1001\",\"bookName\":\"青石剑歌\",\"bookAuthor\":\"林照\",\"totalChapters\":5,\"maxFreeChapter\":2}",
                BookResponse.class)));
        // The second argument is 0 here, where in the reader test's leftOffAt it is the logged-in
        // user's id; no one logs in for these tests.
        BookMapper.save(BookMapper.create("1001", 0L, 1L, 1L, 1L, 1L, "0.0%", 0L, "UTF-8", 0L, "0.0%", ""));
        reader = TestSupport.open(ReadPageActivity.class, ReadPageActivity.newIntent(app, "1001")).get();
        // The menus are opened only after the reader has its chapter list.
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return reader.chapters != null;
            }
        });
        // A middle tap shows the reader's menu, and btnMore opens the more popup that every test
        // starts from.
        reader.onMiddleClick();
        TestSupport.clickInPopup(R.id.btnMore);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.closeAll();
    }

    @Test
    public void shareReachesTheShareStandIn() throws Exception {
        // Installs a package under QQ's name in the shadow package manager, so the share path
        // finds QQ present.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(reader.getPackageManager()).installPackage(qq);
        TestSupport.clickInPopup(R.id.ll_menu_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.llQQ).performClick();
        assertEquals("QQ share: cancelled", ShadowLog.getLogsForTag("Tencent").get(0).msg);
    }

    @Test
    public void chapterErrorReportReachesTheServer() throws Exception {
        TestSupport.clickInPopup(R.id.ll_menu_feedback);
        Intent started = shadowOf(reader).getNextStartedActivity();
        ChapterFeedBackActivity feedback = TestSupport.open(ChapterFeedBackActivity.class, started).get();
        ((View) feedback.findViewById(R.id.select_default2).getParent()).performClick();
        feedback.findViewById(R.id.commit_feedback).performClick();
        assertTrue(feedback.isFinishing());

        // The feedback screen's result does not travel back to the reader by itself, so the test
        // hands it over.
        shadowOf(reader).receiveResult(started, Activity.RESULT_OK, shadowOf(feedback).getResultIntent());
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return server.getChapterFeedbacks().contains("1001:1:2");
            }
        });
    }

    @Test
    public void reloadFetchesTheChapterAgain() throws Exception {
        // Waits until chapter 1 has been split into pages, so its chapter file exists before it is
        // overwritten.
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return ChapterCache.getInstance().getPageCount("1001", "1") > 0;
            }
        });
        final File chapter = new File(ChapterCache.getInstance().getChapterPath("1001", "1"));
        // Replaces the cached chapter with other text; reload passes only once the file again
        // starts with the server's chapter heading.
        FileUtils.writeFile(chapter, "乱码");
        TestSupport.clickInPopup(R.id.ll_menu_refresh);
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return FileUtils.readFile(chapter).startsWith("第一章 青石镇");
            }
        });
    }
}
