/*
 * Decouples CamObj from its user: CamObj calls these three methods for its messages and stream
 * packets, passing itself first so one listener can serve several cameras.
 */
package com.example.samplesep2p_appsdk;

import android.graphics.Bitmap;

/**
 * Receiver of a CamObj's messages and frames. They arrive on the SDK's thread.
 */
public interface IAVListener {

	/**
	 * An SDK message of the camera: 256 status changed (then read CamObj.getStatus()), otherwise
	 * the reply to a request, pMsg in the layout of its com.p2p class.
	 */
	public void updateMsg(Object pObj, int nMsgType, byte[] pMsg, int pMsgSize, int pDataLen);

	/**
	 * Called for every stream packet past the header check, with the header's format and
	 * timestamp, before non-JPEG packets are dropped.
	 */
	public void updateFrameInfo(Object pCamera, int nFormat, int nTimeStamp);

	/**
	 * A decoded video frame: the encoded frame and its picture.
	 */
	public void updateBmpFrame(Object pCamera, byte[] pBmpData, Bitmap pBmp);
}
