/*
 * Wraps SMS code sending and checking behind a listener. getVerificationCode stores the phone
 * number and sends a code. submitVerificationCode checks a code against that stored number. Each
 * result is posted to the main-thread handler, and removeSDk drops the listener and any posts
 * still pending.
 */
package com.smart.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.standin.sms.SmsCodeService;

/**
 * SMS verification: getVerificationCode has a code sent to a phone number, submitVerificationCode checks the code
 * the user typed. The listener is called on the main thread.
 */
public class MessageVerification {

	public interface MessageListener {
		void messageSendSuccess();

		void verificationSuccess();

		void error();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MessageListener listener;
	private String phoneNumber;

	public MessageVerification(Context context) {
	}

	public void setMessageListener(MessageListener listener) {
		this.listener = listener;
	}

	/** The number the code was last sent to. */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void getVerificationCode(String phone) {
		// Stored before sending, because submitVerificationCode checks against this field and not
		// against a number passed in.
		phoneNumber = phone;
		SmsCodeService.send(phone);
		// Posted as soon as send returns; no result from send is examined before the success
		// callback.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.messageSendSuccess();
				}
			}
		});
	}

	public void submitVerificationCode(String code) {
		final boolean ok = SmsCodeService.verify(phoneNumber, code);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Checked when the post runs, so a removeSDk made after the post still silences
				// the callback.
				if (listener == null) {
					return;
				}
				if (ok) {
					listener.verificationSuccess();
				} else {
					listener.error();
				}
			}
		});
	}

	/** Stops the callbacks; called when the screen goes away. */
	public void removeSDk() {
		listener = null;
		// Clears every pending runnable on this handler, including results not yet delivered.
		handler.removeCallbacksAndMessages(null);
	}
}
