/*
 * Turns reader pages by cross-fading between full-screen bitmaps. onTouchEvent sorts each gesture
 * into a fling, a center tap or a side tap. A turn fetches the neighbouring page from the activity
 * and starts a ValueAnimator that lowers the shared alpha field, while onDraw paints the incoming
 * page over the current one. When alpha reaches zero the three bitmap slots rotate and the
 * animating flag is cleared; that flag blocks both touches and programmatic turns while it is set.
 */
package com.dorrezo.reader.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.dorrezo.reader.events.LastPageEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.utils.ToastUtil;

public class ReadTurnAlpahInView extends ReadTurnBaseView {

    private float downX;
    private float downY;
    private float moveX;
    private float moveY;
    private float upRawX;
    private float upRawY;

    /**
     * This is the opacity of the outgoing page, 255 when idle; the incoming page is drawn at 255
     * minus this value.
     */
    int alpha = 255;

    Rect srcRect = new Rect();
    Rect dstRect = new Rect();

    public ReadTurnAlpahInView(Context context) {
        this(context, null);
    }

    public ReadTurnAlpahInView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadTurnAlpahInView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This runs from the base constructor, before this class's field initializers, so it must not
     * rely on alpha, srcRect or dstRect.
     */
    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (turnState == STATE_NONE && curBitmap != null) {
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = viewWidth;
            srcRect.bottom = viewHeight;

            dstRect.left = 0;
            dstRect.top = 0;
            dstRect.right = viewWidth;
            dstRect.bottom = viewHeight;

            canvas.drawBitmap(curBitmap, srcRect, dstRect, paint);
        }
        if (turnState == STATE_NEXT) {
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = viewWidth;
            srcRect.bottom = viewHeight;

            dstRect.left = 0;
            dstRect.top = 0;
            dstRect.right = viewWidth;
            dstRect.bottom = viewHeight;

            // The incoming page is drawn second, on top, so it shows through more as alpha falls
            // from 255 to 0.
            paint.setAlpha(alpha);
            canvas.drawBitmap(curBitmap, srcRect, dstRect, paint);
            paint.setAlpha(255 - alpha);
            canvas.drawBitmap(nextBitmap, srcRect, dstRect, paint);

        }
        else if (turnState == STATE_PREV) {
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = viewWidth;
            srcRect.bottom = viewHeight;

            dstRect.left = 0;
            dstRect.top = 0;
            dstRect.right = viewWidth;
            dstRect.bottom = viewHeight;

            paint.setAlpha(alpha);
            canvas.drawBitmap(curBitmap, srcRect, dstRect, paint);
            paint.setAlpha(255 - alpha);
            canvas.drawBitmap(preBitmap, srcRect, dstRect, paint);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a turn animates, every touch is consumed and ignored, so no second turn can start.
        if (animating) {
            return true;
        }
        // Every event, including DOWN, goes to the velocity tracker; trackMotion creates a new
        // tracker if the last UP recycled it.
        trackMotion(event);
        float xVel;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                turnState = STATE_NONE;
                moved = false;
                pending = false;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                moveY = event.getY();
                int offsetX = (int) (moveX - downX);
                int offsetY = (int) (moveY - downY);
                double moveDistance = Math.sqrt(Math.pow(Math.abs(offsetX), 2) + Math.pow(Math.abs(offsetY), 2));

                // Both branches set moved once the distance from the down point reaches touchSlop,
                // whatever the horizontal direction.
                if (!moved && moveDistance >= touchSlop && offsetX > 0) {
                    moved = true;
                } else if (!moved && moveDistance >= touchSlop && offsetX <= 0) {
                    moved = true;
                }
                if (moved) {
                    velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
                }
                break;
            case MotionEvent.ACTION_UP:
                upRawX = event.getRawX();
                upRawY = event.getRawY();
                // Units of 1000 give pixels per second, clamped to the maximum fling velocity, for
                // comparison with flingThreshold.
                velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
                xVel = velocityTracker.getXVelocity();
                recycleVelocityTracker();
                if (moved) {
                    // A rightward fling faster than 500 px/s turns back and a leftward one turns
                    // forward; a slower drag turns nothing and leaves turnState at none from DOWN.
                    if(xVel > flingThreshold) {
                        turnState = STATE_PREV;
                        animatePrevPage();
                    }
                    else if(xVel < -flingThreshold) {
                        turnState = STATE_NEXT;
                        animateNextPage();
                    }
                } else {
                    if (isInCenter(upRawX, upRawY)) {
                        activity.onMiddleClick();
                    } else if (upRawX > viewWidth /2 || any2Right) {
                        pending = false;
                        moved = true;
                        turnState = STATE_NEXT;
                        animateNextPage();
                    } else {
                        pending = false;
                        turnState = STATE_PREV;
                        animatePrevPage();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void animatePrevPage() {
        // With no previous page the turn is dropped: a toast appears only at the cover, and in
        // either case the state returns to none with no animation.
        final Bitmap prePage = activity.getPrePage();
        if (prePage == null) {
            if (activity.isCover()) {
                ToastUtil.getInstance().show(activity, "已经是第一页", Toast.LENGTH_SHORT);
                turnState = STATE_NONE;
            } else {
                turnState = STATE_NONE;
            }
            return;
        }
        setPreBitmap(prePage);
        animating = true;
        // 5000 ms is only an upper bound, because the listener cancels the animator once alpha has
        // reached zero.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setDuration(5000L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                // Each update subtracts 255 times the elapsed fraction, so the steps grow:
                // fractions 0.1, 0.2, 0.3 and 0.4 take alpha from 255 to 229, 178, 101, then 0
                // after clamping.
                float t = 255 * f;

                if (alpha > 0) {
                    alpha = (int) (alpha - t);
                    if (alpha < 0) {
                        alpha = 0;
                    }
                    postInvalidate();
                } else {
                    // On the update after alpha hits zero, alpha is reset and the slots rotate:
                    // the previous page becomes current, the old current becomes next, and the old
                    // next buffer becomes previous.
                    alpha = 255;
                    turnState = ReadTurnBaseView.STATE_NONE;
                    moved = false;
                    Bitmap tmp = nextBitmap;
                    nextBitmap = curBitmap;
                    curBitmap = preBitmap;
                    preBitmap = tmp;
                    postInvalidate();
                    // animating is cleared only after the rotation, so touches stay blocked until
                    // the slots are consistent.
                    animation.cancel();
                    animating = false;
                }
            }
        });
        animator.start();
    }

