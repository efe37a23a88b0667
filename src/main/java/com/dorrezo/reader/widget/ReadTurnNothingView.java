/*
 * Switches pages at once, with no transition: a fling, a tap or a turn call fetches the neighbour
 * page from the activity and swaps it in within the same call. onTouchEvent only marks a gesture
 * as moved once it passes touchSlop. On release, a horizontal velocity beyond flingThreshold picks
 * the direction, and a slower drag does nothing. showPrevPage and showNextPage rotate curBitmap,
 * preBitmap and nextBitmap, reset turnState to 0 and post a redraw, so onDraw draws the new
 * current page at rest.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.dorrezo.reader.events.LastPageEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.utils.ToastUtil;

public class ReadTurnNothingView extends ReadTurnBaseView {

    /**
     * Press position in view coordinates, the origin for the slop test in ACTION_MOVE.
     */
    private float downX;
    private float downY;
    /**
     * Release position in screen coordinates, used for the centre test and the half-width
     * comparison.
     */
    private float upRawX;
    private float upRawY;

    private float moveX;
    private float moveY;

    public ReadTurnNothingView(Context context) {
        this(context, null);
    }

    public ReadTurnNothingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadTurnNothingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    /**
     * Reset to 0xff by every page switch and read only by onDraw's turning branches.
     */
    int alpha = 0xff;
    /**
     * Both rectangles are reused by every onDraw call instead of being allocated per frame.
     */
    Rect srcRect = new Rect();
    Rect dstRect = new Rect();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At rest the current page fills the view; this is skipped until a current bitmap exists.
        if (turnState == 0) {
            if (curBitmap != null) {
                // 绘制当前页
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
        }

        // States 1 and 2 last only briefly. showPrevPage and showNextPage reset turnState to 0
        // before posting the redraw, on both the found and missing page paths.
        if (turnState == 2) {
            // 下一页
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = viewWidth;
            srcRect.bottom = viewHeight;

            dstRect.left = 0;
            dstRect.top = 0;
            dstRect.right = viewWidth;
            dstRect.bottom = viewHeight;

            paint.setAlpha(alpha);
            paint.setAlpha(0xff - alpha);
            canvas.drawBitmap(nextBitmap, srcRect, dstRect, paint);
        } else if (turnState == 1) {
            // 上一页
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = viewWidth;
            srcRect.bottom = viewHeight;

            dstRect.left = 0;
            dstRect.top = 0;
            dstRect.right = viewWidth;
            dstRect.bottom = viewHeight;

            paint.setAlpha(alpha);
            paint.setAlpha(0xff - alpha);
            canvas.drawBitmap(preBitmap, srcRect, dstRect, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are dropped while animating but still consumed, so the view keeps the gesture.
        if (!animating) {
            trackVelocity(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    turnState = 0;
                    moved = false;
                    pending = false;
                }
                break;

                case MotionEvent.ACTION_UP: {
                    upRawX = event.getRawX();
                    upRawY = event.getRawY();

                    // start animate
                    velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
                    // Horizontal velocity in pixels per second, positive to the right, read before
                    // the tracker is recycled.
                    float xv = velocityTracker.getXVelocity();
                    recycleVelocityTracker();
                    if (moved) {
                        // A moved gesture turns only on a fling: above flingThreshold to the right
                        // goes back, below -flingThreshold goes forward, and anything slower
                        // leaves the page unchanged.
                        if (xv > flingThreshold) {
                            // 打开上一页
                            turnState = 1;
                            showPrevPage();
                        } else if (xv < -flingThreshold) {
                            // 打开下一页
                            turnState = 2;
                            showNextPage();
                        }
                    } else {
                        // click in middle
                        if (isInCenter(upRawX, upRawY)) {
                            activity.onMiddleClick();
                            // break leaves the switch, so a centre tap calls onMiddleClick and
                            // turns no page.
                            break;
                        }

                        //clicked on right
                        if (upRawX > (viewWidth / 2) || any2Right) {
                            // 下一页
                            pending = false;
                            moved = true;
                            turnState = 2;
                            showNextPage();
                        } else {
                            // turn to prev page
                            pending = false;
                            turnState = 1;
                            showPrevPage();
                        }
                    }
                }
                break;

                case MotionEvent.ACTION_MOVE: {
                    moveX = event.getX();
                    moveY = event.getY();

                    int x = (int)(moveX - downX);
                    int y = (int)(moveY - downY);
                    double moveDistance = Math.sqrt(Math.pow(Math.abs(x), 2) + Math.pow(Math.abs(y), 2));

                    // Either sign of x past touchSlop only marks the gesture as moved; the
                    // direction comes from the velocity at release.
                    if (!moved && moveDistance >= touchSlop && x > 0) {
                        // 上一页
                        moved = true;
                    } else if (!moved && moveDistance >= touchSlop && x <= 0) {
                        // 下一页
                        moved = true;
                    }

                    if (moved) {
                        velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Fetches the previous page and, if there is one, stores it and rotates it into curBitmap at
     * once. With no page, only at the cover does the user get a toast, and turnState returns to 0
     * in every case.
     */
    private void showPrevPage() {
        Bitmap pageBitmap = activity.getPrePage();
        if (pageBitmap == null) {
            if (activity.isCover()) {
                ToastUtil.getInstance().show(activity, "已经是第一页", Toast.LENGTH_SHORT);
                turnState = 0;
            } else {
                turnState = 0;
            }
        } else {
            setPreBitmap(pageBitmap);
            animating = true;
            alpha = 0xff;
            turnState = 0;
            moved = false;

            // Backward rotation: previous becomes current, current becomes next, and the old next
            // bitmap moves into the prev slot.
            Bitmap tmp = nextBitmap;
            nextBitmap = curBitmap;
            curBitmap = preBitmap;
            preBitmap = tmp;

            postInvalidate();

            // animating is cleared in the same call that set it, so touches are never held off by
            // this switch.
            animating = false;
        }
    }

    /**
     * Forward counterpart of showPrevPage. Only at the real last page is the user told and
     * LastPageEvent posted.
     */
    private void showNextPage() {
        Bitmap pageBitmap = activity.getNextPage();
        if (pageBitmap == null) {
            if (activity.isLastPage()) {
                ToastUtil.getInstance().show(activity, "已经是最后一页", Toast.LENGTH_SHORT);
                turnState = 0;
                RxBus.getInstance().post(new LastPageEvent());
            } else {
                turnState = 0;
            }
        } else {
            setNextBitmap(pageBitmap);
            animating = true;
            alpha = 0xff;
            turnState = 0;
            moved = false;

            // Forward rotation: next becomes current, current becomes previous, and the old
            // previous bitmap moves into the next slot.
            Bitmap tmp = preBitmap;
            preBitmap = curBitmap;
            curBitmap = nextBitmap;
            nextBitmap = tmp;

            postInvalidate();

            animating = false;
        }
    }

    @Override
    public void turnNext() {
        // Sets the same fields as a right-hand tap, then swaps in the next page at once through
        // showNextPage.
        super.turnNext();
        // 下一页
        pending = false;
        slideOffset = touchSlop;
        moved = true;
        turnState = 2;
        showNextPage();
    }

    @Override
    public void turnPrev() {
        super.turnPrev();
        pending = false;
        slideOffset = touchSlop;
        turnState = 1;
        showPrevPage();
    }

    private void trackVelocity(MotionEvent event) {
        // Obtained lazily, because recycleVelocityTracker nulls the field at every release.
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
