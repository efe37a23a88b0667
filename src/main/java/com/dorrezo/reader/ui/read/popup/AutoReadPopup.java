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

    protected AutoReadPopup(Context context, int layoutRes, int height, int gravity,
                            OnPopupShowListener showListener, OnPopupHideListener hideListener,
                            OnPopupCloseListener closeListener) {
        super(context, layoutRes, height, gravity, showListener, hideListener, closeListener);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
