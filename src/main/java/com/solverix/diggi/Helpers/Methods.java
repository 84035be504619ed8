/*
 * Small shared helpers: random integers, mm:ss formatting, a font-name suffix for Japanese and
 * Korean, and a check against a fixed UTC moment.
 */
package com.solverix.diggi.Helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public class Methods{

	public static final Methods instance = new Methods();

	/**
	 * Inclusive at both ends: randInt(3, 5) gives nextInt(3) + 3, so 3, 4 or 5. It needs max >=
	 * min, because nextInt requires a positive bound.
	 */
	public int randInt(int min, int max){
		Random r = new Random();
		return r.nextInt((max - min) + 1) + min;
	}

	// formats a number of seconds as mm:ss
	public static final String convertSecondsToTime(int timeInSeconds){
		// Example: 125 gives 2 minutes and 5 seconds, shown as 02:05. Minutes are not capped at
		// 59, so 3600 gives 60:00.
		int minutes = timeInSeconds / 60;
		int seconds = timeInSeconds % 60;
		return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
	}
	
	public static final String getFontCJK(LanguageManager.LOCALE locale){
		// Returns the suffix -cjk for JAPAN and KOREA, otherwise an empty string.
		return (locale == LanguageManager.LOCALE.JAPAN || locale == LanguageManager.LOCALE.KOREA) ? "-cjk" : "";
	}

	// true once the current time is past the fixed UTC date below
	public static boolean izminaaNSatiOdPustanjeNaUpdate(){
		boolean isOver48Hours = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
	    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	    Date date;
		try {
			date = sdf.parse("2019-04-28 17:59");
			long currentTime = System.currentTimeMillis();
			if(currentTime > date.getTime()){
				isOver48Hours = true;
			}
		} catch (ParseException e) {
			// If parsing fails, the flag stays false and the method reports the moment as not yet
			// reached.
			e.printStackTrace();
		}
	    
	    return isOver48Hours;
		
	}

}
