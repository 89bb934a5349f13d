/*
 * Sends BOOT_COMPLETED and follows it through AlarmBootReceiver to AlarmBootStartActivaty. The
 * activity finishes during creation. Before that it schedules the alarms that are on and the
 * on-time report, and posts the next-alarm notification.
 */
package org.zalravia.alarmlady;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.zalravia.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmBootTest extends AppHost {

	@Test
	public void bootReschedulesTheAlarmsThatAreOnAndTheReport() {
		// Alarm 4 is on and alarm 5 is off, so only alarm 4 should be scheduled.
		saveAlarm(4, 7, 45, "开会提醒", "周一至周五", "响铃三次", "每次间隔十分钟", "仅震动", true);
		saveAlarm(5, 8, 0, "常用叫醒", "每天", "响铃N次", "每次间隔一分钟", "仅震动", false);
		// The slot string has 48 characters, one per report slot.
		prefs(1).edit().putBoolean("onTimeReport", true)
				.putString("intTimeSelectedItems", "111111111111111111111111111111111111111111111110").commit();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is delivered on the main looper, so it must be idled before a started
		// activity can be seen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmBootStartActivaty.class.getName(), start.getComponent().getClassName());
		// Only create is run, because the activity finishes inside it.
		AlarmBootStartActivaty boot = Robolectric.buildActivity(AlarmBootStartActivaty.class, start).create().get();
		assertTrue(boot.isFinishing());

		// Exactly two alarms are expected: one for alarm 4 and one for the report.
		assertEquals(2, alarms().getScheduledAlarms().size());
		for (ScheduledAlarm scheduled : alarms().getScheduledAlarms()) {
			Intent fires = shadowOf(scheduled.operation).getSavedIntent();
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(scheduled.triggerAtTime);
			if (fires.getComponent().getClassName().equals(CallAlarm.class.getName())) {
				assertEquals(4, fires.getIntExtra("id", 0));
				assertEquals("周一至周五", fires.getStringExtra("daysmodeSpinnerStr"));
				// Compared as minutes of the day, so 07:45 is 7 * 60 + 45 = 465.
				assertEquals(7 * 60 + 45, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
				// Alarm 4 repeats daily: 24 * 60 * 60 * 1000 = 86400000 ms.
				assertEquals(24 * 60 * 60 * 1000L, scheduled.interval);
			} else {
				assertEquals(OnTimeReport.class.getName(), fires.getComponent().getClassName());
				assertEquals(23 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
			}
		}
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(387);
		// The text is "下一个闹钟:" followed by the time, two spaces and the alarm's name.
		assertEquals("下一个闹钟:07:45  开会提醒", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
