/*
 * Reads every managed alarm's saved preferences, picks the started alarm that fires soonest, and
 * writes its time to the system next-alarm setting and, when asked, to an ongoing notification. If
 * no alarm is started, the setting is emptied instead. collectData builds the profiles through
 * getAlarmProfileFrom, which gets each fire time from computeStartTime and alarmInRequireDay, and
 * getRecentAlarm then chooses among them. checkIfNotification decides whether to show or clear,
 * and it hides the notification by the same id 387 used to post it. soundPoolPleyStatic separately
 * speaks a time as a timed sequence of sound clips.
 */
package org.zalravia.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.zalravia.alarmlady.R;
import org.zalravia.alarmlady.AlarmList;
import org.zalravia.alarmlady.AlarmSetting;
import org.zalravia.conf.AlarmProfile;
import org.zalravia.conf.CommonConst;

public class AlarmStaticMethod {
	
	/**
	 * Pass false to refresh only the next-alarm setting. A false result from collectData means no
	 * started alarm, so getRecentAlarm is never reached with an empty list.
	 */
	public static void showNotificationAndLockInfo(Context packageContext, boolean isNeedShowNotification) {
		List<AlarmProfile> alarmProfiles = new ArrayList<AlarmProfile>();
		if (!collectData(alarmProfiles, packageContext)) {
			emptyLockInfo(packageContext.getContentResolver());
			return;
		}
		AlarmProfile recentAlarm = getRecentAlarm(alarmProfiles);
		setLockInfo(packageContext.getContentResolver(),
				DateTimeHelper.formatFromHHMM(recentAlarm.hour, recentAlarm.mm));
		if (isNeedShowNotification) {
			NotificationManager nm = (NotificationManager) packageContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			CharSequence from = "";
			long when = System.currentTimeMillis();
			Notification n = new Notification(R.drawable.clocknotif, from, when);
			n.flags = Notification.FLAG_ONGOING_EVENT;
			Intent i = new Intent(packageContext, AlarmList.class);
			// NEW_TASK lets a non-activity context start AlarmList; CLEAR_TOP reuses an existing
			// AlarmList instead of stacking another.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The same value is the PendingIntent request code and the notification id, and
			// hideNotification cancels 387, so all of them must change together.
			int uniqueID = 387;
			PendingIntent pi = PendingIntent.getActivity(packageContext, uniqueID, i,
					PendingIntent.FLAG_UPDATE_CURRENT);
			CharSequence contentTitle = "闹钟已开启";
			CharSequence contentText = packageContext.getString(R.string.str_next_alarm_time)+":"
					+DateTimeHelper.formatFromHHMM(recentAlarm.hour, recentAlarm.mm) +"  "
					+ recentAlarm.alarmNameTextStr;
			n.setLatestEventInfo(packageContext, contentTitle, contentText, pi);
			nm.notify(uniqueID, n);

		}
	}
	
	public static void emptyLockInfo(ContentResolver contentResolver) {
		Settings.System.putString(contentResolver, Settings.System.NEXT_ALARM_FORMATTED, "");
	}

	private static void setLockInfo(ContentResolver contentResolver,String time) {
		Settings.System.putString(contentResolver, Settings.System.NEXT_ALARM_FORMATTED, time);
	}

	/**
	 * Returns the profile with the smallest timeInMillis. The strict > keeps the earlier-listed
	 * profile on ties, and an empty list gives null.
	 */
	private static AlarmProfile getRecentAlarm(List<AlarmProfile> alarmProfiles) {
		AlarmProfile prePro = null; 
		for (Iterator<AlarmProfile> iter = alarmProfiles.iterator(); iter.hasNext();) {
			AlarmProfile current = iter.next();
			if (prePro == null) {
				prePro = current;
				continue;
			}
			if (prePro.timeInMillis > current.timeInMillis){
				prePro = current;
			}
		}
		return prePro;
	}

