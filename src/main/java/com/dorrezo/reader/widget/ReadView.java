/*
 * Hosts one of five page-turn views, chosen by number, with a loading overlay stacked above it.
 * Page bitmaps, colour, activity and size calls are forwarded to whichever turn view is current.
 * The overlay fades out when a current-page bitmap arrives while it is visible. setTurnType must
 * run before any forwarding method, since turnView stays null until then.
 */
package com.dorrezo.reader.widget;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.kong.app.book.R;
import com.dorrezo.reader.ui.read.ReadPageActivity;

/**
 * 阅读器二级view
 */
public class ReadView extends FrameLayout {
	ReadTurnBaseView turnView;
	Context context;
	/**
	 * Holds the last value passed to setTurnType; the starting 1 by itself attaches no view.
	 */
	public int turnType = 1;
	ReadTurnCoverView coverView;
	ReadTurnAlpahInView alphaInView;
	ReadTurnNothingView nothingView;
	ReadTurnPieceView pieceView;
	ReadTurnSimulateView simulateView;

	View loadingView;

	ValueAnimator animator;

	public ReadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ReadView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	public ReadView(Context context) {
		this(context, null);
	}

	/**
	 * All five turn views are built once here and reused, so switching type swaps views without
	 * recreating them.
	 */
	private void initViews(Context context) {
		this.context = context;
		// The overlay is inflated without a parent, so its match-parent centred layout params are
		// set here by hand.
		loadingView = LayoutInflater.from(context).inflate(
				R.layout.read_loading, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		loadingView.setLayoutParams(params);
		coverView = new ReadTurnCoverView(context);
		alphaInView = new ReadTurnAlpahInView(context);
		nothingView = new ReadTurnNothingView(context);
		pieceView = new ReadTurnPieceView(context);
		simulateView = new ReadTurnSimulateView(context);
	}

	public void setTurnType(int type) {
		turnType = type;
		// Children are cleared and then re-added with the overlay last, so it draws above the
		// page; values outside 1 to 5 keep the previous turnView.
		removeAllViews();
		switch (type) {
		default:
			break;
		case 1:
			turnView = coverView;
			break;
		case 2:
			turnView = alphaInView;
			break;
		case 3:
			turnView = nothingView;
			break;
		case 4:
			turnView = pieceView;
			break;
		case 5:
			turnView = simulateView;
			break;
		}
		addView(turnView);
		addView(loadingView);
	}

	public void setBgColor(int color) {
		loadingView.setBackgroundColor(color);
		turnView.setBgColor(color);
	}

	public void setCurBitmap(Bitmap bitmap) {
		// The first page bitmap to arrive starts hiding the overlay.
		if (loadingView.getVisibility() == View.VISIBLE)
			hideLoading();
		turnView.setCurBitmap(bitmap);
	}

	public void setPreBitmap(Bitmap bitmap) {
		turnView.setPreBitmap(bitmap);
	}

	public void setNextBitmap(Bitmap bitmap) {
		turnView.setNextBitmap(bitmap);
	}

	public void setActivity(ReadPageActivity activity) {
		turnView.setActivity(activity);
	}

	public void setAny2Right(boolean any2Right) {
		turnView.setAny2Right(any2Right);
	}

	public void setViewSize() {
		turnView.setViewSize();
	}

	public void showLoading() {
		// A running fade is cancelled first so its last frame cannot set the overlay GONE after it
		// has been shown again.
		if (animator != null)
			animator.cancel();
		loadingView.setAlpha(1F);
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		if (animator != null)
			animator.cancel();
		// Each call starts a fresh 200 ms linear fade, cancelling any earlier one.
		animator = ValueAnimator.ofFloat(1F, 0F);
		animator.setDuration(200L);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The fraction reaches 1 only on the final frame, giving alpha 0, so only then is
				// the overlay GONE; a fade cancelled earlier leaves it VISIBLE at partial alpha
				// until showLoading resets it to 1.
				float alpha = 1F - animation.getAnimatedFraction();
				if (alpha == 0F) {
					loadingView.setVisibility(View.GONE);
				}
				loadingView.setAlpha(alpha);
			}
		});
		animator.start();
	}

	public void startTurn() {
		// startTurn delegates to turnPrev, and stopTurn below delegates to turnNext.
		turnView.turnPrev();
	}

	public void stopTurn() {
		turnView.turnNext();
	}

}
