/*
 * Formats the current time as 24-hour HH:mm:ss, for example "09:05:03", using one formatter
 * created on first use.
 */
package com.smart.utils;

import java.text.SimpleDateFormat;

public class TimeUtil {
	static SimpleDateFormat sdf ;
	public static String getTime(){
    	if (sdf == null) {
    		sdf = new SimpleDateFormat("HH:mm:ss");
		}
 
		String str = sdf.format(System.currentTimeMillis());
		return str ;
    }
}
