/*
 * Formats durations as minutes and seconds and the current time as a timestamp, using one shared
 * formatter whose pattern is set again on each call.
 */
package com.lb.library;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
	
	private static long startTimeMillis = 0;
	
	private static SimpleDateFormat dateFormat = new SimpleDateFormat();
	
	public static String formatDuration(long millis) {
		String duration;
		if (millis == 0) {
			duration = "0:00"; 
		} else if (millis < 1000) {
			// Any nonzero time under a second shows as one second instead of zero.
			duration = "0:01";
		} else {
			// For 65500 ms this gives 65 seconds, 1 minute and 5 left over, so "1:05".
			long seconds = millis / 1000, minutes = seconds / 60, remainingSeconds = seconds % 60;
			duration = remainingSeconds < 10 ? minutes + ":0" + remainingSeconds : 
																minutes + ":" + remainingSeconds;			
		}
			
		return duration;
	}
	
	public static void markStart() {
		startTimeMillis = System.currentTimeMillis();
	}
	
	public static String getCurrentTimestamp() {
		dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
	    Date date = new Date(System.currentTimeMillis()); 
	    return dateFormat.format(date);
	}		
}
