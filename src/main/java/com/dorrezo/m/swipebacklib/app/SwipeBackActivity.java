/*
 * Adds swipe-to-go-back behavior to an AppCompat activity by handing the work to a
 * SwipeBackHelper. The helper is created in onCreate and finished in onPostCreate, and view
 * lookups that come up empty fall back to it. getSwipeBackLayout and the methods built on it need
 * onCreate to have run first.
 */
package com.dorrezo.m.swipebacklib.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dorrezo.m.swipebacklib.SwipeBackLayout;
import com.dorrezo.m.swipebacklib.Utils;

public class SwipeBackActivity extends AppCompatActivity {
    private SwipeBackHelper swipeBackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // The null check covers calls made before onCreate assigns the helper. Until then, a
        // failed lookup simply returns null.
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
        // Translucency is applied first, and then the layout scrolls the activity out.
        Utils.makeActivityTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
