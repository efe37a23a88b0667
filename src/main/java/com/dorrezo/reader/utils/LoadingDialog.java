/*
 * Keeps one loading dialog for the whole app: show builds a fresh dialog through
 * LoadingDialogHelper after dismissing any earlier one, and dismiss closes it and drops the
 * reference.
 */
package com.dorrezo.reader.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * One loading dialog shown at a time, for screens without their own.
 */
public class LoadingDialog {

    private static LoadingDialog instance;

    private Dialog dialog;

    private LoadingDialog() {
    }

    public static synchronized LoadingDialog getInstance() {
        if (instance == null) {
            instance = new LoadingDialog();
        }
        return instance;
    }

    public void show(String msg, Context context, boolean cancelable) {
        // Dismissing first means a second show replaces the first dialog rather than stacking a
        // new one over it.
        dismiss();
        dialog = LoadingDialogHelper.getInstance().createLoadingDialog(msg, context, null, cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
