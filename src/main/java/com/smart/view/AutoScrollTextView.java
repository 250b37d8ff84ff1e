/*
 * A TextView that, once initScrollTextView has set its text, draws that text itself and moves it
 * leftward by a fixed step on every frame. Each onDraw call invalidates again, so the scroll runs
 * on its own until the text is empty.
 */
package com.smart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 横向滚动的文字（当前歌曲名）。文字从窗口右边进入，向左移出后重新开始。
 */
public class AutoScrollTextView extends TextView {

	/** 每帧移动的像素 */
	private static final float STEP = 1.5f;

	private String text = "";
	private float textLength;
	private float viewWidth;
	private float step;
	private boolean isStarting;

	public AutoScrollTextView(Context context) {
		super(context);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置要滚动的文字并从头开始滚动，滚动宽度为窗口宽度
	 */
	@SuppressWarnings("deprecation")
	public void initScrollTextView(WindowManager windowManager, String text) {
		this.text = text == null ? "" : text;
		setText(this.text);
		Paint paint = getPaint();
		textLength = paint.measureText(this.text);
		// The scroll width is the whole window width, not the view's width, so the text enters
		// from the window's right edge.
		viewWidth = windowManager.getDefaultDisplay().getWidth();
		step = 0;
		// Empty text turns scrolling off, and onDraw falls back to the normal TextView drawing.
		isStarting = this.text.length() > 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isStarting) {
			super.onDraw(canvas);
			return;
		}
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		Paint.FontMetrics fm = paint.getFontMetrics();
		// 垂直居中的基线
		float y = (getHeight() - fm.bottom - fm.top) / 2;
		canvas.drawText(text, viewWidth - step, y, paint);
		step += STEP;
		// Restarts when the text's right end has passed x = 0; for example, with a 720 px window
		// and 200 px of text, after step passes 920, about 614 frames.
		if (step > viewWidth + textLength) {
			step = 0;
		}
		// Requests the next frame at once, which keeps the animation running continuously.
		invalidate();
	}
}
