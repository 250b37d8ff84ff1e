/*
 * Draws a circular control whose centre bitmap turns with a touch-driven angle, and keeps that
 * angle, a progress value and a percent in step. A touch inside the accepted radius moves a marker
 * point onto the track circle and turns its direction into a clockwise angle from 12 o'clock.
 * setAngle then derives the percent and progress from that angle and reports the change to the
 * listener. Each frame, onDraw rotates roundBmp by the angle, uses drawBmp to keep the rotated
 * copy centred, and records the marker's top-left corner, which getColor samples in the colour
 * bitmap scaled in onMeasure.
 */
package com.smart.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welladex.neuterVersion.R;
import com.aldatix.library.view.MyCricle_new;

/**
 * 圆形旋转控件
 */
@SuppressLint("ClickableViewAccessibility")
public class MyCircle extends View {

	// 旋转时中心坐标（或圆的半径）
	private float cx, cy;

	/**
	 * Rotation in degrees, measured clockwise from 12 o'clock the same way moved measures a touch;
	 * touch input yields values from 0 to 360.
	 */
	private int angle = 0;
	// progresstext
	private int progress;

	private int startAngle = 270;
	private int maxProgress = 100;
	private int progressPercent;
	/**
	 * Extra pixels beyond middleRadius in which touches still move the marker; with a radius of
	 * 250 the default accepts touches up to 350 px from the centre.
	 */
	private float adjustmentFactor = 100;

	private Context mContext;
	private boolean IS_PRESSED = false;
	private Paint pathway;
	private RectF rect = new RectF();
	private float left, right, top, bottom;

	private boolean CALLED_FROM_ANGLE = false;

	// 旋转时的坐标位置
	private float dx, dy;
	private Bitmap progressMark;

	private OnSeekChangeListener mListener;

	// 中心的点坐标（标识位置）
	private float markPointX, markPointY;

	/**
	 * Radius of the circle the marker travels on, set in onMeasure to cx / 1.28.
	 */
	private float middleRadius;

	private int color;
	private int bmpHeight, bmpWidth;
	Bitmap mBitmap;
	/**
	 * Half the diagonal of roundBmp, taken as square, which is the reference length drawBmp
	 * scales.
	 */
	private double interval;
	/**
	 * Shift that drawBmp computes so the rotated bitmap, whose bounds exceed roundBmp's, stays
	 * centred on (cx, cy).
	 */
	private double distance;
	// canvas画布旋转所用到的的bitmap
	private Bitmap roundBmp;
	private Matrix mMatrix;

	public MyCircle(Context context) {
		super(context);
		mContext = context;
		setDate();
		initDrawable();
	}

