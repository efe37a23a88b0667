/*
 * A ViewPager subclass that adds nothing of its own: both constructors pass straight to ViewPager,
 * so it pages exactly as ViewPager does.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The main screen's pager of the four tabs.
 */
public class LimitScrollViewPager extends ViewPager {

    public LimitScrollViewPager(Context context) {
        super(context);
    }

    public LimitScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
