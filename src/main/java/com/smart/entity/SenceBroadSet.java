/*
 * Serializable wrapper around one SenceBoard array, which its getter and setter store and return
 * by reference.
 */
package com.smart.entity;

import java.io.Serializable;

public class SenceBroadSet implements Serializable {

	private static final long serialVersionUID = 1L;
	private SenceBoard[] mSenceBoard;

	public SenceBoard[] getmSenceBoard() {
		return mSenceBoard;
	}

	public void setmSenceBoard(SenceBoard[] mSenceBoard) {
		this.mSenceBoard = mSenceBoard;
	}

}
