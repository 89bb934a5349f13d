/*
 * Tests the ringing path end to end. The test saves an alarm and starts AlarmList so it schedules
 * that alarm. It then hands the saved broadcast to CallAlarm and builds the AlarmAlert that
 * CallAlarm starts. It checks vibration and music, the wake lock, keyguard and alarm volume,
 * notifications, airplane mode, snooze rescheduling and its toast, and how ring counts, intervals
 * and days are read. Sound and vibration run on real threads, so the tests use waitFor or join
 * before checking their effects.
 */
package org.zalravia.alarmlady;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;
import org.zalravia.AppHost;
import org.zalravia.conf.CommonConst;
import org.zalravia.tool.OnTimeReportManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs the TextToast shadow for every test in this class.
 */
@Config(shadows = AlarmAlertTest.TextToast.class)
public class AlarmAlertTest extends AppHost {

	/**
	 * On a device, a text toast of an app that targets SDK 23 has a view (the snooze toast adds
	 * its icon to it); Robolectric's toasts have none, so this gives them the plain one.
	 */
	@Implements(Toast.class)
	public static class TextToast extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			// The stock shadow makes the toast, and a plain layout with one TextView is attached
			// as its view. The snooze test then checks that an ImageView sits in front of the
			// message.
			Toast toast = ShadowToast.makeText(context, text, duration);
			LinearLayout view = new LinearLayout(context);
			TextView message = new TextView(context);
			message.setText(text);
			view.addView(message);
			toast.setView(view);
			return toast;
		}
	}

	/** The broadcast that the list schedules for alarm n when it starts with that alarm on. */
	private Intent scheduledBroadcast(int alarm) {
		// When the list starts with this alarm on, it schedules the alarm. The saved intent of
		// that repeating alarm is the broadcast that Android would later deliver.
		Robolectric.buildActivity(AlarmList.class).setup().visible();
		return shadowOf(scheduled(alarm, false).operation).getSavedIntent();
	}

	/** The repeating alarm scheduled for alarm n (its number is the request code), or its snooze. */
	private ScheduledAlarm scheduled(int alarm, boolean snooze) {
		for (ScheduledAlarm scheduled : alarms().getScheduledAlarms()) {
			Intent fires = shadowOf(scheduled.operation).getSavedIntent();
			// A snooze is told apart by an interval of 0 (one-shot), and a repeating alarm by a
			// non-zero interval. The alarm is matched on its "id" extra. For example, scheduled(1,
			// true) returns the one-shot entry whose id is 1.
			if ((scheduled.interval == 0) == snooze && fires.getIntExtra("id", 0) == alarm) {
				return scheduled;
			}
		}
		throw new AssertionError("nothing scheduled for alarm " + alarm);
	}

	/** What Android does with the broadcast: CallAlarm receives it and the alert it starts is shown. */
	private ActivityController<AlarmAlert> fire(Intent broadcast) {
		// CallAlarm receives the broadcast on the application context. The started intent is
		// checked to target AlarmAlert, then reused to build the activity so that its extras reach
		// it.
		new CallAlarm().onReceive(app, broadcast);
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmAlert.class.getName(), start.getComponent().getClassName());
		return Robolectric.buildActivity(AlarmAlert.class, start).setup();
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private ShadowVibrator vibrator() {
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
	}

	@Test
	public void aOneShotAlarmRingsOnceAndThenNoMore() throws Exception {
		saveAlarm(1, 6, 0, "早起", "单次闹钟", "仅响铃一次", "每次间隔一分钟", "仅震动", true);
		Intent broadcast = scheduledBroadcast(1);
		// The list's one notification exists before the alarm fires, so its removal can be checked
		// once the alert runs.
		assertEquals(1, notifications().size());

		// "单次闹钟" with "仅响铃一次" and "仅震动" is a one-shot alarm that rings once, by vibration only.
		AlarmAlert alert = fire(broadcast).get();
		assertFalse(alert.isFinishing());
		assertEquals("闹钟： 早起", ((TextView) alert.findViewById(R.id.titleNameTextView)).getText().toString());
		assertTrue(alert.findViewById(R.id.gen_alarm_image).getAnimation() != null);
		// The keyguard lock is off while the alert rings, and the dismiss test expects it back on
		// afterwards.
		assertFalse(shadowOf(CommonConst.mKeyguardLock).isEnabled());
		waitFor("the vibration", () -> vibrator().isVibrating());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The vibration pattern is two 2000 ms values.
		assertArrayEquals(new long[] {2000, 2000}, vibrator().getPattern());
		// A one-shot alarm turns its own isStarted off when it fires, so the later run of the same
		// broadcast finds it off.
		assertFalse(prefs(1).getBoolean("isStarted", true));
		// Airplane mode is set to 0, and the last broadcast sent announces the change with state
		// false.
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, -1));
		Intent airplane = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_AIRPLANE_MODE_CHANGED, airplane.getAction());
		assertFalse(airplane.getBooleanExtra("state", true));
		assertEquals(0, notifications().size());
		alert.findViewById(R.id.btn_DeleteAlarm).performClick();

		// the next day the same broadcast finds the alarm off and closes at once
		AlarmAlert again = fire(broadcast).get();
		// The activity is finishing and has no title view, which shows it closed before its layout
		// was shown.
		assertTrue(again.isFinishing());
		assertTrue(again.findViewById(R.id.titleNameTextView) == null);
	}

	@Test
	public void dismissStopsTheSoundAndPutsLocksAndVolumeBack() throws Exception {
		saveAlarm(1, 6, 0, "早起", "每天", "响铃N次", "每次间隔一分钟", "2013精选铃声", true);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The alarm volume is set to 5 beforehand, so the test can see it change while ringing and
		// come back on dismiss.
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		Intent broadcast = scheduledBroadcast(1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the list's notification, so the one counted next can only have come from the
		// alert.
		manager.cancelAll();

		AlarmAlert alert = fire(broadcast).get();
		assertEquals(1, notifications().size());
		ShadowMediaPlayer music = lastPlayer();
		// The "2013精选铃声" voice plays the raw resource "tuijianaa" of the app package.
		assertEquals("android.resource://org.zalravia.alarmlady/raw/tuijianaa", music.getSourceUri().toString());
		// While ringing, the alarm stream volume is 3, which comes from the saved vol of 0.5.
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		waitFor("the music", () -> music.getState() == ShadowMediaPlayer.State.STARTED);
		alert.findViewById(R.id.btn_DeleteAlarm).performClick();
		assertTrue(alert.isFinishing());
		// After dismiss the player is in END, so it was released. The volume is back at 5, the
		// wake lock is released and the keyguard is enabled again.
		assertEquals(ShadowMediaPlayer.State.END, music.getState());
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(CommonConst.mKeyguardLock).isEnabled());

		// Back twice within two seconds dismisses too; with the notification setting off, none is posted
		prefs(1).edit().putBoolean("notification", false).commit();
		manager.cancelAll();
		AlarmAlert back = fire(broadcast).get();
		assertEquals(0, notifications().size());
		KeyEvent press = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back only shows the toast. The second Back, within two seconds, finishes the
		// alert.
		back.onKeyDown(KeyEvent.KEYCODE_BACK, press);
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(back.isFinishing());
		back.onKeyDown(KeyEvent.KEYCODE_BACK, press);
		assertTrue(back.isFinishing());
	}

	@Test
	public void snoozeRingsTheSameAlarmAgainAfterItsInterval() throws Exception {
		// "每次间隔五分钟" makes the snooze 300000 ms, as asserted below.
		saveAlarm(1, 6, 0, "早起", "单次闹钟", "响铃三次", "每次间隔五分钟", "仅震动", true);
		Intent broadcast = scheduledBroadcast(1);
		AlarmAlert alert = fire(broadcast).get();
		waitFor("the vibration", () -> vibrator().isVibrating());

		// Time is taken before the click. The 2000 ms tolerance allows for the delay between the
		// click and the scheduling.
		long now = System.currentTimeMillis();
		alert.findViewById(R.id.btn_DelayAlarm).performClick();
		assertTrue(shadowOf(CommonConst.mKeyguardLock).isEnabled());
		ScheduledAlarm snooze = scheduled(1, true);
		assertEquals(now + 300000, snooze.triggerAtTime, 2000);
		Intent again = shadowOf(snooze.operation).getSavedIntent();
		assertEquals(CallAlarm.class.getName(), again.getComponent().getClassName());
		// The snooze intent must repeat every extra of the fired broadcast. Boolean arrays are
		// compared by content, because equals on arrays compares identity. The equal sizes rule
		// out any added extra.
		Bundle fired = broadcast.getExtras();
		for (String key : fired.keySet()) {
			Object value = fired.get(key);
			assertTrue(key, value instanceof boolean[] ? Arrays.equals((boolean[]) value, again.getBooleanArrayExtra(key))
					: value.equals(again.getExtras().get(key)));
		}
		assertEquals(fired.size(), again.getExtras().size());
		// Snoozing a one-shot alarm leaves isStarted true, so the snoozed ring is not turned away.
		assertTrue(prefs(1).getBoolean("isStarted", false));
		assertEquals("闹钟将在5分钟后再次响起", ShadowToast.getTextOfLatestToast());
		// The first child of the toast's view is an ImageView, which comes before the TextView
		// that TextToast added.
		assertTrue(((LinearLayout) ShadowToast.getLatestToast().getView()).getChildAt(0) instanceof ImageView);
		assertTrue(alert.isFinishing());
		assertTrue(vibrator().isCancelled());

		// another alarm's snooze leaves this one's in place
		saveAlarm(2, 6, 5, "早起", "每天", "响铃N次", "每次间隔一分钟", "仅震动", true);
		fire(scheduledBroadcast(2)).get().findViewById(R.id.btn_DelayAlarm).performClick();
		// Alarm 1's snooze keeps its trigger time after alarm 2 snoozes, and alarm 2 gets its own
		// snooze 60000 ms out.
		assertEquals(snooze.triggerAtTime, scheduled(1, true).triggerAtTime);
		assertEquals(now + 60000, scheduled(2, true).triggerAtTime, 2000);
	}

	@Test
	public void aSoundThatCannotBeLoadedLetsTheLocksGo() throws Exception {
		String ringtone = "content://media/internal/audio/media/99";
		// Loading either of these sources throws IOException, so the music for the spoken time and
		// the picked ringtone both fail.
		for (String sound : new String[] {CommonConst.def_music2, ringtone}) {
			ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(sound)), new IOException("unreadable"));
		}
		// the spoken time's music, then a picked ringtone followed by the time
		saveAlarm(1, 6, 0, "早起", "每天", "响铃N次", "每次间隔一分钟", "语音报时", true);
		saveAlarm(2, 6, 0, "早起", "每天", "响铃N次", "每次间隔一分钟", "自选铃声", true);
		prefs(2).edit().putString(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ringtone).commit();
		for (int alarm = 1; alarm <= 2; alarm++) {
			AlarmAlert alert = fire(scheduledBroadcast(alarm)).get();
			// Joins every SoundThread for up to 20 s, so the failed sound attempt has ended before
			// the wake lock is checked.
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread instanceof SoundThread) {
					thread.join(20000);
				}
			}
			// The alert stays on screen even though its sound failed. Only the wake lock is let
			// go, and the alert is then dismissed before the next alarm fires.
			assertFalse(alert.isFinishing());
			assertFalse("alarm " + alarm, ShadowPowerManager.getLatestWakeLock().isHeld());
			alert.findViewById(R.id.btn_DeleteAlarm).performClick();
		}
	}

	@Test
	public void ringCountsIntervalsAndDaysThatDoNotRing() throws Exception {
		saveAlarm(2, 6, 0, "早起", "每天", "响铃N次", "每次间隔一分钟", "仅震动", true);
		Intent broadcast = scheduledBroadcast(2);

		// the snooze delay is the interval, seconds below a minute and a minute for no interval
		fire(new Intent(broadcast).putExtra("intervalModesStr", CommonConst.IntervalModes.half)).get()
				.findViewById(R.id.btn_DelayAlarm).performClick();
		// The half interval gives "30秒", and zero gives "1分钟" instead of no delay.
		assertEquals("闹钟将在30秒后再次响起", ShadowToast.getTextOfLatestToast());
		fire(new Intent(broadcast).putExtra("intervalModesStr", CommonConst.IntervalModes.zero)).get()
				.findViewById(R.id.btn_DelayAlarm).performClick();
		assertEquals("闹钟将在1分钟后再次响起", ShadowToast.getTextOfLatestToast());

		// an alarm that is off closes at once; its counts are read first
		prefs(2).edit().putBoolean("isStarted", false).commit();
		// Each pair is a ring mode and the alertCounts it gives. "响铃N次" gives Integer.MAX_VALUE,
		// and an unknown mode such as "?" gives 1.
		Object[][] counts = {{"响铃N次", Integer.MAX_VALUE}, {"仅响铃一次", 1}, {"响铃三次", 3}, {"响铃五次", 5}, {"?", 1}};
		for (Object[] count : counts) {
			// The extra replaces the saved ring mode. Because isStarted is now false, the alert
			// closes, but it reads its counts first.
			AlarmAlert alert = fire(new Intent(broadcast).putExtra("alarmmodeSpinnerStr", (String) count[0])).get();
			assertTrue(alert.isFinishing());
			assertEquals(count[1], alert.alertCounts);
		}
		// Each interval name maps to its CommonConst length. An unknown name gives 180000 ms.
		Object[][] intervals = {{CommonConst.IntervalModes.zero, CommonConst.IntervalModes.zerolong},
				{CommonConst.IntervalModes.half, CommonConst.IntervalModes.halflong},
				{CommonConst.IntervalModes.one, CommonConst.IntervalModes.onelong},
				{CommonConst.IntervalModes.thire, CommonConst.IntervalModes.thirelong},
				{CommonConst.IntervalModes.five, CommonConst.IntervalModes.fivelong},
				{CommonConst.IntervalModes.ten, CommonConst.IntervalModes.tenlong},
				{CommonConst.IntervalModes.fifteen, CommonConst.IntervalModes.fifteenlong},
				{CommonConst.IntervalModes.twenty, CommonConst.IntervalModes.twentylong},
				{CommonConst.IntervalModes.thirty, CommonConst.IntervalModes.thirtylong}, {"?", 180000L}};
		for (Object[] interval : intervals) {
			assertEquals(interval[1], fire(new Intent(broadcast).putExtra("intervalModesStr", (String) interval[0])).get().interval);
		}

		// a manual alarm whose only day is tomorrow does not ring today
		int tomorrow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7;
		char[] days = "1111111".toCharArray();
		days[tomorrow] = '0';
		saveAlarm(3, 6, 0, "早起", "手动选择", "响铃N次", "每次间隔一分钟", "仅震动", true);
		prefs(3).edit().putString("daysmodeSpinnerArray", new String(days)).commit();
		AlarmAlert notToday = fire(scheduledBroadcast(3)).get();
		// A finishing alert with no title view means this manual alarm was turned away for today
		// before any layout was shown.
		assertTrue(notToday.isFinishing());
		assertTrue(notToday.findViewById(R.id.titleNameTextView) == null);
	}

	@Test
	public void anOnTimeReportWhileTheAlarmRingsLeavesDismissWorking() throws Exception {
		saveAlarm(1, 6, 0, "早起", "每天", "响铃N次", "每次间隔一分钟", "仅震动", true);
		AlarmAlert alert = fire(scheduledBroadcast(1)).get();
		waitFor("the vibration", () -> vibrator().isVibrating());

		// With onTimeReportBySpeech false, the report plays through a MediaPlayer, which
		// lastPlayer then captures as the chime.
		prefs(1).edit().putBoolean("onTimeReportBySpeech", false).commit();
		// There are 48 report slots, and only slot 0 is chosen.
		boolean[] slots = new boolean[48];
		slots[0] = true;
		OnTimeReportManager.instance().openNextReport(app, slots);
		// The next scheduled report's saved intent goes straight to OnTimeReport, so it fires
		// while the alarm is still vibrating.
		new OnTimeReport().onReceive(app, shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent());
		ShadowMediaPlayer chime = lastPlayer();
		waitFor("the chime", () -> chime.getState() == ShadowMediaPlayer.State.STARTED);

		// Dismissing still finishes the alert and cancels the vibration while the chime is
		// playing.
		alert.findViewById(R.id.btn_DeleteAlarm).performClick();
		assertTrue(alert.isFinishing());
		assertTrue(vibrator().isCancelled());
	}
}
