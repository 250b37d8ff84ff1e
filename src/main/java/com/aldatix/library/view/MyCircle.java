/*
 * A touch dial view. It draws a centre bitmap rotated by angle so that it spins in place, and it
 * turns touches near a ring around the centre into a clockwise angle from the top. onMeasure sets
 * the centre, the ring radius and the marker start point that touches and drawing rely on, and it
 * scales the colour bitmap to the view. setAngle and setProgress keep angle, progress and
 * progressPercent in step; they share the CALLED_FROM_ANGLE flag so that their calls to each other
 * stop. Listener callbacks report touch start, touch stop and each progress change.
 */
package com.aldatix.library.view;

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

import com.example.smartlibrary.R;

public class MyCircle extends View{

	/**
	 * Colour bitmap. onMeasure replaces it with a copy scaled to the view, so getColor can index
	 * it with view coordinates.
	 */
	Bitmap mBitmap;
	private int angle=0;
	private int startAngle=270;
	private Context mContext;

	private int progressPercent;
	/**
	 * Centre of the marker on the ring. Touches move it, and each measure resets it to the top of
	 * the ring.
	 */
	private float markPointX;
	private float markPointY;
	private float startPointX;
	private float startPointY;
	private Bitmap progressMark;
	private float cx;
	private float cy;
	private Paint pathway;
	private float middleRadius;
	private RectF rect=new RectF();
	private int progress;
	private int maxProgress=100;
	private OnSeekChangeListener mListener;
	/**
	 * Top-left corner of the marker bitmap, recomputed from markPointX/Y on every draw.
	 */
	private float dx;
	private float dy;
	private Matrix mMatrix;
	
	private int color;
	private float left, right, top, bottom;
	private Bitmap roundBmp;
	private int bmpHeight, bmpWidth;
	private double distance;
	private double interval;

