/*
 * A page-turn view that adds nothing to ReadTurnBaseView: its constructors chain to the
 * three-argument one, and init only calls the base.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ReadTurnPieceView extends ReadTurnBaseView {

    public ReadTurnPieceView(Context context) {
        this(context, null);
    }

    public ReadTurnPieceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadTurnPieceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }
}
