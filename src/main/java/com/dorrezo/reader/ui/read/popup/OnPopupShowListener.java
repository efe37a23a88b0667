package com.dorrezo.reader.ui.read.popup;

/**
 * Told when a reader popup appears.
 */
public interface OnPopupShowListener {
    void onShow(ReadPopup popup);
}
