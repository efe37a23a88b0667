/*
 * A page-turn view with no behaviour of its own: its constructors chain to the three-argument one,
 * and init just calls ReadTurnBaseView's init.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ReadTurnSimulateView extends ReadTurnBaseView {

    public ReadTurnSimulateView(Context context) {
        this(context, null);
    }

    public ReadTurnSimulateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadTurnSimulateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }
}
