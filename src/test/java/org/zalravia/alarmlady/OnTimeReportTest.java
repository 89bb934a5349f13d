/*
 * Runs one on-time report end to end. The manager schedules the report broadcast, the test lifts
 * that intent off the shadow alarm manager and hands it directly to an OnTimeReport receiver. It
 * then checks the chime, the alarm-stream volume, the next report the receiver schedules, and the
 * clips spoken by the OnTimePlayThread the receiver starts. That thread is found among the live
 * threads, its private sound pool is read by reflection, and each sound check waits for the thread
 * to end.
 */
package org.zalravia.alarmlady;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.zalravia.AppHost;
import org.zalravia.tool.OnTimeReportManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnTimeReportTest extends AppHost {

	/** The report broadcast as the app schedules it, taken off the alarm manager. */
	private Intent scheduledReport(boolean[] slots) {
		OnTimeReportManager.instance().openNextReport(app, slots);
		// getNextScheduledAlarm also removes the alarm from the shadow. So after onReceive, the
		// next alarm found is the one the receiver itself scheduled.
		return shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
	}

	/** The report's sound thread, which the broadcast has just started. */
	private static OnTimePlayThread reportThread() {
		// Returns the first live OnTimePlayThread it finds. The test therefore joins one report
		// thread before it starts another.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof OnTimePlayThread) {
				return (OnTimePlayThread) thread;
			}
		}
		throw new AssertionError("no report is playing");
	}

	/** The sound pool that a report speaks through. */
	private static ShadowSoundPool speechOf(OnTimePlayThread report) throws Exception {
		// The pool is a private field, so reflection is the only way to see which clips were
		// played.
		Field pool = OnTimePlayThread.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(report));
	}

	@Test
	public void aReportChimesSpeaksTheTimeAndSchedulesTheNext() throws Exception {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Alarm stream 6 and report volume 0.5. While the report plays the stream reads 3, and
		// once the thread has ended it reads 6 again.
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 6, 0);
		prefs(1).edit().putFloat("onTimeReportVol", 0.5f).commit();
		boolean[] slots = new boolean[48];
		// Slot 16 is 08:00: hour 16/2 = 8, minute 16%2*30 = 0.
		slots[16] = true;
		Intent report = scheduledReport(slots);

		// The receiver is called directly, so the report starts without the alarm manager firing.
		new OnTimeReport().onReceive(app, report);
		ShadowMediaPlayer chime = lastPlayer();
		OnTimePlayThread playing = reportThread();
		assertEquals("android.resource://org.zalravia.alarmlady/raw/alarm_on_time", chime.getSourceUri().toString());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertEquals(OnTimeReport.class.getName(),
				shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
		// Waits up to 20 seconds for the chime and the speech to finish before they are checked.
		playing.join(20000);
		assertEquals(ShadowMediaPlayer.State.END, chime.getState());
		// Hearing the "now" and "hour" clips shows that the time was spoken after the chime.
		assertTrue(speechOf(playing).wasResourcePlayed(R.raw.now));
		assertTrue(speechOf(playing).wasResourcePlayed(R.raw.hour));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_ALARM));

		// with speech turned off only the chime sounds
		prefs(1).edit().putBoolean("onTimeReportBySpeech", false).commit();
		new OnTimeReport().onReceive(app, report);
		OnTimePlayThread chimeOnly = reportThread();
		chimeOnly.join(20000);
		assertEquals(ShadowMediaPlayer.State.END, lastPlayer().getState());
		assertFalse(speechOf(chimeOnly).wasResourcePlayed(R.raw.now));
	}
}
