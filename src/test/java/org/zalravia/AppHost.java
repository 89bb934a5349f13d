package org.zalravia;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Host setup for the tests: Robolectric's MediaPlayer is told that every sound the app plays lasts
 * a second (and shows the player made last), and the app's sound threads, which sleep for real
 * between rounds, are woken and ended after each test so that none reaches into the next one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

	protected final Application app = RuntimeEnvironment.getApplication();

	private ShadowMediaPlayer lastPlayer;

	@Before
	public void host() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = shadow);
	}

	@After
	public void endSoundThreads() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith("org.zalravia.")) {
				thread.interrupt();
				thread.join(5000);
			}
		}
	}

	/** The preferences of alarm n, named as the app names them. */
	protected SharedPreferences prefs(int alarm) {
		return app.getSharedPreferences(alarm == 1 ? "Alarm_Pref" : "Alarm_Pref" + alarm, 0);
	}

	/** Saves alarm n as the settings screen does. */
	protected void saveAlarm(int alarm, int hour, int mm, String name, String daysMode, String ringMode,
			String interval, String voice, boolean started) {
		prefs(alarm).edit().putInt("currhour", hour).putInt("currmm", mm).putString("alarmNameTextStr", name)
				.putString("daysmodeSpinnerStr", daysMode).putString("alarmmodeSpinnerStr", ringMode)
				.putString("intervalModesStr", interval).putString("whosvoiceSpinnerStr", voice)
				.putFloat("vol", 0.5f).putBoolean("isStarted", started).commit();
	}

	/** The MediaPlayer that the app made last. */
	protected ShadowMediaPlayer lastPlayer() {
		return lastPlayer;
	}

	protected ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** The dialog shown last, laid out as the screen shows it. */
	protected static AlertDialog shownDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a dialog button; the dialog hands the press on through the main looper. */
	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; fails after twenty seconds. */
	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
