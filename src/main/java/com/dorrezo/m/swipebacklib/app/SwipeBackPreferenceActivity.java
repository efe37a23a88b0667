/*
 * Gives a PreferenceActivity the same swipe-back wiring as the AppCompat base. A SwipeBackHelper
 * is created in onCreate and completed in onPostCreate, and it is asked for views when the normal
 * lookup returns null.
 */
package com.dorrezo.m.swipebacklib.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import com.dorrezo.m.swipebacklib.SwipeBackLayout;

public class SwipeBackPreferenceActivity extends PreferenceActivity {
    private SwipeBackHelper swipeBackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSwipeBackLayout and setSwipeBackEnable read this field, so they fail if called before
        // onCreate.
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v == null && swipeBackHelper != null)
            return swipeBackHelper.findViewById(id);
        return v;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper.getSwipeBackLayout();
    }

    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    public void scrollToFinishActivity() {
        // Unlike the AppCompat variant, there is no translucency call before the layout scrolls
        // the activity out.
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
