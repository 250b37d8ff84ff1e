/*
 * Draws an arc-shaped seek control: a background bitmap is revealed as a pie slice that grows
 * clockwise from 6 o'clock up to the current angle, and a centre bitmap rotated by that angle sits
 * on top. Touches become a clockwise angle from 12 o'clock, and a gap at the bottom between 145
 * and 217 degrees is snapped to its ends. The remaining 288-degree arc, from 217 round to 145,
 * maps to a progress of 0 to 100 that is reported to the listener. The background must be supplied
 * through setBgBitmap, and nothing is drawn without it.
 */
package com.smart.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welladex.neuterVersion.R;
import com.aldatix.library.view.MyCricle_new;

@SuppressLint("ClickableViewAccessibility")
public class MySeekBar extends View {

	// 旋转时中心坐标（或圆的半径）
	private float cx, cy;
	/**
	 * Clockwise degrees from 12 o'clock; the initial 220 sits just past the start of the
	 * 288-degree arc.
	 */
	private int angle = 220;
	// progresstext
	private int progress;

	private int maxProgress = 360;
	private int progressPercent;
	/**
	 * Extra pixels beyond middleRadius in which touches still count, both for moving the marker
	 * and for reporting the end of tracking.
	 */
	private float adjustmentFactor = 100;

	private Context mContext;

	private boolean CALLED_FROM_ANGLE = false;

	private float middleRadius;

	private double distance;
	/**
	 * Half the diagonal of roundBmp; drawBmpAngle scales it to get distance, which keeps the
	 * rotated copy centred.
	 */
	private double interval;
	// canvas画布旋转所用到的的bitmap
	private Bitmap roundBmp;
	private Matrix mMatrix;

	private OnSeekChangeListener mListener;
	private int bmpHeight, bmpWidth;
	private Bitmap bgBitmap;
	/**
	 * The rotated copy from the last draw, kept in a field so that clear can recycle it.
	 */
	private Bitmap bmp;