	/**
	 * Alarm 1 is stored in "Alarm_Pref" and alarm n>1 in "Alarm_Pref" plus n, up to
	 * CommonConst.maxManagedAlarms. Only started alarms are added to the caller's list, and the
	 * result says whether any were.
	 */
	private static boolean collectData(List<AlarmProfile> alarmProfiles,Context ctx) {
		String defautDisplay = ctx.getString(R.string.defautDisplay);
		for (int i = 1; i <= CommonConst.maxManagedAlarms; i++) {
			SharedPreferences settings;
			if (i != 1) {
				settings = ctx.getSharedPreferences("Alarm_Pref" + String.valueOf(i), Context.MODE_PRIVATE);
			} else {
				settings = ctx.getSharedPreferences("Alarm_Pref", Context.MODE_PRIVATE);
			}
			AlarmProfile p = new AlarmProfile(i);
			if (getAlarmProfileFrom(settings, p, defautDisplay + String.valueOf(i))) {
				alarmProfiles.add(p);
			}
		}
		if (alarmProfiles.size() <= 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * isStarted is stored even when false, but the other fields and the fire time are read only
	 * for started alarms. The name defaults to the display string plus the alarm number.
	 */
	private static boolean getAlarmProfileFrom(SharedPreferences settings, AlarmProfile pro, String defNameString) {
		Boolean isStarted = settings.getBoolean("isStarted", false);
		pro.isStarted = isStarted;
		if (isStarted) {
			pro.vol = settings.getFloat("vol", 0.9f);
			pro.alarmmodeSpinnerStr = settings.getString("alarmmodeSpinnerStr", "");
			pro.daysmodeSpinnerStr = settings.getString("daysmodeSpinnerStr", "");
			pro.intervalModesStr = settings.getString("intervalModesStr", "");
			pro.whosvoiceSpinnerStr = settings.getString("whosvoiceSpinnerStr", "2013精选铃声");
			pro.alarmNameTextStr = settings.getString("alarmNameTextStr",defNameString);
			pro.hour = settings.getInt("currhour", 0);
			pro.mm = settings.getInt("currmm", 0);
			String daysStr = settings.getString("daysmodeSpinnerArray","1111111");
			pro.days = AlarmSetting.toArrayFromDaysStr(daysStr);
			pro.timeInMillis = computeStartTime(pro.hour, pro.mm, pro.daysmodeSpinnerStr, pro.days);
			return true;
		}
		return false;
	}

	
	
	/**
	 * Seeds today at hour:mm:00.000. A seed before now moves to tomorrow, while one equal to now
	 * stays today. The loop then advances a day at a time until alarmInRequireDay accepts the day,
	 * testing at most eight times. Example: weekday mode, 08:00, asked Friday 09:00: the seed is
	 * Saturday, Saturday and Sunday are skipped, and the result is Monday 08:00.
	 */
	private static long computeStartTime(int hour,int mm,String daysmodeSpinnerStr,boolean[] days) {
		Calendar c = Calendar.getInstance(); 
		c.setTimeInMillis(System.currentTimeMillis());
		Date nowDate = c.getTime();	
		//计算当前闹钟种子时间
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, mm);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		Date inputDate = c.getTime();
		if (inputDate.before(nowDate)) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}	
		int count = 0;
		while (++count <= 8 && !alarmInRequireDay(c, daysmodeSpinnerStr, days)) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c.getTimeInMillis();
	}
		
	
	/**
	 * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so index 0 is Sunday. In the 周一至周五 mode,
	 * indexes 1 to 5 pass. In the 手动选择 mode, days[index] decides, so days needs seven entries
	 * starting at Sunday. Any other mode string accepts every day.
	 */
	public static boolean alarmInRequireDay(Calendar c,String daysmodeSpinnerStr,boolean[] days) {
		boolean inDay = true;
		int index = c.get(Calendar.DAY_OF_WEEK) - 1;
		if (index < 0) {
			index = 0;
		}
		if (daysmodeSpinnerStr.equals("周一至周五")) {
			if (index > 5 || index == 0) {
				inDay = false;
			}
		} else if (daysmodeSpinnerStr.equals("手动选择")){
			inDay = days[index];
		}
		return inDay;
	}
	
