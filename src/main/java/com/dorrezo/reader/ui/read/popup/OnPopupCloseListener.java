package com.dorrezo.reader.ui.read.popup;

/**
 * Told when a reader popup is closed for good, as the reader goes away.
 */
public interface OnPopupCloseListener {
    void onClose(ReadPopup popup);
}
