/*
 * Shows a book one page at a time as prerendered bitmaps and tracks the reading position as a
 * chapter index, a page number and the page's start word, with chapter 0 standing for a generated
 * cover page. onCreate reads the book id from the intent, restores the saved position and hands
 * work to ChapterLoader (network) and SeparateFileService (splitting chapters into pages). Both
 * report back asynchronously: separation and drawing results arrive as RxBus events, which
 * messageHandler applies on the main thread by clamping the page and drawing it. Page turns go
 * through getNextPage and getPrePage, which move the position, draw through drawPageBitmap into
 * BitmapStore and start a background thread that predraws the neighbouring pages. Paid chapters go
 * from a download reply carrying order info to the order dialog, then payChapter, paySuccess and a
 * paid download, and onDestroy writes the final position back to the reading log.
 */
package com.dorrezo.reader.ui.read;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kong.app.book.R;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.api.response.OrderInfoResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.cmread.SubscribeActivity;
import com.dorrezo.reader.db.BookDao;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.db.BookMapper;
import com.dorrezo.reader.db.Bookmark;
import com.dorrezo.reader.events.BookCoverDownloadedEvent;
import com.dorrezo.reader.events.ChapterSeparatedEvent;
import com.dorrezo.reader.events.LastPageEvent;
import com.dorrezo.reader.events.PageDrawnEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.model.ChapterEvent;
import com.dorrezo.reader.service.DeleteCacheService;
import com.dorrezo.reader.service.ReadSettings;
import com.dorrezo.reader.service.draw.DrawParams;
import com.dorrezo.reader.service.draw.PageDrawer;
import com.dorrezo.reader.service.separate.SeparateFileService;
import com.dorrezo.reader.ui.catalog.CatalogActivity;
import com.dorrezo.reader.ui.font.FontListActivity;
import com.dorrezo.reader.ui.read.popup.AlertDialogHelper;
import com.dorrezo.reader.ui.read.popup.AutoReadPopup;
import com.dorrezo.reader.ui.read.popup.OnPopupCloseListener;
import com.dorrezo.reader.ui.read.popup.OnPopupHideListener;
import com.dorrezo.reader.ui.read.popup.OnPopupShowListener;
import com.dorrezo.reader.ui.read.popup.ReadPopup;
import com.dorrezo.reader.ui.webstore.BookStoreNavigator;
import com.dorrezo.reader.utils.AccountUtils;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.BitmapStore;
import com.dorrezo.reader.utils.BitmapUtils;
import com.dorrezo.reader.utils.BrightnessUtils;
import com.dorrezo.reader.utils.IdParser;
import com.dorrezo.reader.utils.LoadingDialog;
import com.dorrezo.reader.utils.Logger;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.PrefsUtil;
import com.dorrezo.reader.utils.ShareInfo;
import com.dorrezo.reader.utils.ShareUtils;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.TimeUtils;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.utils.UserSession;
import com.dorrezo.reader.widget.ReadView;
import com.dorrezo.reader.widget.autoread.AutoTurnPageListener;
import com.dorrezo.reader.widget.autoread.AutoTurnPageSurfaceView;

import java.io.File;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Implements View.OnClickListener so that one onClick switch serves the activity's own views and
 * also the popups and dialogs that receive this activity as their listener. Implements
 * AutoTurnPageListener so the auto-turn surface can ask for the next page through
 * getAutoNextBitmap and open its control popup.
 */
public class ReadPageActivity extends BaseReadPageActivity implements View.OnClickListener, AutoTurnPageListener {

    // 当前书本
    public BookInfo book;

    /**
     * Book id taken from the intent extra. It is the key for every cache, bitmap-store, database
     * and loader call in this activity, and loadBookFromIntent finishes the activity when it is
     * absent or empty.
     */
    String bookId;

    // 当前章
    public int chapIndex;

    // 当前页
    public int pageNum;

    // 当前页起始字数
    int pageStartWord;

    // 总页数
    public int pageCount = -1;

    // 屏幕超时
    int screenOffTime;

    // 默认屏幕超时
    int defaultScreenOffTime =0;

    // 是否开启音量键翻页
    boolean audioKeyEnable;

    // 默认音量键翻页
    boolean defaultAudioKeyEnable = true;

    // 是否点击任意位置翻下一页
    boolean touchPageDown = false;

    // 默认下翻
    boolean defaultTouchPageDown = false;

    // 默认书签样式
    int defaultMarkStyle = 1;

    // 书签样式
    int markStyle;

    int defaultChapIndex = 0;

    /**
     * What-codes for messageHandler: page drawn, chapter separated, delayed loading dialog and
     * recharge dialog. They must stay distinct because handleMessage switches on them.
     */
    final int msgDraw = 1;

    final int msgSeparate = 2;

    final int msgShowLoading = 3;

    final int msgShowRecharge = 4;

    /**
     * Set by the font size buttons and by the font list result. The next separation of the current
     * chapter then maps fontPopup.pageStartWord back to a page number and clears the flag, so the
     * reader stays on the same text after the layout changes.
     */
    boolean fontChanged;

    /**
     * When set, the next separation of the current chapter recomputes pageNum from pageStartWord
     * and clears the flag. It is checked only after fontChanged, so a font change in the same
     * round takes precedence.
     */
    boolean orientationChanged;

    /**
     * Set by loadBook so that the first separation after opening maps the start word restored from
     * the reading log back to a page. Page boundaries can differ from the ones in effect when the
     * log was saved, so the saved page number alone could point at different text.
     */
    boolean pageNeedsRecalc = false;

    /**
     * True while the book is being opened at the cover. The separation of chapter 1 then ends the
     * opening: the loading dialog closes and the cover stays on screen instead of a chapter page
     * being drawn.
     */
    boolean firstChapterPending = false;

    /**
     * Chapter list from ChapterCache, filled in downChapListFileSuccess. It is only used to look
     * up chapter titles and can be null until the list has arrived; onDestroy clears it and sets
     * it to null.
     */
    List<ChapterResponse> chapters;

    /**
     * Auto-turn speed, kept between 1 and 100 by the speed buttons. It is persisted under
     * autoTurnPageSpeed and defaults to 50 when nothing is stored.
     */
    int autoTurnSpeed;

    @BindView(R.id.read)
    ReadView readView;

    @BindView(R.id.btn_load_next_page)
    Button btnLoadNextPage;

    @BindView(R.id.btn_load_pre_page)
    Button btnLoadPrePage;

    @BindView(R.id.btn_load_retry_page)
    Button btnLoadRetryPage;

    String userId;

    /**
     * Reading-log row restored or created when the book opens. onDestroy does not update this
     * object; it builds and saves a new row from the current position.
     */
    public BookMapper readLog;

    /**
     * Built lazily by initOrderDialog on the first showOrder and reused afterwards. Its dismiss
     * listener resets all order state.
     */
    Dialog orderDialog;

    /**
     * Prompt that offers to add the book to the shelf when the reader leaves a book that is not on
     * the shelf. It is built lazily by initShelfDialog.
     */
    Dialog shelfDialog;

    Button cancelButton;

    Button confirmButton;

    // 当前章各页字数
    List<Integer> pageWordCounts;

    /**
     * Views of the order dialog, looked up in initOrderDialog. They stay null until the first
     * showOrder, which is why fillOrderDialog is only reached through showOrder after the dialog
     * exists.
     */
    LinearLayout secLayout;

    LinearLayout autoBuyLayout;

    TextView firstTitleView;

    TextView secondTitleView;

    TextView wordNumberView;

    TextView priceView;

    TextView discountPriceView;

    TextView discountView;

    TextView balanceView;

    LinearLayout buyButtonsLayout;

    FrameLayout buyLayout1;

    FrameLayout buyLayout2;

    FrameLayout buyLayout3;

    FrameLayout buyLayout4;

    TextView buyText1;

    TextView buyText2;

    TextView buyText3;

    TextView buyText4;

    TextView discountView2;

    TextView discountView3;

    TextView discountView4;

    TextView buyButton;

    TextView buyMoreButton;

    ImageButton autoBuyButton;

    /**
     * Surface used for auto-read. While auto-read runs, readView is GONE, and onStop,
     * onBackPressed and onKeyDown use that visibility as the sign that auto-read is active.
     */
    @BindView(R.id.autoTurnPageSurfaceView)
    AutoTurnPageSurfaceView autoTurnPageSurfaceView;

    /**
     * Turns RxBus events into main-thread work.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stays null unless a case below assigns it. The draw case checks for null before
            // calling setCurBitmap, so a page that is no longer in the store is simply not shown.
            Bitmap bitmap = null;
            switch (msg.what) {
                case msgDraw:
                    /**
                     * 页面图片绘制完成,刷新当前页
                     */
                    Logger.getInstance().log("DRAW_DONE");
                    PageDrawnEvent drawnEvent = (PageDrawnEvent) msg.obj;
                    // Event ids arrive as strings and are parsed with IdParser, so they can be
                    // compared with the int position fields.
                    int chap = IdParser.toInt(drawnEvent.chapIndex);
                    int page = IdParser.toInt(drawnEvent.pageNum);
                    // The cover is always stored under page "1" of chapter "0". A finished cover
                    // draw therefore shows the cover no matter which page number the event
                    // carries.
                    if (chap == 0) {
                        bitmap = BitmapStore.get(BitmapStore.getKey(bookId, "0", "1"));
                    } else {
                        // Other chapters refresh only when the drawn page is the one on screen.
                        // Pages predrawn for neighbours stay in BitmapStore until a page turn
                        // picks them up.
                        if (chap == chapIndex && page == pageNum) {
                            bitmap = BitmapStore.get(BitmapStore.getKey(bookId, String.valueOf(chapIndex), String.valueOf(pageNum)));
                        }
                    }
                    if (bitmap != null) {
                        readView.setCurBitmap(bitmap);
                    }
                    break;
                case msgSeparate:
                    /**
                     * 章节分割完成以后的操作
                     * 当前页边界和总页面重新设置,绘制
                     */
                    ChapterSeparatedEvent separatedEvent = ((ChapterSeparatedEvent) msg.obj);
                    // Stored from every separation event, including events for chapters other than
                    // the current one.
                    pageWordCounts = separatedEvent.pageWords;

                    // Acts only on the current chapter's separation, or on chapter 1 while the
                    // book is being opened at the cover. Separations of neighbouring or
                    // pre-downloaded chapters change nothing on screen.
                    if (IdParser.toInt(separatedEvent.chapIndex) == chapIndex || (firstChapterPending && IdParser.toInt(separatedEvent.chapIndex) == 1)) {
                        // Cover opening: chapter 1 being ready ends the opening. The position is
                        // reset to the cover and the method returns before pageCount is updated or
                        // any chapter page is drawn.
                        if (firstChapterPending && IdParser.toInt(separatedEvent.chapIndex) == 1) {
                            pdDismisLoadingDialog();
                            firstChapterPending = false;
                            pageNeedsRecalc = false;
                            /**
                             * 设置为第0章第一页
                             */
                            chapIndex = 0;
                            pageNum = 1;
                            pageStartWord = 1;
                            readView.setCurBitmap(getCoverBitmap(chapIndex));
                            return;
                        }
                        // At most one of the three remapping branches runs per event, checked in
                        // the order font change, orientation change, first restore, and each
                        // clears its own flag. The font branch uses the start word captured when
                        // the font popup opened, because pageStartWord itself may have changed
                        // since.
                        if (fontChanged) {
                            pageNum = ChapterCache.getInstance().getPageByWord(bookId, chapIndex, fontPopup.pageStartWord);
                            Logger.getInstance().log("increase or reduce font pageNum:" + pageNum + ";readPageFontDialog.pageStartWord:" + fontPopup.pageStartWord);
                            fontChanged = false;
                        } else {
                            if (orientationChanged) {
                                pageNum = ChapterCache.getInstance().getPageByWord(bookId, chapIndex, pageStartWord);
                                Logger.getInstance().log("land or portrait pageNum:" + pageNum + ";pageStartWord:" + pageStartWord);
                                orientationChanged = false;
                            } else {
                                if (pageNeedsRecalc) {
                                    pageNum = ChapterCache.getInstance().getPageByWord(bookId, chapIndex, pageStartWord);
                                    Logger.getInstance().log("land or portrait pageNum:" + pageNum + ";pageStartWord:" + pageStartWord);
                                    pageNeedsRecalc = false;
                                }
                            }
                        }
                        pdDismisLoadingDialog();
                        Logger.getInstance().log("SEPARATE_DONE_" + "第" + separatedEvent.chapIndex + "章节分割完毕," + "总共pageCount:" + separatedEvent.pageCount + ";各页字数:" + pageWordCounts.toString() + ";开始绘制当前" + pageNum + "页;原来pageCount:" + pageCount);
                        // The new chapter's page count replaces the old one before pageNum is
                        // clamped against it.
                        pageCount = IdParser.toInt(separatedEvent.pageCount);
                        // Keeps the position inside the new chapter. For example, a saved page 12
                        // with a larger font that leaves 9 pages becomes page 9.
                        if (pageNum >= pageCount) {
                            pageNum = pageCount;
                        }
                        // getPageBitmap draws synchronously on the main thread, and when the page
                        // is the first page it also starts preloading neighbouring chapters.
                        bitmap = getPageBitmap(chapIndex, pageNum);
                        readView.setCurBitmap(bitmap);
                        readView.postInvalidate();
                        // Predraws the pages on either side only after the current page is on
                        // screen, so the visible page is not held up by them.
                        preloadAdjacentPages(chapIndex, pageNum);
                    }
                    break;
                case msgShowLoading:
                    // The delayed loading message carries its text in obj. Anything that is not a
                    // String gives an empty message.
                    String msgLoading;
                    if (msg.obj != null && msg.obj instanceof String) {
                        msgLoading = (String) msg.obj;
                    } else {
                        msgLoading = "";
                    }
                    showLoadingDialog(msgLoading);
                    break;
                // Posted by payError for error code 204, so the dialog is always built and shown
                // on the handler's thread.
                case msgShowRecharge:
                    showRechargeDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * System screen timeout read in loadReadSettings, before this activity changes it. onStop
     * writes it back; when the system has no value the read defaults to 180000 ms.
     */
    int userScreenOffTimeOut; //记录用户设置的屏幕超时时间

