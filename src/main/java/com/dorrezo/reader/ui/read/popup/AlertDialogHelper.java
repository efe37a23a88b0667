/*
 * Keeps one process-wide holder of the reader's popups and the shelf's dialogs. The reader calls
 * the create methods once per activity, each replacing the stored instance, then shows and hides
 * the menu, display and auto-read popups through the show and dismiss methods. release closes them
 * all and drops the references, so the static holder no longer keeps the activity's views. The
 * share sheet and book menu are rebuilt on every show, after the previous one is dismissed. Each
 * of their entries carries the shared object as its tag, so one listener can serve every row.
 */
package com.dorrezo.reader.ui.read.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.kong.app.book.R;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.ui.read.helper.PageLoader;
import com.dorrezo.reader.ui.read.helper.ReadBackground;
import com.dorrezo.reader.ui.read.helper.ReadMenu;
import com.dorrezo.reader.ui.read.helper.ReadSettings;
import com.dorrezo.reader.ui.webstore.BookStoreNavigator;
import com.dorrezo.reader.utils.ShareInfo;

import java.util.List;

/**
 * Makes and holds the reader's popups (menu, more menu, display, auto-read) and the share sheet,
 * one of each for the reader on screen.
 */
public class AlertDialogHelper {

    private static final int[] SHARE_ITEM_IDS = {R.id.llWeixin, R.id.llWeixinFriend, R.id.llSinaWeibo,
            R.id.llQQ, R.id.llQQZone};

    /**
     * Created lazily in getInstance and never reset, so popups stored here stay reachable across
     * activities until release clears them.
     */
    private static AlertDialogHelper instance;

    private ReadMenu morePopup;

    private ReadBackground menuPopup;

    private PageLoader fontPopup;

    private ReadSettings autoReadPopup;

    private Dialog shareDialog;

    private static final int[] BOOK_MENU_IDS = {R.id.btn_book_detail, R.id.ll_delete,
            R.id.ll_menu_download_all_free, R.id.ll_share};

    private Dialog bookMenu;

    /**
     * synchronized so two threads calling at once cannot each build an instance.
     */
    public static synchronized AlertDialogHelper getInstance() {
        if (instance == null) {
            instance = new AlertDialogHelper();
        }
        return instance;
    }

    /**
     * Overwrites the stored reference; an earlier popup is no longer reachable through this
     * holder.
     */
    public ReadMenu createMorePopup(Activity activity, View.OnClickListener listener) {
        morePopup = new ReadMenu(activity, listener);
        return morePopup;
    }

    public ReadBackground createMenuPopup(Context context, OnPopupShowListener showListener,
                                          OnPopupHideListener hideListener, OnPopupCloseListener closeListener) {
        menuPopup = new ReadBackground(context, showListener, hideListener, closeListener);
        return menuPopup;
    }

    public PageLoader createFontPopup(Context context, OnPopupShowListener showListener,
                                      OnPopupHideListener hideListener, OnPopupCloseListener closeListener) {
        fontPopup = new PageLoader(context, showListener, hideListener, closeListener);
        return fontPopup;
    }

    public ReadSettings createAutoReadPopup(Context context, OnPopupShowListener showListener,
                                            OnPopupHideListener hideListener, OnPopupCloseListener closeListener) {
        autoReadPopup = new ReadSettings(context, showListener, hideListener, closeListener);
        return autoReadPopup;
    }

    /**
     * The matching create method must have run first, since the show and dismiss calls use the
     * stored reference without a null check.
     */
    public void showMenu() {
        menuPopup.show();
    }

    public void dismissMenu() {
        menuPopup.hide();
    }

    public void showFontPopup() {
        fontPopup.show();
    }

    public void dismissSettingPopup() {
        fontPopup.hide();
    }

    public void showAutoReadPopup() {
        autoReadPopup.show();
    }

    /**
     * Shows the share sheet. Each target row carries {@code shareInfo} as its tag and reports its
     * click to {@code listener}.
     */
    public void showSharePopup(ShareInfo shareInfo, Context context, View.OnClickListener listener) {
        // Only one share sheet exists at a time: any earlier one is dismissed and dropped before
        // the new one is built.
        dismissSharePopup();
        shareDialog = new Dialog(context, R.style.bookShelfDialog);
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(R.layout.dialog_share);
        // The tag lets the listener read the ShareInfo back from the clicked view; every id must
        // be present in dialog_share, or findViewById returns null here.
        for (int id : SHARE_ITEM_IDS) {
            View item = shareDialog.findViewById(id);
            item.setTag(shareInfo);
            item.setOnClickListener(listener);
        }
        // Laid out after setContentView: full width, as tall as its content, at the bottom like a
        // sheet.
        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
    }

    public void dismissSharePopup() {
        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }
    }

    /**
     * Shows the long-press menu of a shelf book. Each entry carries {@code book} as its tag and
     * reports its click to {@code listener}; "download all free chapters" shows only while
     * {@code undownloadedChapters} holds some.
     */
    public void showBookMenu(Activity activity, Book book, List<String> undownloadedChapters, View.OnClickListener listener) {
        dismissBookMenu();
        bookMenu = new Dialog(activity, R.style.bookShelfDialog);
        bookMenu.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bookMenu.setContentView(R.layout.dialog_book_menu);
        for (int id : BOOK_MENU_IDS) {
            View item = bookMenu.findViewById(id);
            item.setTag(book);
            item.setOnClickListener(listener);
        }
        // The download entry is hidden when no chapter is left to download; the list must not be
        // null.
        bookMenu.findViewById(R.id.ll_menu_download_all_free)
                .setVisibility(undownloadedChapters.isEmpty() ? View.GONE : View.VISIBLE);
        Window window = bookMenu.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bookMenu.setCanceledOnTouchOutside(true);
        bookMenu.show();
    }

    public void dismissBookMenu() {
        if (bookMenu != null) {
            bookMenu.dismiss();
            bookMenu = null;
        }
    }

    /**
     * Tells a device-only user, before recharging ({@code sign} false) or signing in, that the
     * account lives on this device only; going on opens the recharge or the sign page.
     */
    public void show(final Context context, final boolean sign) {
        // One dialog serves both actions; only the action word in the message and on the positive
        // button changes.
        final String action = sign ? "签到" : "充值";
        new AlertDialog.Builder(context)
                .setTitle(R.string.alert)
                .setMessage("您当前使用的是游客账号，账号信息只保存在本设备上，更换设备后将无法找回。建议登录后再" + action + "。")
                .setNegativeButton(R.string.read_setting_cancel, null)
                .setPositiveButton("继续" + action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BookStoreNavigator navigator = BookStoreNavigator.getInstance();
                        context.startActivity(sign ? navigator.getSignIntent(context) : navigator.getRechargeIntent(context));
                    }
                })
                .show();
    }

    /**
     * Closes every popup and lets go of them, with the activity they belong to.
     */
    public void release() {
        // The share sheet and book menu go first, since they do not depend on the reader popups.
        dismissSharePopup();
        dismissBookMenu();
        if (morePopup != null) {
            morePopup.dismiss();
        }
        if (menuPopup != null) {
            menuPopup.close();
        }
        if (fontPopup != null) {
            fontPopup.close();
        }
        if (autoReadPopup != null) {
            // Clearing the showing flag first makes onHidden skip onContinue, so closing the
            // reader does not restart auto-read.
            autoReadPopup.setShowing(false);
            autoReadPopup.close();
        }
        // Dropping the references lets their activity be collected while the static instance lives
        // on.
        morePopup = null;
        menuPopup = null;
        fontPopup = null;
        autoReadPopup = null;
    }
}