	/**
	 * Plays clips in order with Thread.sleep pauses, which block the calling thread for several
	 * seconds. Priorities fall from 9 to 1. clockInt holds digit clips 0 to 10, and index 10 is
	 * played between a tens digit and a units digit.
	 */
	public static void soundPoolPleyStatic(Thread playThread, SoundPool soundPool,
			float streamVolume, int now,int[] clockInt,int hourValue,int hour,int mm,int zero,int just,int min) throws InterruptedException {
		// 马上播放一个现在的时间,片刻播一个的哪个时刻
		soundPool.play(now, streamVolume, streamVolume, 9, 0, 1.0f);

		// 放音乐时间刻
		Thread.sleep(1500);
		// Over 20: 23 plays clockInt[2], clockInt[10], clockInt[3].
		if (hourValue > 20) {
			soundPool.play(clockInt[2], streamVolume, streamVolume, 8, 0, 1f);
			Thread.sleep(400);
			soundPool.play(clockInt[10], streamVolume, streamVolume, 7, 0, 1f);
			Thread.sleep(500);
			soundPool.play(clockInt[hourValue - 20], streamVolume,streamVolume, 6, 0, 1f);
		} else if (hourValue > 10 ) {
			if (hourValue == 20) {
				soundPool.play(clockInt[2], streamVolume, streamVolume, 8, 0,1f);
			} else {
				soundPool.play(clockInt[10], streamVolume, streamVolume, 8, 0, 1f);
			}
			int tmp = hourValue - 10;
			
			Thread.sleep(600);
			soundPool.play(clockInt[tmp], streamVolume, streamVolume, 7, 0,1f);
		} else {
			soundPool.play(clockInt[hourValue], streamVolume, streamVolume, 8, 0,1f);
		}
		Thread.sleep(500);
		// 整点
		soundPool.play(hour, streamVolume, streamVolume, 5, 0, 1f);
		// 分钟十位：
		String mmStr = String.valueOf(mm);
		// This is the tens digit only when mm has two digits; for 0 to 9 it is the whole value.
		String mmTStr = mmStr.substring(0, 1);
		int mmT = Integer.parseInt(mmTStr);
		Thread.sleep(600);
		boolean needMin = true;
		// 0 plays just and drops the final min clip. 5 plays zero then clockInt[5]. 35 plays
		// clockInt[3] and clockInt[10] here, then clockInt[5] below.
		if (mmStr.length() == 1 && mmT == 0) {
			needMin = false;
			soundPool.play(just, streamVolume, streamVolume, 4, 0,1f);
		} else if (mmStr.length() == 1 && mmT != 0) {
			soundPool.play(zero, streamVolume, streamVolume, 4, 0,1f);
			Thread.sleep(400);
			soundPool.play(clockInt[mmT], streamVolume, streamVolume, 3, 0,1f);
		} else {
			soundPool.play(clockInt[mmT], streamVolume, streamVolume, 4, 0,1f);
			Thread.sleep(400);
			soundPool.play(clockInt[10], streamVolume, streamVolume, 3, 0,1f);
		}
		Thread.sleep(300);
		// 分钟个位
		if (mmStr.length() > 1) {
			Thread.sleep(200);
			String mmTStr1 = mmStr.substring(1, 2);
			int mmT1 = Integer.parseInt(mmTStr1);
			// A zero units digit, as in 30, plays nothing here.
			if (mmT1 != 0) {
				soundPool.play(clockInt[mmT1], streamVolume, streamVolume, 2,0,1f);
			}
			Thread.sleep(400);
		}
		// 分钟
		if (needMin)
			soundPool.play(min, streamVolume, streamVolume, 1, 0, 1.0f);
		
		Thread.sleep(500);
	}
	
	/**
	 * Checks only isStarted across the same preference files as collectData and stops at the first
	 * started alarm; showNotificationAndLockInfo then does the full read.
	 */
	public static void checkIfNotification(Context baseContext) {
		boolean isOpened = false;
		for (int i = 1; i <= CommonConst.maxManagedAlarms; i++) {
			SharedPreferences settings;
			if (i != 1) {
				settings = baseContext.getSharedPreferences("Alarm_Pref" + String.valueOf(i), Context.MODE_PRIVATE);
			} else {
				settings = baseContext.getSharedPreferences("Alarm_Pref", Context.MODE_PRIVATE);
			}
			Boolean isStart = false;
			isStart = settings.getBoolean("isStarted", isStart);
			if (isStart) {
				isOpened = true;
				break;
			}
		}
		if (isOpened) {
			showNotificationAndLockInfo(baseContext, true);
		} else {
			emptyLockInfo(baseContext.getContentResolver());
			hideNotification(baseContext);
		}
	}
	
	public static void hideNotification(Context baseContext) {
		NotificationManager nm = (NotificationManager)baseContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(387);
	}
}