    private void animateNextPage() {
        // At the end of the book, a toast appears and a LastPageEvent is posted on the RxBus;
        // otherwise a missing page only resets the state.
        final Bitmap nextPage = activity.getNextPage();
        if (nextPage == null) {
            if (activity.isLastPage()) {
                ToastUtil.getInstance().show(activity, "已经是最后一页", Toast.LENGTH_SHORT);
                turnState = STATE_NONE;
                RxBus.getInstance().post(new LastPageEvent());
            } else {
                turnState = STATE_NONE;
            }
            return;
        }
        setNextBitmap(nextPage);
        animating = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setDuration(5000L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                float t = 255 * f;
                if (alpha > 0) {
                    alpha = (int) (alpha - t);
                    if (alpha < 0) {
                        alpha = 0;
                    }
                    postInvalidate();
                } else {
                    alpha = 255;
                    turnState = ReadTurnBaseView.STATE_NONE;
                    moved = false;
                    // This mirrors the previous-page rotation: current becomes previous, next
                    // becomes current, and the old previous buffer becomes next.
                    Bitmap tmp = preBitmap;
                    preBitmap = curBitmap;
                    curBitmap = nextBitmap;
                    nextBitmap = tmp;
                    postInvalidate();
                    animation.cancel();
                    animating = false;
                }
            }
        });
        animator.start();
    }

    @Override
    public void turnNext() {
        // A turn still running is left to finish, as for touches; a second would turn twice.
        if (animating) {
            return;
        }
        super.turnNext();
        pending = false;
        // These are the flags a right-side tap sets before its animation, plus slideOffset.
        slideOffset = touchSlop;
        moved = true;
        turnState = STATE_NEXT;
        animateNextPage();
    }

    @Override
    public void turnPrev() {
        if (animating) {
            return;
        }
        super.turnPrev();
        // These are the flags the left-side tap path sets, which leaves moved untouched.
        pending = false;
        slideOffset = touchSlop;
        turnState = STATE_PREV;
        animatePrevPage();
    }

    private void trackMotion(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
