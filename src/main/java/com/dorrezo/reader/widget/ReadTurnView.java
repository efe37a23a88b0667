/*
 * Draws a reader page from three bitmaps (previous, current and next) and turns pages in response
 * to touch, either by sliding the page edge across or by cross-fading. onTouchEvent sends down,
 * move and up events to handlers chosen by the mode field, and swallows all input while animating
 * is true. In slide mode, the first move beyond touchSlop fixes turnDirection and fetches the
 * neighbouring page from the hosting ReadPageActivity. From then on dragOffset drives drawSlide,
 * and on release either a full-turn animation or a settle-back animation runs. A full turn rotates
 * the three bitmap references at its end so the new page becomes curBitmap, and setActivity must
 * be called before any tap, drag or fling is handled because those paths call into the activity.
 */
package com.dorrezo.reader.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.dorrezo.reader.events.LastPageEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.read.ReadPageActivity;
import com.dorrezo.reader.utils.DensityUtil;
import com.dorrezo.reader.utils.ToastUtil;

/**
 * The view creates no bitmaps of its own; it draws whatever the setters and the activity's
 * getNextPage/getPrePage supply, and every bitmap is expected to be viewWidth × viewHeight.
 */
public class ReadTurnView extends View {

    /**
     * 按下时 X位置
     **/
    private float downX;

    /**
     * 按下时 Y位置
     **/
    private float downY;

    /**
     * 移动是的X位置
     **/
    private float moveX;

    /**
     * 移动是的Y位置
     **/
    private float moveY;

    /**
     * 最小限定移动距离
     **/
    private int touchSlop;


    /**
     * 抬起时 屏幕X位置
     **/
    private float upRawX;

    /**
     * 抬起时 屏幕Y位置
     **/
    private float upRawY;


    /**
     * 当前是否已经开始拖动
     **/
    private boolean isDragging;

    /**
     * Compared with getXVelocity after computeCurrentVelocity(1000, …), so the unit is pixels per
     * second; a positive value means the finger moved right.
     */
    private final int minFlingVelocity = 500;

    /**
     * 视图的宽度
     **/
    int viewWidth;

    /**
     * 视图的高度
     **/
    int viewHeight;

    /**
     * 当前绘制的书页的实体
     **/
    private Bitmap curBitmap;

    /**
     * 上一页的位图实体
     **/
    private Bitmap preBitmap;

    /**
     * 下一页的位图实体
     **/
    private Bitmap nextBitmap;

    /**
     * 翻页方向 无-0 上一页-1 下一页-2
     **/
    private int turnDirection;

    /**
     * 阴影宽度
     **/
    private int shadowWidth;

    /**
     * 翻页边缘的阴影
     **/
    private GradientDrawable shadowDrawable;


    /**
     * The four edges bound the central tap zone, which spans 30%–70% of the width and 15%–85% of
     * the height; setViewSize recomputes them from the ratios below.
     */
    float leftEdge;
    float rightEdge;
    float topEdge;
    float bottomEdge;
    Context context;
    /**
     * Supplies the neighbouring page bitmaps and the chapter and page position, and receives taps
     * in the central zone.
     */
    ReadPageActivity activity;

    /**
     * Obtained lazily in trackVelocity and recycled by the slide and fade release handlers, so it
     * is null between those gestures.
     */
    VelocityTracker velocityTracker;
    /**
     * Set by each page animation when it starts and cleared only in its final update; onTouchEvent
     * returns early while it is true.
     */
    boolean animating;

    private final float leftRatio = 0.3f;
    private final float rightRatio = 0.7f;
    private final float topRatio = 0.15f;
    private final float bottomRatio = 0.85F;

    /**
     * Opacity of the current page in fade mode; 255 at rest and counted down to 0 by the fade
     * animators, then reset to 255.
     */
    int alpha;

