/*
 * Repeats a callback on a Handler bound to the creating thread's Looper: each run calls
 * onTimerUpdate, then reposts itself after mTimeSpan ms until stopTimer removes it.
 */
package com.smart.activity;

import android.os.Handler;

public class TimerRefresh implements Runnable {

	interface IUpdate {
		void onTimerUpdate();
	}

	IUpdate updateMethod;

	public TimerRefresh(IUpdate interfaceArg) {
		updateMethod = interfaceArg;
	}
	
	Handler handler = new Handler();
	public static final int TIMESPAN = 500;
	int mTimeSpan = TIMESPAN;
	boolean bStarted = false;
	
	@Override
	public void run() {
		System.out.println("TimerRefresh.run()");
		updateMethod.onTimerUpdate();

		handler.postDelayed(this, mTimeSpan); 
	}
	
	/**
	 * A negative span falls back to 500 ms, and calls while running are ignored, so changing the
	 * span needs stopTimer first.
	 */
	public void startTimer(int timeSpan_ms) {
		if (!bStarted) {
			bStarted = true;
			if (timeSpan_ms < 0)
				mTimeSpan = TIMESPAN;
			else
				mTimeSpan = timeSpan_ms;
			boolean b = handler.post(this);
			System.out.println("TimerRefresh.startTimer,mTimeSpan="+mTimeSpan+",b="+b);
		}
	}
	
	public void stopTimer() {
		handler.removeCallbacks(this);
		bStarted = false;
	}

}
