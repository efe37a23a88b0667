/*
 * Turns pages by sliding one page bitmap over another, driven by touches and by turnNext and
 * turnPrev. onTouchEvent records the press, checkSlideStart picks a direction once the finger
 * passes touchSlop and fetches the neighbour page from the activity, and ACTION_MOVE turns finger
 * travel into slideOffset for onDraw. On release, on a tap or on a programmatic turn, one of four
 * ValueAnimators drives slideOffset to viewWidth or back to 0. The two forward animators end by
 * rotating curBitmap, preBitmap and nextBitmap, all four clear animating, and onTouchEvent drops
 * input until then.
 */
package com.dorrezo.reader.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.dorrezo.reader.events.LastPageEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.utils.DensityUtil;
import com.dorrezo.reader.utils.ToastUtil;

/**
 * Cover-style page turn: one page slides horizontally over the other, with a fading shadow on its
 * moving edge. turnState 0 is idle, 1 is a turn to the previous page and 2 a turn to the next
 * page. slideOffset is how far the page has slid, in pixels, and the drawing assumes it stays
 * between 0 and viewWidth.
 */
public class ReadTurnCoverView extends ReadTurnBaseView {

    /**
     * Press position in view coordinates; ACTION_MOVE and ACTION_UP measure drag distance from it.
     */
    private float downX;
    private float downY;
    /**
     * Release position in screen coordinates, passed to isInCenter and compared with half of
     * viewWidth to choose a tap's direction.
     */
    private float upRawX;
    private float upRawY;

    /**
     * Latest ACTION_MOVE position in view coordinates.
     */
    private float moveX;
    private float moveY;

    /**
     * Drawn just beyond the moving edge of the sliding page, fading left to right from a
     * translucent dark tint to fully transparent.
     */
    GradientDrawable shadow;

    /**
     * Shadow width in pixels, set in init from DensityUtil.dp2px(context, 10); it is 0 until init
     * has run.
     */
    int shadowWidth;

    public ReadTurnCoverView(Context context) {
        this(context, null);
    }

