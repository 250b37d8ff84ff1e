/*
 * Builds all ripple circles and one AnimatorSet in init, whichever constructor is used. Start and
 * stop only play or cancel that set and switch the circles' visibility. All circles draw with one
 * shared Paint, so a color change touches every ripple. Each circle is a child view centred in the
 * layout and animated through its scale and alpha properties, with start delays that stagger the
 * circles over one period.
 */
package com.aldatix.library.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 配网时的波纹动画：几个同心圆从中心依次放大并淡出，循环播放。
 */
public class RippleBackground extends RelativeLayout {

	/**
	 * Number of concentric circles; together with DURATION it sets their spacing.
	 */
	private static final int RIPPLE_AMOUNT = 6;
	/**
	 * Period of one ripple in milliseconds.
	 */
	private static final int DURATION = 3000;
	private static final float RADIUS_DP = 32;
	/**
	 * Final scale factor: a circle ends at six times its starting size as it fades to alpha 0.
	 */
	private static final float SCALE = 6.0f;

	private Paint paint;
	private float radius;
	private boolean animationRunning;
	private AnimatorSet animatorSet;
	private List<RippleView> rippleViews = new ArrayList<RippleView>();

	public RippleBackground(Context context) {
		super(context);
		init(context);
	}

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		// Radius in pixels from 32 dp; at density 2.0 it is 64 px, so each circle view is 128 px
		// square and grows to 768 px.
		radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFF3E9EDB);

		// 3000 / 6 = 500 ms, so the circles start at 0, 500, 1000, 1500, 2000 and 2500 ms and stay
		// evenly spaced.
		int delay = DURATION / RIPPLE_AMOUNT;
		List<Animator> animators = new ArrayList<Animator>();
		for (int i = 0; i < RIPPLE_AMOUNT; i++) {
			LayoutParams lp = new LayoutParams((int) (2 * radius), (int) (2 * radius));
			// Centred, so scaling around the view's default pivot, its centre, keeps every circle
			// concentric.
			lp.addRule(CENTER_IN_PARENT, TRUE);
			RippleView rippleView = new RippleView(context);
			addView(rippleView, lp);
			rippleViews.add(rippleView);
			animators.add(ripple(rippleView, "scaleX", 1.0f, SCALE, i * delay));
			animators.add(ripple(rippleView, "scaleY", 1.0f, SCALE, i * delay));
			animators.add(ripple(rippleView, "alpha", 1.0f, 0f, i * delay));
		}
		animatorSet = new AnimatorSet();
		// Set on the AnimatorSet, the interpolator is given to every child animator when the set
		// starts.
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.playTogether(animators);
	}

	private static ObjectAnimator ripple(View target, String property, float from,
			float to, long delay) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, from, to);
		// Each animator repeats forever from the start; the start delay applies only before the
		// first run, so the offsets between circles last.
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setStartDelay(delay);
		animator.setDuration(DURATION);
		return animator;
	}

	/**
	 * 设置波纹颜色
	 */
	public void setRippleColor(int color) {
		// One Paint serves every circle, so invalidating them all redraws each in the new color.
		paint.setColor(color);
		for (RippleView rippleView : rippleViews) {
			rippleView.invalidate();
		}
	}

	public void startRippleAnimation() {
		// Repeated calls do nothing; without the check, start would restart every circle from its
		// delay.
		if (!animationRunning) {
			for (RippleView rippleView : rippleViews) {
				rippleView.setVisibility(VISIBLE);
			}
			animatorSet.start();
			animationRunning = true;
		}
	}

	public void stopRippleAnimation() {
		if (animationRunning) {
			// Cancel leaves each circle at its current scale and alpha; hiding them keeps that
			// frozen frame off screen.
			animatorSet.cancel();
			for (RippleView rippleView : rippleViews) {
				rippleView.setVisibility(INVISIBLE);
			}
			animationRunning = false;
		}
	}

	/** 一个实心圆 */
	private class RippleView extends View {

		public RippleView(Context context) {
			super(context);
			// Hidden until startRippleAnimation, so the unscaled circles don't show before the
			// animation.
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Radius from the smaller side, so the circle fits the view; the view's own scale
			// property enlarges it, not this drawing.
			float r = Math.min(getWidth(), getHeight()) / 2f;
			canvas.drawCircle(r, r, r, paint);
		}
	}
}
