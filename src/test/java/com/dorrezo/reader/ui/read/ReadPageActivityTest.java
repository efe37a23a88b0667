/*
 * Runs ReadPageActivity as a logged-in user against the stub book server, on a 120x200 dp screen
 * with native graphics so pages are really drawn. Each test opens a book through launch or open.
 * It then turns pages by synthetic taps, the volume key or the menu popups, and waits on the
 * activity's fields (chapIndex, pageNum, orderDialog and others) until the expected state is
 * reached. shows compares the displayed bitmap with the one kept in BitmapStore. The page text in
 * ChapterCache is compared with the stub server's chapter files. The tests cover reading through a
 * book, font size, leaving and reopening, paid chapters, bookmarks, turn effects, auto reading and
 * a local text book.
 */
package com.dorrezo.reader.ui.read;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrezo.reader.TestSupport;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.db.BookMapper;
import com.dorrezo.reader.db.Bookmark;
import com.dorrezo.reader.service.DeleteCacheService;
import com.dorrezo.reader.service.separate.SeparateFileService;
import com.dorrezo.reader.ui.catalog.CatalogActivity;
import com.dorrezo.reader.utils.BitmapStore;
import com.dorrezo.reader.utils.FileContentReader;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.widget.ReadTurnAlpahInView;
import com.dorrezo.reader.widget.ReadTurnBaseView;
import com.dorrezo.reader.widget.autoread.AutoTurnPageSurfaceView;
import com.kong.app.book.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubs.server.StubBookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader as a logged-in user runs it, against the stub book server: book 1002 has four free
 * chapters. The small screen makes a chapter span several pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w120dp-h200dp")
public class ReadPageActivityTest {

    /**
     * The default book, opened by the no-argument open and read back by serverChapter.
     */
    private static final String BOOK = "1002";

    /**
     * Kept so a test can drive the activity through pause, stop and destroy itself.
     */
    private ActivityController<ReadPageActivity> controller;

    private ReadPageActivity activity;

    /**
     * Set in setup; bookmarks, the stub server's balance and leftOffAt are all keyed by it.
     */
    private String userId;

    @Before
    public void logInAndFindBook() throws Exception {
        TestSupport.startApp();
        userId = TestSupport.logIn();
        saveBookInfo(BOOK);
    }

    /**
     * Fetches the book's info from the stub API, waiting for the single answer, and stores it
     * locally so the reader knows its chapters and prices.
     */
    private static void saveBookInfo(String bookId) {
        BookInfo.save(BookInfo.fromBookResponse(TestSupport.api().bookInfo(TestSupport.params("bookId", bookId))
                .toBlocking().single().getData()));
    }

    @After
    public void leave() throws Exception {
        TestSupport.closeAll();
    }

