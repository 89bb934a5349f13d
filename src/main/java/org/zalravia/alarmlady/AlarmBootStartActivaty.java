/*
 * Re-arms the app's alarms from saved preferences each time this activity is launched, then closes
 * it. onCreate shows an empty layout and restarts the on-time report if that flag and a selection
 * string are saved. It then walks alarm slots 1 to CommonConst.maxManagedAlarms, loading each
 * slot's preferences into an AlarmProfile and either cancelling or scheduling that slot's
 * CallAlarm broadcast. The slot number is the PendingIntent request code in both the stop and
 * start paths. Last, the notification check runs before finish, or finish runs directly.
 */
package org.zalravia.alarmlady;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;

import org.zalravia.conf.AlarmProfile;
import org.zalravia.conf.CommonConst;
import org.zalravia.tool.AlarmStaticMethod;
import org.zalravia.tool.OnTimeReportManager;

public class AlarmBootStartActivaty extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setBackgroundDrawable(null);// 将窗体设为透明
		setContentView(layout);// 设置窗体

		// see if we need auto run the notification after boot
		SharedPreferences settings = getSharedPreferences("Alarm_Pref", MODE_PRIVATE);
		Boolean notification = true;
		// Defaults to true, so the notification check runs unless the preference was saved as
		// false.
		notification = settings.getBoolean("notification", notification);
		// = get start on time settings from the phone.
		boolean onTimeReport = false;
		// The report restarts only when the flag is on and a non-empty selection string was saved.
		// The parsed selection also replaces the shared CommonConst.defIntTimeSelectedItems, so
		// later readers of that field see the restored value.
		if (settings.getBoolean("onTimeReport", onTimeReport)) {
			String timeSelectedSettings = settings.getString("intTimeSelectedItems", "");
			if (!timeSelectedSettings.equals("")) {
				CommonConst.defIntTimeSelectedItems = OnTimeReportManager.instance().getFromString(timeSelectedSettings);
				OnTimeReportManager.instance().openNextReport(this, CommonConst.defIntTimeSelectedItems);
			}
		}
		// = recover from shared prefs
		SharedPreferences settingsCur = null;
		// Slot 1 uses the base file name "Alarm_Pref" and shares it with the settings read above;
		// later slots append their number, e.g. slot 3 reads "Alarm_Pref3".
		for (int i = 1; i <= CommonConst.maxManagedAlarms; i++) {
			if (i != 1) {
				settingsCur = getSharedPreferences("Alarm_Pref" + String.valueOf(i), MODE_PRIVATE);
			} else {
				settingsCur = getSharedPreferences("Alarm_Pref", MODE_PRIVATE);
			}
			AlarmProfile p = new AlarmProfile(i);
			setDisplayingFrom(settingsCur, p);
		}
		// finish is reached on both branches, since checkIfNotification calls it after its check.
		if (notification) {
			checkIfNotification();
		} else {
			finish();// = let the activity destroy
		}
	}

	/**
	 * update display elements from apps setting place (shared prefs)
	 */
	private void setDisplayingFrom(SharedPreferences settings, AlarmProfile pro) {
		// = set display elements
		pro.vol = settings.getFloat("vol", 0.9f);
		// Missing keys fall back to defaults: empty spinner strings, a fixed voice name, a name
		// made of the default display string plus the slot id (slot 2 gets that text followed by
		// "2"), and music id 0.
		pro.alarmmodeSpinnerStr = settings.getString("alarmmodeSpinnerStr", "");
		pro.daysmodeSpinnerStr = settings.getString("daysmodeSpinnerStr", "");
		pro.intervalModesStr = settings.getString("intervalModesStr", "");
		pro.whosvoiceSpinnerStr = settings.getString("whosvoiceSpinnerStr", "2013\u7cbe\u9009\u94c3\u58f0");
		pro.alarmNameTextStr = settings.getString("alarmNameTextStr", getString(R.string.defautDisplay) + String.valueOf(pro.id));
		pro.musicId = settings.getInt("musicId", 0);
		// = set state and start alarm
		pro.hour = settings.getInt("currhour", 0);
		pro.mm = settings.getInt("currmm", 0);
		// Without a saved ringtone the alarm plays the app's bundled raw resource def_music.
		String uriStr = settings.getString("android.intent.extra.ringtone.PICKED_URI", "android.resource://org.zalravia.alarmlady/raw/def_music");
		pro.myUri = Uri.parse(uriStr);
		Boolean isStarted = settings.getBoolean("isStarted", false);
		// The default of seven '1' characters is turned into the boolean days array by
		// AlarmSetting.toArrayFromDaysStr; hour and minute default to 0, which is midnight.
		String daysStr = settings.getString("daysmodeSpinnerArray", "1111111");
		pro.days = AlarmSetting.toArrayFromDaysStr(daysStr);
		pro.isStarted = isStarted;
		// Scheduling is a side effect of loading, so every slot is either cancelled or re-armed on
		// each launch.
		startOrStopThisAlarm(pro);
	}

	/**
	 * Chooses by the saved isStarted flag; cancelling a slot that has no alarm set simply matches
	 * nothing.
	 */
	private void startOrStopThisAlarm(AlarmProfile pro) {
		if (!pro.isStarted) {
			stopThisAlarm(pro.id);
		} else {
			startThisAlarm(pro.alarmmodeSpinnerStr, pro.daysmodeSpinnerStr, pro.whosvoiceSpinnerStr, pro.intervalModesStr,
					pro.myUri.toString(), pro.days, pro.id, pro.hour, pro.mm, pro.musicId, pro.alarmNameTextStr, pro.vol);
		}
	}

	/*
	 * 停止指定编号的闹铃
	 */
	public void stopThisAlarm(int alarmNum) {
		Intent intent = new Intent(this, CallAlarm.class);
		// The CallAlarm target and request code alarmNum are the same as in startThisAlarm, which
		// is what ties this cancel to that slot's schedule.
		PendingIntent sender = PendingIntent.getBroadcast(this, alarmNum, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

		am.cancel(sender);
	}

	/*
	 * 开启一个新的闹铃
	 */
	protected void startThisAlarm(String alarmmodeSpinnerStr, String daysmodeSpinnerStr, String whosvoiceSpinnerStr,
			String intervalModesStr, String uri, boolean[] days, int alarmNum, int hour, int mm, int musicId,
			String alarmNameTextStr, float vol) {

		Calendar c = Calendar.getInstance();

		c.setTimeInMillis(System.currentTimeMillis());

		// = now
		Date nowDate = c.getTime();

		// = set time
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, mm);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// The first trigger is today at hour:mm with seconds and milliseconds zeroed.
		Date inputDate = c.getTime();

		// if it after now ,set to now day , else set to next day
		if (inputDate.before(nowDate)) {
			// A time already passed moves one day ahead: at 08:30 a 07:00 alarm first fires
			// tomorrow at 07:00, while a 09:00 alarm fires today.
			c.add(Calendar.DATE, 1);
		}

		Intent intent = new Intent(this, CallAlarm.class);

		// _: add infos for showing on Alarm
		Bundle mBundle = new Bundle();

		// CallAlarm copies this whole bundle onto the intent that starts AlarmAlert.
		mBundle.putString("alarmmodeSpinnerStr", alarmmodeSpinnerStr);

		mBundle.putString("daysmodeSpinnerStr", daysmodeSpinnerStr);

		mBundle.putString("whosvoiceSpinnerStr", whosvoiceSpinnerStr);

		mBundle.putString("intervalModesStr", intervalModesStr);

		mBundle.putString(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);

		mBundle.putString("alarmNameTextStr", alarmNameTextStr);

		// The days go out as a boolean array under the same key that preferences use for the
		// string form.
		mBundle.putBooleanArray("daysmodeSpinnerArray", days);

		mBundle.putFloat("vol", vol);

		mBundle.putInt("musicId", musicId);

		mBundle.putInt("id", alarmNum);

		intent.putExtras(mBundle);

		// 创建PendingIntent对象
		PendingIntent sender = PendingIntent.getBroadcast(this, alarmNum, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		long firstStartTime = c.getTimeInMillis();
		// The alarm repeats every INTERVAL_DAY from the first trigger whatever the days array
		// holds; the days only travel in the extras.
		am.setRepeating(AlarmManager.RTC_WAKEUP, firstStartTime, AlarmManager.INTERVAL_DAY, sender);
	}

	/**
	 * 检查提示信息提醒
	 */
	private void checkIfNotification() {
		// Runs the static check with the base context, then finishes, so this screen never stays
		// open.
		AlarmStaticMethod.checkIfNotification(getBaseContext());
		finish();
	}
}
