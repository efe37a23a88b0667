/*
 * A SwipeRefreshLayout with only the two standard constructors, adding no behaviour.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh around the catalogue's chapter list.
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    public CustomSwipeToRefresh(Context context) {
        super(context);
    }

    /**
     * Inflation from layout XML uses this constructor.
     */
    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
