/*
 * Schedules the half-hourly time report as one wakeup alarm at a time. intTimeSelectedItems has
 * one flag per half-hour slot: slot i is hour i / 2, at minute 0 when i is even and 30 when odd.
 * openNextReport finds the next selected slot and sets a broadcast to OnTimeReport, and stopReport
 * cancels it through the same request code. toString and getFromString convert the flags to and
 * from a string.
 */
package org.zalravia.tool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Date;

import org.zalravia.alarmlady.R;
import org.zalravia.alarmlady.OnTimeReport;
import org.zalravia.conf.CommonConst;

public class OnTimeReportManager {
	
	private static OnTimeReportManager manager = new OnTimeReportManager();
	/**
	 * Shared by openNextReport and stopReport; the matching Intent component and this code let
	 * cancel find the pending broadcast.
	 */
	private int reportAlarmId = 23;
	
	public static OnTimeReportManager instance() {
		return manager;
	}
	
	private OnTimeReportManager() {
	}

	public void openNextReport(Context ctx, boolean[] intTimeSelectedItems) {
		// Returning early when nothing is selected also keeps the slot search in
		// computNextReportCalendar from looping forever.
		if (noneSelected(intTimeSelectedItems)) return;
		String[] timeItemsStr = ctx.getResources().getStringArray(R.array.int_time_items);
		
		Calendar c = computNextReportCalendar(intTimeSelectedItems,timeItemsStr);
		
		//计算下一个对时时间, 设置point intent
		Intent intent = new Intent(ctx, OnTimeReport.class);
		//设置提示音
		Bundle mBundle = new Bundle();
		mBundle.putBooleanArray("intTimeSelectedItems", intTimeSelectedItems);
	    mBundle.putBoolean("isOnTimeReport", true);
	    mBundle.putString(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, "android.resource://org.zalravia.alarmlady/raw/alarm_on_time");    
	    
	    intent.putExtras(mBundle);
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this code, so only the newest
		// schedule and its extras remain.
		PendingIntent sender = PendingIntent.getBroadcast(ctx, reportAlarmId, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
		
	}
	
	public void stopReport(Context ctx) {
		Intent intent = new Intent(ctx, OnTimeReport.class);
		PendingIntent sender = PendingIntent.getBroadcast(ctx, reportAlarmId, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
	
	private boolean noneSelected(boolean[] intTimeSelectedItems) {
		for (int i = 0; i < intTimeSelectedItems.length; i++) {
			if (intTimeSelectedItems[i]) {
				return false;
			}
		}
		return true;
	}

	private Calendar computNextReportCalendar(boolean[] intTimeSelectedItems,String[] timeItemsStr) {
		//计算当前闹钟种子时间
		Calendar c = Calendar.getInstance(); 
		c.setTimeInMillis(System.currentTimeMillis());
		Date nowDate = c.getTime();
		int nowHours = nowDate.getHours();
		int nowMinutes = nowDate.getMinutes();
		// Starts at the slot after the current half hour: 14:10 gives 28 + 1 = 29, which is 14:30,
		// and 14:45 gives 30, which is 15:00. Even at 14:00 exactly, the 14:00 slot itself is
		// skipped.
		int nextReportId = nowHours*2;
		if (nowMinutes >= 30) {
			nextReportId += 2;
		} else {
			nextReportId +=1;
		}
		// An index past the last slot wraps to 0; with 48 slots, 23:45 gives 48, which wraps to
		// midnight.
		if (nextReportId >= intTimeSelectedItems.length) {
			nextReportId = 0;
		}
		
		while (!intTimeSelectedItems[nextReportId]) {
			nextReportId += 1;
			if (nextReportId >= intTimeSelectedItems.length) {
				nextReportId = 0;
			}
		}
		int hourOfReport = nextReportId/2;
		int minuteOfReport = nextReportId%2;
		if (minuteOfReport > 0) {
			minuteOfReport = 30;
		}
		
		c.set(Calendar.HOUR_OF_DAY, hourOfReport);
		c.set(Calendar.MINUTE, minuteOfReport);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		Date inputDate = c.getTime();
		// A wrapped slot lies earlier today, so it moves to tomorrow; 23:45 thus schedules the
		// next day's 00:00.
		if (inputDate.before(nowDate)) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c;
	}
	
	/**
	 * Writes '0' for a selected slot and '1' for an unselected one, the inverse of getFromString,
	 * so [true, false] gives "01".
	 */
	public String toString(boolean[] intTimeSelectedItems) {
		String selectedStr = "";
		for (int i = 0; i < intTimeSelectedItems.length; i++) {
			if (intTimeSelectedItems[i]) {
				selectedStr = selectedStr + "0";
			} else {
				selectedStr = selectedStr + "1";
			}
			
		}
		return selectedStr;
	}
	
	public boolean[] getFromString(String intTimeSelectedItems) {
		// Fills a copy of the defaults, which stay as they are. A string longer than the array
		// throws ArrayIndexOutOfBoundsException. Positions past the string's end keep the defaults.
		boolean[] SelectedItems = CommonConst.defIntTimeSelectedItems.clone();
		for (int i = 0; i < intTimeSelectedItems.length(); i++) {
			// Any character other than '1' counts as selected.
			if (intTimeSelectedItems.charAt(i) == '1') {
				SelectedItems[i] = false;
			} else {
				SelectedItems[i] = true;
			}
		}
		return SelectedItems;
	}
}
