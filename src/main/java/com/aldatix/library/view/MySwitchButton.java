/*
 * A two-state toggle drawn as a rounded track with a white knob and an ON or OFF label. A tap does
 * not change the state by itself: on release it passes the opposite state to the listener. Only
 * setChecked changes flag_switch, the track colour and the knob position. circleMove moves the
 * knob on a Timer thread toward the end that matches flag_switch, using the geometry onSizeChanged
 * sets.
 */
package com.aldatix.library.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 仿苹果开关
 */
public class MySwitchButton extends View {

	private float x, y;// 圆心
	private float radius;// 圆半径
	private int w;
	private int h;

	private String ON = "ON";
	private String OFF = "OFF";
	private int colorOff = 0xFF999999;
	private int colorOn = 0xFF3E9EDB;

	private int color_bg = colorOff;// 背景颜色
	private int circle_bg_nomal = 0xFFFFFFFF;// 按钮颜色
	private int circle_bg_touch = 0xFFFFFF00;
	private boolean flag_touch;
	private boolean flag_switch;
	/**
	 * The gap between the track edge and the knob; onSizeChanged resets it to a twentieth of the
	 * width.
	 */
	private int distance = 10;
	TimerTask task;
	Timer timer;

	private float textSize;// 文本尺寸
	private int sw;
	private int sh;

	private OnCircleClickListner mOnCircleClickListner;

	public MySwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		System.out.println("---MySwitchButton2---");
	}

	public MySwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		System.out.println("---MySwitchButton3---");
	}

	public MySwitchButton(Context context) {
		super(context);
		init(context);
		System.out.println("---MySwitchButton1---");
	}

	private void init(Context context) {
		getScreenSize(context);
		// Integer division gives 0 on screens smaller than 1080×1920 and 1 at that size. The
		// branch then yields, for example, 1080 × 35 / 1080 = 35 at 1080×1920 and 720 × 35 / 1080
		// = 23 at 720×1280.
		int hr = sh / 1920;// 高比例
		int wr = sw / 1080;// 宽比例
		if (hr < wr)
			textSize = Math.round(sh * 35 / 1920);
		else
			textSize = Math.round(sw * 35 / 1080);
	}

	/**
	 * 获取屏幕尺寸
	 * 
	 * @param context
	 *            上下文
	 */
	public void getScreenSize(Context context) {
		// Any other kind of Context fails this cast with ClassCastException, so the constructors
		// fail too.
		Activity at = (Activity) context; // context必须是Activity
		DisplayMetrics dm = new DisplayMetrics();
		at.getWindowManager().getDefaultDisplay().getMetrics(dm);
		sw = dm.widthPixels;
		sh = dm.heightPixels;
	}

	public void setOnCircleClickListner(
			OnCircleClickListner mOnCircleClickListner) {
		this.mOnCircleClickListner = mOnCircleClickListner;
	}

	/* 返回开关的状态 ture 开 */
	public boolean isFlag_switch() {
		return flag_switch;
	}

	/* 设置开关的状态 ture 开 */
	public void setChecked(boolean flag_switch) {
		this.flag_switch = flag_switch;
		if (flag_switch) {
			// The knob is placed at its end stop at once, so the animation started below clamps it
			// there and stops on its first tick.
			x = w - (distance + radius);
			color_bg = colorOn;
		} else {
			x = distance + radius;
			color_bg = colorOff;
		}
		circleMove();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 按下
			// While flag_touch is set, the knob is painted in circle_bg_touch instead of white.
			flag_touch = true;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:// 弹起
			if (mOnCircleClickListner != null)
				mOnCircleClickListner.onClick(this, !flag_switch);
			flag_touch = false;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.w = w;
		this.h = h;
		// For example, w 200 and h 80 give distance 10, y 40, radius 30, and a knob x of 40 when
		// off and 160 when on.
		this.distance = w / 20;// 边距
		y = h / 2;
		radius = h / 2 - distance;
		x = distance + radius;
		circleMove();
		System.out.println("-----" + "onSizeChanged" + "----");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		System.out.println("-----" + "onDraw" + "----");
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Order matters: track first, then the label, then the knob on top.
		canvas2RoundRect(canvas, paint);
		canvas2Text(canvas, paint);
		canvas2Circle(canvas, paint);

		super.onDraw(canvas);
	}

	/**
	 * 绘制圆角矩形
	 * 
	 * @param canvas
	 * @param paint
	 */
	public void canvas2RoundRect(Canvas canvas, Paint paint) {
		paint.setColor(color_bg);
		RectF oval3 = new RectF(0, 0, w, h);
		// The 45 px corner radius is fixed and does not follow the view height.
		canvas.drawRoundRect(oval3, 45, 45, paint);
	}

	/**
	 * 绘制按钮
	 * 
	 * @param canvas
	 * @param paint
	 */
	public void canvas2Circle(Canvas canvas, Paint paint) {
		if (flag_touch)
			paint.setColor(circle_bg_touch);
		else
			paint.setColor(circle_bg_nomal);
		canvas.drawCircle(x, y, radius, paint);
	}

	/**
	 * 按钮移动动画
	 */
	public void circleMove() {
		// Both ends are captured when the call is made, so a later resize does not change a
		// running animation.
		final float startX = distance + radius;// 开始相切的位置
		final float endX = w - (distance + radius);// 结束相切的位置

		// Stopping the previous task and timer keeps only one animation running at a time.
		if (timer != null) {
			task.cancel();
			timer.cancel();
			timer = null;
			task = null;
		}
		timer = new Timer();
		final Timer own = timer;
		task = new TimerTask() {
			@Override
			public void run() {
				// This runs on the timer thread, moving 10 px every 8 ms and clamped to the track
				// ends, which is why it uses postInvalidate. At an end it cancels only its own timer:
				// the fields are set by circleMove alone, on the main thread.
				if (flag_switch)
					x = x + 10;
				else
					x = x - 10;
				if (x >= endX) {
					x = endX;
					cancel();
					own.cancel();
				} else if (x < startX) {
					x = startX;
					cancel();
					own.cancel();
				}
				postInvalidate();
			}
		};
		// The first step runs after 8 ms and then repeats every 8 ms until the task cancels
		// itself.
		timer.schedule(task, 8, 8);
	}

	/**
	 * 绘制文本
	 * 
	 * @param canvas
	 * @param paint
	 */
	public void canvas2Text(Canvas canvas, Paint paint) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000l);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}).start();
		paint.setTextSize(textSize);
		paint.setColor(0xFFFFFFFF);
		Rect rect = new Rect();
		if (flag_switch) {
			paint.getTextBounds(ON, 0, ON.length() - 1, rect);
			int textHight = rect.height();
			float textWight = paint.measureText(ON);
			// ON is centred in the left half, opposite the knob; for example, w 200 and text 30 px
			// wide give x = 35. A baseline at (h + text height) / 2 centres the text vertically.
			canvas.drawText(ON, (w / 2 - textWight) / 2, (h + textHight) / 2,
					paint);
		} else {
			paint.getTextBounds(OFF, 0, OFF.length() - 1, rect);
			float textWight = paint.measureText(OFF);
			int textHight = rect.height();
			// OFF is centred in the right half; with the same sizes it starts at 100 + 35 = 135.
			canvas.drawText(OFF, w / 2 + (w / 2 - textWight) / 2, (h + textHight)
					/ 2, paint);
		}
	}

	// ///////////////////////监听接口/////////////////////////
	public interface OnCircleClickListner {
		/**
		 * flag is the state the switch would move to, the opposite of the current one.
		 */
		void onClick(View view, boolean flag);
	}

}
