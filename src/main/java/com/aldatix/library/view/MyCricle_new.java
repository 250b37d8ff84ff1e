/*
 * A view that shows the colour image as its background and draws the centre image, scaled to 19/25
 * of the width, rotated by angle and kept centred. A Timer adds 6° every second, one full turn per
 * minute, and requests a redraw; touches set angle to the touch direction, measured clockwise from
 * the top. The timer starts in the constructor, is cancelled on detach and is recreated on the
 * next attach.
 */
package com.aldatix.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.example.smartlibrary.R;

import java.util.Timer;
import java.util.TimerTask;

public class MyCricle_new extends View {

private int ww;
private int hh;
private Context mContext;
private Matrix mMatrix;
private Timer timer;

/**
 * Side of the scaled centre image; a 500-pixel width gives 380.
 */
private int wc;
private volatile int angle;// set by touches too, on the main thread
private Bitmap center;
private Bitmap cricle;
private Bitmap mBitmap; 
public MyCricle_new(Context context) {
super(context);
mContext=context;
getMaps();
init();
}



public void init(){
	mMatrix = new Matrix();
	timed();
}

Bitmap zoomedCenter;
public void timed(){
timer = new Timer();
TimerTask task = new TimerTask() {
@Override
public void run() {


// This runs on the Timer's thread, so the redraw goes through postInvalidate.
angle = angle + 6;
// a touch leaves the angle at any degree, so the turn ends at 360 or past it
if(angle >= 360){
angle -= 360;
}
postInvalidate();

}
};
// The first tick runs at once, then one runs every 1000 ms.
timer.schedule(task, 0, 1000);
}

@Override
protected void onAttachedToWindow() {
	super.onAttachedToWindow();
	// back in a window after leaving one: it turns again
	if(timer==null){
		init();
	}
}

@Override
protected void onDetachedFromWindow() {
	super.onDetachedFromWindow();
	// Nulling the timer lets onAttachedToWindow start a fresh one.
	timer.cancel();
	timer=null;
}

@Override
public boolean onTouchEvent(MotionEvent event) {
float x = event.getX();
float y = event.getY();
switch (event.getAction()) {		
case MotionEvent.ACTION_DOWN:
setAngleFromTouch(x, y);
break;		
case MotionEvent.ACTION_MOVE:
setAngleFromTouch(x, y);
break;

case MotionEvent.ACTION_UP:
setAngleFromTouch(x, y);		
break;
default:
break;
}

return true;
}

public void move(float x, float y){
int ofx=ww/2;
int ofy=ww/2;
// Unlike setAngleFromTouch, this measures from the positive x axis, clockwise on screen, in the
// range −180 to 180.
double radians = Math.atan2(y - ofy, x - ofx);
angle = (int) (radians*57.29577951308232);
System.out.println("angleaaa:"+angle);

invalidate();
}

public  void setAngleFromTouch(float x, float y){
int cx=ww/2;
// The vertical centre also uses the width, matching onDraw's square placement.
int cy=ww/2;	

float angle2;	
angle2=(float)(Math.toDegrees(Math.atan2(x - cx, cy - y))+360)%360;

if(angle2<0){
	angle2+=2*Math.PI;
}

// The cast truncates, so 89.9 becomes 89.
angle=(int)angle2;
invalidate();
}

@Override
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
}

@Override
protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	super.onSizeChanged(w, h, oldw, oldh);
	ww=w;
	hh=h;
	wc=ww*19/25;
	invalidate();
}


@SuppressLint("DrawAllocation") @Override
protected void onDraw(Canvas canvas) {
super.onDraw(canvas);
mMatrix.reset();
Paint paint=new Paint();
paint.setAntiAlias(true);
paint.setStyle(android.graphics.Paint.Style.STROKE);

// Margin of the unrotated image: (500 − 380)/2 = 60.
int ztx=(ww-wc)/2;
// at the centre bitmap's own size zoomImage hands back center itself, which stays
if(zoomedCenter!=null&&zoomedCenter!=center){
	zoomedCenter.recycle();
	System.gc();
	zoomedCenter=null;
}
zoomedCenter=zoomImage(center, wc, wc);
mMatrix.setRotate(angle, wc/2, wc/2);
Bitmap bmp = Bitmap.createBitmap(zoomedCenter, 0, 0, zoomedCenter.getWidth(), zoomedCenter.getHeight(),mMatrix, false);
// Shifting by the growth keeps the larger rotated bitmap centred where the unrotated image was.
ztx=ztx-(int)getDistance(angle);
canvas.drawBitmap(bmp,ztx, ztx, paint);
}

double r;
// how far the rotated bitmap grows beyond its unrotated bounds
public double getDistance(int angle){
System.out.println("angle:"+angle);
// The angle matters only within 90°, and r is half the diagonal of the wc square. With wc 380 and
// angle 45, r ≈ 268.7 and the result ≈ 78.7; at angle 0 the result is 0.
int newAngle=angle%90+45;
double ag=Math.toRadians(newAngle);
double s=Math.sin(Math.toRadians(45));
r=wc/(2*s);
double distance=Math.sin(ag)*r;
System.out.println("\u5706\u70b9\u5230\u5de6\u8fb9\u8e1e:"+distance);
double result=Math.abs(distance-(wc/2));
System.out.println("result:"+result);
return result;
}

public void getMaps(){
	setBackgroundResource(R.drawable.circle_rgb);
	mBitmap = BitmapFactory.decodeResource(mContext.getResources(),
			R.drawable.circle_rgb);
	center=BitmapFactory.decodeResource(getResources(), R.drawable.circle_center);
}
public int getColor(){
	return 0;
}
/**
 * The fields keep their references, so the view must not draw after this.
 */
public void clearMaps(){
	if(cricle!=null){
		cricle.recycle();
	}
	if(center!=null){
		center.recycle();
	}
	if(cache!=null){
		cache.recycle();
	}
}

private Bitmap cache;
/**
 * This leaves bgimage unrecycled, so center stays usable across draws.
 */
public static Bitmap zoomImage(Bitmap bgimage, double newWidth,  
       double newHeight) {  
   float width = bgimage.getWidth();  
   float height = bgimage.getHeight();  
   Matrix matrix = new Matrix();  
   float scaleWidth = ((float) newWidth) / width;  
   float scaleHeight = ((float) newHeight) / height;  
   matrix.postScale(scaleWidth, scaleHeight);  
   Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,  
           (int) height, matrix, true);  
   return bitmap;  
} 
}
