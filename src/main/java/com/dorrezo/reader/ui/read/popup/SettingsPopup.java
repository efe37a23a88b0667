package com.dorrezo.reader.ui.read.popup;

import android.content.Context;

/**
 * A popup that changes the reader's display settings and reports a background chosen in it.
 */
public abstract class SettingsPopup extends ReadPopup {

    /**
     * Told the background style the user chose.
     */
    public interface Callback {
        void checkedBgStyle(int bgStyle);
    }

    protected Callback callback;

    protected SettingsPopup(Context context, int layoutRes, int height, int gravity,
                            OnPopupShowListener showListener, OnPopupHideListener hideListener,
                            OnPopupCloseListener closeListener) {
        super(context, layoutRes, height, gravity, showListener, hideListener, closeListener);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
