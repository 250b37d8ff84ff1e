/*
 * Shows one of two menus beside the content by moving the content's translationX, with the menus
 * fixed underneath. A touch listener on the bound view decides from the first movement whether the
 * gesture is horizontal; if so, it cancels the bound view's own handling and drags the content. On
 * release, velocity or distance decides whether to open the menu fully or close it, and slideTo
 * animates there. setContentTranslation is the single place where translation changes, and it
 * keeps each menu visible only while it is exposed.
 */
package com.smart.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 主界面的双向滑动布局。子视图依次为：左侧菜单（第0个，靠左）、右侧菜单（第1个，靠右）、内容（第2个，
 * 铺满并盖在菜单上面）。在 setScrollEvent 绑定的视图上向右滑动露出左侧菜单，向左滑动露出右侧菜单，
 * 最多移动对应菜单的宽度。菜单打开时点一下内容会滑回内容。
 */
public class BidirSlidingLayout extends RelativeLayout {

	private static final int ANIM_DURATION = 250;

	private View leftMenuLayout;
	private View rightMenuLayout;
	private View contentLayout;

	/**
	 * Raw screen coordinates are used because the bound view moves with the content during the
	 * drag.
	 */
	private float xDown, yDown;
	/**
	 * Drag offsets are added to this, so a drag that starts with a menu open continues from that
	 * position.
	 */
	private float startTranslation;
	/** 本次触摸是否已判定方向 */
	private boolean decided;
	/** 本次触摸是否在横向滑动 */
	private boolean sliding;
	private int touchSlop;
	private int minFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private ValueAnimator animator;

	public BidirSlidingLayout(Context context) {
		super(context);
		init(context);
	}

	public BidirSlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BidirSlidingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Depends on child order: the layout must hold exactly these three children in this order.
		leftMenuLayout = getChildAt(0);
		rightMenuLayout = getChildAt(1);
		contentLayout = getChildAt(2);
		// 关闭时菜单不可见，点击不会穿过内容落到菜单上
		leftMenuLayout.setVisibility(View.INVISIBLE);
		rightMenuLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * 在该视图（内容中的列表）上的横向滑动用来打开/关闭菜单
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void setScrollEvent(View bindView) {
		bindView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return handleTouch(v, event);
			}
		});
	}

	/**
	 * 左侧菜单是否显示（包括未完全打开）
	 */
	public boolean isLeftLayoutVisible() {
		// A positive translation means the content has moved right, exposing the left menu.
		return contentLayout.getTranslationX() > 0;
	}

	/**
	 * 从左侧菜单滑回内容
	 */
	public void scrollToContentFromLeftMenu() {
		slideTo(0);
	}

	private boolean handleTouch(View v, MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 内容会移动，所以用屏幕坐标
			xDown = event.getRawX();
			yDown = event.getRawY();
			decided = false;
			sliding = false;
			if (animator != null) {
				animator.cancel();
				animator = null;
			}
			startTranslation = contentLayout.getTranslationX();
			// Returns false so the bound view still gets ACTION_DOWN and can scroll or click
			// normally until a direction is chosen.
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getRawX() - xDown;
			float dy = event.getRawY() - yDown;
			if (!decided) {
				// Horizontal wins only when it passes touch slop and beats the vertical distance;
				// a vertical move past slop settles the gesture as not sliding, so the list keeps
				// scrolling.
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
					decided = true;
					sliding = true;
					// 列表不再处理这次触摸（取消按下状态和点击）
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					v.onTouchEvent(cancel);
					cancel.recycle();
				} else if (Math.abs(dy) > touchSlop) {
					decided = true;
				}
			}
			if (sliding) {
				float t = startTranslation + dx;
				// Clamped to the menu widths; for example, a 300 px left menu and a 200 px right
				// menu allow -200 to 300.
				t = Math.max(-rightMenuLayout.getWidth(), Math.min(leftMenuLayout.getWidth(), t));
				setContentTranslation(t);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean consumed = false;
			if (sliding) {
				// Velocity is in pixels per second.
				mVelocityTracker.computeCurrentVelocity(1000);
				float vx = mVelocityTracker.getXVelocity();
				float t = contentLayout.getTranslationX();
				float target = 0;
				if (t > 0) {
					int w = leftMenuLayout.getWidth();
					// A fling decides by its direction alone; otherwise the menu opens only past
					// half its width. For example, with w = 300 and t = 120, a slow release closes
					// it because 120 is not above 150.
					boolean open = Math.abs(vx) > minFlingVelocity ? vx > 0 : t > w / 2f;
					target = open ? w : 0;
				} else if (t < 0) {
					int w = rightMenuLayout.getWidth();
					boolean open = Math.abs(vx) > minFlingVelocity ? vx < 0 : -t > w / 2f;
					target = open ? -w : 0;
				}
				slideTo(target);
				consumed = true;
			} else if (!decided && event.getActionMasked() == MotionEvent.ACTION_UP
					&& contentLayout.getTranslationX() != 0) {
				// 菜单打开时点内容：收起菜单，不当作列表点击
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				v.onTouchEvent(cancel);
				cancel.recycle();
				slideTo(0);
				consumed = true;
			}
			// The tracker is per gesture, and ACTION_DOWN gets a new one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			return consumed;
		}
		return false;
	}

	/**
	 * 动画移动内容到 target（正数露出左侧菜单，负数露出右侧菜单，0为内容）
	 */
	private void slideTo(float target) {
		if (animator != null) {
			animator.cancel();
		}
		// Starts from the current translation, so an interrupted animation or a drag carries on
		// without a jump.
		animator = ValueAnimator.ofFloat(contentLayout.getTranslationX(), target);
		animator.setDuration(ANIM_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setContentTranslation((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void setContentTranslation(float t) {
		contentLayout.setTranslationX(t);
		// Menus are visible only while exposed, so touches never land on a hidden menu.
		leftMenuLayout.setVisibility(t > 0 ? View.VISIBLE : View.INVISIBLE);
		rightMenuLayout.setVisibility(t < 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
