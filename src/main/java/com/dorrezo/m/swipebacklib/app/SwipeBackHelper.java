package com.dorrezo.m.swipebacklib.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.dorrezo.m.swipebacklib.SwipeBackLayout;

/**
 * Sets up an activity for swipe-back: call onActivityCreate from onCreate and onPostCreate from
 * onPostCreate.
 */
public class SwipeBackHelper {
    private final Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
    }

    /** The window itself draws nothing, so the screen below can show through a slid content. */
    public void onActivityCreate() {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        activity.getWindow().getDecorView().setBackgroundDrawable(null);
        swipeBackLayout = new SwipeBackLayout(activity);
    }

    /** Wraps the activity's content, which exists by now. */
    public void onPostCreate() {
        swipeBackLayout.attachToActivity(activity);
    }

    public View findViewById(int id) {
        if (swipeBackLayout != null) {
            return swipeBackLayout.findViewById(id);
        }
        return null;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
