/*
 * Lets the user drag an activity's content rightward from the left edge. On release the content is
 * animated either off screen, which finishes the activity, or back to rest. attachToActivity must
 * run first: it sets activity and contentView, and trackDrag ignores every event while contentView
 * is null. Both touch callbacks feed trackDrag, which keeps one gesture's state in downX,
 * edgeTouched and dragging. On release it hands a target to slideTo, which owns the single
 * slideAnimator.
 */
package com.dorrezo.m.swipebacklib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content. A drag that starts at the left edge slides the content to the
 * right; released past a third of the width it slides out and the activity finishes, otherwise it
 * slides back.
 */
public class SwipeBackLayout extends FrameLayout {
    /**
     * A release must leave the content moved more than this share of the layout width to finish;
     * at 1080 px wide that means more than 324 px.
     */
    private static final float FINISH_FRACTION = 0.3f;
    /**
     * Width of the left strip where a drag may start; the constructor converts it to pixels.
     */
    private static final int EDGE_SIZE_DP = 20;
    private static final long SLIDE_DURATION = 250L;

    private final int edgeSize;
    private final int touchSlop;
    private Activity activity;
    private View contentView;
    private boolean enableGesture = true;
    private boolean edgeTouched;
    private boolean dragging;
    private float downX;
    private ValueAnimator slideAnimator;

    public SwipeBackLayout(Context context) {
        super(context);
        // Rounds dp to pixels: at density 3.0, 20 * 3 + 0.5 = 60.5, which the cast cuts to 60 px.
        edgeSize = (int) (EDGE_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
        // Minimum rightward movement before a touch counts as a drag, so taps and small jitters at
        // the edge still reach the content.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Moves the activity's content into this layout, with the theme's window background, and puts
     * this layout in its place.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        contentView = decor.getChildAt(0);
        // SwipeBackHelper clears the window background, so the content takes the theme's
        // background to stay opaque while the area it uncovers shows the screen below.
        contentView.setBackground(a.getDrawable(0));
        a.recycle();
        // The decor view's first child is the existing content; it must leave the decor before
        // addView, since a view can have only one parent.
        decor.removeView(contentView);
        addView(contentView);
        // Index 0 puts this layout where the content was, below any other decor children.
        decor.addView(this, 0);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /** Slides the content out to the right, then finishes the activity. */
    public void scrollToFinishActivity() {
        slideTo(getWidth(), true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        // Once a drag has begun, returning true takes the remaining events away from the content's
        // child views.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Read before trackDrag, which clears both flags on UP or CANCEL, so the event that ends a
        // drag is still reported as handled.
        boolean tracking = edgeTouched || dragging;
        trackDrag(ev);
        return tracking || super.onTouchEvent(ev);
    }

    private void trackDrag(MotionEvent ev) {
        if (!enableGesture || contentView == null) {
            return;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // Only a down inside the edge strip can start a drag; with a 60 px strip, a down
                // at x = 45 qualifies and one at x = 80 does not.
                edgeTouched = downX <= edgeSize;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && edgeTouched && dx > touchSlop) {
                    dragging = true;
                    // Runs once per drag, at its start, so the screen below is visible before the
                    // content moves.
                    Utils.makeActivityTranslucent(activity);
                }
                if (dragging) {
                    // Clamped at 0, so moving back left of the down point leaves the content at
                    // rest instead of shifting it left.
                    contentView.setTranslationX(Math.max(0f, dx));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A cancelled gesture always slides back; only a real release past the
                    // threshold finishes.
                    boolean finish = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && contentView.getTranslationX() > getWidth() * FINISH_FRACTION;
                    slideTo(finish ? getWidth() : 0f, finish);
                }
                // Reset on every release so the next gesture starts from a clean state.
                edgeTouched = false;
                dragging = false;
                break;
        }
    }

    private void slideTo(float x, boolean finish) {
        if (slideAnimator != null) {
            // Listeners go before cancel because cancel still delivers onAnimationEnd, which would
            // finish the activity from an abandoned slide.
            slideAnimator.removeAllListeners();
            slideAnimator.cancel();
        }
        // Starts from the current translation, so a slide that follows a drag or interrupts
        // another continues from where the content is.
        slideAnimator = ValueAnimator.ofFloat(contentView.getTranslationX(), x);
        slideAnimator.setDuration(SLIDE_DURATION);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                contentView.setTranslationX((Float) animation.getAnimatedValue());
            }
        });
        if (finish) {
            slideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    activity.finish();
                    // No window exit animation, since the content has already left the screen.
                    activity.overridePendingTransition(0, 0);
                }
            });
        }
        slideAnimator.start();
    }
}