	public MyCircle(Context context) {
		super(context);
		mContext=context;
		setDate();
		initDrawable();
	}
	public MyCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		setDate();
		initDrawable();
	}

	public MyCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		setDate();
		initDrawable();
	}
	
	/**
	 * Installs a no-op listener so callbacks have a target until setSeekBarChangeListener replaces
	 * it, and creates the matrix that onDraw reuses.
	 */
	public void setDate(){
		mListener=new OnSeekChangeListener() {
			@Override
			public void onStopTrackingTouch(MyCircle seekBar) {
			}
			@Override
			public void onStartTrackingTouch(MyCircle seekBar) {
			}
			@Override
			public void onProgressChange(MyCircle view, int newProgress) {
			}
		};
		pathway=new Paint();
		mMatrix = new Matrix();
		pathway.setAntiAlias(true);
		pathway.setStyle(Paint.Style.STROKE);
	}
	
	/**
	 * Sets the rotation directly and redraws, leaving progress, progressPercent and the listener
	 * untouched.
	 */
	public void setStartAngle(int startAngle) {
		angle=startAngle;
		invalidate();
	}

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
		// half the diagonal of the center bitmap
		interval = (Math.sqrt(2) / 2) * bmpWidth;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		cx=this.getMeasuredWidth()/2;
		// cy copies cx, so the dial is placed as if the view were square.
		cy=cx;

		// A 640-pixel-wide view gives cx 320, middleRadius 250 and a start point of (320, 70).
		middleRadius=cx/1.28f;

		startPointX=cx;		startPointY=cy-middleRadius;

		markPointX=startPointX;
		markPointY=startPointY;
		
		left = 0;
		right = this.getMeasuredWidth();
		top = 0;
		bottom = this.getMeasuredHeight();
		rect.set(left,right, top, bottom);
		if(right!=0&&bottom!=0){
			mBitmap = zoomImage(mBitmap, right, bottom);
		}
	}

	/**
	 * Scales x and y separately to the requested size. When a new bitmap is made, the source is
	 * recycled, so callers must keep only the returned bitmap.
	 */
	public Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
		// at the same size createBitmap hands back bgimage itself, which stays
		if (bgimage != null && bgimage != bitmap && !bgimage.isRecycled()) {
			bgimage.recycle();
			System.gc();
		}

		return bitmap;
	}

	/**
	 * onDraw and getXFromAngle read roundBmp and progressMark without null checks, so the view
	 * must not be drawn after this.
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

	@Override
	protected void onDraw(Canvas canvas) {
		dx = getXFromAngle();
		dy = getYFromAngle();
		mMatrix.reset();
		mMatrix.setRotate(angle, bmpWidth / 2, bmpHeight / 2);
		Bitmap bmp = Bitmap.createBitmap(roundBmp, 0, 0, bmpWidth, bmpHeight,
				mMatrix, true);
		drawBmp(angle);
		// The rotated bitmap is bmpWidth + 2·distance wide, so shifting by half the width plus
		// distance puts its middle on cx.
		float w = (float) (cx - distance - bmpWidth / 2);
		float h = (float) (cy - distance - bmpHeight / 2);
		canvas.drawBitmap(bmp, w, h, null);
		super.onDraw(canvas);
	}

	// computes how far the rotated bitmap grows beyond its unrotated bounds
	public void drawBmp(int angle) {
		// A quarter turn maps the square's bounds onto themselves, so the angle is folded into its
		// quarter: 135 becomes 45, and values outside 0 to 359 become 0.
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
		// At newAngle 45 the sine ratio is √2, so distance becomes (interval·√2 − interval)/√2 ≈
		// 0.21·bmpWidth; at 0 or 90 it is 0.
		distance = interval
				* (Math.sin(Math.PI * 3 / 4 - (Math.PI * newAngle)
						/ 180) / Math.sin(Math.PI / 4));
		distance = (distance - interval) / Math.sqrt(2);

	}

	public void drawMarkerAtProgress(Canvas canvas) {
		canvas.drawBitmap(progressMark, dx, dy, null);
	}

	public float getXFromAngle()
	{
		int size1=progressMark.getWidth();

		// Subtracting half the marker size turns its centre point into the top-left corner that
		// drawBitmap expects.
		float x=markPointX-size1/2;

		return x;
	}

	public float getYFromAngle()
	{
		int size1=progressMark.getHeight();

		float y=markPointY-size1/2;

		return y;
	}
	


	public int getAngle()
	{
		return angle;
	}

	public void setAngle(int angle)
	{	
		this.angle=angle;

		// With maxProgress 100, angle 90 gives 25 percent and progress 25. Nothing is invalidated
		// here.
		float donePercent=((this.angle/360f)*100f);

		float progress=(donePercent/100f)*getMaxProgress();

		setProgressPercent(Math.round(donePercent));

		CALLED_FROM_ANGLE=true;

		setProgress(Math.round(progress));

		CALLED_FROM_ANGLE=false;
	}

	public void setSeekBarChangeListener(OnSeekChangeListener listener)
	{
		mListener=listener;
	}

	public OnSeekChangeListener getSeekBarChangeListener()
	{
		return mListener;
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress=maxProgress;
	}

	public int getProgress()
	{
		return progress;
	}

	public void setProgress(int progress)
	{
		// An unchanged value returns at once. This ends the setProgress → setAngle → setProgress
		// round trip, because the inner call finds progress already set.
		if(this.progress!=progress)
		{
			this.progress=progress;			

			if(!CALLED_FROM_ANGLE){
				// The *100/100f cancels out, so progress 50 of 100 gives 180°.
				float newAngle=((float)this.progress/this.maxProgress)*100/100f*360f;

				setAngle((int)newAngle);
				setProgressPercent(Math.round(newAngle/360f*100f));
			}

			// Fires once per change. mListener is not null-checked, so a null listener would throw
			// here.
			mListener.onProgressChange(this, getProgress());

			CALLED_FROM_ANGLE=false;

		}
	}	

	public int getProgressPercent()
	{
		return progressPercent;
	}

	public void setProgressPercent(int progressPercent)
	{
		this.progressPercent=progressPercent;
	}

	public void setProgressColor(int color)
	{
		pathway.setColor(color);
	}	

    public interface OnSeekChangeListener{
	public void onProgressChange(MyCircle view, int newProgress);
	public void onStartTrackingTouch(MyCircle seekBar);
	public void onStopTrackingTouch(MyCircle seekBar);	
}

	/**
	 * Tolerance in pixels beyond the ring radius. Any touch nearer the centre than middleRadius
	 * plus this value moves the dial.
	 */
	private float adjustmentFactor = 100f;
	private boolean IS_PRESSED=false;
	private boolean CALLED_FROM_ANGLE=false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {			
		float eventX=event.getX();
		float eventY=event.getY();
		boolean up=false;

		// Down and move steer the dial; up only reports the end of tracking. Returning true keeps
		// the rest of the gesture coming to this view.
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			moved(eventX,eventY,up);

			mListener.onStartTrackingTouch(this);

			break;

		case MotionEvent.ACTION_MOVE:

			moved(eventX,eventY,up);

			break;

		case MotionEvent.ACTION_UP:

			mListener.onStopTrackingTouch(this);

			break;
		}
		return true;
	}

	private void moved(float eventX, float eventY,boolean up){

		float distance=(float)Math.sqrt(Math.pow(eventX-cx, 2)+Math.pow(eventY-cy, 2));

		if(distance<(middleRadius+adjustmentFactor)&&!up)
		{
			IS_PRESSED=true;	

			// atan2 of the x offset and the upward offset is the clockwise angle from the top, and
			// −π/2 turns it into the screen angle used by cos and sin. A touch straight below
			// gives π, so the marker goes to (cx, cy + middleRadius).
			markPointX=(float)(cx+middleRadius*Math.cos(Math.atan2(eventX-cx,cy-eventY)-Math.PI/2));
			markPointY=(float)(cy+middleRadius*Math.sin(Math.atan2(eventX-cx,cy-eventY)-Math.PI/2));

			// clockwise angle from the top of the circle
			float degrees=(float)(Math.toDegrees(Math.atan2(eventX-cx,cy-eventY))+360)%360;

			if(degrees<0){
				degrees+=2*Math.PI;
			}

			// A touch to the left (−90°) becomes 270. Rounding can give 360, which setAngle counts
			// as 100 percent.
			setAngle(Math.round(degrees));

			invalidate();

		}else{
			IS_PRESSED=false;

			invalidate();
		}

	}

	public float getAdjustmentFactor() {
		return adjustmentFactor;
	}
	public void setAdjustmentFactor(float adjustmentFactor) {
		this.adjustmentFactor = adjustmentFactor;
	}

	/**
	 * Samples the colour at the marker corner from the last draw, and returns 0 once clear has
	 * released the bitmap.
	 */
	public int getColor() {
		if (mBitmap != null) {
			return mBitmap.getPixel((int) dx, (int) dy);
		}
		return 0;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
}
