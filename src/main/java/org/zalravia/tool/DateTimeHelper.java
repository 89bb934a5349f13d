/*
 * Provides date and time helpers: the current date in a resource pattern, clock times with or
 * without weekday in the user's 12/24-hour mode, zero-padded HH:mm strings, GMT conversion between
 * Date and "yyyy-MM-dd HH:mm:ss" text, and a list of selected weekdays built from
 * AlarmSetting.daysStr_. The long overloads of formatTime and formatDayAndTime wrap the value in a
 * Calendar and call the Calendar versions, which pick a pattern through get24HourMode.
 */
package org.zalravia.tool;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.zalravia.alarmlady.R;
import org.zalravia.alarmlady.AlarmSetting;

public class DateTimeHelper {

	private static final String M24 = "k:mm";
	private static final String M12 = "h:mm aa";
	private final static String DM12 = "E h:mm aa";
	private final static String DM24 = "E k:mm";
	/**
	 * 60 * 1000. HOUR_INMILLS is 60 minutes of this, and DAY_INMILLS is 24 hours.
	 */
	public static final long MINUTE_INMILLS = 60000;
	public static final long DAY_INMILLS = 86400000;
	public static final long HOUR_INMILLS = 3600000;
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	public static String getNowDateStringWithWeek(Context mContext){
		StringBuilder sb = new StringBuilder();  
		String formatStr = mContext.getString(R.string.date_pattern_activity_title);
    	CharSequence dateStr = DateFormat.format(formatStr, now());
		sb.append(dateStr); 
		return sb.toString();
	}
	
	public static long now() {
		return System.currentTimeMillis();
	}
	
	/**
	 * Clearing SECOND and MILLISECOND leaves them unset, so the recomputed time is the current
	 * minute at :00.000.
	 */
	public static long nowCorrectToMinute() {
		Calendar localCalendar = Calendar.getInstance();
		localCalendar.clear(Calendar.SECOND);
		localCalendar.clear(Calendar.MILLISECOND);
		return localCalendar.getTimeInMillis();
	}
	
	public static long nowCorrectToSecond() {
		Calendar localCalendar = Calendar.getInstance();
		localCalendar.clear(Calendar.MILLISECOND);
		return localCalendar.getTimeInMillis();
	}
	
	public static String date2String(Date date) {
        String s = "";
        // A null date gives an empty string. Otherwise the text is in GMT, which string2Date also
        // uses, so a round trip keeps the instant.
        if (date == null) return s;
        SimpleDateFormat fmt = new SimpleDateFormat(DATE_FORMAT);
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        s = fmt.format(date);
        return s;
    }
	
	/**
	 * Any parse exception is swallowed and the initial new Date() is returned, so a malformed
	 * string yields the current time.
	 */
	public static Date string2Date(final String str) {
        Date date = new Date();
        try {
            SimpleDateFormat fmt = new SimpleDateFormat(DATE_FORMAT);
            fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            date = fmt.parse(str);
        } catch (Exception e) {
        }
        return date;
    }
	
	/**
     * Returns true if user preference is set to 24-hour format.
     */
   public static boolean get24HourMode(final Context context) {
       return android.text.format.DateFormat.is24HourFormat(context);
   }
   
   public static String formatTime(final Context context, final Calendar c) {
       String format = null;
       if(get24HourMode(context)){
       	format = M24;
       }else{
           format = M12;
       }
       // A null Calendar gives an empty string and never reaches DateFormat.
       return c == null ? "" : (String) DateFormat.format(format, c);
   }
   
   public static String formatDayAndTime(final Context context, final Calendar c){
       String format;
       if (get24HourMode(context)) {
           format = DM24;
       } else {
           format = DM12;
       }
       return c == null ? "" : (String)DateFormat.format(format, c);
   }
   
   public static String formatTime(final Context context, long timeInMills){
	   Calendar c = Calendar.getInstance();
	   c.setTimeInMillis(timeInMills);
	   return formatTime(context,c);
   }
   
   public static String formatDayAndTime(final Context context, long timeInMills){
	   Calendar c = Calendar.getInstance();
	   c.setTimeInMillis(timeInMills);
	   return formatDayAndTime(context,c);
   }
   
   /**
    * Pads single-digit values with a zero, so 7, 5 gives "07:05"; formatFromHHMM gives the same
    * text using a > 9 test.
    */
   public static String formatTime(int hours,int minutes){
	   String h = Integer.toString(hours);
	   String m = Integer.toString(minutes);
	    if(h.length() == 1){
	    	h = "0" + h;
	    }
	    if(m.length() == 1){
	    	m = "0" + m;
	    }
	    return h + ":" + m;
   }
   
   public static String formatFromHHMM(int hour, int mm) {
   	String hourStr;
   	if (hour > 9) {
   		hourStr = String.valueOf(hour);
   	} else {
   		hourStr = "0" + String.valueOf(hour);
   	}
   	
   	String mmStr;
   	if (mm > 9) {
   		mmStr = String.valueOf(mm);
   	}else {
   		mmStr = "0" + String.valueOf(mm);
   	}
   	return hourStr+":"+mmStr;
   }
   
  
   /**
    * The first selected day is written with its full daysStr_ entry. Each later one is written as
    * a comma plus only the third character of its entry, so those entries need at least three
    * characters. days needs seven entries, and none selected gives an empty string.
    */
   public static String getDaysStr(boolean[] days){
   	String daysStr = new String();
   	boolean first = false;
   	for (int i = 0; i < 7; i++) {
   		if (days[i]) {
   			String tmp;
   			if (first) {
   				daysStr+=",";
   				tmp = AlarmSetting.daysStr_[i].substring(2, 3);
   			} else {
   				tmp = AlarmSetting.daysStr_[i];
   			}
   			first = true;
   			daysStr+=tmp;
   		}
   	}
   	return daysStr;
   }
}
