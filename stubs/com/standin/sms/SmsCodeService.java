/*
 * Stand-in for the SMS verification-code service behind com.smart.utils.MessageVerification (not rebuilt): it
 * issues a random 4-digit code per phone number, "delivers" it by logging it and keeping it readable through
 * codeFor(phone), and checks the codes submitted. The last code issued for a number is the valid one.
 */
package com.standin.sms;

import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class SmsCodeService {

	private static final String TAG = "SmsCodeService";
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, String> CODES = new HashMap<String, String>();

	/** Issues a new code for the phone number and delivers it. */
	public static synchronized void send(String phone) {
		String code = String.format("%04d", RANDOM.nextInt(10000));
		CODES.put(phone, code);
		Log.i(TAG, "code for " + phone + ": " + code);
	}

	/** True when the code is the one last issued for the phone number. */
	public static synchronized boolean verify(String phone, String code) {
		return code != null && code.equals(CODES.get(phone));
	}

	/** The code last delivered to the phone number, or null: what the phone's user would read in the SMS. */
	public static synchronized String codeFor(String phone) {
		return CODES.get(phone);
	}
}