    /**
     * Shared by the rest-state draw and drawFade; drawFade rewrites its alpha on every frame.
     */
    Paint paint;
    /**
     * When true, any tap outside the central zone turns to the next page, not only taps on the
     * right half.
     */
    boolean any2Right;


    private final int modeSlide = 1;
    private final int modeFade = 2;
    private final int modeNone = 3;
    /**
     * Selects both the draw routine and the touch handlers; the modeNone handlers and drawNone
     * have empty bodies, so that mode only shows the rest-state page.
     */
    private int mode = modeSlide;

    /**
     * Horizontal distance in pixels that the moving page edge has travelled, kept between 0 and
     * viewWidth; drawSlide reads it as an absolute value.
     */
    private float dragOffset;
    /**
     * One sixth of the width, e.g. 180 for a width of 1080; a released drag longer than this
     * completes the turn even when it is slow.
     */
    private float snapDistance = 0;
    /**
     * Set for a settle-back animation together with the opposite turnDirection; that pairing makes
     * drawSlide reproduce the picture of the drag that fell short, so shrinking dragOffset to 0
     * slides the page back into place.
     */
    private boolean isReverse = false;

    /**
     * The bitmap setters only replace references; a bitmap must be non-null whenever turnDirection
     * makes drawSlide or drawFade draw it.
     */
    public void setCurBitmap(Bitmap curBitmap) {
        this.curBitmap = curBitmap;
    }

    public void setPreBitmap(Bitmap preBitmap) {
        this.preBitmap = preBitmap;
    }

    public void setNextBitmap(Bitmap nextBitmap) {
        this.nextBitmap = nextBitmap;
    }

    public void setActivity(ReadPageActivity activity) {
        this.activity = activity;
    }

    public void setAny2Right(boolean any2Right) {
        this.any2Right = any2Right;
    }

    public ReadTurnView(Context context) {
        this(context, null);
    }

