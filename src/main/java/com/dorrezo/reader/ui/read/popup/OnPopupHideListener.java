package com.dorrezo.reader.ui.read.popup;

/**
 * Told when a reader popup goes away, whoever dismissed it.
 */
public interface OnPopupHideListener {
    void onHide(ReadPopup popup);
}