	public MySeekBar(Context context) {
		super(context);
		mContext = context;
		setDate();
		initDrawable();
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setDate();
		initDrawable();
	}

	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setDate();
		initDrawable();
	}

	/**
	 * The bitmap is scaled to the view at the next measure, so a bitmap set after layout is drawn
	 * unscaled until the view is measured again.
	 */
	public void setBgBitmap(Bitmap bgBitmap) {
		this.bgBitmap = bgBitmap;
	}

	public void setDate() {
		mListener = new OnSeekChangeListener() {
			public void onStartTrackingTouch(MySeekBar seekBar) {
			}

			public void onStopTrackingTouch(MySeekBar seekBar) {
			}

			public void onProgressChange(MySeekBar seekBar, int progress) {
			}
		};
	}

	public void initDrawable() {
		roundBmp = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.circle_center);
		bmpHeight = roundBmp.getHeight();
		bmpWidth = roundBmp.getWidth();
		interval = bmpWidth * ((2 - Math.sqrt(2)) / 2);
		interval = (Math.sqrt(2)) / 2 * bmpWidth;
		mMatrix = new Matrix();
		invalidate();
	}

	public void clear() {
		if (roundBmp != null && !roundBmp.isRecycled()) {
			roundBmp.recycle();
			roundBmp = null;
		}
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
			bmp = null;
		}
		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			bgBitmap.recycle();
			bgBitmap = null;
		}
		System.gc();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the spec sizes as they are; cy copies cx, so the centre is (w/2, w/2).
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, height);
		cx = width / 2;
		cy = cx;
		middleRadius = cx / 1.28F;

		bgBitmap = MyCricle_new.zoomImage(bgBitmap, width, height);
		invalidate();
	}

	/**
	 * The branch tests the field angle, which onDraw also passes in as sweepAngle. Subtracting 90
	 * turns a clockwise-from-12 angle into a canvas angle from 3 o'clock, and adding 270 below 180
	 * keeps the end past the start at 90. Angle 217 gives an end of 127, a 37-degree slice; angle
	 * 145 gives 415, a 325-degree slice.
	 */
	private void getSectorClip(Canvas canvas, float centerX, float centerY,
			float radius, float startAngle, float sweepAngle) {
		if (angle >= 180 && angle < 360) {
			sweepAngle = sweepAngle - 90;
		} else if (angle >= 0 && angle < 180) {
			sweepAngle = sweepAngle + 270;
		}
		Path path = new Path();
		path.moveTo(centerX, centerY);
		double startRadian = (Math.PI * startAngle) / 180;
		double sweepRadian = (Math.PI * sweepAngle) / 180;
		path.lineTo((float) (centerX + radius * Math.cos(startRadian)),
				(float) (centerY + radius * Math.sin(startRadian)));
		path.lineTo((float) (centerX + radius * Math.cos(sweepRadian)),
				(float) (centerY + radius * Math.sin(sweepRadian)));
		path.close();
		path.addArc(new RectF(centerX - radius, centerY - radius, centerX
				+ radius, centerY + radius), startAngle, sweepAngle
				- startAngle);
		// This save is paired with the restore in onDraw after the background is drawn, so the
		// centre bitmap is drawn without the clip.
		canvas.save();
		canvas.clipPath(path);
	}

	/** 绘制图片 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing at all is drawn until a background bitmap has been set.
		if (bgBitmap != null) {
			getSectorClip(canvas, cx, cy, getWidth() / 2, 90, angle);
			canvas.drawBitmap(bgBitmap, 0, 0, null);
			canvas.restore();
			drawBitmap(canvas, mMatrix);
			super.onDraw(canvas);
		}
	}

	float top_x;
	float top_y;

	/**
	 * Builds a fresh rotated copy on every frame; drawBmpAngle must run first for the same angle
	 * so that distance moves the larger copy back onto the centre.
	 */
	private void drawBitmap(Canvas canvas, Matrix mMatrix) {
		mMatrix.reset();
		mMatrix.setRotate(angle, bmpWidth / 2, bmpHeight / 2);
		bmp = Bitmap.createBitmap(roundBmp, 0, 0, bmpWidth, bmpHeight, mMatrix,
				true);

		drawBmpAngle(angle);
		top_x = (float) (cx - distance - (bmpWidth / 2));
		top_y = (float) (cy - distance - (bmpHeight / 2));
		canvas.drawBitmap(bmp, top_x, top_y, null);
	}

	/**
	 * Folds the angle into the range 0 to 90 and sets distance to bmpWidth · (cos a + sin a − 1) /
	 * 2, half the growth of the rotated square's bounding box. The result is 0 at 0 and 90 degrees
	 * and about 0.207 · bmpWidth at 45.
	 */
	public void drawBmpAngle(int angle) {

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

		distance = interval
				* (Math.sin((3 * Math.PI) / 4
						- ((newAngle / 180.0) * Math.PI))/Math.sin(Math.PI / 4));
		distance = (distance - interval) / Math.sqrt(2);
	}

	public int getAngle() {
		return angle;
	}

	/**
	 * Angles from 145 up to 180 snap to 145, and angles from 180 up to 217 snap to 217, so the
	 * angle never rests in the bottom gap.
	 */
	public void setAngle(int angle) {
		if (angle >= 145 && angle < 180) {
			this.angle = 145;
		} else if (angle >= 180 && angle < 217) {
			this.angle = 217;
		} else {
			this.angle = angle;
		}
		float donePercent;
		int newAngle = 0;
		// Counts degrees along the arc from 217: 217 gives 0, 359 gives 142, 0 gives 143, and 145
		// gives 288, which is 100 percent. Angle 90 gives 233 and a progress of 81. The value
		// passed to setProgress is this percent.
		if (this.angle >= 217 && this.angle < 360) {
			newAngle = this.angle - 217;
		} else if (this.angle >= 0 && this.angle <= 145) {
			newAngle = this.angle + 143;
		}
		donePercent = (newAngle / 288f) * 100f;
		CALLED_FROM_ANGLE = true;
		setProgress(Math.round(donePercent));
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

		public void onProgressChange(MySeekBar view, int newProgress);

		public void onStartTrackingTouch(MySeekBar seekBar);

		public void onStopTrackingTouch(MySeekBar seekBar);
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
	 * A call from outside reads the progress as a share of maxProgress (360 by default) and turns
	 * it into an angle, and setAngle then replaces it with the arc percent. So setProgress(180)
	 * ends with angle 1 and progress 50, which the listener hears from both calls.
	 */
	public void setProgress(int progress) {

		if (this.progress != progress) {
			this.progress = progress;
			int newPercent, newAngle;
			if (!CALLED_FROM_ANGLE) {
				newPercent = (int) ((this.progress / (float) maxProgress) * 100);
				// The percent lies along the 288-degree arc from 217 that setAngle reads.
				newAngle = (217 + newPercent * 288 / 100) % 360;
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

	/**
	 * Lifting the finger runs moved with up set, which only redraws, and reports the end of
	 * tracking only when the finger leaves inside the accepted radius; every event is consumed.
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
			up = false;
			moved(x, y, up);
			break;
		case MotionEvent.ACTION_UP:
			up = true;
			moved(x, y, up);
			float distance;
			distance = (float) Math.sqrt(Math.pow(x - cx, 2)
					+ Math.pow(y - cy, 2));
			if (distance < (middleRadius + adjustmentFactor)) {
				mListener.onStopTrackingTouch(this);
			}
			break;

		}
		return true;
	}

	/**
	 * Rounding can give 360, which the modulo folds to 0: a touch at 359.6 degrees becomes angle 0
	 * and a progress of 143 / 288, about 50.
	 */
	private void moved(float x, float y, boolean up) {
		float distance;

		distance = (float) Math
				.sqrt(Math.pow(x - cx, 2) + Math.pow(y - cy, 2));

		if (distance < (middleRadius + adjustmentFactor) && !up) {
			// 角度
			float sweepAngle = (float) ((float) (360 + Math.toDegrees(Math
					.atan2(x - cx, cy - y))) % 360.0);
			if (sweepAngle < 0) {
				sweepAngle += 2 * Math.PI;
			}
			setAngle(Math.round(sweepAngle) % 360);
			invalidate();

		} else {
			invalidate();
		}
	}

	public float getAdjustmentFactor() {
		return adjustmentFactor;
	}

	public void setAdjustmentFactor(float factor) {
		adjustmentFactor = factor;
	}

}
