package com.dorrezo.reader.ui.read.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup over the reader: its layout in a PopupWindow shown over the activity's window. A tap
 * outside it or the back key dismisses it. The show, hide and close listeners hear of it.
 */
public abstract class ReadPopup {

    protected final Context context;

    protected final View contentView;

    protected final PopupWindow window;

    private final int gravity;

    private final OnPopupShowListener showListener;

    private final OnPopupHideListener hideListener;

    private final OnPopupCloseListener closeListener;

    protected ReadPopup(Context context, int layoutRes, int height, int gravity,
                        OnPopupShowListener showListener, OnPopupHideListener hideListener,
                        OnPopupCloseListener closeListener) {
        this.context = context;
        this.gravity = gravity;
        this.showListener = showListener;
        this.hideListener = hideListener;
        this.closeListener = closeListener;
        contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        // A background lets a tap outside and the back key dismiss the window.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onHidden();
                ReadPopup.this.hideListener.onHide(ReadPopup.this);
            }
        });
    }

    /**
     * Shows the popup over the activity's window; nothing happens while it is showing.
     */
    public void show() {
        if (window.isShowing()) {
            return;
        }
        window.showAtLocation(((Activity) context).getWindow().getDecorView(), gravity, 0, 0);
        showListener.onShow(this);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void hide() {
        if (window.isShowing()) {
            window.dismiss();
        }
    }

    /**
     * Hides the popup for good; the activity it belongs to goes away.
     */
    public void close() {
        hide();
        closeListener.onClose(this);
    }

    /**
     * Runs after the window went away, before the hide listener.
     */
    protected void onHidden() {
    }

    /**
     * Gives the clicks of the views with these ids to {@code listener}.
     */
    protected void setClickListener(View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            contentView.findViewById(id).setOnClickListener(listener);
        }
    }
}
