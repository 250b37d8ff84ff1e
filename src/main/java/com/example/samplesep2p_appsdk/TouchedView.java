/*
 * CamObj hands each decoded frame to setFrame on the SDK's thread, which stores it and asks for a
 * redraw. onDraw, on the UI thread, paints whatever frame is latest. attachCamera is the only
 * link, made by storing this view in the camera.
 */
package com.example.samplesep2p_appsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The live-video surface: it draws the latest frame of the CamObj it is attached to, scaled to
 * the view.
 */
public class TouchedView extends View {

	/**
	 * Volatile because it is written on the SDK's thread and read in onDraw on the UI thread.
	 */
	private volatile Bitmap m_bmpFrame = null;

	public TouchedView(Context context) {
		super(context);
	}

	public TouchedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * From now on the camera hands its frames to this view (and no longer to a view attached
	 * before).
	 */
	public void attachCamera(CamObj pCam) {
		pCam.setView(this);
	}

	/**
	 * Called on the SDK's thread with each decoded frame.
	 */
	void setFrame(Bitmap pBmp) {
		m_bmpFrame = pBmp;
		// postInvalidate, not invalidate, since this runs off the UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap bmp = m_bmpFrame;
		if (bmp != null) {
			// The whole bitmap is stretched to the view, so the aspect ratio follows the view's,
			// not the frame's.
			canvas.drawBitmap(bmp, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
	}
}
