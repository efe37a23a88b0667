/*
 * Holds the state and geometry shared by page-turn views: three page bitmaps, the turn state,
 * gesture flags, a velocity tracker and a center tap box sized from the screen. Subclasses draw
 * and animate the turns. This class supplies setters that trigger a redraw, the center test and a
 * background fill.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.dorrezo.reader.service.ReadSettings;
import com.dorrezo.reader.ui.read.ReadPageActivity;
import com.dorrezo.reader.utils.Logger;

public abstract class ReadTurnBaseView extends View {
	/**
	 * These are the values of turnState: idle, turning back and turning forward.
	 */
	public final static int STATE_NONE = 0;
	public final static int STATE_PREV = 1;
	public final static int STATE_NEXT = 2;
        Paint paint;
	public float slideOffset;
	public Context context;
	ReadView readView;
	public int bgColor;
	public ReadPageActivity activity;
	public Bitmap curBitmap;
	public Bitmap preBitmap;
	public Bitmap nextBitmap;
	public int turnState;
	public boolean moved;
        public VelocityTracker velocityTracker;
	public boolean animating;
	public boolean any2Right;
	public boolean pending;
	public int viewWidth, viewHeight;
	float leftBound;
	float bottomBound;
	float rightBound;
	float topBound;
        public int touchSlop;
        /**
         * A moved gesture must exceed this speed, in pixels per second, to turn a page.
         */
        public final int flingThreshold = 500;
	/**
	 * These are the fractions of the view that bound the center tap box.
	 */
	private final float leftRatio = 0.3f;
	private final float rightRatio = 0.7f;
	private final float topRatio = 0.15f;
	private final float bottomRatio = 0.85f;
	public float snapDistance = 0;

	public ReadTurnBaseView(Context context) {
		this(context, null);
	}

	public ReadTurnBaseView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReadTurnBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		pending = false;
		paint = new Paint();
		init(context);
	}

	public void init(Context context) {
		this.context = context;
		// When called from the constructor, the view is not yet added to a parent, so getParent()
		// returns null at that point.
		readView = (ReadView) getParent();

		ViewConfiguration config = ViewConfiguration.get(context);
                    // This is a third of the platform slop, by integer division: a slop of 24
                    // becomes 8 pixels.
                    touchSlop = config.getScaledTouchSlop() / 3;
	}
	
	public void setCurBitmap(Bitmap bitmap){
		curBitmap = bitmap;
		invalidate();
	}
	
	public void setPreBitmap(Bitmap bitmap){
		preBitmap = bitmap;
		invalidate();
	}
	
	public void setNextBitmap(Bitmap bitmap){
		nextBitmap = bitmap;
		invalidate();
	}
	
	public void setActivity(ReadPageActivity activity){
		this.activity = activity;
	}

	public void setAny2Right(boolean any) {
		this.any2Right = any;
	}

	/**
	 * Until this runs, all bounds are 0, so isInCenter finds no point inside.
	 */
	public void setViewSize() {

		viewWidth = ReadSettings.ScreenHolder.getInstance().getScreenWidth();
		viewHeight = ReadSettings.ScreenHolder.getInstance().getScreenHeight();
		Logger.getInstance().log("setViewSize--" + viewWidth + ";"
				+ "height:" + viewHeight);
		// For a 1080x1920 screen: left 324, right 756, top 288, bottom 1632, and snapDistance
		// 320.
		leftBound = viewWidth * leftRatio;
		rightBound = viewWidth * rightRatio;
		topBound = viewHeight * topRatio;
		bottomBound = viewHeight * bottomRatio;
		snapDistance = viewHeight/6.0f;
	}
	
	public void setBgColor(int bgColor){
		this.bgColor = bgColor;
	}

	public boolean isInCenter(float x, float y) {
		// The comparisons are strict, so a point on an edge of the box counts as outside.
		return x > leftBound && x < rightBound && y > topBound
				&& y < bottomBound;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Subclasses call this first, so the background is filled before any page is drawn.
		canvas.drawColor(bgColor);
	}

	/**
	 * These do nothing here; subclasses override them for turns that are not driven by touch.
	 */
	public void turnNext() {
	}
	
	public void turnPrev() {
	}
}