    @Test
    public void readsFromTheCoverThroughEveryChapterToTheBooksEnd() throws Exception {
        // The reader opens at chapter 0, and shows(0, 1) checks that its single page is the one
        // displayed.
        open();
        assertEquals(0, activity.chapIndex);
        assertTrue(shows(0, 1));

        // For each of chapters 1 to 4, the loop taps until that chapter's last page and collects
        // every page's text. The joined text must equal the server's chapter file, so no text is
        // lost or repeated across pages.
        for (int chap = 1; chap <= 4; chap++) {
            StringBuilder chapterText = new StringBuilder();
            do {
                int chapBefore = activity.chapIndex;
                int pageBefore = activity.pageNum;
                tapNext();
                // Each tap either enters a new chapter or moves exactly one page on within it.
                assertTrue(activity.chapIndex > chapBefore || activity.pageNum == pageBefore + 1);
                assertEquals(chap, activity.chapIndex);
                assertTrue(shows(chap, activity.pageNum));
                chapterText.append(ChapterCache.getInstance().getPageText(BOOK, String.valueOf(chap), String.valueOf(activity.pageNum)));
            } while (activity.pageNum < ChapterCache.getInstance().getPageCount(BOOK, String.valueOf(chap)));
            assertEquals(serverChapter(chap), chapterText.toString());
        }
        // Proves the small screen really split chapter 1, so the page checks above were not
        // trivial.
        assertTrue(ChapterCache.getInstance().getPageCount(BOOK, "1") > 1);

        // A tap past the last page of chapter 4 shows the last-page toast and starts a screen for
        // a result. The reader stays on chapter 4.
        tap(0.9f);
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult recommend = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3001, recommend.requestCode);
        assertEquals(4, activity.chapIndex);
    }

    @Test
    public void biggerFontSplitsTheChapterIntoMorePages() throws Exception {
        open();
        tapNext();
        int pages = ChapterCache.getInstance().getPageCount(BOOK, "1");

        // Six font increases, sent through the activity's click handler.
        for (int i = 0; i < 6; i++) {
            click(R.id.btn_font_increase);
        }
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                // The re-split is done once fontChanged is cleared and the activity's page count
                // equals the cache's count for chapter 1.
                return !activity.fontChanged && activity.pageCount == ChapterCache.getInstance().getPageCount(BOOK, "1");
            }
        });

        assertTrue(activity.pageCount > pages);
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= activity.pageCount; page++) {
            text.append(ChapterCache.getInstance().getPageText(BOOK, "1", String.valueOf(page)));
        }
        assertEquals(serverChapter(1), text.toString());
    }

    @Test
    public void leavingKeepsThePlaceAndRemovesThePageCache() throws Exception {
        open();
        // From the chapter 0 opening page, the volume key moves to chapter 1 page 1 and the tap to
        // page 2.
        next(true);
        tapNext();
        assertEquals(2, activity.pageNum);
        // The per-book page cache directory, which must exist while reading.
        File pageCache = new File(StoragePaths.bookDir + BOOK);
        assertTrue(pageCache.exists());

        activity.onBackPressed();
        // Back shows the shelf dialog, and its cancel button finishes the activity.
        activity.shelfDialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
        // Destroying the activity starts DeleteCacheService. The test builds that service from the
        // captured intent and runs its command itself.
        controller.pause().stop().destroy();
        Intent delete = shadowOf(App.getInstance()).getNextStartedService();
        assertEquals(DeleteCacheService.class.getName(), delete.getComponent().getClassName());
        Robolectric.buildService(DeleteCacheService.class, delete).create().startCommand(0, 1);
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                // Waits until the whole book directory is empty, not only this book's folder.
                return new File(StoragePaths.bookDir).list().length == 0;
            }
        });
        assertFalse(pageCache.exists());

        // Reopening must return to the saved place, chapter 1 page 2, even though the page cache
        // was deleted.
        open();
        assertEquals(1, activity.chapIndex);
        assertEquals(2, activity.pageNum);
        assertTrue(shows(1, 2));
    }

    @Test
    public void aPaidChapterIsSoldFromTheBalanceAfterARecharge() throws Exception {
        // Book 1001: chapters 1 and 2 are free, chapter 3 costs 10; the reader left off there.
        saveBookInfo("1001");
        // Launched without waiting for a page, as a paid chapter shows the order dialog instead of
        // one.
        leftOffAt("1001", 3L);
        launch("1001");
        TestSupport.waitUntil(orderShown());
        assertEquals("10 逐浪币", activity.priceView.getText().toString());
        // Three chapters are left from chapter 3: only 1章 is offered.
        assertEquals(View.INVISIBLE, activity.buyLayout2.getVisibility());
        assertEquals("0", activity.balanceView.getText().toString());

        // With a zero balance, buying brings up the recharge dialog rather than selling the
        // chapter.
        activity.buyButton.performClick();
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return activity.rechargeDialog != null && activity.rechargeDialog.isShowing();
            }
        });

        // Credits 10 on the shared stub server, exactly the price, so the second buy succeeds and
        // leaves a balance of 10 - 10 = 0.
        StubBookServer.startShared().recharge(userId, 10);
        activity.buyButton.performClick();
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return activity.chapIndex == 3 && shownPage() != null;
            }
        });
        // The first page of chapter 3 must be the start of the server's chapter text.
        assertTrue(chapterText("1001", 3).startsWith(ChapterCache.getInstance().getPageText("1001", "3", "1")));
        assertEquals(0, StubBookServer.startShared().getBalance(userId));
    }

    @Test
    public void anOrderThatComesAtOnceIsNotCoveredByTheLoadingDialog() throws Exception {
        saveBookInfo("1001");
        leftOffAt("1001", 2L);
        open("1001");
        // Turns to the last page of free chapter 2; the tap below then crosses into paid chapter
        // 3.
        while (activity.pageNum < ChapterCache.getInstance().getPageCount("1001", "2")) {
            tapNext();
        }
        tap(0.9f);
        // The server's answer is in before the main looper's clock moves on by 100 ms.
        for (int i = 0; i < 3000 && !orderShown().met(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(orderShown().met());
        // Moving the clock 200 ms on must not put any other dialog over the order dialog.
        TestSupport.idleFor(200);
        assertSame(activity.orderDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theOrderOffersTheBatchesLeftAndARefusedOneClosesItsLoadingDialog() throws Exception {
        // Book 1001 as the reader knows it has 12 chapters: 10 are left from chapter 3. The
        // server has 5, so it refuses an order of 10.
        BookResponse known = TestSupport.api().bookInfo(TestSupport.params("bookId", "1001")).toBlocking().single().getData();
        // The reader is told there are 12 chapters, so from chapter 3 there are 12 - 3 + 1 = 10
        // chapters left, and the second batch becomes visible while the third stays hidden.
        known.setTotalChapters(12);
        BookInfo.save(BookInfo.fromBookResponse(known));
        leftOffAt("1001", 3L);
        launch("1001");
        TestSupport.waitUntil(orderShown());
        assertEquals(View.VISIBLE, activity.buyLayout2.getVisibility());
        assertEquals(View.INVISIBLE, activity.buyLayout3.getVisibility());

        // Orders the batch the server refuses. After the failure toast, the latest dialog, the
        // loading one, must be closed.
        activity.buyLayout2.performClick();
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return "获取订单失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backRightAfterOpeningAChapterLeavesTheReader() throws Exception {
        // Chapters 2 and 3 are written into the cache beforehand, so the jump reads chapter 3 from
        // its file rather than from the server.
        for (int chap = 2; chap <= 3; chap++) {
            FileUtils.writeFile(new File(ChapterCache.getInstance().getChapterPath(BOOK, String.valueOf(chap))), serverChapter(chap));
        }
        open();
        tapNext();
        jumpToChapter(3);
        // Chapter 3 is split, and the answer waits in the main looper while the user leaves.
        for (int i = 0; i < 3000 && !activity.messageHandler.hasMessages(activity.msgSeparate); i++) {
            Thread.sleep(10);
        }
        activity.onBackPressed();
        activity.shelfDialog.findViewById(R.id.btn_cancel).performClick();
        controller.pause().stop().destroy();
        // Delivers the queued split message to the destroyed activity; the test passes if this
        // raises no error.
        TestSupport.idleFor(100);
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void pagesHoldTheWholeTextWhateverItsLines() throws Exception {
        // Covers a short line, blank lines, one long line with no break, a surrogate-pair emoji
        // and a trailing newline.
        String text = "　　短行\n\n"
                + "很长很长很长很长很长很长很长很长很长很长很长很长很长的一段没有换行的文字。\n"
                + "\n\n末尾是表情\uD83D\uDE00和换行\n";
        File chapter = new File(ChapterCache.getInstance().getChapterPath("9", "1"));
        FileUtils.writeFile(chapter, text);

        // Splits chapter 1 of book "9" straight through the service, with no reader open.
        SeparateFileService.separate(App.getInstance(), "9", "1");
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return ChapterCache.getInstance().getPageCount("9", "1") > 0;
            }
        });

        int pages = ChapterCache.getInstance().getPageCount("9", "1");
        assertTrue(pages > 1);
        StringBuilder joined = new StringBuilder();
        for (int page = 1; page <= pages; page++) {
            // Start words are 1-based offsets into the chapter in Java chars. If page 1 holds 20
            // chars, page 2 starts at word 21 and getPageByWord(21) returns 2. The emoji counts as
            // two chars here.
            assertEquals(joined.length() + 1, ChapterCache.getInstance().getStartWord("9", 1, page));
            assertEquals(page, ChapterCache.getInstance().getPageByWord("9", 1, joined.length() + 1));
            joined.append(ChapterCache.getInstance().getPageText("9", "1", String.valueOf(page)));
        }
        // The pages joined must reproduce the file exactly, every newline and the emoji included.
        assertEquals(text, joined.toString());
    }

    @Test
    public void theChapterSliderJumpsToTheChapter() throws Exception {
        open();
        tapNext();
        jumpToChapter(3);
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return activity.chapIndex == 3 && shows(3, 1);
            }
        });
    }

    @Test
    public void theTurnEffectTheBackgroundAndNightModeChange() throws Exception {
        open();
        tapNext();
        activity.onMiddleClick();
        // The font popup's alpha button swaps the turn view, which the instanceof check confirms.
        TestSupport.clickInPopup(R.id.llFont);
        TestSupport.clickInPopup(R.id.btnPageAlpha);
        assertTrue(turnView() instanceof ReadTurnAlpahInView);
        tapNext();
        assertEquals(2, activity.pageNum);
        TestSupport.clickInPopup(R.id.tvBg2);
        // The background is checked on the drawn page's top-left pixel: tvBg2 gives read_bg3, and
        // night mode read_bg5.
        assertEquals(color(R.color.read_bg3), shownPage().getPixel(0, 0));

        activity.onMiddleClick();
        TestSupport.clickInPopup(R.id.llNight);
        assertEquals(color(R.color.read_bg5), shownPage().getPixel(0, 0));
        activity.onMiddleClick();
        // In night mode the menu's night button offers day mode instead.
        assertEquals("日间", ((TextView) TestSupport.popupView(R.id.tvNight)).getText().toString());
        TestSupport.clickInPopup(R.id.llNight);
        assertEquals(color(R.color.read_bg3), shownPage().getPixel(0, 0));
    }

    @Test
    public void aTapUnderAStatusBarTurnsThePageAndAKeyMidTurnIsIgnored() throws Exception {
        open();
        // The tap comes with the page 24 pixels below the screen top and must still turn from the
        // cover to chapter 1 page 1.
        tap(0.9f, 24);
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return activity.chapIndex == 1 && !turnView().animating && shows(1, 1);
            }
        });
        turnDuringATap();
        activity.onMiddleClick();
        TestSupport.clickInPopup(R.id.llFont);
        TestSupport.clickInPopup(R.id.btnPageAlpha);
        // The same check runs again under the alpha turn effect.
        turnDuringATap();
    }

    /** Taps the page on and, while it turns, asks for a turn as the volume-down key does. */
    private void turnDuringATap() throws Exception {
        final int page = activity.pageNum;
        tap(0.9f);
        assertTrue(turnView().animating);
        // While the turn is still animating, it asks for another turn.
        activity.readView.stopTurn();
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return !turnView().animating;
            }
        });
        // Exactly one page is gained, so the turn requested mid-animation added none.
        assertEquals(page + 1, activity.pageNum);
        assertTrue(shows(1, page + 1));
    }

    @Test
    public void aBookmarkShowsInTheCatalogueAndTakesTheReaderBackToItsPage() throws Exception {
        open();
        tapNext();
        tapNext();
        activity.onMiddleClick();
        // Adds a bookmark on chapter 1 page 2; clicking the latest popup's content view then
        // closes the menu.
        TestSupport.clickInPopup(R.id.btnBookMark);
        assertEquals("添加书签成功", ShadowToast.getTextOfLatestToast());
        shadowOf(App.getInstance()).getLatestPopupWindow().getContentView().performClick();
        // Moves on to chapter 2, so returning to the bookmark is a real jump.
        while (activity.chapIndex == 1) {
            tapNext();
        }

        activity.onMiddleClick();
        TestSupport.clickInPopup(R.id.llCatalogue);
        // The catalogue was started for a result; the test opens it from the captured intent
        // itself.
        Intent toCatalogue = shadowOf(activity).getNextStartedActivityForResult().intent;
        CatalogActivity catalogue = TestSupport.open(CatalogActivity.class, toCatalogue).get();
        // tvMark shows the bookmark list, whose only row is the mark just added.
        catalogue.findViewById(R.id.tvMark).performClick();
        ListView marks = (ListView) catalogue.findViewById(R.id.lvMarks);
        marks.performItemClick(marks.getAdapter().getView(0, null, marks), 0, 0);
        assertTrue(catalogue.isFinishing());

        // The catalogue's result is handed back to the reader, which must then show chapter 1 page
        // 2.
        shadowOf(activity).receiveResult(toCatalogue, Activity.RESULT_OK, shadowOf(catalogue).getResultIntent());
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return activity.chapIndex == 1 && activity.pageNum == 2
                        && shows(1, 2);
            }
        });
    }

    @Test
    public void removingABookmarkLeavesTheOtherChaptersMarkOnTheSameStartWord() throws Exception {
        open();
        tapNext();
        // Both marks are placed on page 1 of their chapters: one on chapter 1, then one on chapter
        // 2, which the third toggle removes again. Only chapter 1's mark may remain.
        toggleBookmark();
        while (activity.chapIndex == 1) {
            tapNext();
        }
        toggleBookmark();
        toggleBookmark();
        assertEquals("书签已删除", ShadowToast.getTextOfLatestToast());
        List<Bookmark> marks = Bookmark.query(BOOK, userId);
        assertEquals(1, marks.size());
        assertEquals(1L, (long) marks.get(0).getChapterIndex());
    }

    @Test
    public void autoReadTurnsOnAndBackLeavesIt() throws Exception {
        open();
        tapNext();
        activity.onMiddleClick();
        TestSupport.clickInPopup(R.id.llFont);
        TestSupport.clickInPopup(R.id.tv_auto_reaad);
        // Auto reading hides the normal page view.
        assertEquals(View.GONE, activity.readView.getVisibility());
        AutoTurnPageSurfaceView auto = activity.autoTurnPageSurfaceView;
        // The test calls the surface callbacks itself so the auto-turn view starts and stops its
        // drawing.
        auto.surfaceCreated(auto.getHolder());
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return activity.pageNum == 2;
            }
        });

        activity.onBackPressed();
        auto.surfaceDestroyed(auto.getHolder());
        assertEquals("已退出自动翻页", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.readView.getVisibility());
        // Leaving auto reading puts the reader on page 1 of the chapter, with a shown bitmap that
        // must not be recycled.
        assertEquals(1, activity.pageNum);
        assertFalse(shownPage().isRecycled());
    }

    @Test
    public void aLocalBookOpensWithItsOwnTextAndPagesIntoChapterTwo() throws Exception {
        File txt = File.createTempFile("local", ".txt");
        // A local text with two chapter headings. readFile returns the id the reader then opens as
        // the book id.
        FileUtils.writeFile(txt, "第一章 渡口\n　　船到对岸时天已经黑了。\n第二章 客栈\n　　客栈里只剩一盏灯。\n");
        String id = FileContentReader.getInstance().readFile(txt.getPath());
        open(id);
        tapNext();
        assertEquals(1, activity.chapIndex);
        assertTrue(ChapterCache.getInstance().getPageText(id, "1", "1").startsWith("第一章 渡口\n　　船到对岸"));
        while (activity.chapIndex == 1) {
            tapNext();
        }
        assertTrue(ChapterCache.getInstance().getPageText(id, "2", "1").startsWith("第二章 客栈\n　　客栈里"));

        activity.onMiddleClick();
        // The menu title shows chapter 2's heading line as taken from the text.
        assertEquals("第二章 客栈", ((TextView) TestSupport.popupView(R.id.tvChapterTitle)).getText().toString());
    }

    private void open() throws Exception {
        open(BOOK);
    }

    /**
     * Waits until the first chapter is no longer pending and a page bitmap exists.
     */
    private void open(String bookId) throws Exception {
        launch(bookId);
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return !activity.firstChapterPending && shownPage() != null;
            }
        });
    }

    /** The reader left off at the chapter's first page. */
    private void leftOffAt(String bookId, long chapter) {
        // The arguments after the book id are the user id and the chapter; the rest set the
        // reading position to page 1 with fixed values.
        BookMapper.save(BookMapper.create(bookId, Long.valueOf(userId), chapter, 1L, 1L, 1L, "0.0%",
                0L, "UTF-8", 0L, "0.0%", ""));
    }

    /** Opens the book in the reader, waiting for nothing. */
    private void launch(String bookId) {
        // Returns at once, for tests where an order dialog replaces the first page.
        controller = TestSupport.open(ReadPageActivity.class, ReadPageActivity.newIntent(App.getInstance(), bookId));
        activity = controller.get();
    }

    /**
     * A fresh Condition is made on each call, so the same check serves both waitUntil and the
     * polling loops.
     */
    private TestSupport.Condition orderShown() {
        return new TestSupport.Condition() {
            @Override
            public boolean met() {
                return activity.orderDialog != null && activity.orderDialog.isShowing();
            }
        };
    }

    /** Drags the menu's chapter slider to the chapter. */
    private void jumpToChapter(int chap) {
        activity.onMiddleClick();
        SeekBar slider = (SeekBar) TestSupport.popupView(R.id.sbChapter);
        // The listener is driven by hand: start tracking, set progress, then stop tracking, where
        // the jump is made.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(slider).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(slider);
        slider.setProgress(chap);
        drag.onStopTrackingTouch(slider);
    }

    /** The bookmark button of the reader's menu; then the menu is closed. */
    private void toggleBookmark() {
        activity.onMiddleClick();
        TestSupport.clickInPopup(R.id.btnBookMark);
        // Clicking the latest popup's content view closes the menu.
        shadowOf(App.getInstance()).getLatestPopupWindow().getContentView().performClick();
    }

    private void tapNext() throws Exception {
        next(false);
    }

    /** Turns to the next page by a tap on its right side or by the volume-down key. */
    private void next(boolean volumeKey) throws Exception {
        // The old chapter and page are captured, so the wait below needs a real change.
        final int chap = activity.chapIndex;
        final int page = activity.pageNum;
        if (volumeKey) {
            activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        } else {
            tap(0.9f);
        }
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                // Done only when the position changed, the animation ended and the shown bitmap
                // matches the stored drawing of the new page.
                return (activity.chapIndex != chap || activity.pageNum != page) && !turnView().animating
                        && shows(activity.chapIndex, activity.pageNum);
            }
        });
    }

    /** A tap at the given share of the page's width, half way down. */
    private void tap(float x) {
        tap(x, 0);
    }

    /** The tap, with the page that many pixels below the screen's top (under a status bar). */
    private void tap(float x, float top) {
        ReadTurnBaseView view = turnView();
        // x is a share of the view's width: 0.9 on a view 100 px wide taps at 90 px, on the right
        // side that turns forward.
        float px = view.viewWidth * x;
        float py = view.viewHeight / 2f;
        long now = SystemClock.uptimeMillis();
        // Created with top added, then shifted back by top: getY() becomes py while the raw
        // coordinates keep the offset, as for a view placed below a status bar.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py + top, 0);
        // The up event comes 50 ms after the down, at the same point, making it a tap rather than
        // a drag.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py + top, 0);
        down.offsetLocation(0, -top);
        up.offsetLocation(0, -top);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }

    private void click(int id) {
        // A bare View carrying the button's id is enough, as onClick is handed the view directly.
        View button = new View(activity);
        button.setId(id);
        activity.onClick(button);
    }

    private int color(int colorRes) {
        return activity.getResources().getColor(colorRes);
    }

    private ReadTurnBaseView turnView() {
        // The turn view is the page view's first child, and its curBitmap is the page being
        // displayed.
        return (ReadTurnBaseView) activity.readView.getChildAt(0);
    }

    private Bitmap shownPage() {
        return turnView().curBitmap;
    }

    /**
     * Whether the page shown is the drawing of that page kept in the store. The reader and its
     * thread that draws the pages around may both draw a page, so the two are compared by their
     * pixels.
     */
    private boolean shows(int chap, int page) {
        Bitmap kept = BitmapStore.get(BitmapStore.getKey(activity.bookId, String.valueOf(chap), String.valueOf(page)));
        return shownPage() != null && kept != null && shownPage().sameAs(kept);
    }

    private static String serverChapter(int chap) {
        return chapterText(BOOK, chap);
    }

    private static String chapterText(String bookId, int chap) {
        // Reads the stub server's chapter file by a path relative to the working directory.
        return FileUtils.readFile(new File("stubs/data/books/" + bookId + "/" + chap + ".txt"));
    }
}
