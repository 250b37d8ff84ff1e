/*
 * A circular seek bar driven by the handle angle. Touches become a clockwise angle from 12
 * o'clock. setAngle moves that angle out of the gap between 145 and 217 degrees and turns it into
 * a 0–100 percent along a 288-degree arc, and setProgress stores the result and notifies the
 * listener. onDraw shows the background bitmap only inside the sector running from the bottom of
 * the dial to the handle. It then draws the handle bitmap rotated to the same angle and centred on
 * the dial. setBgBitmap must be called before the first measure, because onMeasure rescales that
 * bitmap to the view size.
 */
package com.aldatix.library.view;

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

import com.example.smartlibrary.R;
import com.talritra.library.utile.Lg;

public class MySeekBar extends View {
	private int progress;
	private Matrix mMatrix;
	private int bmpWidth;
	private int bmpHeight;
	/* 滑块绘制位置（左上角） */
	float top_x;
	float top_y;
	/**
	 * Half the diagonal of the handle bitmap, set in initDrawable; drawBmpAngle measures the
	 * handle offset against it.
	 */
	private double interval;// 初始间隔
	/**
	 * How far the rotated handle's top-left corner is pulled up and left so that its centre stays
	 * on the dial centre; it is recomputed on every draw.
	 */
	private double distance;// 与初始的间隔
	private Bitmap roundBmp;// 滑块
	private Bitmap bmp;// 滑块

	private float oldX;
	private float oldY;
	private float middleRadius;
	private float cx;
	private float cy;

	/**
	 * Degrees clockwise with 0 at 12 o'clock; setAngle never stores a value from 146 to 216.
	 */
	private int angle = 220;
	/**
	 * setProgress divides by this when it turns a progress into an angle, so it must not be zero.
	 */
	private int maxProgress = 360; // 最大进度
	private boolean IS_PRESSED = false; // 是否按下
	/**
	 * Only written when setProgress is called from outside setAngle.
	 */
	private int progressPercent;

	/**
	 * With a middleRadius of 250 and the default factor, touches up to 350 px from the centre
	 * count.
	 */
	private float adjustmentFactor = 100.0f; // 调整因子，触摸判定半径的附加距离

