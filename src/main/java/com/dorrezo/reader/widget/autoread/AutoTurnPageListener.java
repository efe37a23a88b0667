package com.dorrezo.reader.widget.autoread;

/**
 * What AutoTurnPageSurfaceView asks of the reader during auto-read.
 */
public interface AutoTurnPageListener {

    /** Called from the render thread when the next page is needed; answer with setNextView. */
    void getAutoNextBitmap();

    /** A tap paused auto-read. */
    void showAutoTurnPageDialog();

    /** The surface is ready. */
    void showAutoTurnPageView();
}
