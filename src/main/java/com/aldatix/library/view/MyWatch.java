/*
 * Draws an analogue clock whose hour, minute and second hands are rectangles rotated about the
 * view centre. init reads the current time into three angles and starts a one-second Timer. Each
 * tick moves the second hand 6° and, after a full turn, the minute and hour hands. The timer
 * thread only changes angles and calls postInvalidate. Touches set the second hand directly. The
 * timer stops on detach and restarts on reattach, and the dial image is the view background.
 */
package com.aldatix.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.example.smartlibrary.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MyWatch extends View {
	private int ww;
	private int hh;
	private int cw;
	private Bitmap cricle;// 表盘
	private Bitmap center;// 指针
	private Bitmap cache;

	private volatile int angle;// 秒针角度 (set by touches too, on the main thread)
	private int angle_min;
	private int angle_hour;

	private int ch;
	double r;
	Bitmap bb;
	private Matrix mMatrix;
	private Timer timer;

	public MyWatch(Context context) {
		super(context);
		getMaps();
		init();
	}

	public void init() {
		mMatrix = new Matrix();

		// setTime places the hands from the clock once; after that, only the ticks advance them.
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		setTime(hour, min, second);

		timed();
	}

	public void timed() {
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Six increments make one second: 6° of the 360° dial.
				angle++;
				angle++;
				angle++;
				angle++;
				angle++;
				angle++;
				// A touch leaves the second hand at any degree, so the turn ends at 360 or past it.
				if (angle >= 360) {
					angle -= 360;
					// Each full turn of the second hand moves the minute hand 6°.
					angle_min++;
					angle_min++;
					angle_min++;
					angle_min++;
					angle_min++;
					angle_min++;
					// The hour hand moves half a degree a minute, as setTime places it: the next
					// hour's 30° when the minute hand reaches 360.
					angle_hour = angle_hour / 30 * 30 + angle_min * 30 / 360;
					// For example, hour 119 at 3:59 becomes 90 + 30 = 120 at 4:00 and angle_min
					// returns to 0; the hour is reset only when it lands exactly on 360.
					if (angle_min == 360) {
						angle_min = 0;
						if (angle_hour == 360)
							angle_hour = 0;
					}
				}
				System.out.println("angle:" + angle + " angle_min:"
						+ angle_min);
				postInvalidate();
			}
		};

		// The first tick fires with no delay, so the second hand moves 6° as soon as the clock
		// starts.
		timer.schedule(task, 0, 1000);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Back in a window after leaving one: the clock is read again and ticks again.
		if (timer == null) {
			init();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Nulling the field tells onAttachedToWindow to read the clock and start a new timer.
		timer.cancel();
		timer = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Down, move and up all point the second hand at the touch, and the timer keeps ticking
		// from there.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setAngleFromTouch(x, y);
			break;
		case MotionEvent.ACTION_UP:
			setAngleFromTouch(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			setAngleFromTouch(x, y);
			break;
		}
		return true;
	}

	public void move(float x, float y) {
		float cx = ww / 2;
		float cy = ww / 2;
		// This gives degrees from 3 o'clock, −180 to 180, not the 12 o'clock convention that
		// setAngleFromTouch uses.
		double radians = Math.atan2(y - cy, x - cx);
		angle = (int) (radians * (180 / Math.PI));
		System.out.println("angleaaa:" + angle);
		invalidate();
	}

	public void setAngleFromTouch(float x, float y) {
		// Both centre coordinates use ww, matching onDraw, which lays out the hands as if the view
		// were square.
		float cx = ww / 2;
		float cy = ww / 2;
		// Clockwise from 12 o'clock: a touch below the centre gives 180, and one to its left gives
		// 270.
		float degrees = (float) (Math.toDegrees(Math.atan2(x - cx, cy - y)) + 360) % 360;
		if (degrees < 0) {
			degrees = (float) (degrees + 2 * Math.PI);
		}
		// Truncation, so 359.9 becomes 359.
		angle = (int) degrees;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Every hand length and width in onDraw is a fraction of ww.
		this.ww = w;
		this.hh = h;
		this.ch = ww * 19 / 50;
		this.cw = ch / 9;
		System.out.println("ww:" + ww + " hh:" + hh);

		invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mMatrix.reset();

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffff0000);
		paint.setColor(0xff000000);

		// Each hand is drawn pointing up from the centre and then rotated. With ww 480, the hour
		// hand spans y 120 to 256 and is 6 px wide, reaching 16 px past the centre as a tail.
		Rect rect3 = new Rect(ww / 2 - ww / 160, ww * 3 / 12,// 时针
				ww / 2 + ww / 160, ww / 2 + ww / 30);
		canvas.save();
		// The pivot uses hh/2 while the rectangles are laid out around ww/2, so the hands turn
		// about their base only when the view is square.
		canvas.rotate(angle_hour, ww / 2, hh / 2);
		canvas.drawRect(rect3, paint);
		canvas.restore();

		paint.setAntiAlias(true);
		paint.setColor(0xff000000);

		// With ww 480 the minute hand starts at y 68.
		Rect rect2 = new Rect(ww / 2 - ww / 160, ww / 7,// 分针要长一点
				ww / 2 + ww / 160, ww / 2 + ww / 30);
		canvas.save();
		canvas.rotate(angle_min, ww / 2, hh / 2);
		canvas.drawRect(rect2, paint);
		canvas.restore();

		paint.setColor(0xffff0000);
		// With ww 480 the second hand runs from y 34 to 264.
		Rect rect1 = new Rect(ww / 2 - ww / 160, ww / 14,// 秒针还要更长
				ww / 2 + ww / 160, ww / 2 + ww / 20);
		canvas.save();
		canvas.rotate(angle, ww / 2, hh / 2);
		canvas.drawRect(rect1, paint);
		canvas.restore();

		paint.setColor(0xff000000);
		// The centre dot, drawn last, covers the roots of all three hands.
		canvas.drawCircle(ww / 2, ww / 2, ww / 80, paint);
	}

	public void setTime(int hour, int min, int second) {
		// For example, 3:30:15 gives second 90, minute 180 and hour 90 + 180·30/360 = 105. hour is
		// 0–23, so afternoon hours give 390 and above, which rotate to the same dial positions.
		angle = second * 6;
		angle_min = min * 6;
		angle_hour = hour * 30 + angle_min * 30 / 360;
	}

	/**
	 * 获取表盘及指针
	 */
	public void getMaps() {
		// The dial image is the view background, so the View draws it before onDraw paints the
		// hands.
		this.setBackgroundResource(R.drawable.wathc_bg);

		center = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.watch_pointer);
	}

	/**
	 * 回收资源的方法
	 */
	public void clearMaps() {
		// The fields keep their references after recycling, so the bitmaps must not be drawn
		// afterwards.
		if (cricle != null) {
			cricle.recycle();
		}
		if (center != null) {
			center.recycle();
		}
		if (cache != null) {
			cache.recycle();
		}
	}

	/**
	 * 按比例缩放图片
	 * 
	 * @param bgimage
	 *            原图
	 * @param newWidth
	 *            新的宽度
	 * @param newHeight
	 *            新的高度
	 * @return 新的bitmap
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		// Width and height scale independently; for example, 100×50 to 200×200 uses factors 2 and
		// 4. Unlike MySeekBar's version, this one leaves the source bitmap as it is.
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
		return bitmap;
	}
}
