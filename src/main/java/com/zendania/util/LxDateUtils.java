/*
 * Turns millisecond or second timestamps into chat and community labels by counting calendar days
 * between the timestamp's day and today in the default time zone. getFormatTime and
 * getFormatTimeForCommunityHomepage both rely on getDaysBeforeToday. getFormatTime falls back to
 * todayOrTime for same-day times, and formatSeconds builds a duration string.
 */
package com.zendania.util;

import android.text.TextUtils;

import com.zendania.Application;
import com.zendania.securecall.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LxDateUtils {

	/**
	 * Type codes for todayOrTime: single chat shows the word for today, and chat record shows the
	 * clock time.
	 */
	public static final int DATE_TYPE_SINGLE_CHAT = 20;
	public static final int DATE_TYPE_CHAT_RECORD = 18;

	public static String getFormatTime(Long msgTime, int type) {
		String string = "";
		// Counts whole calendar days from the message day to today, across years as well.
		int daysBeforeToday = getDaysBeforeToday(msgTime);
		// One day back gives the yesterday string, two to seven days the long weekday name in the
		// default locale, and more than seven a yyyy/MM/dd date. Zero or negative values go to
		// todayOrTime.
		if (daysBeforeToday == 1) {
			string = Application.getContext().getString(R.string.yesterday);
		} else if (daysBeforeToday > 1 && daysBeforeToday <= 7) {
			Calendar mCalendar = Calendar.getInstance(Locale.getDefault());
			mCalendar.setTime(new Date(msgTime.longValue()));
			string = mCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
		} else if (daysBeforeToday > 7) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
			string = sdf.format(new Date(msgTime));
		} else {
			string = todayOrTime(type, msgTime);
		}
		return string;
	}
	
	/**
	 * 社区首页时间显示
	 * @param time 秒数
	 * @return 时间、昨天加时间、具体日期加时间
	 */
	public static String getFormatTimeForCommunityHomepage(String time){
		String s = "";
		if(TextUtils.isEmpty(time)){
			return s;
		}else{
			long secondsLong;
			Date date = new Date();
			try{
				// The input is in seconds; a value that is not a number returns the empty string.
				secondsLong = Long.parseLong(time) * 1000;
				date.setTime(secondsLong);
			}catch (NumberFormatException e){
				return s;
			}
			int daysBeforeToday = getDaysBeforeToday(secondsLong);
			SimpleDateFormat sd = new SimpleDateFormat("HH:mm");
			// Negative differences, such as future times, are shown as time only.
			if(daysBeforeToday < 1){
				s = sd.format(date);
			}else if(daysBeforeToday == 1){
				s = Application.getContext().getString(R.string.communityYestarday) + " " + sd.format(date);
			}else if(daysBeforeToday > 1){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
				s = sdf.format(new Date(secondsLong)) + " " + sd.format(date);
			}
		}
		return s;
	}

	public static String getDateTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return sdf.format(new Date(time));
	}

	public static String todayOrTime(int type, long msgTime) {
		String string = "";
		// Any other type leaves the result empty.
		switch (type) {
			case DATE_TYPE_SINGLE_CHAT:
				string = Application.getContext().getString(R.string.today);
				break;
			case DATE_TYPE_CHAT_RECORD:
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
				string = sdf.format(new Date(msgTime));
				break;
		}
		return string;
	}

	/**
	 * Midnight at the start of today in the default time zone.
	 */
	private static long getToday0AmMS() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	private static int getDaysBeforeToday(long msgMs) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(msgMs));
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Both ends are midnights, so the difference is a whole number of days, except across a
		// daylight-saving change where a day lasts 23 or 25 hours. Rounding turns, for example,
		// 23/24 = 0.96 into 1.
		return (int) Math.round((getToday0AmMS() - cal.getTimeInMillis()) / 86400000.0);
	}

	/**
	 * Hours appear only when non-zero, and each part is padded to two digits: 3725 gives 01:02:05
	 * and 65 gives 01:05.
	 */
	public static String formatSeconds(int secs) {
		StringBuilder times = new StringBuilder();
		int hours = secs / 3600;
		int remainder = secs % 3600;
		int minutes = remainder / 60;
		int seconds = remainder % 60;
		String disHour = (hours < 10 ? "0" : "") + hours;
		String disMinu = (minutes < 10 ? "0" : "") + minutes;
		String disSec = (seconds < 10 ? "0" : "") + seconds;
		if (hours > 0) {
			times.append(disHour).append(":");
		}
		times.append(disMinu).append(":").append(disSec);
		return times.toString();
	}

}
