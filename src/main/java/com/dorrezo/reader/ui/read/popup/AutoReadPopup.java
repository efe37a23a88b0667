package com.dorrezo.reader.ui.read.popup;

import android.content.Context;

/**
 * The popup shown while auto-read is paused. Dismissing it without leaving auto-read lets
 * auto-read go on.
 */
public abstract class AutoReadPopup extends ReadPopup {

    /**
     * Told when auto-read is to go on.
     */
    public interface Listener {
        void onContinue();
    }

    protected Listener listener;

    /** True while shown for a paused auto-read that has not been left. */
    private boolean showing;

    protected AutoReadPopup(Context context, int layoutRes, int height, int gravity,
                            OnPopupShowListener showListener, OnPopupHideListener hideListener,
                            OnPopupCloseListener closeListener) {
        super(context, layoutRes, height, gravity, showListener, hideListener, closeListener);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * false: auto-read is left, so the popup goes away without auto-read going on.
     */
    public void setShowing(boolean showing) {
        if (showing) {
            show();
        } else {
            this.showing = false;
            hide();
        }
    }

    @Override
    public void show() {
        showing = true;
        super.show();
    }

    @Override
    protected void onHidden() {
        if (showing) {
            showing = false;
            listener.onContinue();
        }
    }
}