    public ReadTurnCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadTurnCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        initShadow();
        shadowWidth = DensityUtil.dp2px(context, 10.0F);
    }

    private void initShadow() {
        shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0x55111111, 0x00111111});
        shadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At rest the current page fills the view; nothing is drawn until a current bitmap has
        // been set.
        if (turnState == 0) {
            if (curBitmap != null) {
                // 绘制当前页
                Rect srcRect = new Rect();
                {
                    srcRect.left = 0;
                    srcRect.top = 0;
                    srcRect.right = viewWidth;
                    srcRect.bottom = viewHeight;
                }
                Rect dstRect = new Rect();
                {
                    dstRect.left = 0;
                    dstRect.top = 0;
                    dstRect.right = viewWidth;
                    dstRect.bottom = viewHeight;
                }
                canvas.drawBitmap(curBitmap, srcRect, dstRect, paint);
            }
        }

        if (turnState == 2) {
            // pending marks a cancelled previous-page drag. The rightmost slideOffset pixels of
            // the previous page are drawn at the left, and they shrink back out as the offset
            // falls to 0.
            if (pending) {
                // 下一页
                canvas.drawBitmap(curBitmap, 0, 0, null);
                Rect srcRect = new Rect();
                {
                    srcRect.left = viewWidth - (int) Math.abs(slideOffset);
                    srcRect.top = 0;
                    srcRect.right = viewWidth;
                    srcRect.bottom = viewHeight;
                }
                Rect dstRect = new Rect();
                {
                    dstRect.left = 0;
                    dstRect.top = 0;
                    dstRect.right = (int) Math.abs(slideOffset);
                    dstRect.bottom = viewHeight;
                }
                // A null paint draws the page without the view's paint settings.
                canvas.drawBitmap(preBitmap, srcRect, dstRect, null);

                // The shadow starts at the right edge of the revealed strip and lies over the page
                // beneath, e.g. offset 300 and shadowWidth 30 give bounds [300, 330).
                shadow.setBounds((int) Math.abs(slideOffset), 0, (int) (Math.abs(slideOffset) + shadowWidth), viewHeight);
                shadow.draw(canvas);
            } else {
                // 下一页
                canvas.drawBitmap(nextBitmap, 0, 0, null);
                // The current page is shifted left by slideOffset over the full next page. With
                // width 1080 and offset 300, source [300,1080) is copied to [0,780).
                Rect srcRect = new Rect();
                {
                    srcRect.left = (int) Math.abs(slideOffset);
                    srcRect.top = 0;
                    srcRect.right = viewWidth;
                    srcRect.bottom = viewHeight;
                }
                Rect dstRect = new Rect();
                {
                    dstRect.left = 0;
                    dstRect.top = 0;
                    dstRect.right = viewWidth - (int) Math.abs(slideOffset);
                    dstRect.bottom = viewHeight;
                }
                canvas.drawBitmap(curBitmap, srcRect, dstRect, null);

                // The shadow sits just right of the current page's trailing edge: width 1080,
                // offset 300 and shadowWidth 30 give [780, 810) over the next page.
                shadow.setBounds((int) (viewWidth - Math.abs(slideOffset)), 0, (int) (viewWidth - Math.abs(slideOffset) + shadowWidth), viewHeight);
                shadow.draw(canvas);
            }
        } else if (turnState == 1) {
            // pending marks a cancelled next-page drag: the current page, shifted left over the
            // next page, slides back as slideOffset falls to 0.
            if (pending) {
                // 上一页
                canvas.drawBitmap(nextBitmap, 0, 0, null);
                Rect srcRect = new Rect();
                {
                    srcRect.left = (int) Math.abs(slideOffset);
                    srcRect.top = 0;
                    srcRect.right = viewWidth;
                    srcRect.bottom = viewHeight;
                }
                Rect dstRect = new Rect();
                {
                    dstRect.left = 0;
                    dstRect.top = 0;
                    dstRect.right = viewWidth - (int) Math.abs(slideOffset);
                    dstRect.bottom = viewHeight;
                }
                canvas.drawBitmap(curBitmap, srcRect, dstRect, null);

                // Same placement as the next-page shadow, at the right edge of the shifted current
                // page.
                shadow.setBounds(viewWidth - (int) Math.abs(slideOffset), 0, viewWidth - (int) Math.abs(slideOffset) + shadowWidth, viewHeight);
                shadow.draw(canvas);
            } else {
                // 上一页
                canvas.drawBitmap(curBitmap, 0, 0, null);
                // The previous page enters from the left over the full current page, showing its
                // rightmost slideOffset pixels in [0, slideOffset).
                Rect srcRect = new Rect();
                {
                    srcRect.left = viewWidth - (int) Math.abs(slideOffset);
                    srcRect.top = 0;
                    srcRect.right = viewWidth;
                    srcRect.bottom = viewHeight;
                }
                Rect dstRect = new Rect();
                {
                    dstRect.left = 0;
                    dstRect.top = 0;
                    dstRect.right = (int) Math.abs(slideOffset);
                    dstRect.bottom = viewHeight;
                }
                canvas.drawBitmap(preBitmap, srcRect, dstRect, null);

                // The shadow trails the incoming previous page's right edge at slideOffset.
                shadow.setBounds((int) Math.abs(slideOffset), 0, (int) (Math.abs(slideOffset) + shadowWidth), viewHeight);
                shadow.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While an animation runs every event is dropped, but true is still returned so the view
        // keeps receiving the rest of the gesture.
        if (!animating) {
            // Each event, DOWN included, reaches the tracker before it is handled, so the velocity
            // read at UP covers the whole gesture.
            trackVelocity(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    // A new press clears the turn state left by the previous gesture, pending
                    // included.
                    turnState = 0;
                    moved = false;
                    pending = false;
                }
                break;

                case MotionEvent.ACTION_UP: {
                    upRawX = event.getRawX();
                    upRawY = event.getRawY();

                    // Measured in the view's coordinates, as downX and downY are.
                    int xDis = Math.abs((int)(event.getX() - downX));
                    int yDis = Math.abs((int)(event.getY() - downY));
                    // Straight-line distance from press to release, checked against touchSlop for
                    // a tap: 3 px across and 4 px down gives 5.
                    double moveDis = Math.sqrt(Math.pow(Math.abs(xDis), 2) + Math.pow(Math.abs(yDis), 2));

                    // start animate
                    velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
                    // Horizontal velocity in pixels per second, positive to the right. It is read
                    // before the tracker is recycled, and trackVelocity obtains a fresh one on the
                    // next event.
                    float xv = velocityTracker.getXVelocity();
                    recycleVelocityTracker();
                    // moved is set by the first move past touchSlop or by the right-hand tap path.
                    // If no neighbour page was found, turnState is already 0 here, so the release
                    // does nothing.
                    if (moved) {
                        if (turnState == 1) {
                            // A rightward fling over 500 px/s or a drag past snapDistance
                            // completes the turn. Anything else slides the previous page back out.
                            if (xv > flingThreshold || Math.abs(slideOffset) > snapDistance) {
                                // 打开上一页
                                pending = false;
                                turnState = 1;
                                animatePrevCover();
                            } else {
                                // 回到下一页
                                pending = true;
                                // The cancel runs under the opposite state with pending set, so
                                // onDraw's pending branch draws it. slideOffset restarts from
                                // xDis, the horizontal distance from press to release: a press at
                                // 100 and a release at 350 give 250. activity.pageNum is also
                                // stepped forward by one before animateNextCoverBack runs the
                                // offset down to 0.
                                turnState = 2;
                                slideOffset = xDis;
                                activity.pageNum ++;
                                animateNextCoverBack();
                            }
                        } else if (turnState == 2) {
                            // Mirror of the case above: a leftward fling over 500 px/s or a drag
                            // past snapDistance completes the next-page turn.
                            if (xv < -flingThreshold || Math.abs(slideOffset) > snapDistance) {
                                // 打开下一页
                                pending = false;
                                turnState = 2;
                                animateNextCover();
                            } else {
                                // 回到上一页
                                pending = true;
                                // Mirror of the cancelled previous-page case: state 1 with pending
                                // set, offset from xDis, and pageNum stepped back by one.
                                turnState = 1;
                                slideOffset = xDis;
                                activity.pageNum --;
                                animatePrevCoverBack();
                            }
                        }
                    } else {
                        // Only a release that stayed within touchSlop of the press counts as a
                        // tap.
                        if (moveDis < touchSlop) {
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
                                // A tap turn starts as if the page had already slid touchSlop
                                // pixels, so animateNextCover covers viewWidth - touchSlop, e.g.
                                // 1080 - 24 = 1056.
                                slideOffset = touchSlop;
                                moved = true;
                                turnState = 2;
                                Bitmap pageBitmap = activity.getNextPage();
                                if (pageBitmap == null) {
                                    // With no next bitmap the view returns to rest. Only at the
                                    // real last page does the user get a toast and LastPageEvent
                                    // is posted.
                                    if (activity.isLastPage()) {
                                        ToastUtil.getInstance().show(activity, "已经是最后一页", Toast.LENGTH_SHORT);
                                        turnState = 0;
                                        RxBus.getInstance().post(new LastPageEvent());
                                    } else {
                                        turnState = 0;
                                    }
                                } else {
                                    // The new page is stored before the animation starts, because
                                    // onDraw draws nextBitmap under the sliding current page.
                                    setNextBitmap(pageBitmap);
                                    animateNextCover();
                                }
                            } else {
                                // turn to prev page
                                pending = false;
                                slideOffset = touchSlop;
                                // Mirror of the right-hand tap for the previous page. At the cover
                                // the user gets a toast, and no event is posted.
                                turnState = 1;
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
                                    animatePrevCover();
                                }
                            }
                        }
                    }
                }
                break;

                case MotionEvent.ACTION_MOVE: {
                    moveX = event.getX();
                    moveY = event.getY();

                    if (!moved) {
                        // Direction and neighbour page are settled once per gesture, on the first
                        // move past touchSlop.
                        checkSlideStart(moveX, moveY);
                    }

                    if (turnState == 1) {
                        velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
                        // The offset follows the finger only in the turn's direction, and moving
                        // back past the press pins it at 0: with a press at 100, a finger at 400
                        // gives 300 and a finger at 60 gives 0.
                        if (moveX > downX) {
                            slideOffset = Math.abs(moveX - downX);
                        } else {
                            slideOffset = 0f;
                        }
                        // invalidate is enough here because touch events arrive on the UI thread.
                        invalidate();
                    } else if (turnState == 2) {
                        velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
                        if (moveX < downX) {
                            slideOffset = Math.abs(moveX - downX);
                        } else {
                            slideOffset = 0f;
                        }
                        invalidate();
                    }
                }
                break;
            }
        }
        return true;
    }

    private void checkSlideStart(float tempMoveX, float tempMoveY) {
        // Deltas are truncated to whole pixels before the slop test.
        int x = (int)(tempMoveX - downX);
        int y = (int)(tempMoveY - downY);
        double moveDistance = Math.sqrt(Math.pow(Math.abs(x), 2) + Math.pow(Math.abs(y), 2));

        // Rightward motion picks the previous page. Zero or leftward horizontal motion picks the
        // next, so a purely vertical drag of (0, 50) turns forward.
        if (!moved && moveDistance >= touchSlop && x > 0) {
            // 上一页
            moved = true;
            turnState = 1;
            Bitmap pageBitmap = activity.getPrePage();
            // With no page, turnState returns to 0 but moved stays true, so later moves and the
            // release do nothing for this gesture. Away from the cover, activity.cantGetPreBitmap
            // is called.
            if (pageBitmap == null) {
                if (activity.isCover()) {
                    ToastUtil.getInstance().show(activity, "已经是第一页", Toast.LENGTH_SHORT);
                    turnState = 0;
                } else {
                    turnState = 0;
                    activity.cantGetPreBitmap();
                }
            } else {
                setPreBitmap(pageBitmap);
            }
        } else if (!moved && moveDistance >= touchSlop && x <= 0) {
            // 下一页
            moved = true;
            turnState = 2;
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
            }
        }
    }

    /**
     * Slides the previous page the rest of the way in. distance is captured once; each frame then
     * adds fraction × distance to slideOffset, so the steps grow frame by frame. With width 1080
     * and offset 300, a frame at fraction 0.5 adds 390. The offset is clamped to viewWidth, and
     * the first frame that finds it there finishes the turn.
     */
    public void animatePrevCover() {
        animating = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        valueAnimator.setDuration(5000L);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        final float distance = viewWidth - Math.abs(slideOffset);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentStep = animation.getAnimatedFraction();
                float increaseDis = currentStep * distance;
                if (slideOffset < viewWidth) {
                    slideOffset += increaseDis;
                    if (slideOffset > viewWidth) {
                        slideOffset = viewWidth;
                    }
                    postInvalidate();
                } else {
                    slideOffset = viewWidth;
                    turnState = 0;
                    moved = false;

                    // Backward rotation: the previous page becomes current, the old current
                    // becomes next, and the old next bitmap moves into the prev slot.
                    Bitmap tmp = nextBitmap;
                    nextBitmap = curBitmap;
                    curBitmap = preBitmap;
                    preBitmap = tmp;

                    postInvalidate();
                    // cancel stops further updates; animating is cleared so that touches are
                    // handled again.
                    animation.cancel();
                    animating = false;
                    pending = false;
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Runs slideOffset down to 0 on a 500 ms animator, subtracting fraction × starting offset each
     * frame and clamping at 0. It ends at rest without rotating bitmaps, so the current page is
     * unchanged.
     */
    public void animatePrevCoverBack() {
        animating = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        valueAnimator.setDuration(500L);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        final float distance = Math.abs(slideOffset);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentStep = animation.getAnimatedFraction();
                float increaseDis = currentStep * distance;
                if (slideOffset > 0) {
                    slideOffset -= increaseDis;
                    if (slideOffset < 0) {
                        slideOffset = 0;
                    }
                    postInvalidate();
                } else {
                    slideOffset = 0;
                    turnState = 0;
                    moved = false;
                    postInvalidate();
                    animation.cancel();
                    animating = false;
                    pending = false;
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Forward counterpart of animatePrevCover: the current page slides out to the left until
     * slideOffset reaches viewWidth.
     */
    public void animateNextCover() {
        animating = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        valueAnimator.setDuration(5000L);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        final float distance = viewWidth - Math.abs(slideOffset);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentStep = animation.getAnimatedFraction();
                float increaseDis = currentStep * distance;
                if (slideOffset < viewWidth) {
                    slideOffset += increaseDis;
                    if (slideOffset > viewWidth) {
                        slideOffset = viewWidth;
                    }
                    postInvalidate();
                } else {
                    slideOffset = viewWidth;
                    turnState = 0;
                    moved = false;

                    // Forward rotation: next becomes current, current becomes previous, and the
                    // old previous bitmap moves into the next slot.
                    Bitmap tmp = preBitmap;
                    preBitmap = curBitmap;
                    curBitmap = nextBitmap;
                    nextBitmap = tmp;

                    postInvalidate();
                    animation.cancel();
                    animating = false;
                    pending = false;
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Mirror of animatePrevCoverBack for a cancelled turn; no bitmaps rotate.
     */
    public void animateNextCoverBack() {
        animating = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        valueAnimator.setDuration(500L);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        final float distance = Math.abs(slideOffset);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentStep = animation.getAnimatedFraction();
                float increaseDis = currentStep * distance;
                if (slideOffset > 0) {
                    slideOffset -= increaseDis;
                    if (slideOffset < 0) {
                        slideOffset = 0;
                    }
                    postInvalidate();
                } else {
                    slideOffset = 0;
                    turnState = 0;
                    moved = false;
                    postInvalidate();
                    animation.cancel();
                    animating = false;
                    pending = false;
                }
            }
        });
        valueAnimator.start();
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
            // The tracker goes back to the pool and must not be used again, hence the null.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void turnNext() {
        // A turn still running is left to finish, as for touches; a second would turn twice.
        if (animating) {
            return;
        }
        // Follows the right-hand tap path, except that no LastPageEvent is posted at the last
        // page.
        super.turnNext();
        // 下一页
        pending = false;
        slideOffset = touchSlop;
        moved = true;
        turnState = 2;
        Bitmap pageBitmap = activity.getNextPage();
        if (pageBitmap == null) {
            if (activity.isLastPage()) {
                ToastUtil.getInstance().show(activity, "已经是最后一页", Toast.LENGTH_SHORT);
                turnState = 0;
            } else {
                turnState = 0;
            }
        } else {
            setNextBitmap(pageBitmap);
            animateNextCover();
        }
    }

    @Override
    public void turnPrev() {
        if (animating) {
            return;
        }
        // Mirrors the left-hand tap: slideOffset starts at touchSlop, and animatePrevCover runs
        // only if the activity returns a previous page.
        super.turnPrev();
        pending = false;
        slideOffset = touchSlop;
        turnState = 1;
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
            animatePrevCover();
        }
    }
}
