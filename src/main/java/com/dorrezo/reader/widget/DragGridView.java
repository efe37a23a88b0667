/*
 * A GridView with only the two standard constructors and no added behaviour.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of the old shelf (ShelfFragment).
 */
public class DragGridView extends GridView {

    public DragGridView(Context context) {
        super(context);
    }

    /**
     * Needed for inflation from layout XML.
     */
    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