    /**
     * Brightness sampled in applyBrightness on each onResume and passed to fontPopup.show as the
     * slider's start value.
     */
    int screenBrightness = 0; //记录用户设置的屏幕亮度

    Dialog rechargeDialog;

    /**
     * Created in onCreate with this activity. onDestroy releases it and sets it to null, and
     * getNextPage recreates it if it finds it null.
     */
    ChapterLoader chapterApi;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);

        // Binding happens after setContentView so the @BindView fields resolve; every view call
        // below relies on it.
        ButterKnife.bind(this);

        // Called here, right after the views are bound; onStop makes the matching call on the same
        // object.
        a.a.a.c.a().e();

        autoTurnPageSurfaceView.setAutoTurnPageSurfaceViewListener(this);

        // Reloads the stored reading settings first, so the turn type and background colour
        // applied to readView below match the saved preferences.
        refreshReadConfig();
        readView.setTurnType(ChapterCache.getInstance().getTurnType());
        readView.setBgColor(getResources().getColor(ReadSettings.getInstance().getBackgroundColorRes()));
        readView.setViewSize();
        readView.setActivity(this);
        // Tap-to-advance starts off here; loadReadSettings then applies the stored touchPageDown
        // value.
        readView.setAny2Right(false);

        btnLoadPrePage.setOnClickListener(this);

        btnLoadNextPage.setOnClickListener(this);

        btnLoadRetryPage.setOnClickListener(this);

        // The loader must exist before loadBook and the popups' callbacks use it.
        chapterApi = new ChapterLoader(this);

        // Snapshot of the user id, used for the reading-log query and record. Other lookups call
        // UserSession.getUserId() directly.
        userId = UserSession.getUserId();

        // context is set before loadReadSettings, because that method reads preferences
        // through it.
        context = this;

        // Applies stored orientation and page-turn options before the popups are built and the
        // first page is drawn.
        loadReadSettings();

        // Popups are created before loading starts, because loader callbacks such as
        // downloadChapterError call menuPopup right away.
        initPopups();

        // When no usable book is found this calls finish() and leaves book null. finish() does not
        // stop the lifecycle at once, so onStart and onResume still run, and onDestroy checks book
        // before saving.
        loadBookFromIntent();
        if (book == null) {
            return;
        }

        // The reading log must be loaded before loadBook, which branches on the chapIndex restored
        // here.
        loadReadLog();

        // Bookmarks of this book for the current user.
        loadBookmarks();

        loadBook();
    }

    /**
     * 记录当前屏幕亮度,非自动亮度时应用到窗口
     */
    private void applyBrightness() {
        // The current brightness is recorded every time, but it is pushed to this window only when
        // automatic brightness is off.
        screenBrightness = BrightnessUtils.getBrightness();
        if (!BrightnessUtils.isAutoBrightness()) {
            BrightnessUtils.setBrightness(this, BrightnessUtils.getBrightness());
        }
    }

    /**
     * 读取屏幕超时、翻页、书签样式等阅读设置
     */
    private void loadReadSettings() {

        /**
         * 记录进入阅读页之前的屏幕超时时间
         */
        userScreenOffTimeOut = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 3 * 60 * 1000);//180000
        /**
         * 获取屏幕超时时间
         */
        screenOffTime = PrefsUtil.get(context, "screenOffTime", defaultScreenOffTime);
        // Defaults when nothing is stored: volume-key paging on, tap-to-advance off, bookmark
        // style 1. The style is used as a 1-based index into ChapterCache.markResIds.
        audioKeyEnable = PrefsUtil.get(context, "audioKeyEnable", defaultAudioKeyEnable);
        touchPageDown = PrefsUtil.get(context, "touchPageDown", defaultTouchPageDown);
        markStyle = PrefsUtil.get(context, "markStyle", defaultMarkStyle);
        // The orientation is stored as a boolean, true by default, and applied right away, before
        // the view size is computed.
        isPortrait = PrefsUtil.get(context, "isPortrait", true);
        if (isPortrait) {
            portrait();//竖屏
        } else {
            landscape();//横屏
        }
        // The view size is computed again after the orientation call, because switching
        // orientation changes the screen dimensions.
        readView.setViewSize();
        readView.setAny2Right(touchPageDown);
        // Read here so the first start of auto-read uses the persisted speed.
        autoTurnSpeed = PrefsUtil.get(context, "autoTurnPageSpeed", 50);
    }

    /**
     * 应用用户设置的屏幕超时时间
     */
    @Override
    protected void onStart() {
        super.onStart();
        Logger.getInstance().log("熄灭时间:userScreenOffTimeOut:" + userScreenOffTimeOut + ";screenOffTime:" + screenOffTime);
        // screenOffTime is read again on each start because the settings screen (request 102) may
        // have changed it; a value of 0 leaves the system timeout alone.
        screenOffTime = PrefsUtil.get(context, "screenOffTime", defaultScreenOffTime);
        if (screenOffTime != 0) {
        /**
         * 如果用户设置的超时时间不是永不休眠,则按用户设置为准
         */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On Android 6.0 and later, changing a system setting needs the write-settings
                // grant. Without it the timeout is left unchanged and nothing is reported.
                if (Settings.System.canWrite(getApplicationContext())) {
                    // The stored value is in minutes. It is multiplied in long arithmetic and
                    // capped at Integer.MAX_VALUE, so large values cannot overflow the int; for
                    // example 5 becomes 300000 ms.
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, (int) Math.min(screenOffTime * 60 * 1000L, Integer.MAX_VALUE));
                }
            } else {
                /**
                 * 设置新的超时时间
                 */
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, (int) Math.min(screenOffTime * 60 * 1000L, Integer.MAX_VALUE));
            }
        }
    }

    List<Bookmark> bookmarks;

    private void loadBookmarks() {
        // Queried once per open for this book and the current user.
        bookmarks = Bookmark.query(bookId, UserSession.getUserId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the activity hides the status bar again unless the menu popup is open,
        // since the bar is shown together with the menu.
        if (!menuPopup.isShowing()) {
            hideStatusBar(true);
        }
        // Brightness is applied again on each resume, because it may have been changed while the
        // activity was in the background.
        applyBrightness();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The loading dialog is closed before the activity stops so it is not left showing over
        // another screen.
        LoadingDialog.getInstance().dismiss();//关闭loading页
        a.a.a.c.a().f();
        super.onStop();
        Logger.getInstance().log("熄灭时间:userScreenOffTimeOut:" + userScreenOffTimeOut);
        // Restores the system timeout recorded at creation. A recorded value of 0 is not written
        // back, and on Android 6.0 and later it is only written when the app may write system
        // settings.
        if (userScreenOffTimeOut != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(getApplicationContext())) {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, userScreenOffTimeOut);
                }
            } else {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, userScreenOffTimeOut);
            }

        }
        // A hidden readView means auto-read is running. Leaving the screen ends it, which pauses
        // the surface and puts a page back on readView.
        if (autoTurnPageSurfaceView != null) {
            if (readView.getVisibility() != View.VISIBLE) {
                exitAutoRead();
            }
        }
    }

    /**
     * 重新加载阅读配置信息
     */
    private void refreshReadConfig() {
        // Reloads ChapterCache's configuration from preferences. Callers write FONT_SIZE or
        // BG_STYLE first, so the getters that follow return the new values.
        ChapterCache.getInstance().reloadConfig();
    }

    /**
     * 初始化各个弹窗
     */
    private void initPopups() {
        // Clicks in the more-popup go to the activity's shared onClick switch.
        morePopup = AlertDialogHelper.getInstance().createMorePopup(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReadPageActivity.this.onClick(view);
            }
        });
        menuPopup = AlertDialogHelper.getInstance().createMenuPopup(context, new OnPopupShowListener() {
            @Override
            public void onShow(ReadPopup popup) {
            }
        }, new OnPopupHideListener() {
            @Override
            public void onHide(ReadPopup popup) {
                // Closing the menu popup hides the status bar again, because onMiddleClick showed
                // it together with the menu.
                hideStatusBar(true);
            }
        }, new OnPopupCloseListener() {
            @Override
            public void onClose(ReadPopup popup) {
            }
        });
        menuPopup.setClickListener(this);
        menuPopup.setSeekBarListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The seek bar's value is a chapter index. Releasing it loads that chapter, and a
            // value of 0 shows the cover.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger.getInstance().log("加载" + seekBar.getProgress() + "章节");
                loadChapter(seekBar.getProgress());
            }
        });
        fontPopup = AlertDialogHelper.getInstance().createFontPopup(context, new OnPopupShowListener() {
            @Override
            public void onShow(ReadPopup popup) {
            }
        }, new OnPopupHideListener() {
            @Override
            public void onHide(ReadPopup popup) {
                hideStatusBar(true);
            }
        }, new OnPopupCloseListener() {
            @Override
            public void onClose(ReadPopup popup) {
            }
        });
        fontPopup.setClickListener(this);
        fontPopup.setCallback(this);
        fontPopup.setSeekBarListener(new SeekBar.OnSeekBarChangeListener() {
            // The slider changes and saves brightness only while automatic brightness is off.
            // onStartTrackingTouch turns automatic brightness off first, so dragging always takes
            // manual control.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.getInstance().log("onProgressChanged:" + progress);
                boolean isAutoBrightness = BrightnessUtils.isAutoBrightness();
                if (!isAutoBrightness) {
                    BrightnessUtils.setBrightness(ReadPageActivity.this, progress);
                    BrightnessUtils.saveBrightness(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                Logger.getInstance().log("onStartTrackingTouch:");
                BrightnessUtils.stopAutoBrightness();
                // Keeps the popup's auto-brightness switch in step after a drag has turned
                // automatic brightness off.
                if (fontPopup.autoBrightness) {
                    fontPopup.setAutoBrightness(false);
                }
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        autoReadPopup = AlertDialogHelper.getInstance().createAutoReadPopup(context, new OnPopupShowListener() {
            @Override
            public void onShow(ReadPopup popup) {
            }
        }, new OnPopupHideListener() {
            @Override
            public void onHide(ReadPopup popup) {
                hideStatusBar(true);
            }
        }, new OnPopupCloseListener() {
            @Override
            public void onClose(ReadPopup popup) {
            }
        });
        autoReadPopup.setClickListener(this);
        // Continue in the auto-read popup restarts auto-turn on the surface at its current speed.
        autoReadPopup.setListener(new AutoReadPopup.Listener() {
            @Override
            public void onContinue() {
                // 继续自动翻页
                autoTurnPageSurfaceView.startAutoTurn();
            }
        });
    }

    @Override
    public void rxSubscription() {
        super.rxSubscription();
        Subscription tmp;

        tmp = RxBus.getInstance().toObservable(1, ChapterSeparatedEvent.class)
                .subscribe(new Action1() {
                    public void call(Object obj) {
                        onEvent((ChapterSeparatedEvent) obj);
                    }

                    public void onEvent(ChapterSeparatedEvent separatedEvent) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(msgSeparate, separatedEvent));
                    }
                });
        subscriptionList.add(tmp);

        tmp = RxBus.getInstance().toObservable(1, PageDrawnEvent.class)
                .subscribe(new Action1() {
                    public void call(Object obj) {
                        onEvent((PageDrawnEvent) obj);
                    }

                    public void onEvent(PageDrawnEvent drawnEvent) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(msgDraw, drawnEvent));
                    }
                });
        subscriptionList.add(tmp);

        tmp = RxBus.getInstance().toObservable(1, LastPageEvent.class)
                .subscribe(new Action1() {
                    public void call(Object obj) {
                        onEvent((LastPageEvent) obj);
                    }

                    public void onEvent(LastPageEvent lastPageEvent) {
                        // Reaching the end opens the recommendation page with request code 3001; a
                        // RESULT_OK from it finishes this activity.
                        startActivityForResult(BookStoreNavigator.getInstance().getRecommendIntent(context, bookId), 3001);
                    }
                });
        subscriptionList.add(tmp);
    }

    private void loadReadLog() {
        // Only the first row found for this book and user is used; when there are none, a new log
        // starting at the cover is created.
        List<BookMapper> readLogs = BookMapper.queryByBookAndUser(bookId, userId);
        if (!readLogs.isEmpty()) {
            readLog = readLogs.get(0);
            chapIndex = IdParser.toInt(readLog.getChapIndex().longValue());
            pageNum = IdParser.toInt(readLog.getPageNum().longValue());
            pageCount = IdParser.toInt(readLog.getPageCount().longValue());
            pageStartWord = IdParser.toInt(readLog.getStartWord().longValue());
        } else {
            createReadLog();
        }
        // readLog is set on both branches, so logging it here cannot hit a null.
        Logger.getInstance().log("阅读记录:" + readLog.toString());
    }

    private void createReadLog() {
        // New reader state: chapter 0 (the cover), page 1, page count 1, start word 1, progress
        // "0.0%". Both timestamps are in seconds. The same fields are copied into the position
        // fields, and the row is saved at once.
        readLog = BookMapper.create(
                book.getBookId(),
                Long.valueOf(AccountUtils.toLong(userId)),
                Long.valueOf(0),
                Long.valueOf(1),
                Long.valueOf(1),
                Long.valueOf(1),
                "0.0%",
                System.currentTimeMillis() / 1000,
                "UTF-8",
                System.currentTimeMillis() / 1000,
                "0.0%",
                ""
        );
        chapIndex = IdParser.toInt(readLog.getChapIndex().longValue());
        pageNum = IdParser.toInt(readLog.getPageNum().longValue());
        pageCount = IdParser.toInt(readLog.getPageCount().longValue());
        pageStartWord = IdParser.toInt(readLog.getStartWord().longValue());
        BookMapper.save(readLog);
    }

    /**
     * The book id is the only extra needed; loadBookFromIntent finishes the activity when it is
     * missing or empty.
     */
    public static Intent newIntent(Context context, String bookId) {
        Intent intent = new Intent(context, ReadPageActivity.class);
        intent.putExtra("bookId", bookId);
        return intent;
    }

    private void loadBookFromIntent() {
        // There are three exits, each through finish() with book left null: no intent or extra, an
        // empty id, or no matching book in the local database.
        if (getIntent() == null || !getIntent().hasExtra("bookId")) {
            finish();
            return;
        }
        bookId = getIntent().getStringExtra("bookId");
        if (TextUtils.isEmpty(bookId)) {
            finish();
            return;
        }
        List<BookInfo> bookInfos = BookInfo.queryById(bookId);
        if (!bookInfos.isEmpty()) {
            book = bookInfos.get(0);
        } else {
            finish();
        }
    }

    public void loadBook() {
        // Makes the first separation result remap the page from the restored start word.
        pageNeedsRecalc = true;
        // Book info is requested first; both of its callbacks then request the chapter list.
        chapterApi.loadBookInfo(bookId);
        // Separation starts from the restored chapter onward; results come back as
        // ChapterSeparatedEvent through messageHandler.
        SeparateFileService.separateFrom(context, bookId, String.valueOf(chapIndex));
        // Opening at the cover shows it right away and fetches chapter 1. The handler's
        // first-chapter branch closes the loading dialog once chapter 1 has been separated.
        if (0 == chapIndex) {
            //第一章的时候显示封面，阅读进度设置为0,所以从第1章加载,并且chapIndex设置为0,并且显示封面,第一章加载完成,本弹窗就关闭了
            firstChapterPending = true;
            chapIndex = 0;
            pageNum = 1;
            pageStartWord = 1;
            readView.setCurBitmap(getCoverBitmap(chapIndex));
            // A cached chapter 1 only needs the loading message, since separation was already
            // requested above; otherwise chapter 1 is downloaded as well.
            if (ChapterCache.getInstance().isChapterCached(bookId, "1")) {
                showLoadingDialog("正在获取章节...");
            } else {
                showLoadingDialog("正在下载章节...");
                String[] chapIds = {"1"};
                chapterApi.downloadChapters(bookId, chapIds);
            }
        } else {
            // The same check for the restored chapter: download it only when it is not in the
            // cache.
            if (ChapterCache.getInstance().isChapterCached(bookId, chapIndex + "")) {
                showLoadingDialog("正在获取章节...");
            } else {
                showLoadingDialog("正在下载章节...");
                String[] chapIds = {String.valueOf(chapIndex)};
                chapterApi.downloadChapters(bookId, chapIds);
            }
        }
    }

    /**
     * Compares the book's source with a fixed marker string. preloadChapters uses the result to
     * pick per-chapter loading for such books.
     */
    public boolean isCmRead() {
        return (";344;").equals(book.getSource());
    }

    /**
     * Even when the book info fails, the chapter list is still requested so titles and the catalog
     * can work.
     */
    public void loadBookInfoError() {
        chapterApi.loadChapterList(bookId);
    }

    public void loadBookInfoSuccess(BookInfo mBook) {
        // The refreshed book info is stored locally before the chapter list is requested.
        BookInfo.save(mBook);
        chapterApi.loadChapterList(bookId);
    }

    public void downChapListFileSuccess() {
        // The chapter list is read from ChapterCache, which is expected to hold it once this
        // callback runs.
        chapters = ChapterCache.getInstance().getChapterList(bookId);
    }

    public void downChapListFileError() {
        Logger.getInstance().log("下载目录失败");
    }

    /**
     * Jump target from the seek bar, refresh and revert. A cached chapter resets to its page 1 and
     * is separated, and the handler draws it. An uncached chapter is downloaded without moving the
     * position; downloadChapterSuccess sets it later.
     */
    public void loadChapter(int chapIndexTemp) {
        //第一章的时候显示封面
        if (0 == chapIndexTemp) {
            chapIndex = 0;
            pageNum = 1;
            pageStartWord = 1;
            readView.setCurBitmap(getCoverBitmap(chapIndex));
        } else {
            if (ChapterCache.getInstance().isChapterCached(bookId, chapIndexTemp + "")) { //已经下载过该章
                showLoadingDialog("正在获取章节...");
                chapIndex = chapIndexTemp;
                pageNum = 1;
                pageStartWord = 1;
                SeparateFileService.separate(context, bookId, String.valueOf(chapIndex));
            } else { //需要下载该章
                showLoadingDialog("正在下载章节...");
                String[] chapIds = {String.valueOf(chapIndexTemp)};
                chapterApi.downloadChapters(bookId, chapIds);
            }
        }
    }

    public void downloadChapterSuccess(String[] chapIds, OrderInfoResponse orderInfo) {
        // The dialog is closed first because every branch below either starts separation, opens a
        // dialog or shows a toast.
        pdDismisLoadingDialog();
        // Only the first requested id decides the outcome. For example, ids ["7","8"] with chapter
        // 7 cached move the position to chapter 7 page 1 and separate both.
        if (ChapterCache.getInstance().isChapterCached(bookId, chapIds[0])) {
            chapIndex = IdParser.toInt(chapIds[0]);
            pageNum = 1;
            pageStartWord = 1;
            for (int i = 0; i < chapIds.length; i++) {
                SeparateFileService.separate(context, bookId, chapIds[i]);
            }
        } else {
            if (orderInfo != null) {
                // The server reports auto-buy as "1". The chapter is then paid for at once without
                // the dialog, and autoBuyChecked stays on for the single-chapter order.
                if ("1".equals(orderInfo.getAutoBuy())) {
                    autoBuyChecked = true;
                    payChapter(chapIds);
                } else {
                    // The order info is cached by bundle size, for example 10 ids go to
                    // tenOrderInfo, so going back to that button in the dialog does not fetch it
                    // again. Other sizes are not cached but the dialog is still shown.
                    orderChapterCount = chapIds.length;
                    if (orderChapterCount == singleChapterCount) {
                        singleOrderInfo = orderInfo;
                    } else if (orderChapterCount == tenChapterCount) {
                        tenOrderInfo = orderInfo;
                    } else if (orderChapterCount == twentyChapterCount) {
                        twentyOrderInfo = orderInfo;
                    } else if (orderChapterCount == fiftyChapterCount) {
                        fiftyOrderInfo = orderInfo;
                    }
                    // Start of the order; the bundle buttons build consecutive ids from here.
                    orderStartChapter = IdParser.toInt(chapIds[0]);
                    showOrder(orderInfo, chapIds.length);
                }
            } else {
                ToastUtil.getInstance().show("下载失败");
                // With neither the chapter nor order info, the download has failed; the seek bar
                // goes back to where it was before the jump.
                menuPopup.revertProgress();
            }
        }
    }

    /**
     * Download failure: the loading dialog closes and the menu seek bar is reverted to the chapter
     * that was on screen.
     */
    public void downloadChapterError() {
        pdDismisLoadingDialog();
        ToastUtil.getInstance().show("下载失败");
        menuPopup.revertProgress();
    }

    /**
     * Bundle sizes behind the four order buttons, from buyLayout1 to buyLayout4. They also decide
     * which cached order-info field is used.
     */
    final int singleChapterCount = 1;

    final int tenChapterCount = 10;

    final int twentyChapterCount = 20;

    final int fiftyChapterCount = 50;

    /**
     * Cached order info per bundle size. It is cleared when the order dialog is dismissed and
     * after a successful payment.
     */
    OrderInfoResponse singleOrderInfo = null;

    OrderInfoResponse tenOrderInfo = null;

    OrderInfoResponse twentyOrderInfo = null;

    OrderInfoResponse fiftyOrderInfo = null;

    /**
     * Bundle size currently selected in the order dialog, reset to a single chapter on dismiss and
     * after payment.
     */
    int orderChapterCount = singleChapterCount;

    /**
     * First chapter of the open order; -1 while no order dialog is open.
     */
    int orderStartChapter = -1;

    /**
     * Auto-buy choice sent with a payment. fillOrderDialog resets it to false and the dialog's
     * toggle flips it.
     */
    boolean autoBuyChecked = false;

    private void requestOrderInfo(int startIndex, int buyCount) {
        // Chapter ids are consecutive from the start index. For example, a start of 12 and a count
        // of 10 request "12" to "21".
        showLoadingDialog("正在获取订单...");
        String[] chapIds = new String[buyCount];
        for (int i = 0; i < buyCount; i++) {
            chapIds[i] = String.valueOf(startIndex + i);
        }
        chapterApi.loadOrderInfo(bookId, chapIds);
    }

    public void orderInfoSuccess(String[] chapIds, OrderInfoResponse orderInfo) {
        // Order info comes back through the download handler. Because the requested chapters are
        // normally not cached, it takes the purchase branch and refills the dialog.
        downloadChapterSuccess(chapIds, orderInfo);
    }

    public void orderInfoError() {
        // On failure the dialog stays as it was and only the loading dialog closes.
        pdDismisLoadingDialog();
        showToast("获取订单失败,请稍后重试");
    }

    public void payChapter(String[] chapIds) {
        showLoadingDialog("正在购买...");
        // 只有买单章才需要autoBuy
        if (orderChapterCount != singleChapterCount) {
            autoBuyChecked = false;
        }
        chapterApi.payChapters(bookId, chapIds, autoBuyChecked ? "1" : "0");
    }

    public void paySuccess(String[] chapIds) {
        // After payment the order dialog is closed and all order state goes back to a single
        // chapter with no cached info.
        if (orderDialog != null) {
            orderDialog.dismiss();
        }
        pdDismisLoadingDialog();
        showLoadingDialog("正在下载章节...");
        orderChapterCount = singleChapterCount;
        singleOrderInfo = null;
        tenOrderInfo = null;
        twentyOrderInfo = null;
        fiftyOrderInfo = null;
        // Only the first paid chapter is downloaded here; paySuccessAfterDownloadSuccess then
        // opens it.
        String[] newChapIds = new String[1];
        newChapIds[0] = chapIds[0];
        chapterApi.downloadPaidChapters(bookId, newChapIds);
    }

    public void paySuccessAfterDownloadSuccess(String[] chapIds) {
        // After a paid download the position moves to page 1 of the first id and every id is
        // separated. The loading dialog shown by paySuccess is closed by the handler when that
        // separation arrives.
        if (ChapterCache.getInstance().isChapterCached(bookId, chapIds[0])) {
            chapIndex = IdParser.toInt(chapIds[0]);
            pageNum = 1;
            pageStartWord = 1;
            for (int i = 0; i < chapIds.length; i++) {
                SeparateFileService.separate(context, bookId, chapIds[i]);
            }
        } else {
            ToastUtil.getInstance().show("下载失败");
        }
    }

    public void prePayError(int errorCode, String[] chapIds) {

    }

    public void payError(int errorCode, String[] chapIds) {
        pdDismisLoadingDialog();
        // 0 shows a toast containing the code, 204 opens the recharge dialog through the handler,
        // and 205 closes the order dialog and downloads the first chapter again. Other codes only
        // close the loading dialog.
        if (errorCode == 0) {
            showToast(errorCode + "支付失败");
        } else if (errorCode == 204) {
            messageHandler.sendEmptyMessage(msgShowRecharge);
        } else if (errorCode == 205) {
            // 重新下载该章
            if (orderDialog != null) {
                orderDialog.dismiss();
            }
            String notBoughtChapId = chapIds[0];
            String[] newChapIds = new String[1];
            newChapIds[0] = notBoughtChapId;
            chapterApi.downloadChapters(bookId, newChapIds);
        }
    }

    private void showRechargeDialog() {
        // Built on first use and reused.
        if (rechargeDialog == null) {
            initRechargeDialog();
        }
        rechargeDialog.show();
    }

    /**
     * Pre-downloaded chapters are separated right away so their page info is ready by the time the
     * reader turns into them. The position does not change.
     */
    public void preDownloadChapterSuccess(String[] chapIds) {
        for (int i = 0; i < chapIds.length; i++) {
            SeparateFileService.separate(context, bookId, chapIds[i]);
        }
    }

    /**
     * Each call starts a new thread that draws at most one next page and one previous page. Pages
     * already in BitmapStore, or without page info yet, are skipped. Drawn pages go into
     * BitmapStore through drawPageBitmap for later turns.
     */
    private void preloadAdjacentPages(final int chap, final int page) {
        /**
         * 预绘制下一页(或下一章第一页)和上一页(或上一章最后一页)
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                int drawChap = 0;
                int drawPage = 0;
                boolean drawNeeded = false;
                Bitmap tempNextBitmap;
                // Picks the next page. With 12 pages in chapter 5, page 12 looks at chapter 6 page
                // 1 and page 7 looks at chapter 5 page 8.
                if (page + 1 > ChapterCache.getInstance().getPageCount(bookId, String.valueOf(chap))) {
                    //本章最后一页时,预读取下一章的第一页
                    tempNextBitmap = BitmapStore.get(BitmapStore.getKey(bookId, String.valueOf(chap + 1), String.valueOf(1)));
                    if (tempNextBitmap == null) { //下一章的首页不存在，先预加载该页图片
                        if (ChapterCache.getInstance().hasPageInfo(bookId, String.valueOf(chap + 1), "1")) { //下一章已有
                            drawChap = chap + 1;
                            drawPage = 1;
                            drawNeeded = true;
                        }
                    }
                } else {
                    //预加载该章下一页
                    tempNextBitmap = BitmapStore.get(BitmapStore.getKey(bookId, String.valueOf(chap), String.valueOf(page + 1)));
                    if (tempNextBitmap == null) { //预加载的图片不存在，先加载该页图片
                        if (ChapterCache.getInstance().hasPageInfo(bookId, String.valueOf(chap), String.valueOf(page + 1))) { //已有
                            drawChap = chap;
                            drawPage = page + 1;
                            drawNeeded = true;
                        }
                    }
                }
                if (drawNeeded) {
                    drawPageBitmap(true, drawChap, drawPage);
                    // A garbage-collection hint after each background draw.
                    System.gc();
                }
                drawNeeded = false;
                // Picks the previous page: from a chapter's first page it is the previous
                // chapter's last page, or the cover when the previous chapter is 0.
                if (page <= 1) {
                    //本章读第一页，预读上一章最后一页
                    if ((chap - 1) == 0) {
                        // The cover is drawn with no cache check, and drawing it with preLoad set
                        // also resets pageStartWord to 1.
                        drawCoverBitmap(true, 0);
                    } else {
                        /**
                         * 特殊处理如果监听到"上一页"对应的bitmap缺失,予以补齐
                         */
                        int lastPageNum = ChapterCache.getInstance().getPageCount(bookId, String.valueOf(chap - 1));
                        // A page count of -1 means the previous chapter's page count is not known
                        // yet, so nothing is drawn for it.
                        if (lastPageNum != -1) {
                            Bitmap tempPreBitmap = BitmapStore.get(BitmapStore.getKey(bookId, String.valueOf(chap - 1), String.valueOf(lastPageNum)));
                            if (tempPreBitmap == null) { //上一章的最后页不存在，先预加载该页图片
                                if (ChapterCache.getInstance().hasPageInfo(bookId, String.valueOf(chap - 1), String.valueOf(lastPageNum))) { //上一章已有
                                    drawChap = chap - 1;
                                    drawPage = lastPageNum;
                                    drawNeeded = true;
                                }
                            }
                        }
                    }
                } else {
                    Bitmap tempPreBitmap = BitmapStore.get(BitmapStore.getKey(bookId, String.valueOf(chap), String.valueOf(page - 1)));
                    if (tempPreBitmap == null) { //上一页不存在，先渲染上一页
                        if (ChapterCache.getInstance().hasPageInfo(bookId, String.valueOf(chap), String.valueOf(page - 1))) {
                            drawChap = chap;
                            drawPage = page - 1;
                            drawNeeded = true;
                        }
                    }
                }
                if (drawNeeded) {
                    drawPageBitmap(true, drawChap, drawPage);
                    System.gc();
                }
            }
        }).start();
    }

    private void preloadChapters(int currentIndex) {
        // Nothing is fetched without a network connection.
        if (NetworkUtils.isConnected(App.getInstance().getApplicationContext())) {
            // Books whose source matches isCmRead load just the next chapter when it exists and
            // lies past the free chapters. With 20 free chapters and 100 in total, reading chapter
            // 25 loads 26, while chapter 5 takes the list path below.
            if (isCmRead() && (currentIndex + 1) <= book.getChapterCount() && currentIndex + 1 > book.getFreeChapterCount()) {
                if ((currentIndex + 1) <= book.getChapterCount()) {
                    chapterApi.loadCmChapter(bookId, currentIndex + 1);
                }
            } else {
                // ChapterCache chooses which chapters to fetch from the current index, the free
                // count and the total; an empty list starts no request.
                List<String> neededDownChapIds = ChapterCache.getInstance().getChaptersToDownload(bookId, currentIndex, IdParser.toInt(book.getFreeChapterCount().longValue()), IdParser.toInt(book.getChapterCount().longValue()));
                String[] neededDownChapIdsArray = new String[neededDownChapIds.size()];
                neededDownChapIdsArray = neededDownChapIds.toArray(neededDownChapIdsArray);
                if (!neededDownChapIds.isEmpty()) {
                    chapterApi.preDownloadChapters(bookId, neededDownChapIdsArray);
                }
            }
        }
    }

    private Bitmap getCoverBitmap(int chap) {
        // The cover is drawn again on each call, with no store lookup, and stored in BitmapStore.
        return drawCoverBitmap(false, chap);
    }

    private Bitmap drawCoverBitmap(boolean preLoad, int chap) {
        if (!preLoad) {
            Logger.getInstance().log("预下载章节----绘制封面页,预加载前后章节");
        } else {
            // A predraw also resets pageStartWord to 1.
            pageStartWord = 1;
        }
        DrawParams drawParams = new DrawParams();
        drawParams.width = ReadSettings.ScreenHolder.getInstance().getScreenWidth();
        drawParams.height = ReadSettings.ScreenHolder.getInstance().getScreenHeight();
        drawParams.bookId = bookId;
        drawParams.chapIndex = String.valueOf(chap);
        // The store key uses the pageNum field, not a parameter. Callers set pageNum to 1 before
        // drawing the cover, so the key matches the ("0","1") key read by the handler and
        // getPrePage.
        drawParams.pageNum = String.valueOf(pageNum);

        DrawParams.Cover cover = new DrawParams.Cover();
        cover.name = book.getBookName();
        cover.author = book.getAuthor();
        cover.appName = getResources().getString(R.string.app_name);
        cover.icon = R.mipmap.ic_launcher;
        drawParams.cover = cover;

        // Cover pages show the book name, author, app name and launcher icon. The result replaces
        // any earlier entry under the same key.
        Bitmap curBitmap = PageDrawer.draw(drawParams);
        BitmapStore.put(BitmapStore.getKey(drawParams.bookId, drawParams.chapIndex, drawParams.pageNum), curBitmap);
        return curBitmap;
    }

    /**
     * 绘制指定章节页面
     *
     * @param preLoad true:预绘制,不触发章节预下载
     * @param chap    章节索引
     * @param page    页码
     * @return Bitmap    返回类型
     */
    private Bitmap drawPageBitmap(boolean preLoad, int chap, int page) {
        if (!preLoad) {
            // The check uses the chapIndex and pageNum fields rather than the arguments. A direct
            // draw while the reader is on page 1 starts preloading neighbouring chapters, and
            // predraws never do.
            if (pageNum == 1) {
                Logger.getInstance().log("预下载章节----绘制第" + chapIndex + "章第1页,预加载前后章节");
                preloadChapters(chapIndex);
            }
        }
        DrawParams drawParams = new DrawParams();
        drawParams.width = ReadSettings.ScreenHolder.getInstance().getScreenWidth();
        drawParams.height = ReadSettings.ScreenHolder.getInstance().getScreenHeight();
        drawParams.bookId = bookId;
        drawParams.chapIndex = String.valueOf(chap);
        drawParams.pageNum = String.valueOf(page);

        DrawParams.Content content = new DrawParams.Content();
        // Page content is read from the separation file in the book's directory, which is named
        // with the same key format as the bitmap.
        content.separateInfoFilePath = StoragePaths.bookDir + bookId + File.separator + BitmapStore.getKey(bookId, String.valueOf(chap), String.valueOf(page));
        content.title = ChapterCache.getInstance().getChapterTitle(chap, chapters);
        // Battery level as last saved in preferences, 0.5 when nothing is stored, shown on the
        // page.
        content.batteryValue = PrefsUtil.get(context, "Battery", 0.5f);
        content.markRes = getMarkResource(chap, page);
        content.time = TimeUtils.getCurrentTime();
        content.progress = ChapterCache.getInstance().getProgressText(bookId, chap, page);
        drawParams.content = content;

        // Drawing is synchronous. The bitmap replaces any stored bitmap under the same book,
        // chapter and page key.
        Bitmap curBitmap = PageDrawer.draw(drawParams);
        BitmapStore.put(BitmapStore.getKey(drawParams.bookId, drawParams.chapIndex, drawParams.pageNum), curBitmap);
        return curBitmap;
    }

    private void postChapterEvent(int chapIndex) {
        // Builds a ChapterEvent for this book and the given chapter and passes its string form on;
        // getNextPage and getPrePage call this before moving into an adjacent chapter.
        ChapterEvent chapterEvent = new ChapterEvent(bookId, chapIndex);
        String json = chapterEvent.toString();
        a.a.a.c.a().c(json);
    }

    /**
     * 给定章节和页码，是否有Mark样式，如果有则返回对应的drawable资源id
     */
    private int getMarkResource(int chap, int page) {
        int startWord = 1;
        int endWord;
        int markRes = 0;
        // The chapter's list of page word counts is used as page end boundaries. Page 1 covers
        // words 1 to the first entry, and page n covers entry n-1 to entry n.
        List<Integer> chapterWords = ChapterCache.getInstance().getPageWords(bookId, String.valueOf(chap));
        // Pages outside 1..size, or a chapter not yet separated, get 0, which means no mark is
        // drawn.
        if (chapterWords != null && page <= chapterWords.size() && page >= 1) {
            int pageNumTemp = page;
            Logger.getInstance().log("----pageNumTemp:" + pageNumTemp);
            // 第一页从1开始,其余页从上一页的结束字数开始
            int index = pageNumTemp - 2;
            if (index == -1) {
                endWord = chapterWords.get(index + 1).intValue();
            } else {
                startWord = chapterWords.get(index).intValue();
                endWord = chapterWords.get(index + 1).intValue();
            }
            Logger.getInstance().log("----startWord:" + startWord + ";endWord:" + endWord);
            if (Bookmark.matchPage(bookId, UserSession.getUserId(), String.valueOf(chap), startWord, endWord)) {
                Logger.getInstance().log("----不存在书签");
                // A bookmark inside the range picks the icon for the configured style, using
                // markStyle - 1 because the style is 1-based.
                markRes = ChapterCache.getInstance().markResIds[markStyle - 1];
            }
        }
        return markRes;
    }

    /**
     * 绘制指定章节页面并预下载前后章节
     *
     * @param chap 章节索引
     * @param page 页码
     * @return Bitmap    返回类型
     */
    private Bitmap getPageBitmap(int chap, int page) {
        // Always draws again and never reads the store, so it is the path used when the current
        // page must reflect new marks, colours or layout.
        return drawPageBitmap(false, chap, page);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnReduceSpeed:
                if (autoTurnPageSurfaceView != null) {
                    // Speed goes down by one but never below 1; at speed 1 the result of 0 is
                    // raised back to 1. The new value is persisted and pushed to both the surface
                    // and the popup.
                    int currentSpeed = autoTurnPageSurfaceView.getSpeed() - 1;
                    autoTurnSpeed = currentSpeed >= 1 ? currentSpeed : 1;
                    PrefsUtil.put(context, "autoTurnPageSpeed", autoTurnSpeed);
                    autoTurnPageSurfaceView.setAutoReadSpped(autoTurnSpeed);
                    autoReadPopup.setSpeed(autoTurnSpeed);
                }
                break;
            case R.id.btnIncreaseSpeed:
                if (autoTurnPageSurfaceView != null) {
                    int currentSpeed = autoTurnPageSurfaceView.getSpeed();
                    // Speed goes up by one but never above 100.
                    if (currentSpeed + 1 > 100) {
                        currentSpeed = 100;
                    } else {
                        currentSpeed++;
                    }
                    autoTurnSpeed = currentSpeed;
                    PrefsUtil.put(context, "autoTurnPageSpeed", autoTurnSpeed);
                    autoTurnPageSurfaceView.setAutoReadSpped(autoTurnSpeed);
                    autoReadPopup.setSpeed(autoTurnSpeed);
                }
                break;
            case R.id.llAutoReadExit:
                showToast("已退出自动翻页");
                exitAutoRead();
                break;
            case R.id.llWeixin:
                // The share actions run only when the clicked view carries a ShareInfo tag. The
                // share popup is closed before the share starts.
                if (view.getTag() != null && view.getTag() instanceof ShareInfo) {
                    AlertDialogHelper.getInstance().dismissSharePopup();
                    ShareInfo shareInfo = (ShareInfo) view.getTag();
                    Bitmap shareBitmap;
                    /**
                     * 先需要获取封面的缩略图
                     */
                    File shareFile = ChapterCache.getInstance().getCoverFile(shareInfo.bookId);
                    // 默认封面
                    Bitmap defaultCover = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_default_book_cover);
                    // The book's downloaded cover is used when its file exists; otherwise the
                    // bundled default cover is used.
                    if ((shareFile != null) && shareFile.exists()) {
                        defaultCover = BitmapFactory.decodeFile(shareFile.getAbsolutePath());
                    }
                    /**
                     * 图片文件进行压缩
                     * */
                    shareBitmap = BitmapUtils.scaleBitmap(defaultCover, 90, 120);
                    ShareUtils.shareToWeixin(ReadPageActivity.this, shareInfo.title, shareInfo.description, shareInfo.url, shareBitmap);
                }
                break;
            case R.id.llWeixinFriend:
                if (view.getTag() != null && view.getTag() instanceof ShareInfo) {
                    AlertDialogHelper.getInstance().dismissSharePopup();
                    ShareInfo shareInfo = (ShareInfo) view.getTag();
                    Bitmap shareBitmap;
                    /**
                     * 先需要获取封面的缩略图
                     */
                    File shareFile = ChapterCache.getInstance().getCoverFile(shareInfo.bookId);
                    // 默认封面
                    Bitmap defaultCover = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_default_book_cover);
                    if ((shareFile != null) && shareFile.exists()) {
                        defaultCover = BitmapFactory.decodeFile(shareFile.getAbsolutePath());
                    }
                    /**
                     * 图片文件进行压缩
                     * */
                    shareBitmap = BitmapUtils.scaleBitmap(defaultCover, 90, 120);
                    ShareUtils.shareToWeixinTimeline(ReadPageActivity.this, shareInfo.title, shareInfo.description, shareInfo.url, shareBitmap);
                }
                break;
            case R.id.llSinaWeibo:
                if (view.getTag() != null && view.getTag() instanceof ShareInfo) {
                    AlertDialogHelper.getInstance().dismissSharePopup();
                    ShareInfo shareInfo = (ShareInfo) view.getTag();
                    Bitmap shareBitmap;
                    /**
                     * 先需要获取封面的缩略图
                     */
                    File shareFile = ChapterCache.getInstance().getCoverFile(shareInfo.bookId);
                    // 默认封面
                    Bitmap defaultCover = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_default_book_cover);
                    if ((shareFile != null) && shareFile.exists()) {
                        defaultCover = BitmapFactory.decodeFile(shareFile.getAbsolutePath());
                    }
                    // This target is sent the cover at full size, without scaling.
                    shareBitmap = defaultCover;
                    ShareUtils.shareToWeibo(ReadPageActivity.this, shareInfo.title, shareInfo.content, shareInfo.url, shareBitmap);
                }
                break;
            case R.id.llQQ:
                if (view.getTag() != null && view.getTag() instanceof ShareInfo) {
                    AlertDialogHelper.getInstance().dismissSharePopup();
                    ShareInfo shareInfo = (ShareInfo) view.getTag();
                    // These two targets are sent only text and the link, with no image.
                    ShareUtils.shareToQQ(ReadPageActivity.this, shareInfo.title, shareInfo.content, shareInfo.url);
                }
                break;
            case R.id.llQQZone:
                if (view.getTag() != null && view.getTag() instanceof ShareInfo) {
                    AlertDialogHelper.getInstance().dismissSharePopup();
                    ShareInfo shareInfo = (ShareInfo) view.getTag();
                    ShareUtils.shareToQZone(ReadPageActivity.this, shareInfo.title, shareInfo.content, shareInfo.url);
                }

                break;
            case R.id.btn_font_reduce:
                // The flag is set before the size check. A size change then persists FONT_SIZE,
                // reloads the config, clears all stored bitmaps because the layout changes,
                // restarts separation from the current chapter, and lets the handler map the
                // captured start word back to a page.
                fontChanged = true;
                int fontSizeTemp = ChapterCache.getInstance().getFontSize();
                // The smallest size is 11, since it only shrinks while above 11.
                if (fontSizeTemp > 11) {
                    fontSizeTemp = fontSizeTemp - 1;
                    PrefsUtil.put(this, "FONT_SIZE", fontSizeTemp);
                    refreshReadConfig();
                    fontPopup.setFontSize(ChapterCache.getInstance().getFontSize());
                    // The loading view is skipped on the cover, because the cover does not depend
                    // on the chapter layout.
                    if (0 != chapIndex) {
                        readView.showLoading();
                    }
                    BitmapStore.clear();
                    SeparateFileService.stop(this, bookId);
                    SeparateFileService.separateFrom(this, bookId, String.valueOf(chapIndex));
                } else {
                    ToastUtil.getInstance().show("已经调到最小字体");
                }
                break;
            case R.id.btn_font_increase:
                fontChanged = true;
                int fontSize = ChapterCache.getInstance().getFontSize();
                // The largest size is 36, since it only grows while below 36.
                if (fontSize < 36) {
                    fontSize++;
                    PrefsUtil.put(this, "FONT_SIZE", fontSize);
                    refreshReadConfig();
                    fontPopup.setFontSize(ChapterCache.getInstance().getFontSize());
                    if (0 != chapIndex) {
                        readView.showLoading();
                    }
                    BitmapStore.clear();
                    SeparateFileService.stop(this, bookId);
                    SeparateFileService.separateFrom(this, bookId, String.valueOf(chapIndex));
                } else {
                    ToastUtil.getInstance().show("已经调到最大字体");
                }
                break;
            case R.id.ib_more_font:
                // Opens the font list with request 104. Whatever it returns, onActivityResult
                // re-separates with the selected font.
                Intent intent = new Intent(context, FontListActivity.class);
                startActivityForResult(intent, 104);
                break;
            case R.id.btnPageSlide:
                // The three turn-type buttons (PageSlide, PageAlpha, PageNothing set 1, 2 and 3)
                // act only when the type changes. They store it, reconfigure readView and redraw
                // the current page.
                if (ChapterCache.getInstance().getTurnType() != 1) {
                    ChapterCache.getInstance().setTurnType(1);
                    fontPopup.setTurnType(1);

                    readView.setTurnType(ChapterCache.getInstance().getTurnType());
                    readView.setBgColor(getResources().getColor(ReadSettings.getInstance().getBackgroundColorRes()));
                    readView.setViewSize();
                    readView.setActivity(this);
                    Bitmap bitmapCur = getCurPage();
                    readView.setCurBitmap(bitmapCur);
                    readView.setAny2Right(touchPageDown);
                }
                break;
            case R.id.btnPageAlpha:
                if (ChapterCache.getInstance().getTurnType() != 2) {
                    ChapterCache.getInstance().setTurnType(2);
                    fontPopup.setTurnType(2);

                    readView.setTurnType(ChapterCache.getInstance().getTurnType());
                    readView.setBgColor(getResources().getColor(ReadSettings.getInstance().getBackgroundColorRes()));
                    readView.setViewSize();
                    readView.setActivity(this);
                    Bitmap bitmapCur = getCurPage();
                    readView.setCurBitmap(bitmapCur);
                    readView.setAny2Right(touchPageDown);
                }
                break;
            case R.id.btnPageNothing:
                if (ChapterCache.getInstance().getTurnType() != 3) {
                    ChapterCache.getInstance().setTurnType(3);
                    fontPopup.setTurnType(3);

                    readView.setTurnType(ChapterCache.getInstance().getTurnType());
                    readView.setBgColor(getResources().getColor(ReadSettings.getInstance().getBackgroundColorRes()));
                    readView.setViewSize();
                    readView.setActivity(this);
                    Bitmap bitmapCur = getCurPage();
                    readView.setCurBitmap(bitmapCur);
                    readView.setAny2Right(touchPageDown);
                }
                break;
            case R.id.btn_font:
                Intent intentFont = new Intent(context, FontListActivity.class);
                startActivityForResult(intentFont, 104);
                break;
            case R.id.tv_auto_reaad:
                hideStatusBar(true);
                AlertDialogHelper.getInstance().dismissSettingPopup();
                // Auto-read starts from the top of the current page: the offset is reset, the page
                // is drawn on the surface and the saved speed applied. Hiding readView last marks
                // auto-read as running.
                autoTurnPageSurfaceView.scrollOffset = 0.0F;

                Bitmap bitmapCurAuto = getCurPage();
                autoTurnPageSurfaceView.setCurBitmap(bitmapCurAuto);
                autoTurnPageSurfaceView.drawFrame();
                autoTurnPageSurfaceView.setAutoReadSpped(autoTurnSpeed);
                autoTurnPageSurfaceView.startAutoTurn();
                readView.setVisibility(View.GONE);
                break;
            case R.id.tv_setting:
                // Opens settings with request 102; on RESULT_OK, onActivityResult re-reads the
                // paging options.
                Intent intentSetting = ReadPageSettingActivity.newIntent(context, bookId, false);
                startActivityForResult(intentSetting, 102);
                break;
            case R.id.ll_menu_comment:
                if (morePopup != null) {
                    morePopup.dismiss();
                }
                if (menuPopup != null) {
                    menuPopup.hide();
                    hideStatusBar(true);
                }
                startActivity(BookStoreNavigator.getInstance().getCommentIntent(context, bookId));
                break;
            case R.id.ll_menu_share:
                if (morePopup != null) {
                    morePopup.dismiss();
                }
                if (menuPopup != null) {
                    menuPopup.hide();
                    hideStatusBar(true);
                }
                /**
                 * 组装分享内容
                 */
                ShareInfo shareInfo = new ShareInfo();
                // The share link carries this book's id; the title, content and description are
                // built from the book's name, author and intro.
                String shareUrl = NetworkUtils.UrlConstants.shareBookUrl + "bookId=" + bookId + "&scheme=dorrezo&platform=Android";
                shareInfo.url = shareUrl;
                String shareTitle = String.format(getResources().getString(R.string.weichat_book_title),
                        book.getBookName(), // 书名
                        book.getAuthor()); // 作者名
                shareInfo.title = shareTitle;
                shareInfo.bookId = bookId;
                shareInfo.content = ShareUtils.buildShareContent(book.getBookName(), book.getAuthor(), book.getIntro(), shareUrl);
                shareInfo.description = ShareUtils.buildShareDescription(book.getIntro(), shareUrl);
                AlertDialogHelper.getInstance().showSharePopup(shareInfo, context, this);
                break;
            case R.id.ll_menu_reward:
                if (morePopup != null) {
                    morePopup.dismiss();
                }
                if (menuPopup != null) {
                    menuPopup.hide();
                    hideStatusBar(true);
                }
                startActivity(BookStoreNavigator.getInstance().getRewardIntent(context, bookId));
                break;
            case R.id.ll_menu_feedback:
                if (morePopup != null) {
                    morePopup.dismiss();
                }
                if (menuPopup != null) {
                    menuPopup.hide();
                    hideStatusBar(true);
                }
                Intent intentFeedBack = new Intent(context, ChapterFeedBackActivity.class);
                startActivityForResult(intentFeedBack, 1005);
                break;
            case R.id.ll_menu_refresh:
                if (morePopup != null) {
                    morePopup.dismiss();
                }
                if (menuPopup != null) {
                    menuPopup.hide();
                    hideStatusBar(true);
                }
                // Refresh deletes this chapter's text file and every page file up to its page
                // count from disk, then reloads the chapter through loadChapter.
                String chapPathTemp = ChapterCache.getInstance().getChapterPath(bookId, String.valueOf(chapIndex));
                File chapFileTemp = new File(chapPathTemp);
                if (chapFileTemp.exists()) {
                    chapFileTemp.delete();
                }
                int pageNumTemp = ChapterCache.getInstance().getPageCount(bookId, String.valueOf(chapIndex));
                for (int i = 1; i <= pageNumTemp; i++) {
                    File imgFileTemp = new File(StoragePaths.bookDir + bookId + File.separator + BitmapStore.getKey(bookId, String.valueOf(chapIndex), String.valueOf(i)));
                    if (imgFileTemp.exists()) {
                        imgFileTemp.delete();
                    }
                }
                loadChapter(chapIndex);
                break;
            case R.id.btn_revert:
                // The menu popup remembers the chapter shown before a seek-bar jump; loading it
                // undoes the jump.
                int tempIndex = menuPopup.getRevertChapIndex();
                loadChapter(tempIndex);
                break;
            case R.id.llCatalogue:
                hideStatusBar(false);
                AlertDialogHelper.getInstance().dismissMenu();
                // The catalog receives the current chapter and returns its choice under request
                // 101.
                Intent intentCatalogue = new Intent(ReadPageActivity.this, CatalogActivity.class);
                intentCatalogue.putExtra("bookId", bookId);
                intentCatalogue.putExtra("name", book.getBookName());
                intentCatalogue.putExtra("curIndex", chapIndex);
                startActivityForResult(intentCatalogue, 101);
                ReadPageActivity.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
                break;
            case R.id.llNight:
                hideStatusBar(true);
                AlertDialogHelper.getInstance().dismissMenu();
                // Night mode is background style NIGHT_STYLE. The style in use before is saved under
                // LAST_BG_STYLE and restored when night mode is turned off.
                if (ReadSettings.getInstance().getBgStyle() == ReadSettings.NIGHT_STYLE) {
                    checkedBgStyle(PrefsUtil.get(ReadPageActivity.this, "LAST_BG_STYLE", ChapterCache.getInstance().getBgStyle()));
                    menuPopup.setNightMode(false);
                } else {
                    PrefsUtil.put(ReadPageActivity.this, "LAST_BG_STYLE", ChapterCache.getInstance().getBgStyle());
                    checkedBgStyle(ReadSettings.NIGHT_STYLE);
                    menuPopup.setNightMode(true);
                }
                break;
            case R.id.llFont:
                hideStatusBar(false);
                AlertDialogHelper.getInstance().dismissMenu();
                // The current page's start word is captured before the font popup opens. A font
                // change later uses it to find the same text on the new pages.
                pageStartWord = ChapterCache.getInstance().getStartWord(bookId, chapIndex, pageNum);
                Logger.getInstance().log("show font dialog---pageStartWord:" + pageStartWord);
                fontPopup.show(ChapterCache.getInstance().getFontSize(), ChapterCache.getInstance().getBgStyle(), pageStartWord, screenBrightness, BrightnessUtils.isAutoBrightness(), readView.turnType);
                AlertDialogHelper.getInstance().showFontPopup();
                break;
            case R.id.readpage_top_back:
                // When the book is not on the shelf, the first back tap offers to add it, and a
                // second tap while that prompt is showing closes the reader.
                if (BookDao.queryByBookId(bookId, UserSession.getUserId()).isEmpty()) {
                    if (shelfDialog != null && shelfDialog.isShowing()) {
                        finish();
                    } else {
                        showShelfDialog();
                    }
                } else {
                    finish();
                }
                break;
            case R.id.btnBookMark:
                // The bookmark is keyed by the current page's start word, which is also what a
                // delete matches on.
                int progress = ChapterCache.getInstance().getStartWord(bookId, chapIndex, pageNum);
                Logger.getInstance().log("save mark---progress:" + progress + ";chapIndex:" + chapIndex + ";pageNum:" + pageNum);
                String lastReadText = ChapterCache.getInstance().getPageText(bookId, String.valueOf(chapIndex), String.valueOf(pageNum));
                Bookmark bookMark = Bookmark.create(bookId,
                        Long.valueOf(AccountUtils.toLong(UserSession.getUserId())),
                        Long.valueOf(AccountUtils.toLong(chapIndex)),
                        Long.valueOf(AccountUtils.toLong(pageNum)),
                        Long.valueOf(AccountUtils.toLong(pageCount)),
                        Long.valueOf(AccountUtils.toLong(progress)),
                        ChapterCache.getInstance().getChapterTitle(chapIndex, chapters),
                        lastReadText,
                        Long.valueOf(System.currentTimeMillis())
                );
                long rowIndex = Bookmark.insert(bookMark);
                // An insert result of -1 is treated as the bookmark already existing, so it is
                // deleted by chapter and start word instead. This makes the button a toggle.
                if (rowIndex != -1) {
                    // On both branches the current page's bitmap is removed and drawn again, so
                    // getMarkResource adds or drops the mark icon.
                    BitmapStore.remove(BitmapStore.getKey(bookId, String.valueOf(chapIndex), String.valueOf(pageNum)));//刷新一下图片
                    Bitmap bitmap = getCurPage();
                    readView.setCurBitmap(bitmap);
                    ToastUtil.getInstance().show("添加书签成功");
                } else {
                    Bookmark.delete(bookId, UserSession.getUserId(), chapIndex, progress);
                    BitmapStore.remove(BitmapStore.getKey(bookId, String.valueOf(chapIndex), String.valueOf(pageNum)));//刷新一下图片
                    Bitmap bitmap = getCurPage();//刷新一下图片
                    readView.setCurBitmap(bitmap);
                    ToastUtil.getInstance().show("书签已删除");
                }
                // The bookmark list in the menu popup is refreshed after each add or delete.
                menuPopup.refreshBookmark();
                break;
            case R.id.btnMore:
                if (morePopup != null) {
                    // The more-popup is told whether the book's free type is 1 before it opens
                    // next to the button.
                    morePopup.setLimitedFree(book.getFreeType() == 1);
                    morePopup.show(view);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void checkedBgStyle(int styleToUse) {
        // Choosing the current style does nothing. A new style is persisted, the config reloaded
        // and the background set, all stored bitmaps cleared because they carry the old colours,
        // and the current page drawn again.
        if (styleToUse != ChapterCache.getInstance().getBgStyle()) {
            //如果当前样式有改变
            PrefsUtil.put(this, "BG_STYLE", styleToUse);
            refreshReadConfig();
            readView.setBgColor(getResources().getColor(ReadSettings.getInstance().getBackgroundColorRes()));
            BitmapStore.clear();
            Bitmap bitmapCur = getCurPage();
            readView.setCurBitmap(bitmapCur);
        }
    }

    /**
     * 显示下单弹窗
     *
     * @param orderInfo  订单信息
     * @param orderCount 购买章数
     */
    public void showOrder(OrderInfoResponse orderInfo, int orderCount) {
        if (orderDialog == null) {
            initOrderDialog();
        }
        // 存储这一次的orderInfo,点击购买时使用
        buyButton.setTag(orderInfo);
        fillOrderDialog(orderInfo, orderCount);
        orderDialog.show();
    }

    private void fillOrderDialog(OrderInfoResponse orderInfo, int orderCount) {
        // The first title is the first chapter of the order. Bundles also show the last chapter's
        // title and hide the auto-buy row, which is only offered for a single chapter.
        if (orderInfo.getTitle() != null && !orderInfo.getTitle().isEmpty()) {
            firstTitleView.setText(orderInfo.getTitle().get(0));
            if (orderCount > 1) {
                autoBuyLayout.setVisibility(View.GONE);
                secLayout.setVisibility(View.VISIBLE);
                secondTitleView.setText(orderInfo.getTitle().get(orderInfo.getTitle().size() - 1));
            } else {
                autoBuyLayout.setVisibility(View.VISIBLE);
                secLayout.setVisibility(View.GONE);
                secondTitleView.setText("");
            }
        }

        wordNumberView.setText(orderInfo.getWords() + " 字");
        priceView.setText(orderInfo.getPrice() + " 逐浪币");
        // Prices are compared as values returned by the response; when they are equal, the
        // discount line is hidden and its price cleared.
        if (orderInfo.getPrice().equals(orderInfo.getDiscountPrice())) {
            discountView.setVisibility(View.GONE);
            discountPriceView.setText("");
        } else {
            discountView.setVisibility(View.VISIBLE);
            discountPriceView.setText(orderInfo.getDiscountPrice() + " 逐浪币");
            discountView.setText(orderInfo.getDiscountInfo());
        }
        balanceView.setText(orderInfo.getBalance());

        // Every refill turns auto-buy off, so it must be re-ticked for each order shown.
        autoBuyChecked = false;
        autoBuyButton.setImageResource(R.mipmap.ic_order_normal);
        int buyStartIndex = IdParser.toInt(orderInfo.getChapterIndexes().get(0));
        buyLayout1.setVisibility(View.VISIBLE);
        buyLayout2.setVisibility(View.VISIBLE);
        buyLayout3.setVisibility(View.VISIBLE);
        buyLayout4.setVisibility(View.VISIBLE);
        // Bundle buttons that would run past the last chapter are made INVISIBLE, keeping the row
        // layout. For example, a start of 85 in a 100-chapter book fails 85+49 and 85+19 but
        // passes 85+9, so only the single and 10-chapter buttons stay.
        if ((buyStartIndex + fiftyChapterCount - 1) <= book.getChapterCount()) {
            buyLayout4.setVisibility(View.VISIBLE);
        } else if ((buyStartIndex + twentyChapterCount - 1) <= book.getChapterCount()) {
            buyLayout4.setVisibility(View.INVISIBLE);
        } else if ((buyStartIndex + tenChapterCount - 1) <= book.getChapterCount()) {
            buyLayout4.setVisibility(View.INVISIBLE);
            buyLayout3.setVisibility(View.INVISIBLE);
        } else {
            buyLayout4.setVisibility(View.INVISIBLE);
            buyLayout3.setVisibility(View.INVISIBLE);
            buyLayout2.setVisibility(View.INVISIBLE);
        }
        showOrderState(orderCount);
    }

    private void showOrderState(int orderCount) {
        // Highlights the selected bundle button and greys the others; a size that is not one of
        // the four leaves the colours unchanged.
        if (orderCount == singleChapterCount) {
            buyText1.setTextColor(getResources().getColor(R.color.order_chap_button_selected_text_color));
            buyText1.setBackgroundColor(getResources().getColor(R.color.order_chap_button_selected_bg));
            buyText2.setTextColor(getResources().getColor(R.color.order_chap_button_no_select_text_color));
            buyText2.setBackgroundColor(getResources().getColor(R.color.order_chap_button_no_select_bg));
            buyText3.setTextColor(getResources().getColor(R.color.order_chap_button_no_select_text_color));
            buyText3.setBackgroundColor(getResources().getColor(R.color.order_chap_button_no_select_bg));
            buyText4.setTextColor(getResources().getColor(R.color.order_chap_button_no_select_text_color));
            buyText4.setBackgroundColor(getResources().getColor(R.color.order_chap_button_no_select_bg));
        } else if (orderCount == tenChapterCount) {
            buyText2.setTextColor(getResources().getColor(R.color.order_chap_button_selected_text_color));
            buyText2.setBackgroundColor(getResources().getColor(R.color.order_chap_button_selected_bg));
            buyText1.setTextColor(getResources().getColor(R.color.order_chap_button_no_select_text_color));
            buyText1.setBackgroundColor(getResources().getColor(R.color.order_chap_button_no_select_bg));
            buyText3.setTextColor(getResources().getColor(R.color.order_chap_button_no_select_text_color));
            buyText3.setBackgroundColor(getResources().getColor(R.color.order_chap_button_no_select_bg));
            buyText4.setTextColor(getResources().getColor(R.color.order_chap_button_no_select_text_color));
            buyText4.setBackgroundColor(getResources().getColor(R.color.order_chap_button_no_select_bg));
        } else if (orderCount == twentyChapterCount) {
            buyText3.setTextColor(getResources().getColor(R.color.order_chap_button_selected_text_color));
            buyText3.setBackgroundColor(getResources().getColor(R.color.order_chap_button_selected_bg));
            buyText2.setTextColor(getResources().getColor(R.color.order_chap_button_no_select_text_color));
            buyText2.setBackgroundColor(getResources().getColor(R.color.order_chap_button_no_select_bg));
            buyText1.setTextColor(getResources().getColor(R.color.order_chap_button_no_select_text_color));
            buyText1.setBackgroundColor(getResources().getColor(R.color.order_chap_button_no_select_bg));
            buyText4.setTextColor(getResources().getColor(R.color.order_chap_button_no_select_text_color));
            buyText4.setBackgroundColor(getResources().getColor(R.color.order_chap_button_no_select_bg));
        } else if (orderCount == fiftyChapterCount) {
            buyText4.setTextColor(getResources().getColor(R.color.order_chap_button_selected_text_color));
            buyText4.setBackgroundColor(getResources().getColor(R.color.order_chap_button_selected_bg));
            buyText2.setTextColor(getResources().getColor(R.color.order_chap_button_no_select_text_color));
            buyText2.setBackgroundColor(getResources().getColor(R.color.order_chap_button_no_select_bg));
            buyText3.setTextColor(getResources().getColor(R.color.order_chap_button_no_select_text_color));
            buyText3.setBackgroundColor(getResources().getColor(R.color.order_chap_button_no_select_bg));
            buyText1.setTextColor(getResources().getColor(R.color.order_chap_button_no_select_text_color));
            buyText1.setBackgroundColor(getResources().getColor(R.color.order_chap_button_no_select_bg));
        }
    }

    /**
     * 初始化下单弹窗
     */
    private void initOrderDialog() {
        // Built once per activity. Contents are filled on each showOrder by fillOrderDialog.
        orderDialog = new Dialog(context, R.style.bookShelfDialog);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_order_multiple_chap, null);
        ImageButton ivClose = (ImageButton) layout.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing by the X dismisses the dialog and reopens the menu popup at the current
                // chapter, so the reader returns to where the purchase started.
                if (orderDialog != null) {
                    orderDialog.dismiss();
                }
                if (!menuPopup.isShowing()) {
                    hideStatusBar(true);
                }
                //目录弹框状态恢复
                boolean isLocal = book != null && "本地书籍".equals(book.getSource());
                menuPopup.show(true, chapIndex != 0, chapIndex != 0 && !isLocal, chapIndex, IdParser.toInt(book.getChapterCount().longValue()), ChapterCache.getInstance().getChapterTitle(chapIndex, chapters), chapters, ReadSettings.getInstance().getBgStyle() == ReadSettings.NIGHT_STYLE);
            }
        });

        orderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        orderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Any dismissal, including after payment, resets the order so the next dialog
                // starts with one chapter and no cached prices.
                orderStartChapter = -1;
                orderChapterCount = singleChapterCount;
                singleOrderInfo = null;
                tenOrderInfo = null;
                twentyOrderInfo = null;
                fiftyOrderInfo = null;
            }
        });

        orderDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Back or an outside tap cancels the dialog; the menu is reopened the same way as by
            // the close button.
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //目录弹框状态恢复
                boolean isLocal = book != null && "本地书籍".equals(book.getSource());
                menuPopup.show(true, chapIndex != 0, chapIndex != 0 && !isLocal, chapIndex, IdParser.toInt(book.getChapterCount().longValue()), ChapterCache.getInstance().getChapterTitle(chapIndex, chapters), chapters, ReadSettings.getInstance().getBgStyle() == ReadSettings.NIGHT_STYLE);
            }
        });

        secLayout = (LinearLayout) layout.findViewById(R.id.llSec);
        autoBuyLayout = (LinearLayout) layout.findViewById(R.id.llAutoBuy);
        buyButtonsLayout = (LinearLayout) layout.findViewById(R.id.llBuyButtons);
        buyLayout1 = (FrameLayout) layout.findViewById(R.id.llBuy1);
        buyLayout2 = (FrameLayout) layout.findViewById(R.id.llBuy2);
        buyLayout3 = (FrameLayout) layout.findViewById(R.id.llBuy3);
        buyLayout4 = (FrameLayout) layout.findViewById(R.id.llBuy4);

        // Each bundle button selects its size, then shows cached order info or fetches it from
        // orderStartChapter. A fetched result arrives through orderInfoSuccess and reaches
        // showOrder again.
        buyLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderChapterCount = singleChapterCount;
                if (singleOrderInfo == null) {
                    requestOrderInfo(orderStartChapter, singleChapterCount);
                } else {
                    showOrder(singleOrderInfo, orderChapterCount);
                }
            }
        });
        buyLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderChapterCount = tenChapterCount;
                if (tenOrderInfo == null) {
                    requestOrderInfo(orderStartChapter, tenChapterCount);
                } else {
                    showOrder(tenOrderInfo, orderChapterCount);
                }
            }
        });
        buyLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderChapterCount = twentyChapterCount;
                if (twentyOrderInfo == null) {
                    requestOrderInfo(orderStartChapter, twentyChapterCount);
                } else {
                    showOrder(twentyOrderInfo, orderChapterCount);
                }
            }
        });
        buyLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderChapterCount = fiftyChapterCount;
                if (fiftyOrderInfo == null) {
                    requestOrderInfo(orderStartChapter, fiftyChapterCount);
                } else {
                    showOrder(fiftyOrderInfo, orderChapterCount);
                }
            }
        });

        buyText1 = (TextView) layout.findViewById(R.id.tvBuy1);
        buyText2 = (TextView) layout.findViewById(R.id.tvBuy2);
        buyText3 = (TextView) layout.findViewById(R.id.tvBuy3);
        buyText4 = (TextView) layout.findViewById(R.id.tvBuy4);

        firstTitleView = (TextView) layout.findViewById(R.id.tvFirstTitle);
        secondTitleView = (TextView) layout.findViewById(R.id.tvSecTitle);
        wordNumberView = (TextView) layout.findViewById(R.id.tvWordNumber);
        priceView = (TextView) layout.findViewById(R.id.tvPrice);
        discountPriceView = (TextView) layout.findViewById(R.id.tvDiscountPrice);
        discountView = (TextView) layout.findViewById(R.id.tvDiscount);
        balanceView = (TextView) layout.findViewById(R.id.tvAccountBalance);

        discountView2 = (TextView) layout.findViewById(R.id.tvDiscount2);
        discountView3 = (TextView) layout.findViewById(R.id.tvDiscount3);
        discountView4 = (TextView) layout.findViewById(R.id.tvDiscount4);

        autoBuyButton = (ImageButton) layout.findViewById(R.id.btnAutoBuy);
        buyButton = (TextView) layout.findViewById(R.id.btnBuy);
        buyMoreButton = (TextView) layout.findViewById(R.id.btnBuyMore);

        autoBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the auto-buy choice and its checkbox image; payChapter only sends it for
                // single-chapter orders.
                autoBuyChecked = !autoBuyChecked;
                if (autoBuyChecked) {
                    autoBuyButton.setImageResource(R.mipmap.ic_order_checked);
                } else {
                    autoBuyButton.setImageResource(R.mipmap.ic_order_normal);
                }
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 支付时取出tag中的OrderInfoResponse对象
                OrderInfoResponse orderInfoResponse = (OrderInfoResponse) buyButton.getTag();
                if (orderInfoResponse != null) {
                    // The ids to pay for come from the order info on the tag, not from the
                    // selected bundle size.
                    String[] chapIds = new String[orderInfoResponse.getChapterIndexes().size()];
                    chapIds = orderInfoResponse.getChapterIndexes().toArray(chapIds);
                    payChapter(chapIds);
                } else {
                    ToastUtil.getInstance().show("支付失败");
                }
            }
        });
        // The buy-more button is hidden.
        buyMoreButton.setVisibility(View.GONE);
        buyMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToast("more chapter");
            }
        });

        // The very large minimum width stretches the layout across the dialog window, and the
        // bottom gravity anchors the dialog at the screen's bottom edge.
        layout.setMinimumWidth(10000);
        WindowManager.LayoutParams layoutParams = orderDialog.getWindow().getAttributes();
        layoutParams.x = 0;
        layoutParams.y = -1000;
        layoutParams.gravity = Gravity.BOTTOM;
        orderDialog.onWindowAttributesChanged(layoutParams);
        // A tap outside cancels the dialog, which triggers the cancel listener's menu restore and
        // the dismiss reset.
        orderDialog.setCanceledOnTouchOutside(true);
        orderDialog.setContentView(layout);
    }

    private void initRechargeDialog() {
        rechargeDialog = new Dialog(context, R.style.bookShelfDialog);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_recharge, null);
        View rechargeBtn = layout.findViewById(R.id.btn_recharge);
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the recharge page opens, so it is not showing
                // when the reader comes back.
                rechargeDialog.dismiss();
                startActivity(BookStoreNavigator.getInstance().getRechargeIntent(context));
            }
        });
        layout.setMinimumWidth(10000);
        WindowManager.LayoutParams layoutParams = rechargeDialog.getWindow().getAttributes();
        layoutParams.x = 0;
        layoutParams.y = -1000;
        layoutParams.gravity = Gravity.BOTTOM;
        rechargeDialog.onWindowAttributesChanged(layoutParams);
        rechargeDialog.setCanceledOnTouchOutside(true);
        rechargeDialog.setContentView(layout);
    }

    /**
     * 获取当前页图片
     *
     * @return Bitmap    返回类型
     */
    public Bitmap getCurPage() {
        Bitmap bitmap;
        // On the cover, pageNum is forced to 1 so the cover's store key stays ("0","1"); chapter
        // pages are always drawn again.
        if (chapIndex == 0) {
            pageNum = 1;
            bitmap = getCoverBitmap(chapIndex);
        } else {
            bitmap = getPageBitmap(chapIndex, pageNum);
        }
        return bitmap;
    }

    public Bitmap getNextPage() {
        Bitmap bitmapNext = null;
        // pageNum is increased before the check. Chapter 3 with 15 pages at page 15 becomes 16,
        // which fails the check and falls through to chapter 4.
        if (++pageNum <= ChapterCache.getInstance().getPageCount(bookId, String.valueOf(chapIndex))) {
            bitmapNext = BitmapStore.get(BitmapStore.getKey(bookId, String.valueOf(chapIndex), String.valueOf(pageNum)));
            Logger.getInstance().log("当前是第" + pageNum + "页，这一章总共" + ChapterCache.getInstance().getPageCount(bookId, String.valueOf(chapIndex)) + "页");

            // A stored bitmap is reused only while it is not recycled; auto-read recycles bitmaps,
            // so those pages are drawn again.
            if (null != bitmapNext && !bitmapNext.isRecycled()) {
                Logger.getInstance().log("getNextPage()已经在内存");
            } else {
                bitmapNext = getPageBitmap(chapIndex, pageNum);
                Logger.getInstance().log("getNextPage()需要绘制");
            }
            pageStartWord = ChapterCache.getInstance().getStartWord(bookId, chapIndex, pageNum);
            preloadAdjacentPages(chapIndex, pageNum);
        } else { //加载下一章第一页
            // Chapters are numbered 1 to the chapter count, with 0 the cover. At the last chapter
            // the increase is undone and null is returned.
            if (chapIndex == book.getChapterCount().longValue()) {
                pageNum--;
            } else if (chapIndex + 1 <= book.getChapterCount()) {
                postChapterEvent(chapIndex + 1);
                int nextChapIndex = chapIndex + 1;
                // When the next chapter's first page is known, the move happens at once and
                // neighbours and chapters are preloaded from there.
                if (ChapterCache.getInstance().hasPageInfo(bookId, String.valueOf(nextChapIndex), "1")) { //已有
                    bitmapNext = BitmapStore.get(BitmapStore.getKey(bookId, String.valueOf(nextChapIndex), String.valueOf(1)));
                    if (null != bitmapNext && !bitmapNext.isRecycled()) {
                        Logger.getInstance().log("getNextPage()已经在内存");
                    } else {
                        bitmapNext = getPageBitmap(nextChapIndex, 1);
                        Logger.getInstance().log("getNextPage()需要绘制");
                    }
                    chapIndex = nextChapIndex;
                    pageNum = 1;
                    pageStartWord = ChapterCache.getInstance().getStartWord(bookId, chapIndex, pageNum);
                    preloadAdjacentPages(chapIndex, pageNum);

                    Logger.getInstance().log("预下载章节----绘制第" + chapIndex + "章第1页,预加载前后章节");
                    preloadChapters(chapIndex);
                } else { //需要下载
                    // When the next chapter is not ready, the increase is undone and null
                    // returned. An uncached chapter is downloaded without moving, and a cached one
                    // moves the position to its page 1 before separation, which the handler then
                    // draws.
                    pageNum--;
                    if (!ChapterCache.getInstance().isChapterCached(bookId, String.valueOf(nextChapIndex))) {
                        Message msg = messageHandler.obtainMessage(msgShowLoading, "正在下载章节...");
                        // The loading dialog is posted 100 ms later. pdDismisLoadingDialog removes
                        // it if work completes first, so there is no brief flash.
                        messageHandler.sendMessageDelayed(msg, 100);
                        // The loader may have been released and set to null in onDestroy, so it is
                        // recreated before use.
                        if (chapterApi == null) {
                            chapterApi = new ChapterLoader(this);
                        }
                        chapterApi.downloadChapters(bookId, new String[]{String.valueOf(nextChapIndex)});
                    } else {
                        chapIndex = nextChapIndex;
                        pageNum = 1;
                        pageStartWord = ChapterCache.getInstance().getStartWord(bookId, chapIndex, pageNum);
                        Message msg = messageHandler.obtainMessage(msgShowLoading, "正在加载章节...");
                        messageHandler.sendMessageDelayed(msg, 100);
                        SeparateFileService.separate(context, bookId, String.valueOf(nextChapIndex));
                    }
                }
            }
        }
        return bitmapNext;
    }

    public Bitmap getPrePage() {
        Bitmap bitmapPre = null;
        // Mirror of getNextPage: pageNum is decreased first, and the method stays in the chapter
        // while the result is above 0.
        if (--pageNum > 0) {
            bitmapPre = BitmapStore.get(BitmapStore.getKey(bookId, String.valueOf(chapIndex), String.valueOf(pageNum)));
            if (null == bitmapPre || bitmapPre.isRecycled()) {
                bitmapPre = getPageBitmap(chapIndex, pageNum);
            }
            pageStartWord = ChapterCache.getInstance().getStartWord(bookId, chapIndex, pageNum);
            preloadAdjacentPages(chapIndex, pageNum);
        } else { //加载上一章最后一页
            // On the cover there is no earlier page; pageNum goes back to 1 and null is returned.
            if (chapIndex - 1 < 0) {
                pageNum++;
            } else if (chapIndex - 1 == 0) { //加载封面页
                chapIndex = 0;
                pageNum = 1;
                pageStartWord = 1;
                // Going back from chapter 1 shows the cover, read from the store or drawn when
                // absent.
                bitmapPre = BitmapStore.get(BitmapStore.getKey(bookId, String.valueOf(chapIndex), String.valueOf(pageNum)));
                if (bitmapPre == null) {
                    bitmapPre = getCoverBitmap(chapIndex);
                }
                preloadAdjacentPages(chapIndex, pageNum);
            } else {
                postChapterEvent(chapIndex - 1);
                int chapIndexTemp = chapIndex - 1;
                // Going back from chapter 5 page 1 looks at chapter 4's last page, which is its
                // page count, for example 18.
                int pageNumTemp = ChapterCache.getInstance().getPageCount(bookId, String.valueOf(chapIndexTemp));
                if (ChapterCache.getInstance().hasPageInfo(bookId, String.valueOf(chapIndexTemp), String.valueOf(pageNumTemp))) { //上一章已有
                    bitmapPre = BitmapStore.get(BitmapStore.getKey(bookId, String.valueOf(chapIndexTemp), String.valueOf(pageNumTemp)));
                    if (null == bitmapPre || bitmapPre.isRecycled()) {
                        bitmapPre = getPageBitmap(chapIndexTemp, pageNumTemp);
                    }
                    chapIndex = chapIndexTemp;
                    pageNum = pageNumTemp;
                    pageStartWord = ChapterCache.getInstance().getStartWord(bookId, chapIndex, pageNum);
                    preloadAdjacentPages(chapIndex, pageNum);
                    //预下载前后章节
                    Logger.getInstance().log("预下载章节----绘制第" + chapIndex + "章最后一页,预加载前后章节");
                    preloadChapters(chapIndex);
                } else { //需要下载
                    // Previous chapter not ready: the decrease is undone and null returned. An
                    // uncached chapter is downloaded without moving, and a cached one moves to its
                    // last page before separation.
                    pageNum++;
                    if (!ChapterCache.getInstance().isChapterCached(bookId, String.valueOf(chapIndexTemp))) {
                        Message msg = messageHandler.obtainMessage(msgShowLoading, "正在下载章节...");
                        messageHandler.sendMessageDelayed(msg, 100);
                        chapterApi.downloadChapters(bookId, new String[]{String.valueOf(chapIndexTemp)});
                    } else {
                        chapIndex = chapIndexTemp;
                        pageNum = pageNumTemp;
                        pageStartWord = ChapterCache.getInstance().getStartWord(bookId, chapIndex, pageNum);
                        Message msg = messageHandler.obtainMessage(msgShowLoading, "正在加载章节...");
                        messageHandler.sendMessageDelayed(msg, 100);
                        SeparateFileService.separate(context, bookId, String.valueOf(chapIndexTemp));
                    }
                }
            }
        }
        return bitmapPre;
    }

    public void showLastRecommondBookPage() {
    }

    public void onMiddleClick() {
        // The status bar is shown while the menu popup is open; the popup's hide listener hides it
        // again.
        showStatusBar();
        // Local books are recognised by their source label; for them, and on the cover, some menu
        // options are disabled through the flags passed below.
        boolean isLocal = book != null && "本地书籍".equals(book.getSource());
        // The last flag is true when the night background style is active.
        menuPopup.show(true, chapIndex != 0, chapIndex != 0 && !isLocal, chapIndex, IdParser.toInt(book.getChapterCount().longValue()), ChapterCache.getInstance().getChapterTitle(chapIndex, chapters), chapters, ReadSettings.getInstance().getBgStyle() == ReadSettings.NIGHT_STYLE);
        AlertDialogHelper.getInstance().showMenu();
    }

    private void saveReadLog() {
        // A new log row is built from the current position, the page's start word, progress text,
        // read percentage and chapter title, with timestamps in seconds.
        BookMapper log = BookMapper.create(book.getBookId(),
                Long.valueOf(AccountUtils.toLong(userId)),
                Long.valueOf(AccountUtils.toLong(chapIndex)),
                Long.valueOf(AccountUtils.toLong(pageNum)),
                Long.valueOf(AccountUtils.toLong(pageCount)),
                Long.valueOf(AccountUtils.toLong(ChapterCache.getInstance().getStartWord(bookId, chapIndex, pageNum))),
                ChapterCache.getInstance().getProgressText(bookId, chapIndex, pageNum),
                System.currentTimeMillis() / 1000,
                "UTF-8",
                System.currentTimeMillis() / 1000,
                ChapterCache.getInstance().getReadPercent(bookId, chapIndex, pageNum, IdParser.toInt(book.getChapterCount().longValue())),
                ChapterCache.getInstance().getChapterTitle(chapIndex, chapters)
        );
        BookMapper.save(log);
        // The saved logs are read back and written to the log.
        List<BookMapper> readLogs = BookMapper.queryByBookAndUser(bookId, String.valueOf(UserSession.getUserId()));
        for (BookMapper rl : readLogs) {
            Logger.getInstance().log(rl);
        }
    }

    private void saveLastReadTime() {
        // The reading time is stored in seconds.
        long lastReadTime = System.currentTimeMillis() / 1000;
        BookDao.updateReadTime(bookId, lastReadTime, UserSession.getUserId());
    }

    @Override
    protected void onDestroy() {
        // Saving comes first, while chapters, the loader and the book are still available;
        // saveReadLog needs the chapter list for the title.
        pdDismisLoadingDialog();
        if (book != null) {
            saveReadLog();
            saveLastReadTime();
        }
        RxBus.getInstance().post(new BookCoverDownloadedEvent());
        SeparateFileService.stop(this, bookId);
        // Removes every pending message, so a late separation or delayed loading dialog is not
        // handled after teardown.
        messageHandler.removeCallbacksAndMessages(null);
        DeleteCacheService.deleteCache(this, bookId);
        // Popups are dropped and the dialog helper released so they no longer hold this activity.
        menuPopup = null;
        fontPopup = null;
        autoReadPopup = null;
        AlertDialogHelper.getInstance().release();
        if (chapters != null) {
            chapters.clear();
        }
        chapters = null;
        chapterApi.release();
        chapterApi = null;
        // All stored page bitmaps are cleared last, once no further draw can start from here.
        BitmapStore.clear();
        super.onDestroy();
    }

    public boolean isLastPage() {
        // The end-of-book check uses the current chapter and page.
        return ChapterCache.getInstance().isLastPage(book, chapIndex, pageNum);
    }

    public boolean isCover() {
        // ChapterCache decides whether the current chapter index is the cover.
        return ChapterCache.getInstance().isCover(chapIndex);
    }

    public void cantGetPreBitmap() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results by request code: 3001 recommendation, 101 catalog, 102 settings, 103
        // subscription, 104 font list, 1005 feedback.
        if (requestCode == 3001 && resultCode == Activity.RESULT_OK) {
            finish();
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // The catalog returns a chapter, defaulting to the current one, and a start word. A
            // start word of 0 means page 1; otherwise the page is looked up from the word.
            int fromCatalogChapIndex = intent.getIntExtra("chapterIndex", chapIndex);
            int progress = intent.getIntExtra("progress", 0);
            int pageIndex = 1;
            if (progress == 0) {
                pageIndex = 1;
            } else {
                pageIndex = ChapterCache.getInstance().getPageByWord(bookId, fromCatalogChapIndex, progress);
            }
            // An uncached chapter is downloaded, and downloadChapterSuccess then opens it at page
            // 1, so the looked-up page is not used. A cached chapter takes the page at once and
            // the handler clamps it after separation.
            if (!ChapterCache.getInstance().isChapterCached(bookId, String.valueOf(fromCatalogChapIndex))) {
                showLoadingDialog("正在下载章节...");
                chapterApi.downloadChapters(bookId, new String[]{String.valueOf(fromCatalogChapIndex)});
            } else {
                chapIndex = fromCatalogChapIndex;
                pageNum = pageIndex;
                showLoadingDialog("正在加载章节...");
                SeparateFileService.separate(context, bookId, String.valueOf(fromCatalogChapIndex));
            }
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            // Settings results are re-read from preferences; the new screen timeout takes effect
            // on the next onStart.
            screenOffTime = PrefsUtil.get(context, "screenOffTime", defaultScreenOffTime);
            audioKeyEnable = PrefsUtil.get(context, "audioKeyEnable", defaultAudioKeyEnable);
            touchPageDown = PrefsUtil.get(context, "touchPageDown", defaultTouchPageDown);
            markStyle = PrefsUtil.get(context, "markStyle", defaultMarkStyle);
            readView.setAny2Right(touchPageDown);
        } else if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful subscription returns the bought chapter as a string. The position
                // moves there, and the download is requested again now that it is paid.
                chapIndex = IdParser.toInt(intent.getStringExtra("chapIndex"));
                showLoadingDialog("正在下载章节...");
                ToastUtil.getInstance().show("购买成功");

                chapterApi.downloadChapters(bookId, new String[]{String.valueOf(chapIndex)});
            } else {
                // A cancelled subscription closes the loading dialog and puts the menu back in its
                // earlier state.
                pdDismisLoadingDialog();
                if (!menuPopup.isShowing()) {
                    hideStatusBar(true);
                }
                menuPopup.restoreMenu();
            }
        } else if (requestCode == 104) {
            // Any return from the font list, whatever its result code, applies the chosen font and
            // re-separates from the current chapter, using the same start-word remap as the size
            // buttons.
            ReadSettings.getInstance().setFont(ChapterCache.getInstance().getFont());
            fontChanged = true;

            PrefsUtil.put(this, "FONT_SIZE", ChapterCache.getInstance().getFontSize());
            refreshReadConfig();
            fontPopup.setFontSize(ChapterCache.getInstance().getFontSize());
            if (0 != chapIndex) {
                readView.showLoading();
            }
            BitmapStore.clear();
            SeparateFileService.stop(this, bookId);
            SeparateFileService.separateFrom(this, bookId, String.valueOf(chapIndex));
        } else if (requestCode == 1005 && intent != null) {
            String feedBackType = intent.getStringExtra("type");
            if (!TextUtils.isEmpty(feedBackType)) {
                ToastUtil.getInstance().show("谢谢，我们会尽快修复");
                sendFeedback(feedBackType);
            }
        }
    }

    private void sendFeedback(String feedBackType) {
        if (!TextUtils.isEmpty(feedBackType)) {
            // The feedback is sent with the current chapter index.
            chapterApi.sendFeedback(bookId, String.valueOf(chapIndex), feedBackType);
        }
    }

    /**
     * Stored orientation, true for portrait, read in loadReadSettings.
     */
    boolean isPortrait = true;

    /**
     * Time of the last volume-key page turn, used to debounce presses.
     */
    long lastKeyTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a popup is open the volume keys get their default handling.
        if (menuPopup.isShowing() || fontPopup.isShowing() || fontPopup.isShowing()) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys turn pages only when enabled in settings and readView is showing, which
            // excludes auto-read.
            if (audioKeyEnable && readView.getVisibility() == View.VISIBLE) {
                AppUtils.setFullScreen(ReadPageActivity.this, true);
                // Presses within 500 ms of the last turn are ignored but still consumed, so the
                // volume does not change. Presses at 0 and 300 ms give one turn; a third at 600 ms
                // turns again.
                if (System.currentTimeMillis() - lastKeyTime > 500) {
                    lastKeyTime = System.currentTimeMillis();
                    readView.startTurn();
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (audioKeyEnable && readView.getVisibility() == View.VISIBLE) {
                AppUtils.setFullScreen(ReadPageActivity.this, true);
                if (System.currentTimeMillis() - lastKeyTime > 500) {
                    lastKeyTime = System.currentTimeMillis();
                    readView.stopTurn();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // A hidden readView means auto-read is running, so back ends auto-read instead of leaving
        // the book.
        if (readView.getVisibility() == View.GONE) {
            showToast("已退出自动翻页");
            exitAutoRead();
        } else {
            // A book not on the shelf gets the add-to-shelf prompt first; a second back while it
            // is showing closes the reader.
            if (BookDao.queryByBookId(bookId, UserSession.getUserId()).isEmpty()) {
                if (shelfDialog != null && shelfDialog.isShowing()) {
                    finish();
                } else {
                    showShelfDialog();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    private void showShelfDialog() {
        // Built on first use, and shown only when it is not already showing.
        if (shelfDialog == null) {
            initShelfDialog();
        }
        if (!shelfDialog.isShowing()) {
            shelfDialog.show();
        }
    }

    private void exitAutoRead() {
        if (autoReadPopup != null) {
            // The auto-read popup is marked as not showing before the surface is stopped.
            autoReadPopup.setShowing(false);
        }
        readView.setVisibility(View.VISIBLE);
        autoTurnPageSurfaceView.pauseAutoTurn();
        // The surface's bitmaps are recycled, so the page for readView is taken through
        // getPrePage, which draws recycled pages again.
        autoTurnPageSurfaceView.recycleBitmaps();
        // getPrePage moves the position back one page before that page is shown; it draws the
        // page again when auto-read recycled it.
        readView.setCurBitmap(getPrePage());
    }

    public void getAutoCurBitmap() {
    }

    @Override
    public void getAutoNextBitmap() {
        // getNextPage returns null at the end of the book or when the next chapter still needs
        // loading; auto-read then ends.
        Bitmap bitmap = getNextPage();
        if (autoTurnPageSurfaceView != null) {
            if (bitmap != null) {
                autoTurnPageSurfaceView.setNextView(bitmap);
                autoTurnPageSurfaceView.startAutoTurn();
            } else {
                // Ending auto-read changes views, so it is posted with runOnUiThread to run on the
                // main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        exitAutoRead();
                    }
                });
            }
        }
    }

    @Override
    public void showAutoTurnPageDialog() {
        // The popup is given the current speed before it opens.
        autoReadPopup.setSpeed(this.autoTurnSpeed);
        AlertDialogHelper.getInstance().showAutoReadPopup();
    }

    @Override
    public void showAutoTurnPageView() {

    }

    public void showCmReadOrderDialog(String operatorId, int fromChapterIndex, String orderToken, String orderPlatId) {
        // The subscription page returns under request 103, which either downloads the bought
        // chapter or restores the menu.
        Intent intent = SubscribeActivity.newIntent(context, operatorId, String.valueOf(fromChapterIndex), orderToken, orderPlatId);
        startActivityForResult(intent, 103);
    }

    public void showLoadingDialog(String message) {
        // All loading messages go through the shared LoadingDialog with this activity.
        LoadingDialog.getInstance().show(message, this, true);
    }

    public void pdDismisLoadingDialog() {
        // Pending delayed show messages are removed first, so a dialog queued by a page turn
        // cannot appear after this dismissal.
        messageHandler.removeMessages(msgShowLoading);
        LoadingDialog.getInstance().dismiss();
    }

    private void initShelfDialog() {
        shelfDialog = new Dialog(this, R.style.bookShelfDialog);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_add_bookshelf_alert, null);
        cancelButton = (Button) layout.findViewById(R.id.btn_cancel);
        confirmButton = (Button) layout.findViewById(R.id.btn_confirm);
        // Declining closes the prompt and the reader without adding the book.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shelfDialog != null) {
                    shelfDialog.dismiss();
                    finish();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepting inserts a shelf record for the current user and book, with timestamps
                // in seconds and the fixed values 0 and 2, then closes the reader.
                BookDao.insert(
                        BookDao.createRecord(
                                AccountUtils.toLong(UserSession.getUserId()),
                                book.getBookId(),
                                0L,
                                Long.valueOf(System.currentTimeMillis() / 1000),
                                Long.valueOf(System.currentTimeMillis() / 1000),
                                Long.valueOf(2L)
                        )
                );
                finish();
            }
        });
        // Laid out like the other bottom dialogs: full width, anchored to the bottom, cancelled by
        // an outside tap.
        layout.setMinimumWidth(10000);
        WindowManager.LayoutParams layoutParams = shelfDialog.getWindow().getAttributes();
        layoutParams.x = 0;
        layoutParams.y = -1000;
        layoutParams.gravity = Gravity.BOTTOM;
        shelfDialog.onWindowAttributesChanged(layoutParams);
        shelfDialog.setCanceledOnTouchOutside(true);
        shelfDialog.setContentView(layout);
    }

    @Override
    public String getPageName() {
        return "阅读页";
    }
}