	private OnSeekChangeListener mListener;
	private Context mContext;
	private Bitmap bgBitmap;

	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// setDate installs a listener that does nothing, so mListener is non-null before the first
		// touch or progress callback.
		setDate();
		initDrawable();
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setDate();
		initDrawable();
	}

	public MySeekBar(Context context) {
		super(context);
		mContext = context;
		setDate();
		initDrawable();
	}

	public void setBgBitmap(Bitmap bgBitmap) {
		this.bgBitmap = bgBitmap;
	}

	public float getOldX() {
		return oldX;
	}

	public void setOldX(float oldX) {
		this.oldX = oldX;
	}

	public float getMiddleRadius() {
		return middleRadius;
	}

	public void setMiddleRadius(float middleRadius) {
		this.middleRadius = middleRadius;
	}

	public float getOldY() {
		return oldY;
	}

	public void setOldY(float oldY) {
		this.oldY = oldY;
	}

	public float getCx() {
		return cx;
	}

	public void setCx(float cx) {
		this.cx = cx;
	}

	public float getCy() {
		return cy;
	}

	public void setCy(float cy) {
		this.cy = cy;
	}

	// 数据设置
	public void setDate() {
		// 接口回掉机制创建监听
		mListener = new OnSeekChangeListener() {
			public void onStartTrackingTouch(MySeekBar seekBar) {

			}

			public void onStopTrackingTouch(MySeekBar seekBar) {

			}

			public void onProgressChange(MySeekBar view, int newProgress) {

			}
		};
	}

	/**
	 * 滑块初始化
	 */
	public void initDrawable() {
		roundBmp = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.circle_center);// 滑块
		bmpHeight = roundBmp.getHeight();
		bmpWidth = roundBmp.getWidth();
		interval = bmpWidth * ((2 - Math.sqrt(2)) / 2);
		// A 100 px wide handle gives about 70.71 here.
		interval = Math.sqrt(2) / 2 * bmpWidth;
		// Reused and reset for every draw rather than allocated per frame.
		mMatrix = new Matrix();
	}

	/**
	 * 回收资源的方法
	 */
	public void clear() {
		// After this, roundBmp is null, so the view must not draw again because drawBitmap reads
		// it.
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

		// System.gc only asks the runtime to collect; the recycle calls above are what release the
		// pixel memory.
		System.gc();
	}

	// ///////////////////////自定义相关/////////////////////////
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec sizes are used as given, whatever the measure mode.
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, height);
		// cy is set equal to cx, so the dial centre assumes a square view; a width of 640 gives cx
		// = cy = 320 and middleRadius = 250.
		cx = width / 2;
		cy = cx;
		middleRadius = cx / 1.28f;
		// zoomImage reads bgBitmap's size, so it must already be set; each measure replaces the
		// field with a copy scaled to the full view.
		bgBitmap = zoomImage(bgBitmap, width, height);// 缩放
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
	public Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		// Width and height scale independently, so aspect ratio is not kept; for example, 200×100
		// to 400×400 uses factors 2 and 4.
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);

		// 释放旧背景. At the same size createBitmap hands back bgimage itself, which stays.
		if (bgimage != null && bgimage != bitmap && !bgimage.isRecycled()) {
			bgimage.recycle();
			System.gc();
		}
		return bitmap;
	}

	/**
	 * 获取转动过的区域。用来截取背景。
	 * 
	 * @param canvas
	 *            画布
	 * @param cx
	 *            x坐标
	 * @param cy
	 *            y坐标
	 * @param r
	 *            半径
	 * @param startAngle
	 *            开始角度
	 * @param sweepAngle
	 *            转动的角度
	 */
	private void getSectorClip(Canvas canvas, float cx, float cy, float r,
			float startAngle, float sweepAngle) {
		// Converts the handle angle, counted from 12 o'clock, into a canvas angle counted from 3
		// o'clock, picking the form that stays at or above the 90° start. For example, 217 becomes
		// 127 and 0 becomes 270, so the arc sweeps 37° or 180° clockwise from 6 o'clock.
		if (angle >= 180 && angle < 360) {
			sweepAngle = sweepAngle - 90;
		} else if (angle >= 0 && angle < 180) {
			sweepAngle = sweepAngle + 270;
		}

		// The triangle from the centre to both end points and the arc together form the clip
		// region.
		Path path = new Path();
		path.moveTo(cx, cy); // 中心点
		double radian = Math.PI * startAngle / 180;
		double radian2 = Math.PI * sweepAngle / 180;
		path.lineTo((float) (cx + r * Math.cos(radian)),
				(float) (cy + r * Math.sin(radian)));
		path.lineTo((float) (cx + r * Math.cos(radian2)),
				(float) (cy + r * Math.sin(radian2)));
		path.close();
		path.addArc(new RectF(cx - r, cy - r, cx + r, cy + r), startAngle,
				sweepAngle - startAngle);

		// Nothing in this method undoes this save; onDraw restores once the background is drawn,
		// so that the handle is not clipped.
		canvas.save();
		canvas.clipPath(path);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn, the handle included, until a background bitmap has been set.
		if (bgBitmap != null) {
			getSectorClip(canvas, cx, cy, getWidth() / 2, 90f, angle);
			canvas.drawBitmap(bgBitmap, 0f, 0f, null);

			canvas.restore();
			drawBitmap(canvas, mMatrix);

			super.onDraw(canvas);
		}
	}

	private void drawBitmap(Canvas canvas, Matrix mMatrix) {
		mMatrix.reset();
		// Rotating enlarges the copy's bounds; drawBmpAngle computes how much, so the handle can
		// be re-centred.
		mMatrix.setRotate(angle, bmpWidth / 2, bmpHeight / 2);
		bmp = Bitmap.createBitmap(roundBmp, 0, 0, bmpWidth, bmpHeight, mMatrix,
				true);

		drawBmpAngle(angle);

		// Subtracting half the original size and then distance puts the centre of the enlarged
		// bitmap on (cx, cy).
		top_x = (float) (cx - distance - bmpWidth / 2);
		top_y = (float) (cy - distance - bmpHeight / 2);
		canvas.drawBitmap(bmp, top_x, top_y, null);
	}

	/**
	 * 滑块绘制角度
	 */
	public void drawBmpAngle(int angle) {
		// Only the angle within its quarter turn matters, because a rotated square's bounds repeat
		// every 90°; for example, 217 gives 37.
		int newAngle = 0;
		if (0 <= angle && angle <= 90) {
			newAngle = angle;
		} else if (90 < angle && angle < 180) {
			newAngle = angle - 90;
		} else if (180 <= angle && angle < 270) {
			newAngle = angle - 180;
		} else if (270 <= angle && angle < 360) {
			newAngle = angle - 270;
		}
		// Together, the two steps give half the growth of the bounding box. With interval 70.71 at
		// 45° the sine ratio is √2, so distance is first 100 and then (100 − 70.71)/√2 ≈ 20.71,
		// half of 141.42 − 100. At 0° or 90° it is 0.
		distance = interval
				* (Math.sin(Math.PI * 3 / 4
						- (double) newAngle / 180 * Math.PI) / Math
						.sin(Math.PI / 4));
		distance = (distance - interval) / Math.sqrt(2);
	}

	/* 滑块转动的角度 */
	public int getAngle() {
		return angle;
	}

	/* 给滑块设置角度 */
	public void setAngle(int angle) {
		// Angles from 145 to 179 become 145, and angles from 180 to 216 become 217.
		if (angle >= 145 && angle < 180) {
			this.angle = 145;
		} else if (angle >= 180 && angle < 217) {
			this.angle = 217;
		} else {
			this.angle = angle;
		}
		// Counts degrees along the arc from 217: 217–359 give 0–142 and 0–145 give 143–288. Angles
		// of 360 or more, or below 0, leave 0.
		int newAngle = 0;
		if (this.angle >= 217 && this.angle < 360) {
			newAngle = this.angle - 217;
		} else if (this.angle >= 0 && this.angle <= 145) {
			newAngle = this.angle + 143;
		}
		// For example, angle 0 gives 143/288 → 49.65 → 50.
		float donePercent = (((float) (newAngle) / 288) * 100);// 换成百分数形式。
		// This tells setProgress not to turn the value back into an angle. The flag is cleared
		// once setProgress returns, whether the value changed or not.
		CALLED_FROM_ANGLE = true;
		setProgress(Math.round(donePercent));
		CALLED_FROM_ANGLE = false;
	}

	/* 设置滑动监听 */
	public void setSeekBarChangeListener(OnSeekChangeListener listener) {
		mListener = listener;
	}

	/* 获取获取滑动监听 */
	public OnSeekChangeListener getSeekBarChangeListener() {
		return mListener;
	}

	/* 设置最大进度值 */
	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	/* 获取当前进度值 */
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// Setting the same value again returns without notifying.
		if (this.progress != progress) {
			this.progress = progress;
			Lg.print("this.progress:" + this.progress);
			if (!CALLED_FROM_ANGLE) {
				// With maxProgress 360, progress 180 gives 50%, then angle (217 + 144) % 360 = 1,
				// and setAngle(1) in turn stores progress 50.
				int newPercent = this.progress * 100 / maxProgress;
				// The percent lies along the 288° arc from 217 that setAngle reads.
				int newAngle = (217 + newPercent * 288 / 100) % 360;
				setAngle(newAngle);
				setProgressPercent(newPercent);
			}

			// The listener gets whatever progress holds at this point; after the angle path that
			// is the percent.
			mListener.onProgressChange(this, getProgress());
			CALLED_FROM_ANGLE = false;
		}
	}

	public void setCurrentProgress(int progress) {
		// This evaluates to 49.0. Progress below 49 spans 217° up to 360° and the rest spans 0° to
		// 145°; for example, 24 gives 217 + 143·24/49 ≈ 287, 49 gives 0 and 100 gives 145.
		double toValueProgress = Math.round(49f) / 100.0 * 100.0;
		if (progress < toValueProgress) {
			double angle = Math.round(1430000 * progress / toValueProgress)
					/ 10000.0 + 217;
			setAngle((int) angle);
		} else {
			double angle = Math.round(1450000.0 * (progress - toValueProgress)
					/ (100 - toValueProgress)) / 10000.0;
			setAngle((int) angle);
		}
		invalidate();
	}

	/* 获取进度条上滑块走过的距离(百分数 0~100) */
	public int getProgressPercent() {
		return progressPercent;
	}

	public void setProgressPercent(int progressPercent) {
		this.progressPercent = progressPercent;
	}

	/**
	 * Read and written only by setAngle and setProgress during their nested call.
	 */
	private boolean CALLED_FROM_ANGLE = false;

	// ///////////////////////触摸响应相关/////////////////////////
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// 判断触摸事件的类型
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 按下
			moved(x, y, false);
			// The start is reported even when the press lands outside the touch radius.
			mListener.onStartTrackingTouch(this);
			break;
		case MotionEvent.ACTION_UP:// 拿起
			// With isFinished true, moved only clears IS_PRESSED, so the release point does not
			// move the handle.
			moved(x, y, true);
			float distance = (float) Math.sqrt(Math.pow((x - cx), 2)
					+ Math.pow((y - cy), 2));// 鼠标到中间的距离
			if (distance < middleRadius + adjustmentFactor) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:// 移动
			moved(x, y, false);
			break;
		}
		// Consuming every event keeps the move and up events coming after the down.
		return true;
	}

	/**
	 * 每次移动都会走到这里来
	 */
	public void moved(float x, float y, boolean isFinished) {
		invalidate();
		float distance = (float) Math.sqrt(Math.pow((x - cx), 2)
				+ Math.pow((y - cy), 2));// 鼠标到中间的距离

		// Touches farther than middleRadius + adjustmentFactor from the centre leave the handle
		// where it was.
		if (distance < middleRadius + adjustmentFactor && !isFinished) {
			IS_PRESSED = true;
			oldX = x;
			oldY = y;
			// atan2(x − cx, cy − y) measures clockwise from 12 o'clock: a touch to the right of
			// centre gives 90, below gives 180, and to the left gives −90 + 360 = 270.
			float degrees = (float) (Math.toDegrees(Math.atan2(x - cx, cy - y)) + 360) % 360;
			if (degrees < 0) {
				degrees = (float) (degrees + 2 * Math.PI);
			}
			// Rounding can turn 359.6 into 360, which % 360 maps to 0.
			setAngle(Math.round(degrees) % 360);
			invalidate();
		} else {
			IS_PRESSED = false;
			invalidate();
		}
	}

	/**
	 * Uses the same angle mapping as moved, but without the radius check or pressed flag, so any
	 * point moves the handle.
	 */
	public void startMove(float x, float y) {
		float degrees = (float) (Math.toDegrees(Math.atan2(x - cx, cy - y)) + 360) % 360;
		if (degrees < 0) {
			degrees = (float) (degrees + 2 * Math.PI);
		}
		setAngle(Math.round(degrees) % 360);
		invalidate();
	}

	/**
	 * 获得调整因子 调整因子：触摸判定半径的附加距离
	 */
	public float getAdjustmentFactor() {
		return adjustmentFactor;
	}

	/**
	 * 设置调整因子 调整因子：触摸判定半径的附加距离
	 * 
	 */
	public void setAdjustmentFactor(float adjustmentFactor) {
		this.adjustmentFactor = adjustmentFactor;
	}

	// ///////////////////////监听接口/////////////////////////
	public interface OnSeekChangeListener {
		/**
		 * 进度改变的回调(进度范围是0-100)
		 * 
		 * @param view
		 * @param newProgress
		 *            当前进度
		 */
		void onProgressChange(MySeekBar view, int newProgress);

		/**
		 * 开始滑动
		 * 
		 * @param seekBar
		 */
		void onStartTrackingTouch(MySeekBar seekBar);

		/**
		 * 停止滑动
		 * 
		 * @param seekBar
		 */
		void onStopTrackingTouch(MySeekBar seekBar);
	}
}
