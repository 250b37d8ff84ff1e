/*
 * Draws a list of strings as a vertical wheel, with row i placed at (i - current) * rowSpacing +
 * moveLen from the centre. Dragging changes moveLen within limits. On release, settle animates
 * moveLen to the offset of a target row, and finishAt then makes that row current, resets moveLen
 * to 0 and reports a change. A tap selects the row under the finger. stopAnimator lets a new touch
 * freeze a running settle.
 */
package com.smart.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器（空调温度）。选中项画在中间，越往上下字越小越淡；拖动、快速滑动或点击上下的项都会
 * 改变选中项，停稳后回调 onSelect。
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	/** 显示的行数 */
	private int visibleRows;

	private List<String> data = new ArrayList<String>();
	/** 选中项的位置 */
	private int current;
	/** 内容相对选中项向下的偏移（像素） */
	private float moveLen;

	private Paint paint;
	private float maxTextSize, minTextSize;
	/** 相邻两行中心的距离 */
	private float rowSpacing;

	private float downY, lastY;
	private boolean dragging;
	private int touchSlop, minFlingVelocity;
	private VelocityTracker velocityTracker;
	private ValueAnimator animator;
	private onSelectListener mSelectListener;

	public PickerView(Context context) {
		super(context);
		init(context);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		// Defaults to three rows, white text, 30 sp in the centre shrinking to 15 sp.
		setStyle(3, 30, 15, 0xFFFFFFFF);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
	}

	/**
	 * 行数、中间文字大小（sp）与两端最小文字大小（sp）、文字颜色
	 */
	void setStyle(int rows, float maxTextSp, float minTextSp, int color) {
		// scaledDensity makes the sizes follow the user's font scale.
		float sd = getResources().getDisplayMetrics().scaledDensity;
		visibleRows = rows;
		maxTextSize = maxTextSp * sd;
		minTextSize = minTextSp * sd;
		rowSpacing = maxTextSize * 1.6f;
		paint.setColor(color);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	/**
	 * 设置数据，选中第一项
	 */
	public void setData(List<String> datas) {
		stopAnimator();
		data = datas == null ? new ArrayList<String>() : datas;
		current = 0;
		moveLen = 0;
		invalidate();
	}

	/**
	 * 直接选中该值（不回调）
	 */
	public void setSelected(String text) {
		int index = data.indexOf(text);
		if (index < 0) {
			return;
		}
		stopAnimator();
		current = index;
		moveLen = 0;
		invalidate();
	}

	/** 建议宽度：中间文字大小下三个字符的宽度加边距 */
	public int getTextWith() {
		paint.setTextSize(maxTextSize);
		// The width of three zeros at the largest size, plus one text size as margin.
		return (int) Math.ceil(paint.measureText("000") + maxTextSize);
	}

	/** 建议高度：显示的行数乘行距 */
	public int getTextHight() {
		return (int) Math.ceil(rowSpacing * visibleRows);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(getTextWith(), widthMeasureSpec),
				resolveSize(getTextHight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < data.size(); i++) {
			float d = (i - current) * rowSpacing + moveLen;
			// Rows more than one spacing beyond the half height are off screen and skipped.
			if (Math.abs(d) > cy + rowSpacing) {
				continue;
			}
			// 离中心越远越小越淡
			float f = Math.max(0, 1 - Math.abs(d) / (cy + rowSpacing / 2));
			paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * f);
			// Alpha runs from 60 at the edges to 255 in the centre.
			paint.setAlpha((int) (60 + 195 * f));
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Offsets the baseline by the midpoint of top and bottom, which centres the glyphs on
			// cy + d.
			float baseline = cy + d - (fm.top + fm.bottom) / 2;
			canvas.drawText(data.get(i), cx, baseline, paint);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no data, touches get the default View handling.
		if (data.isEmpty()) {
			return super.onTouchEvent(event);
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopAnimator();
			downY = lastY = event.getY();
			dragging = false;
			// Stops the parent from taking over the gesture, so a scrolling container does not
			// steal the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getY() - downY) > touchSlop) {
				// Once set, dragging stays true for the rest of the gesture, even if the finger
				// comes back.
				dragging = true;
			}
			if (dragging) {
				moveLen += event.getY() - lastY;
				// 不能拖出第一项和最后一项半行以外
				float max = current * rowSpacing + rowSpacing / 2;
				float min = -(data.size() - 1 - current) * rowSpacing - rowSpacing / 2;
				moveLen = Math.max(min, Math.min(max, moveLen));
				invalidate();
			}
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			int target;
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float vy = velocityTracker.getYVelocity();
				float shift = moveLen;
				// With fling velocity vy in pixels per second, the extra distance is 0.3 seconds
				// of travel; for example, -1000 adds -300 px.
				if (Math.abs(vy) > minFlingVelocity) {
					// 快速滑动时按速度多滚几行
					shift += vy * 0.3f;
				}
				// Moving up (negative shift) selects later items; for example, shift -170 with
				// spacing 80 rounds to -2, giving current + 2.
				target = current - Math.round(shift / rowSpacing);
			} else {
				// 点击：选中点到的那一行
				target = current + Math.round((event.getY() - getHeight() / 2f) / rowSpacing);
			}
			settle(Math.max(0, Math.min(data.size() - 1, target)));
			recycleTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel ignores velocity and snaps to the nearest row.
			settle(Math.max(0, Math.min(data.size() - 1,
					current - Math.round(moveLen / rowSpacing))));
			recycleTracker();
			break;
		}
		return true;
	}

	private void recycleTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * 滚动到 target 并停下，选中项改变时回调
	 */
	private void settle(final int target) {
		// The offset at which the target row sits at the centre, since that row's d becomes 0.
		float to = (current - target) * rowSpacing;
		animator = ValueAnimator.ofFloat(moveLen, to);
		// 150 ms plus 60 ms per row of travel, capped at 600 ms; for example, 3 rows take 330 ms.
		animator.setDuration((long) Math.min(600, 150 + Math.abs(to - moveLen) / rowSpacing * 60));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveLen = (Float) animation.getAnimatedValue();
				invalidate();
				// Completion is detected inside the update listener, so an animator stopped
				// through stopAnimator never reaches finishAt.
				if (animation.getAnimatedFraction() >= 1f) {
					finishAt(target);
				}
			}
		});
		animator.start();
	}

	private void finishAt(int target) {
		animator = null;
		// Reports only real changes; settling back onto the same row is silent.
		boolean changed = target != current;
		current = target;
		moveLen = 0;
		invalidate();
		if (changed && mSelectListener != null) {
			mSelectListener.onSelect(data.get(current));
		}
	}

	private void stopAnimator() {
		if (animator != null) {
			// 停在当前偏移处，之后的拖动从这里继续
			ValueAnimator a = animator;
			animator = null;
			// After the listeners are removed, the cancelled animator can no longer write moveLen
			// or call finishAt.
			a.removeAllUpdateListeners();
			a.cancel();
		}
	}
}
