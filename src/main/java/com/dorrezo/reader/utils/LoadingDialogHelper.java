package com.dorrezo.reader.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.kong.app.book.R;

/**
 * Builds the loading dialog (layout {@code dialog_loading}, text in {@code tips_loading_msg})
 * and keeps the last one built, so it can be dismissed when its screen stops.
 */
public class LoadingDialogHelper {

    private static LoadingDialogHelper instance;

    private Dialog dialog;

    private LoadingDialogHelper() {
    }

    public static synchronized LoadingDialogHelper getInstance() {
        if (instance == null) {
            instance = new LoadingDialogHelper();
        }
        return instance;
    }

    public Dialog createLoadingDialog(String msg, Context context, DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        ((TextView) dialog.findViewById(R.id.tips_loading_msg)).setText(msg);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    /**
     * Dismisses the last dialog built, if it shows, and lets it go.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * @return a picture of the view, measured and laid out at its own size
     */
    public Drawable createImageDrawable(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDrawable(view.getResources(), bitmap);
    }
}