	public MyCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setDate();
		initDrawable();
	}

	public MyCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setDate();
		initDrawable();
	}

	/**
	 * Installs a no-op listener so that setProgress and onTouchEvent can call mListener before any
	 * listener is set, and creates the paint and matrix that drawing reuses.
	 */
	public void setDate() {
		mListener = new OnSeekChangeListener() {
			public void onStartTrackingTouch(MyCircle seekBar) {
			}

			public void onStopTrackingTouch(MyCircle seekBar) {
			}

			public void onProgressChange(MyCircle seekBar, int progress) {
			}
		};
		pathway = new Paint();
		mMatrix = new Matrix();
		pathway.setAntiAlias(true);
		pathway.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Decodes the three drawables while the view is being constructed; drawBmp derives its offsets
	 * from roundBmp's width alone, so the image is treated as square.
	 */
	public void initDrawable() {
		progressMark = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.ringlet);
		roundBmp = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.circle_center);
		mBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.circle_rgb);
		bmpHeight = roundBmp.getHeight();
		bmpWidth = roundBmp.getWidth();
		interval = bmpWidth * ((2 - Math.sqrt(2)) / 2);
		interval = (Math.sqrt(2)) / 2 * bmpWidth;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// cy is also taken from the width, so the centre is (w/2, w/2). For a width of 640, cx and
		// cy are 320, middleRadius is 250, and the marker starts at (320, 70), the top of the
		// track.
		cx = getMeasuredWidth() / 2;
		cy = cx;
		middleRadius = cx / 1.28F;
		startPointX = cx;
		startPointY = cy - middleRadius;
		markPointX = startPointX;
		markPointY = startPointY;

		left = 0;
		right = getMeasuredWidth();
		top = 0;
		bottom = getMeasuredHeight();
		rect.set(left, right, top, bottom);

		// A size of 0 skips the scaling. mBitmap is scaled to the view so that getColor can read
		// it at view coordinates.
		if (right != 0 && bottom != 0) {
			mBitmap = MyCricle_new.zoomImage(mBitmap, right, bottom);

			invalidate();
		}
	}

	/**
	 * Recycles the bitmaps and drops them. Call it only once the view will no longer draw, because
	 * onDraw and the marker getters dereference roundBmp and progressMark without null checks.
	 */
	public void clear() {
		if (roundBmp != null && !roundBmp.isRecycled()) {
			roundBmp.recycle();
			roundBmp = null;
		}
		if (progressMark != null && !progressMark.isRecycled()) {
			progressMark.recycle();
			progressMark = null;
		}
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		System.gc();
	}

	/** 绘制图片 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// marker position
		dx = getXFromAngle();
		dy = getYFromAngle();
		mMatrix.reset();
		System.out.println("with:" + (bmpWidth / 2) + " hight:" + (bmpHeight/2));
		// A fresh rotated copy of roundBmp is built around its own centre on every frame. The
		// copy's bounds grow with the rotation, so drawBmp first sets distance for the same angle,
		// and the copy is drawn that much further up and to the left.
		mMatrix.setRotate(angle, bmpWidth / 2, bmpHeight / 2);
		Bitmap bmp = Bitmap.createBitmap(roundBmp, 0, 0, bmpWidth, bmpHeight,
				mMatrix, true);
		drawBmp(angle);

		// Example: at 45 degrees a 100 px bitmap becomes about 141 px wide and distance is about
		// 20.7, so the top-left corner lands at cx − 70.7 and the copy's centre stays on cx.
		float w = (float) (cx - distance - (bmpWidth / 2));
		float h = (float) (cy - distance - (bmpHeight / 2));
		System.out.println("cy:" + cy + " cx:" + cx + " distance:" + distance);
		System.out.println("with1:" + w + " hight1:" + h);

		canvas.drawBitmap(bmp, w, h, null);
		super.onDraw(canvas);
	}

	/**
	 * Folds the angle into the range 0 to 90, because a rotated square's bounding box repeats
	 * every 90 degrees; an angle of 360 matches no branch and is treated as 0.
	 */
	public void drawBmp(int angle) {

		int newAngle = 0;
		if (angle >= 0 && angle <= 90) {
			newAngle = angle;
		} else if (90 < angle && angle < 180) {
			newAngle = angle - 90;
		} else if (180 <= angle && angle < 270) {
			newAngle = angle - 180;
		} else if (270 <= angle && angle < 360) {
			newAngle = angle - 270;
		}

		// interval · sin(3π/4 − a) / sin(π/4) equals interval · (cos a + sin a). The next step
		// reduces it to bmpWidth · (cos a + sin a − 1) / 2, half the growth of the rotated box: 0
		// at 0 and 90 degrees, about 0.207 · bmpWidth at 45.
		distance = interval
				* (Math.sin((3 * Math.PI) / 4
						- ((newAngle / 180.0) * Math.PI))/Math.sin(Math.PI / 4));
		distance = (distance - interval) / Math.sqrt(2);
	}

	/** 绘制进度条指示器 */
	public void drawMarkerAtProgress(Canvas canvas) {
		// Uses the dx and dy stored by the last onDraw, so the marker position is current only
		// after a draw.
		canvas.drawBitmap(progressMark, dx, dy, null);
	}

	/**
	 * The result depends only on markPointX, which moved sets; it is the left edge that centres
	 * progressMark on the marker point.
	 */
	public float getXFromAngle() {
		int s1 = progressMark.getWidth();
		float x = (markPointX - (s1 / 2));
		return x;
	}

	public float getYFromAngle() {
		int s1 = progressMark.getHeight();
		float y = (markPointY - (s1 / 2));
		return y;
	}

	public int getAngle() {
		return angle;
	}

	public void setAngle(int angle) {
		this.angle = angle;
		float donePercent, progress;
		// An angle of 90 gives 25 percent, and with maxProgress 100 a progress of 25. The flag
		// stops setProgress from turning the progress back into an angle, and is cleared once it
		// returns, whether the progress changed or not.
		donePercent = (this.angle / 360f) * 100f;
		progress = (donePercent / 100f) * getMaxProgress();
		setProgressPercent(Math.round(donePercent));
		CALLED_FROM_ANGLE = true;
		setProgress(Math.round(progress));
		CALLED_FROM_ANGLE = false;
	}

	// Listener stuff

	public void setSeekBarChangeListener(OnSeekChangeListener mListener) {
		this.mListener = mListener;
	}

	public OnSeekChangeListener getSeekBarChangeListener() {
		return mListener;
	}

	public interface OnSeekChangeListener {

		public void onProgressChange(MyCircle view, int newProgress);

		public void onStartTrackingTouch(MyCircle seekBar);

		public void onStopTrackingTouch(MyCircle seekBar);
	}

	// Progress data
	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * A call from outside converts the progress to a whole percent and an angle and pushes them
	 * back through setAngle, which re-derives the progress. With maxProgress 200, setProgress(51)
	 * gives 25 percent and angle 90; setAngle rewrites the progress to 50, and the listener hears
	 * 50 from both the inner call and this one.
	 */
	public void setProgress(int progress) {

		if (this.progress != progress) {
			this.progress = progress;
			int newPercent, newAngle;
			if (!CALLED_FROM_ANGLE) {
				newPercent = (int) ((this.progress / (float) maxProgress) * 100);
				newAngle = (int) ((newPercent / 100f) * 360);
				setAngle(newAngle);
				setProgressPercent(newPercent);
			}
			mListener.onProgressChange(this, getProgress());
			CALLED_FROM_ANGLE = false;
		}
	}

	public int getProgressPercent() {
		return progressPercent;
	}

	public void setProgressPercent(int progressPercent) {
		this.progressPercent = progressPercent;
	}

	public void setProgressColor(int color) {
		pathway.setColor(color);
	}

	private float startPointX, startPointY;

	/**
	 * Returns true for every event, so the view receives the rest of the gesture. Lifting the
	 * finger only reports the end of tracking and leaves the angle where the last move set it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		boolean up = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			moved(x, y, up);
			mListener.onStartTrackingTouch(this);
			break;
		case MotionEvent.ACTION_MOVE:
			moved(x, y, up);
			break;
		case MotionEvent.ACTION_UP:
			mListener.onStopTrackingTouch(this);
			break;

		}
		return true;
	}

	/**
	 * atan2(x − cx, cy − y) measures the touch direction clockwise from 12 o'clock. A touch
	 * straight above the centre gives 0 and one to its right gives 90; adding 360 before the
	 * modulo brings negative results, left of centre, into the range 0 to 360.
	 */
	private void moved(float x, float y, boolean up) {
		float distance;

		distance = (float) Math
				.sqrt(Math.pow(x - cx, 2) + Math.pow(y - cy, 2));

		// There is no inner limit, so a touch exactly at the centre gives atan2(0, 0) = 0 and
		// snaps to 12 o'clock; a touch outside the radius leaves the angle unchanged.
		if (distance < (middleRadius + adjustmentFactor) && !up) {
			IS_PRESSED = true;
			// Subtracting π/2 turns the angle into a screen angle from the positive x axis, so the
			// marker lands on the track in the touch's direction; at angle 0 it sits at (cx, cy −
			// middleRadius).
			markPointX = (float) (cx + middleRadius
					* Math.cos(Math.atan2(x - cx, cy - y) - Math.PI / 2));
			markPointY = (float) (cy + middleRadius
					* Math.sin(Math.atan2(x - cx, cy - y) - Math.PI / 2));
			float sweepAngle = (float) ((float) (360 + Math.toDegrees(Math
					.atan2(x - cx, cy - y))) % 360.0);
			if (sweepAngle < 0) {
				sweepAngle += 2 * Math.PI;
			}
			setAngle(Math.round(sweepAngle));
			invalidate();

		} else {
			IS_PRESSED = false;
			invalidate();
		}
	}

	public float getAdjustmentFactor() {
		return adjustmentFactor;
	}

	public void setAdjustmentFactor(float factor) {
		adjustmentFactor = factor;
	} 

	/**
	 * Samples the colour bitmap at the marker's top-left corner (dx, dy) from the last draw, not
	 * at its centre; it returns 0 once clear has released the bitmap.
	 */
	public int getColor() {
		int pixel = 0;
		if (mBitmap != null) {
			pixel = mBitmap.getPixel((int) dx, (int) dy);
		}
		return pixel;
	}

	public void setColor(int color) {
		this.color = color;
	}

}
