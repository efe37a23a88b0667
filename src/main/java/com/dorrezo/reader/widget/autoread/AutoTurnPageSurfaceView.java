/*
 * Runs auto-reading on a SurfaceView. A background thread slides a divider line down the screen,
 * showing the next page above the line and the current page below it. When the line passes the
 * bottom, the next page becomes the current one and the listener is asked for another. A touch
 * pauses the sweep: a drag moves the line by hand and resumes on release, while a plain tap stays
 * paused and asks the listener for a dialog. The thread lives from surfaceCreated to
 * surfaceDestroyed and shares pausing, running and the bitmaps with the UI thread.
 */
package com.dorrezo.reader.widget.autoread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.kong.app.book.R;
import com.dorrezo.reader.utils.BitmapUtils;
import com.dorrezo.reader.utils.DensityUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AutoTurnPageSurfaceView extends SurfaceView implements
		GestureDetector.OnGestureListener, SurfaceHolder.Callback, Runnable {
	final String tag = getClass().getSimpleName().toLowerCase();
	Context context;
	Paint paint;
	/** 是否触摸可以操作 */
	public boolean touchEnabled = true;
	/**
	 * Volatile because the UI thread writes it and the render thread polls it; it starts true, so
	 * the thread idles until startAutoTurn.
	 */
	public volatile boolean pausing = true;
	GestureDetector gestureDetector;
	Bitmap currentBitmap, nextBitmap, lineBitmap;
	Canvas bitmapCanvas;
	int viewWidth, viewHeight;
	/**
	 * 分线上面的位移
	 */
	public float scrollOffset = 0;
	/**
	 * 自动阅读的速度
	 */
	private int speed = 50;
	/**
	 * 一帧的延迟
	 */
	int frameDelay = 8;
	/**
	 * 在一帧中,view需要位移的距离,它盖着单位的后面和速度信息
	 */
	float distanceSpeed;
	/**
	 * 速度的额外倍数变量,值大于1,表示速度变慢
	 */
	private float speedFactor;

	SurfaceHolder holder;

	volatile boolean running = false;
	Thread renderThread;
	/**
	 * Set by onScroll or onLongPress during a gesture and read on ACTION_UP to choose between
	 * resuming and showing the dialog.
	 */
	boolean hasScrolled = false;
	AutoTurnPageListener listener;

	public AutoTurnPageSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AutoTurnPageSurfaceView(Context context) {
		super(context);
		initView(context);
	}

	public void setCurView(View v) {
		// The previous current bitmap is recycled before the view is drawn into a new screen-sized
		// RGB_565 bitmap.
		if (currentBitmap != null && !currentBitmap.isRecycled()) {
			bitmapCanvas = null;
			currentBitmap.recycle();
			currentBitmap = null;
		}
		currentBitmap = Bitmap.createBitmap(
				DensityUtil.getScreenWidth(getContext()),
				DensityUtil.getScreenHeight(getContext()),
				Bitmap.Config.RGB_565);
		bitmapCanvas = new Canvas(currentBitmap);
		v.draw(bitmapCanvas);
	}

	public void setCurBitmap(Bitmap bitmap) {
		// Stores the reference as given, with no scaling and no recycling of the old bitmap.
		this.currentBitmap = bitmap;
	}

	public void setNextView(Bitmap bitmap) {
		// Scaled to the view size so it lines up with the current page in drawScrollFrame.
		nextBitmap = BitmapUtils.scaleBitmap(bitmap, viewWidth, viewHeight);
	}

	public void saveBitmap(Bitmap bm, File fil) {
		Log.e(tag, "保存图片");
		// Failures are only printed, never thrown; PNG is lossless, so the quality value 90 is
		// ignored.
		if (fil.exists()) {
			fil.delete();
		} else {
			try {
				fil.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream out = new FileOutputStream(fil);
			try {
				bm.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
			} finally {
				out.close();
			}
			Log.i(tag, "已经保存");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initView(Context context) {
		this.context = context;
		holder = getHolder();
		holder.addCallback(this);
		setLongClickable(true);
		paint = new Paint();
		gestureDetector = new GestureDetector(this);
		// Maps speed 0 to 100 onto a factor of 9 down to 1; speed 50 gives 8 * 0.5 + 1 = 5.
		speedFactor = 8 * (1 - speed / 100f) + 1;
	}

	/**
	 * 设置速度
	 * 
	 * @param speed
	 *            0---100
	 */
	public void setAutoReadSpped(int speed) {
		this.speed = speed;
		speedFactor = 8 * (1 - speed / 100f) + 1;
		// Pixels per frame, so one full sweep takes about 1500 * speedFactor ms of frame delays:
		// with viewHeight 1500 and speed 50, 1500 / 7500 * 8 = 1.6 px every 8 ms, about 7.5 s per
		// page. Before onSizeChanged, viewHeight is 0 and this gives 0, which is why onSizeChanged
		// recomputes it.
		distanceSpeed = viewHeight / (1500f * speedFactor) * frameDelay;
		Log.e(tag, "++setAutoReadSpped()----distanceSpeed:" + distanceSpeed);
	}

	public int getSpeed() {
		return this.speed;
	}

	public void setAutoTurnPageSurfaceViewListener(AutoTurnPageListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.viewHeight = h;
		Bitmap temp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.auto_turn_page_line);
		lineBitmap = tileBitmap(viewWidth, temp);
		distanceSpeed = viewHeight / (1500f * speedFactor) * frameDelay;
		Log.e(tag, "++onSizeChanged()----distanceSpeed:" + distanceSpeed);
		Log.e(tag, "----viewWidth:" + viewWidth + ";viewHeight:" + viewHeight);
	}

	public static Bitmap tileBitmap(int wantedWidth, Bitmap bitmap) {
		// Rounds up, so every column is covered: wanted width 1080 with a 100 px tile gives (1080
		// + 99) / 100 = 11 copies, the last one cut off at 1080.
		int num = (wantedWidth + bitmap.getWidth() - 1) / bitmap.getWidth();
		Bitmap result = Bitmap.createBitmap(wantedWidth, bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		for (int i = 0; i < num; i++) {
			canvas.drawBitmap(bitmap, i * bitmap.getWidth(), 0, null);
		}
		return result;
	}

	public void drawFrame() {
		Canvas canvas = holder.lockCanvas(null);
		if (canvas != null) {
			clearCanvas(canvas);
			if (currentBitmap != null && !currentBitmap.isRecycled()) {
				canvas.drawBitmap(currentBitmap, 0, 0, null);
			}
			holder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void run() {
		while (running) {
			if (pausing) {
				try {
					Thread.sleep(frameDelay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			// With no usable next page, the loop pauses and asks the listener; it idles until
			// startAutoTurn clears pausing.
			if (nextBitmap == null || nextBitmap.isRecycled()) {
				pausing = true;
				listener.getAutoNextBitmap();
			} else {
				// Once the line is past the bottom, a scaled copy of the next page becomes
				// current, and the next bitmap is recycled so the check above requests a new one.
				if (scrollOffset > viewHeight) {
					scrollOffset = 0;
					currentBitmap = BitmapUtils.scaleBitmap(nextBitmap,
							viewWidth, viewHeight);
					nextBitmap.recycle();
					pausing = true;
					listener.getAutoNextBitmap();
				} else {
					drawScrollFrame();
					scrollOffset += distanceSpeed;
				}
			}
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void clearCanvas(Canvas canvas) {
		// CLEAR wipes the surface to transparent; this paint is used only here, because bitmaps
		// are drawn with a null paint.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		if (canvas != null) {
			canvas.drawPaint(paint);
		}
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e(tag, "surfaceview---surfaceCreated" + System.currentTimeMillis());
		running = true;
		// Called with no null check, so the listener must be set before the surface is created.
		listener.showAutoTurnPageView();
		renderThread = new Thread(this);
		renderThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.e(tag, "surfaceview---surfaceChanged" + System.currentTimeMillis());

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e(tag, "surfaceview---surfaceDestroyed" + System.currentTimeMillis());
		running = false;
		// The surface goes when this returns, so the thread ends here, before it could draw on the
		// gone surface or run beside the next surface's thread.
		try {
			renderThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchEnabled) {
			// On release, a gesture that scrolled or long-pressed resumes the sweep, while a plain
			// tap stays paused and asks for the dialog; the case falls into default, which only
			// breaks.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				pausing = hasScrolled ? false : true;
				if (pausing == true)
					listener.showAutoTurnPageDialog();
			default:
				break;
			}
			gestureDetector.onTouchEvent(event);
			return super.onTouchEvent(event);
		} else {
			return false;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Any touch pauses the render thread, so the line stops advancing while the finger is
		// down.
		pausing = true;
		hasScrolled = false;
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		hasScrolled = true;
		// distanceY is the previous y minus the current y, so dragging down makes it negative and
		// moves the line down; the result is clamped to 0 to viewHeight.
		scrollOffset -= distanceY;
		if (scrollOffset < 0) {
			scrollOffset = 0;
		} else if (scrollOffset > viewHeight) {
			scrollOffset = viewHeight;
		}
		drawScrollFrame();
		return true;
	}

	private void drawScrollFrame() {
		Canvas canvas = holder.lockCanvas(null);
		if (canvas != null) {
			clearCanvas(canvas);
			if (currentBitmap != null && !currentBitmap.isRecycled()) {
				canvas.drawBitmap(currentBitmap, 0, 0, null);
			}
			// The line is centred on the offset; the clip then limits the next page to the strip
			// above the offset, so that page covers the line's upper half.
			canvas.drawBitmap(lineBitmap, 0,
					((int) scrollOffset) - lineBitmap.getHeight() / 2, null);
			canvas.clipRect(0, 0, viewWidth, (int) scrollOffset);
			if (nextBitmap != null && !nextBitmap.isRecycled()) {
				canvas.drawBitmap(nextBitmap, 0, 0, null);
			}
			holder.unlockCanvasAndPost(canvas);
		}
	}

	public void startAutoTurn() {
		pausing = false;
		Log.e(tag, "surfaceview---startAutoTurnPage" + System.currentTimeMillis());
	}

	public void recycleBitmaps() {
		if (currentBitmap != null && !currentBitmap.isRecycled()) {
			currentBitmap.recycle();
			currentBitmap = null;
		}
		if (nextBitmap != null && !nextBitmap.isRecycled()) {
			nextBitmap.recycle();
			nextBitmap = null;
		}
	}

	public void pauseAutoTurn() {
		pausing = true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// A long press counts as a scroll, so the release resumes the sweep instead of showing the
		// dialog.
		hasScrolled = true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

}