    public ReadTurnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * alpha starts at 255 so fade mode first shows the current page fully opaque; init then sizes
     * everything to the screen.
     */
    public ReadTurnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        alpha = 255;
        init(context);
    }

    /**
     * Callers can pass the real view size to replace the screen size used by init. For 1080 × 1920
     * the tap zone is x 324–756 and y 288–1632, and snapDistance is 180.
     */
    public void setViewSize(int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
        leftEdge = w * leftRatio;
        rightEdge = w * rightRatio;
        topEdge = h * topRatio;
        bottomEdge = h * bottomRatio;
        snapDistance = viewWidth / 6.0f;
        // Reads the context field for the dp conversion, so context must already be set.
        shadowWidth = DensityUtil.dp2px(context, 10.0f);
    }

    private void init(Context context) {
        this.context = context;
        // context is assigned first because setViewSize reads the field to size the shadow.
        this.setViewSize(DensityUtil.getScreenWidth(context), DensityUtil.getScreenHeight(context));
        // A third of the system slop, so drags begin after less movement; tap-triggered turns also
        // use it as their starting dragOffset.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 3;
        initShadow();
    }

    private void initShadow() {
        // The gradient runs left to right, so drawSlide places its left edge on the moving page
        // edge and it fades away from that edge.
        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x55111111, 0x00111111});
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At rest the current page is copied 1:1 over the whole view; the mode draw then runs on
        // top, and drawSlide draws nothing while turnDirection is 0.
        if (turnDirection == 0) {
            if (curBitmap != null) {
                Rect src = new Rect();// 图片 >> 原矩形
                src.left = 0;
                src.top = 0;
                src.right = viewWidth;
                src.bottom = viewHeight;
                Rect dst = new Rect();// 图片 >> 目标矩形
                dst.left = 0;
                dst.top = 0;
                dst.right = viewWidth;
                dst.bottom = viewHeight;
                canvas.drawBitmap(curBitmap, src, dst, paint);
            }
        }

        if (mode == modeSlide) {
            drawSlide(canvas);
        } else if (mode == modeFade) {
            drawFade(canvas);
        } else if (mode == modeNone) {
            drawNone(canvas);
        }

    }

    private void drawNone(Canvas canvas) {
    }

    private void drawFade(Canvas canvas) {
        // Filling the background first gives the two partly transparent page draws a solid colour
        // to blend over.
        canvas.drawColor(Color.parseColor("#CEEFCE"));
        Rect src = new Rect();// 图片 >> 原矩形
        src.left = 0;
        src.top = 0;
        src.right = viewWidth;
        src.bottom = viewHeight;
        Rect dst = new Rect();// 图片 >> 目标矩形
        dst.left = 0;
        dst.top = 0;
        dst.right = viewWidth;
        dst.bottom = viewHeight;
        paint.setAlpha(alpha);
        // Current page at alpha and target page at 255 − alpha; with alpha 100, the current page
        // is drawn at 100 and the incoming page at 155.
        canvas.drawBitmap(curBitmap, src, dst, paint);
        if (turnDirection == 2) {
            paint.setAlpha(255 - alpha);
            canvas.drawBitmap(nextBitmap, src, dst, paint);
        } else if (turnDirection == 1) {
            paint.setAlpha(255 - alpha);
            canvas.drawBitmap(preBitmap, src, dst, paint);
        }
    }

    /**
     * Each branch paints a full-screen base page, then copies a horizontal slice of the moving
     * page shifted by dragOffset, then the edge shadow.
     */
    private void drawSlide(Canvas canvas) {
        if (turnDirection == 2) { //  下一页
            // Same picture as a rightward drag toward the previous page, used while settleFlipNext
            // shrinks dragOffset after such a drag fell short.
            if (isReverse) {
                canvas.drawBitmap(curBitmap, 0, 0, null);

                Rect src = new Rect();
                src.left = viewWidth - (int) Math.abs(dragOffset);
                src.top = 0;
                src.right = viewWidth;
                src.bottom = viewHeight;
                Rect dst = new Rect();
                dst.left = 0;
                dst.top = 0;
                dst.right = (int) Math.abs(dragOffset);
                dst.bottom = viewHeight;
                canvas.drawBitmap(preBitmap, src, dst, null);

                shadowDrawable.setBounds((int) Math.abs(dragOffset), 0, (int) (Math.abs(dragOffset) + shadowWidth), viewHeight);
                shadowDrawable.draw(canvas);

            } else {
                // The next page fills the view, then the current page is drawn shifted left. With
                // width 1080 and offset 300, source columns 300–1080 land on 0–780 and the shadow
                // starts at 780.
                canvas.drawBitmap(nextBitmap, 0, 0, null); // 先把总的铺满 然后在覆盖其他的

                Rect src = new Rect();
                src.left = (int) Math.abs(dragOffset);
                src.top = 0;
                src.right = viewWidth;
                src.bottom = viewHeight;
                Rect dst = new Rect();
                dst.left = 0;
                dst.top = 0;
                dst.right = viewWidth - (int) Math.abs(dragOffset);
                dst.bottom = viewHeight;
                canvas.drawBitmap(curBitmap, src, dst, null);

                shadowDrawable.setBounds((int) (viewWidth - Math.abs(dragOffset)), 0, (int) (viewWidth - Math.abs(dragOffset) + shadowWidth), viewHeight);
                shadowDrawable.draw(canvas);
            }
        } else if (turnDirection == 1) { // 上一页
            // Same picture as a leftward drag toward the next page, used while settleFlipPrev
            // shrinks dragOffset after such a drag fell short.
            if (isReverse) {
                canvas.drawBitmap(nextBitmap, 0, 0, null);

                Rect src = new Rect();
                src.left = (int) Math.abs(dragOffset);
                src.top = 0;
                src.right = viewWidth;
                src.bottom = viewHeight;
                Rect dst = new Rect();
                dst.left = 0;
                dst.top = 0;
                dst.right = viewWidth - (int) Math.abs(dragOffset);
                dst.bottom = viewHeight;
                canvas.drawBitmap(curBitmap, src, dst, null);

                shadowDrawable.setBounds(viewWidth - (int) Math.abs(dragOffset), 0,
                        viewWidth - (int) Math.abs(dragOffset) + shadowWidth, viewHeight);
                shadowDrawable.draw(canvas);
            } else {
                // The current page stays still while the previous page slides in from the left.
                // With width 1080 and offset 300, its source columns 780–1080 land on 0–300 and
                // the shadow starts at 300.
                canvas.drawBitmap(curBitmap, 0, 0, null);

                Rect src = new Rect();
                src.left = viewWidth - (int) Math.abs(dragOffset);
                src.top = 0;
                src.right = viewWidth;
                src.bottom = viewHeight;
                Rect dst = new Rect();
                dst.left = 0;
                dst.top = 0;
                dst.right = (int) Math.abs(dragOffset);
                dst.bottom = viewHeight;
                canvas.drawBitmap(preBitmap, src, dst, null);

                shadowDrawable.setBounds((int) Math.abs(dragOffset), 0, (int) (Math.abs(dragOffset) + shadowWidth), viewHeight);
                shadowDrawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events during an animation are neither tracked nor handled, so a gesture that begins
        // mid-animation is handled without its earlier events.
        if (animating) {
            return true;
        }
        // Each event is added before dispatch so the release handlers can read a velocity that
        // includes the final movement.
        trackVelocity(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                if (mode == modeSlide) {
                    resetSlide();
                } else if (mode == modeFade) {
                    resetFade();
                } else if (mode == modeNone) {
                    handleNoneDown();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Raw screen coordinates are what isInCenter and the half-width test compare
                // against.
                upRawX = event.getRawX();
                upRawY = event.getRawY();
                if (mode == modeSlide) {
                    handleSlideUp();
                } else if (mode == modeFade) {
                    handleFadeUp();
                } else if (mode == modeNone) {
                    handleNoneUp();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                moveY = event.getY();
                if (mode == modeSlide) {
                    handleSlideMove();
                } else if (mode == modeFade) {
                    handleFadeMove();
                } else if (mode == modeNone) {
                    handleNoneMove();
                }
                break;
            default:
                break;
        }
        // Returning true for every event keeps this view receiving the rest of the gesture.
        return true;
    }

    private void handleNoneUp() {

    }

    /**
     * The velocity is read before the tracker is recycled; it reflects the last
     * computeCurrentVelocity call made in handleFadeMove.
     */
    private void handleFadeUp() {
        float velocityX = velocityTracker.getXVelocity();
        releaseVelocityTracker();
        if (isDragging) { // 如果是滚动了
            // Example: a release at 800 px/s to the right turns back a page, one at −800 px/s
            // turns forward, and anything between 500 and −500 turns nothing.
            if (velocityX > minFlingVelocity) {
                turnDirection = 1;
                turnToPrevPage();
            } else if (velocityX < -minFlingVelocity) {
                turnDirection = 2;
                turnToNextPage();
            }
        } else {  //  如果是点击，就有几种情况了
            // A tap lands here only when no move passed touchSlop; the central zone goes to the
            // activity and the side regions turn the page.
            if (isInCenter(upRawX, upRawY)) { // 点击的是中间区域
                activity.onMiddleClick();
            } else {
                // 点击右半边 或者任意位置都翻下一页
                if (upRawX > viewWidth / 2 || any2Right) { // 应该翻到下一页面
                    isReverse = false;
                    dragOffset = touchSlop;
                    isDragging = true;
                    turnDirection = 2;
                    turnToNextPage();
                } else { // 应该翻到上一页面
                    isReverse = false;
                    dragOffset = touchSlop;
                    turnDirection = 1;
                    turnToPrevPage();
                }
            }
        }
    }

    /**
     * A null bitmap means no turn. The code shows a toast, resets turnDirection and, when
     * ChapterCache reports the last page, posts a LastPageEvent; otherwise it runs the cross-fade.
     */
    private void turnToNextPage() {
        Bitmap bitmap = activity.getNextPage();
        if (bitmap == null) {
            if (ChapterCache.getInstance().isLastPage(activity.book, activity.chapIndex, activity.pageNum)) {
                ToastUtil.getInstance().show(activity, "已经是最后一页", Toast.LENGTH_SHORT);
                turnDirection = 0;
                RxBus.getInstance().post(new LastPageEvent());
            } else {
                turnDirection = 0;
                ToastUtil.getInstance().show(activity, "下一页没有获取到", Toast.LENGTH_SHORT);
            }
            return;
        }
        setNextBitmap(bitmap);
        animating = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // The 5000 ms duration is an upper bound; the listener cancels the animator as soon as
        // alpha has reached 0.
        valueAnimator.setDuration(5000L);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example: at fraction 0.1 the step is 25.5, so alpha 255 becomes 229 after int
                // truncation.
                float f = animation.getAnimatedFraction();
                f = f * 255.0f;
                // Each update lowers alpha by 255 times the animated fraction, clamped at 0. Only
                // the update after alpha reaches 0 swaps the bitmaps and clears animating, so input
                // stays blocked until then.
                if (alpha > 0) {
                    alpha = (int) (alpha - f);
                    if (alpha < 0) {
                        alpha = 0;
                    }
                    postInvalidate();
                } else {
                    alpha = 255;
                    turnDirection = 0;
                    isDragging = false;
                    // Rotates forward: the old current page becomes the previous page, the fetched
                    // page becomes current, and the old previous bitmap moves into nextBitmap.
                    Bitmap tmp = preBitmap;
                    preBitmap = curBitmap;
                    curBitmap = nextBitmap;
                    nextBitmap = tmp;
                    postInvalidate();
                    valueAnimator.cancel();
                    animating = false;
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Handles a null bitmap as turnToNextPage does, without the last-page event; the first-chapter
     * check chooses which toast is shown.
     */
    private void turnToPrevPage() {
        Bitmap bitmap = activity.getPrePage();
        if (bitmap == null) {
            if (ChapterCache.getInstance().isFirstChapter(activity.chapIndex)) {
                ToastUtil.getInstance().show(activity, "已经是第一页", Toast.LENGTH_SHORT);
                turnDirection = 0;
            } else {
                turnDirection = 0;
                ToastUtil.getInstance().show(activity, "上一页没有获取到", Toast.LENGTH_SHORT);
            }
            return;
        }
        setNextBitmap(bitmap);
        animating = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setDuration(5000L);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                f = f * 255.0f;
                if (alpha > 0) {
                    alpha = (int) (alpha - f);
                    if (alpha < 0) {
                        alpha = 0;
                    }
                    postInvalidate();
                } else {
                    alpha = 255;
                    turnDirection = 0;
                    isDragging = false;

                    // Rotates backward: the current page becomes nextBitmap, preBitmap becomes
                    // current, and the old next bitmap moves into preBitmap.
                    Bitmap tmp = nextBitmap;
                    nextBitmap = curBitmap;
                    curBitmap = preBitmap;
                    preBitmap = tmp;
                    postInvalidate();
                    valueAnimator.cancel();
                    animating = false;
                }
            }
        });
        valueAnimator.start();
    }

    private void handleNoneMove() {

    }

    /**
     * 动作 处理移动的动作
     */
    private void handleFadeMove() {
        int offsetX = (int) (moveX - downX);
        int offsetY = (int) (moveY - downY);
        // Straight-line distance from the down point; for example, an offset of (3, 4) gives 5.
        double moveSlop = Math.sqrt(Math.pow(Math.abs(offsetX), 2) + Math.pow(Math.abs(offsetY), 2));
        // Both branches set only isDragging, so in fade mode the drag direction is decided on
        // release from the velocity sign.
        if (!isDragging && moveSlop >= touchSlop && offsetX > 0) {
            isDragging = true;
        } else if (!isDragging && moveSlop >= touchSlop && offsetX <= 0) {
            isDragging = true;
        }
        if (isDragging) {
            // Velocity is computed in pixels per second and capped at the platform maximum;
            // handleFadeUp reads the result.
            velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
        }
    }

    private void handleNoneDown() {

    }

    private void resetFade() {
        turnDirection = 0;
        isDragging = false;
        isReverse = false;
    }

    /**
     * 动作 处理滚动之后松手的动作
     */
    private void handleSlideUp() {
        // Down coordinates are view-relative and up coordinates are raw. The distance is used only
        // on the tap path, and a release that moved at least touchSlop without starting a drag
        // does nothing.
        int moveXAbs = Math.abs((int) (upRawX - downX));
        int moveYAbs = Math.abs((int) (upRawY - downY));
        double moveSlop = Math.sqrt(Math.pow(Math.abs(moveXAbs), 2) + Math.pow(Math.abs(moveYAbs), 2));
        float velocityX = velocityTracker.getXVelocity();
        releaseVelocityTracker();
        // A drag whose neighbour fetch failed has turnDirection 0, so neither branch runs and the
        // release does nothing.
        if (isDragging) { // 如果是滚动了
            if (turnDirection == 1) {
                // Example with width 1080: a slow 150 px drag to the right settles back, while a
                // 200 px drag or any release faster than 500 px/s completes the turn.
                boolean basedVelocity = (velocityX > minFlingVelocity);
                boolean basedRatio = (Math.abs(dragOffset) > snapDistance);
                if (basedVelocity || basedRatio) {
                    isReverse = false;
                    turnDirection = 1;
                    animateFlipPrev();
                } else {
                    isReverse = true;
                    turnDirection = 2;
                    // Settle animations capture their starting distance from dragOffset, so it is
                    // reset here to the horizontal distance of the release.
                    dragOffset = moveXAbs;
                    settleFlipNext();
                }
            } else if (turnDirection == 2) {
                boolean basedVelocity = (velocityX < -minFlingVelocity);
                boolean basedRatio = (Math.abs(dragOffset) > snapDistance);
                if (basedVelocity || basedRatio) {
                    isReverse = false;
                    turnDirection = 2;
                    animateFlipNext();
                } else {
                    isReverse = true;
                    turnDirection = 1;
                    dragOffset = moveXAbs;
                    settleFlipPrev();
                }
            }
        } else {  //  如果是点击，就有几种情况了
            if (moveSlop < touchSlop) {
                if (isInCenter(upRawX, upRawY)) { // 点击的是中间区域
                    activity.onMiddleClick();
                } else {
                    // 点击右半边 或者任意位置都翻下一页
                    if (upRawX > viewWidth / 2 || any2Right) { // 应该翻到下一页面
                        isReverse = false;
                        // Starting at touchSlop makes the tap-triggered slide begin from a small
                        // offset; animateFlipNext then covers the remaining width.
                        dragOffset = touchSlop;
                        isDragging = true;
                        turnDirection = 2;
                        Bitmap bitmap = activity.getNextPage();
                        if (bitmap == null) {
                            if (ChapterCache.getInstance().isLastPage(activity.book, activity.chapIndex, activity.pageNum)) {
                                ToastUtil.getInstance().show(activity, "已经是最后一页", Toast.LENGTH_SHORT);
                                turnDirection = 0;
                                RxBus.getInstance().post(new LastPageEvent());
                            } else {
                                turnDirection = 0;
                                ToastUtil.getInstance().show(activity, "下一页没有获取到", Toast.LENGTH_SHORT);
                            }
                            return;
                        } else {
                            setNextBitmap(bitmap);
                            animateFlipNext();
                        }
                    } else { // 应该翻到上一页面
                        isReverse = false;
                        dragOffset = touchSlop;
                        turnDirection = 1;
                        Bitmap bitmap = activity.getPrePage();
                        if (bitmap == null) {
                            if (ChapterCache.getInstance().isFirstChapter(activity.chapIndex)) {
                                ToastUtil.getInstance().show(activity, "已经是第一页", Toast.LENGTH_SHORT);
                                turnDirection = 0;
                            } else {
                                turnDirection = 0;
                                ToastUtil.getInstance().show(activity, "上一页没有获取到", Toast.LENGTH_SHORT);
                            }

                            return;
                        }
                        // The fetched page goes into preBitmap, which both drawSlide and
                        // animateFlipPrev's rotation read for a backward turn.
                        setPreBitmap(bitmap);
                        animateFlipPrev();
                    }
                }
            }
        }
    }

    /**
     * 动作 处理移动的动作
     */
    private void handleSlideMove() {
        // The direction is decided only once per gesture; after that each move only updates the
        // offset.
        if (!isDragging) {
            checkDragDirection(moveX, moveY);
        }
        if (turnDirection == 1 || turnDirection == 2) {
            velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
            // The offset is the absolute horizontal distance from the down point, so moving back
            // past the down point grows it again instead of going negative.
            dragOffset = Math.abs(moveX - downX);
            invalidate();
        }
    }

    private void resetSlide() {
        turnDirection = 0;
        isDragging = false;
        isReverse = false;
    }

    private void checkDragDirection(float moveX, float moveY) {
        int offsetX = (int) (moveX - downX);
        int offsetY = (int) (moveY - downY);
        double moveSlop = Math.sqrt(Math.pow(Math.abs(offsetX), 2) + Math.pow(Math.abs(offsetY), 2));
        // The direction is fixed once per gesture, by the first movement beyond touchSlop.
        // Rightwards means the previous page; leftwards, or a purely vertical move (offsetX ==
        // 0), means the next page.
        if (!isDragging && moveSlop >= touchSlop && offsetX > 0) {
            isDragging = true;
            turnDirection = 1;
            Bitmap bitmap = activity.getPrePage();
            // On a failed fetch turnDirection returns to 0 but isDragging stays true, so no other
            // direction is tried in this gesture.
            if (bitmap == null) {
                if (ChapterCache.getInstance().isFirstChapter(activity.chapIndex)) {
                    ToastUtil.getInstance().show(activity, "已经是第一页", Toast.LENGTH_SHORT);
                    turnDirection = 0;
                } else {
                    turnDirection = 0;
                    ToastUtil.getInstance().show(activity, "上一页没有获取到", Toast.LENGTH_SHORT);
                }

                return;
            }
            setPreBitmap(bitmap);
        } else if (!isDragging && moveSlop >= touchSlop && offsetX <= 0) {
            isDragging = true;
            turnDirection = 2;
            Bitmap bitmap = activity.getNextPage();
            if (bitmap == null) {
                if (ChapterCache.getInstance().isLastPage(activity.book, activity.chapIndex, activity.pageNum)) {
                    ToastUtil.getInstance().show(activity, "已经是最后一页", Toast.LENGTH_SHORT);
                    turnDirection = 0;
                    RxBus.getInstance().post(new LastPageEvent());
                } else {
                    turnDirection = 0;
                    ToastUtil.getInstance().show(activity, "下一页没有获取到", Toast.LENGTH_SHORT);
                }

                return;
            }
            setNextBitmap(bitmap);
        }
    }

    private boolean isInCenter(float rawX, float rawY) {
        // All four comparisons are strict, so a tap exactly on an edge counts as a side tap.
        return (rawX > leftEdge && rawX < rightEdge && rawY > topEdge && rawY < bottomEdge);
    }


    /**
     * Completes a backward turn from the current dragOffset, then rotates the bitmaps as
     * turnToPrevPage does and clears isReverse.
     */
    public void animateFlipPrev() {
        animating = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setDuration(5000L);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        // Remaining distance is captured once at start. With width 1080 and offset 300, distance =
        // 780, and each update adds 780 × the animated fraction until the offset reaches the width.
        final float distance = viewWidth - Math.abs(dragOffset);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float step = distance * animation.getAnimatedFraction();
                // The end is detected on the update after dragOffset reaches viewWidth, so the
                // last frame is drawn fully turned before the bitmaps rotate.
                if (dragOffset < viewWidth) {
                    dragOffset += step;
                    if (dragOffset > viewWidth) {
                        dragOffset = viewWidth;
                    }
                    postInvalidate();
                } else {
                    dragOffset = viewWidth;
                    turnDirection = 0;
                    isDragging = false;
                    Bitmap tmp = nextBitmap;
                    nextBitmap = curBitmap;
                    curBitmap = preBitmap;
                    preBitmap = tmp;
                    postInvalidate();
                    valueAnimator.cancel();
                    animating = false;
                    isReverse = false;
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Runs after a leftward drag fell short; handleSlideUp sets turnDirection 1 with isReverse so
     * the current page slides back from the left edge.
     */
    public void settleFlipPrev() {
        animating = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setDuration(500L);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // The starting offset is captured once. Each update subtracts distance × the animated
        // fraction until the offset hits 0. No bitmaps rotate, so the current page stays.
        final float distance = Math.abs(dragOffset);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float step = distance * animation.getAnimatedFraction();
                if (dragOffset > 0) {
                    dragOffset -= step;
                    if (dragOffset < 0) {
                        dragOffset = 0;
                    }
                    postInvalidate();
                } else {
                    dragOffset = 0;
                    turnDirection = 0;
                    isDragging = false;
                    postInvalidate();
                    valueAnimator.cancel();
                    animating = false;
                    isReverse = false;
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Mirror of animateFlipPrev for a forward turn; the end-of-animation rotation matches
     * turnToNextPage.
     */
    public void animateFlipNext() {
        animating = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setDuration(5000L);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        // For a tap-triggered turn starting at touchSlop, e.g. 8 on a width of 1080, the distance
        // is 1072.
        final float distance = viewWidth - Math.abs(dragOffset);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float step = distance * animation.getAnimatedFraction();
                if (dragOffset < viewWidth) {
                    dragOffset += step;
                    if (dragOffset > viewWidth) {
                        dragOffset = viewWidth;
                    }
                    postInvalidate();
                } else {
                    dragOffset = viewWidth;
                    turnDirection = 0;
                    isDragging = false;
                    Bitmap tmp = preBitmap;
                    preBitmap = curBitmap;
                    curBitmap = nextBitmap;
                    nextBitmap = tmp;
                    postInvalidate();
                    valueAnimator.cancel();
                    animating = false;
                    isReverse = false;
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Runs after a rightward drag fell short; with turnDirection 2 and isReverse the previous
     * page's strip shrinks back to the left edge.
     */
    public void settleFlipNext() {
        animating = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setDuration(500L);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        final float distance = Math.abs(dragOffset);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float step = distance * animation.getAnimatedFraction();
                if (dragOffset > 0) {
                    dragOffset -= step;
                    if (dragOffset < 0) {
                        dragOffset = 0;
                    }
                    postInvalidate();
                } else {
                    dragOffset = 0;
                    turnDirection = 0;
                    isDragging = false;
                    postInvalidate();
                    valueAnimator.cancel();
                    animating = false;
                    isReverse = false;
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * The tracker is created on the first tracked event after a release, so each slide or fade
     * gesture starts with empty history.
     */
    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * Nulling the field after recycle lets trackVelocity obtain a new tracker and keeps the
     * recycled one from being reused.
     */
    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
