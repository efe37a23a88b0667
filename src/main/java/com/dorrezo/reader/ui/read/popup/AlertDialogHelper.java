package com.dorrezo.reader.ui.read.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.kong.app.book.R;
import com.dorrezo.reader.ui.read.helper.PageLoader;
import com.dorrezo.reader.ui.read.helper.ReadBackground;
import com.dorrezo.reader.ui.read.helper.ReadMenu;
import com.dorrezo.reader.ui.read.helper.ReadSettings;
import com.dorrezo.reader.utils.ShareInfo;

/**
 * Makes and holds the reader's popups (menu, more menu, display, auto-read) and the share sheet,
 * one of each for the reader on screen.
 */
public class AlertDialogHelper {

    private static final int[] SHARE_ITEM_IDS = {R.id.llWeixin, R.id.llWeixinFriend, R.id.llSinaWeibo,
            R.id.llQQ, R.id.llQQZone};

    private static AlertDialogHelper instance;

    private ReadMenu morePopup;

    private ReadBackground menuPopup;

    private PageLoader fontPopup;

    private ReadSettings autoReadPopup;

    private Dialog shareDialog;

    public static synchronized AlertDialogHelper getInstance() {
        if (instance == null) {
            instance = new AlertDialogHelper();
        }
        return instance;
    }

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
        dismissSharePopup();
        shareDialog = new Dialog(context, R.style.bookShelfDialog);
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(R.layout.dialog_share);
        for (int id : SHARE_ITEM_IDS) {
            View item = shareDialog.findViewById(id);
            item.setTag(shareInfo);
            item.setOnClickListener(listener);
        }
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
     * Closes every popup and lets go of them, with the activity they belong to.
     */
    public void release() {
        dismissSharePopup();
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
            autoReadPopup.setShowing(false);
            autoReadPopup.close();
        }
        morePopup = null;
        menuPopup = null;
        fontPopup = null;
        autoReadPopup = null;
    }
}
