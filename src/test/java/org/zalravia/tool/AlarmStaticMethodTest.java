/*
 * Tests the helpers that find the next alarm and announce it. checkIfNotification scans the saved
 * alarms, posts an ongoing notification naming the soonest one, writes its time to
 * NEXT_ALARM_FORMATTED, and clears both when no alarm is on. alarmInRequireDay decides whether a
 * day mode allows a given weekday. soundPoolPleyStatic speaks a time through a SoundPool. Alarm
 * hours are set one hour either side of now, so the soonest alarm is known whenever the tests run.
 */
package org.zalravia.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;
import org.zalravia.AppHost;
import org.zalravia.alarmlady.AlarmList;
import org.zalravia.alarmlady.AlarmSetting;
import org.zalravia.alarmlady.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmStaticMethodTest extends AppHost {

	private Notification notification() {
		// The notification posted under id 387, or null when there is none.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(387);
	}

	private String lockInfo() {
		return Settings.System.getString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
	}

	private static String hhmm(int hour, int mm) {
		return String.format("%02d:%02d", hour, mm);
	}

	@Test
	public void notificationAndLockInfoShowTheSoonestAlarmAndClearWhenNoneIsOn() {
		Calendar now = Calendar.getInstance();
		int mm = now.get(Calendar.MINUTE);
		// Adding 23 mod 24 is one hour back with wraparound: at 10:xx earlier is 9 and later is
		// 11, and at 0:xx earlier is 23. The earlier time has already passed today, so it next
		// rings tomorrow and the later alarm is the soonest.
		int earlier = (now.get(Calendar.HOUR_OF_DAY) + 23) % 24;
		int later = (now.get(Calendar.HOUR_OF_DAY) + 1) % 24;
		saveAlarm(1, earlier, mm, "早起", "每天", "响铃N次", "每次间隔一分钟", "仅震动", true);
		saveAlarm(2, later, mm, "开会提醒", "每天", "响铃N次", "每次间隔一分钟", "仅震动", true);

		AlarmStaticMethod.checkIfNotification(app);
		Notification shown = notification();
		assertEquals("闹钟已开启", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The text is the label, the time as HH:mm, two spaces, then the alarm's name.
		assertEquals("下一个闹钟:" + hhmm(later, mm) + "  开会提醒", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(AlarmList.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(hhmm(later, mm), lockInfo());

		// With every alarm off, the notification is removed and the lock-screen text becomes "".
		prefs(1).edit().putBoolean("isStarted", false).commit();
		prefs(2).edit().putBoolean("isStarted", false).commit();
		AlarmStaticMethod.checkIfNotification(app);
		assertNull(notification());
		assertEquals("", lockInfo());
	}

	@Test
	public void dayRulesDecideWhichAlarmIsNext() {
		Calendar day = Calendar.getInstance();
		// '0' at index 1 marks Monday only.
		boolean[] mondayOnly = AlarmSetting.toArrayFromDaysStr("1011111");
		day.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		// The array is consulted only in manual mode, so the other modes pass null. Weekday mode
		// rejects Sunday and Saturday, while 每天 and 单次闹钟 accept any day.
		assertFalse(AlarmStaticMethod.alarmInRequireDay(day, "周一至周五", null));
		assertFalse(AlarmStaticMethod.alarmInRequireDay(day, "手动选择", mondayOnly));
		assertTrue(AlarmStaticMethod.alarmInRequireDay(day, "每天", null));
		assertTrue(AlarmStaticMethod.alarmInRequireDay(day, "单次闹钟", null));
		day.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		assertFalse(AlarmStaticMethod.alarmInRequireDay(day, "周一至周五", null));
		day.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		assertTrue(AlarmStaticMethod.alarmInRequireDay(day, "周一至周五", null));
		assertTrue(AlarmStaticMethod.alarmInRequireDay(day, "手动选择", mondayOnly));
		assertEquals("星期一,三", DateTimeHelper.getDaysStr(AlarmSetting.toArrayFromDaysStr("1010111")));
		// Indexes 0 and 6 are Sunday and Saturday, shown as 星期天,六.
		assertEquals("星期天,六", DateTimeHelper.getDaysStr(AlarmSetting.toArrayFromDaysStr("0111110")));

		// later today but only on yesterday's weekday rings in six days; a time already past today
		// rings tomorrow, so it is the next one
		Calendar now = Calendar.getInstance();
		int mm = now.get(Calendar.MINUTE);
		int earlier = (now.get(Calendar.HOUR_OF_DAY) + 23) % 24;
		int later = (now.get(Calendar.HOUR_OF_DAY) + 1) % 24;
		char[] yesterday = "1111111".toCharArray();
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (d+5)%7 is yesterday's index counting
		// Sunday as 0. Monday (2) gives 0, Sunday; Sunday (1) gives 6, Saturday.
		yesterday[(now.get(Calendar.DAY_OF_WEEK) + 5) % 7] = '0';
		saveAlarm(1, later, mm, "早起", "手动选择", "响铃N次", "每次间隔一分钟", "仅震动", true);
		prefs(1).edit().putString("daysmodeSpinnerArray", new String(yesterday)).commit();
		saveAlarm(2, earlier, mm, "开会提醒", "每天", "响铃N次", "每次间隔一分钟", "仅震动", true);
		AlarmStaticMethod.checkIfNotification(app);
		// The earlier alarm rings tomorrow and the later one only in six days, so the earlier one
		// wins.
		assertEquals(hhmm(earlier, mm), lockInfo());
	}

	/**
	 * The order matters: indexes 0 to 10 are the numbers zero to ten, and 11 to 14 are now, hour,
	 * just and minute. spoken() picks ids by these positions.
	 */
	private static final int[] CLIPS = {R.raw.zero, R.raw.one, R.raw.two, R.raw.thrie, R.raw.four, R.raw.five,
			R.raw.six, R.raw.seven, R.raw.eight, R.raw.night, R.raw.ten, R.raw.now, R.raw.hour, R.raw.just, R.raw.minute};

	/** The clips that speaking hour:mm plays, in the order they sound. */
	private List<Integer> spoken(int hour, int mm) throws InterruptedException {
		SoundPool pool = new SoundPool(100, AudioManager.STREAM_ALARM, 100);
		int[] ids = new int[CLIPS.length];
		for (int i = 0; i < CLIPS.length; i++) {
			ids[i] = pool.load(app, CLIPS[i], 1);
		}
		// clockInt holds the ids for zero to ten, each at the index of its own number.
		int[] clockInt = new int[11];
		System.arraycopy(ids, 0, clockInt, 0, 11);
		// The arguments are volume 0.6, the id for "now", the number ids, the hour, the id for
		// "hour", the minute, the id for zero, and the ids for "just" and "minute".
		AlarmStaticMethod.soundPoolPleyStatic(Thread.currentThread(), pool, 0.6f, ids[11], clockInt, hour, ids[12], mm,
				ids[0], ids[13], ids[14]);
		// each clip is played at a lower priority than the one before it
		List<int[]> plays = new ArrayList<>();
		for (int clip : CLIPS) {
			for (ShadowSoundPool.Playback play : shadowOf(pool).getResourcePlaybacks(clip)) {
				plays.add(new int[] {play.priority, clip});
			}
		}
		// Sorting by falling priority restores the spoken order. A clip played twice, such as ten
		// in 23:45, keeps both plays.
		plays.sort(Comparator.comparingInt((int[] play) -> -play[0]));
		List<Integer> order = new ArrayList<>();
		plays.forEach(play -> order.add(play[1]));
		return order;
	}

	@Test
	public void spokenTimeClipOrder() throws Exception {
		// Worked readings: 7:00 is now, seven, hour, just. 15:07 is now, ten five, hour, zero
		// seven, minute. A single-digit minute gets a leading zero; a zero minute gets "just"
		// instead.
		int[][] times = {{7, 0}, {15, 7}, {20, 30}, {23, 45}};
		int[][] expected = {
				{R.raw.now, R.raw.seven, R.raw.hour, R.raw.just},
				{R.raw.now, R.raw.ten, R.raw.five, R.raw.hour, R.raw.zero, R.raw.seven, R.raw.minute},
				{R.raw.now, R.raw.two, R.raw.ten, R.raw.hour, R.raw.thrie, R.raw.ten, R.raw.minute},
				{R.raw.now, R.raw.two, R.raw.ten, R.raw.thrie, R.raw.hour, R.raw.four, R.raw.ten, R.raw.five, R.raw.minute}};
		List<List<Integer>> heard = new ArrayList<>();
		List<Thread> speakers = new ArrayList<>();
		for (int[] time : times) {
			// Reserving a slot first lets each thread write its own index, so results stay matched
			// to times whatever order the threads finish in.
			heard.add(null);
			int index = heard.size() - 1;
			Thread speaker = new Thread(() -> {
				try {
					heard.set(index, spoken(time[0], time[1]));
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			});
			speaker.start();
			speakers.add(speaker);
		}
		for (int i = 0; i < times.length; i++) {
			// Each speaker is joined before its list is read; the failure message names the time
			// as hour:mm without padding.
			speakers.get(i).join();
			assertArrayEquals(times[i][0] + ":" + times[i][1], expected[i],
					heard.get(i).stream().mapToInt(Integer::intValue).toArray());
		}
	}
}
