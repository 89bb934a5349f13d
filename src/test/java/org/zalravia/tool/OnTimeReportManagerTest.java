/*
 * Tests how on-time reports are stored and scheduled. A day has 48 half-hour slots, and slot n
 * starts at n/2 o'clock, plus 30 minutes when n is odd. The chosen slots are saved as a string and
 * read back, and openNextReport sets one alarm for the next chosen slot, or none when no slot is
 * chosen. next() works out the expected trigger time the same way, moving to tomorrow once today's
 * slot time has passed.
 */
package org.zalravia.tool;

import android.content.Intent;
import android.media.RingtoneManager;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.zalravia.AppHost;
import org.zalravia.alarmlady.OnTimeReport;
import org.zalravia.conf.CommonConst;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnTimeReportManagerTest extends AppHost {

	/**
	 * All tests share the instance that instance() returns.
	 */
	private final OnTimeReportManager manager = OnTimeReportManager.instance();

	/** The time of the next half-hour slot, today or tomorrow. */
	private static long next(int slot) {
		Calendar at = Calendar.getInstance();
		// Slot 47 gives 23:30: hour 47/2 = 23, minute 47%2*30 = 30.
		at.set(Calendar.HOUR_OF_DAY, slot / 2);
		at.set(Calendar.MINUTE, slot % 2 * 30);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		if (at.getTimeInMillis() < System.currentTimeMillis()) {
			at.add(Calendar.DATE, 1);
		}
		return at.getTimeInMillis();
	}

	@Test
	public void slotsAreSavedInvertedAndReadBack() {
		boolean[] slots = new boolean[48];
		slots[0] = true;
		slots[47] = true;
		String saved = manager.toString(slots);
		// Saving inverts the flags: a chosen slot becomes '0' and every other slot '1', one
		// character per slot.
		assertEquals("011111111111111111111111111111111111111111111110", saved);
		// The default array is copied first and compared afterwards, so this fails if reading back
		// changes CommonConst's defaults.
		boolean[] defaults = CommonConst.defIntTimeSelectedItems.clone();
		assertArrayEquals(slots, manager.getFromString(saved));
		assertArrayEquals(defaults, CommonConst.defIntTimeSelectedItems);
	}

	@Test
	public void theNextSelectedSlotIsScheduledAndNoneMeansNoReport() {
		boolean[] lastOnly = new boolean[48];
		lastOnly[47] = true;
		manager.openNextReport(app, lastOnly);
		ScheduledAlarm report = alarms().getNextScheduledAlarm();
		assertEquals(next(47), report.triggerAtTime);
		Intent fires = shadowOf(report.operation).getSavedIntent();
		assertEquals(OnTimeReport.class.getName(), fires.getComponent().getClassName());
		// The broadcast carries the slot array and the chime URI, so the receiver can play the
		// chime and schedule the next report from the intent alone.
		assertArrayEquals(lastOnly, fires.getBooleanArrayExtra("intTimeSelectedItems"));
		assertEquals("android.resource://org.zalravia.alarmlady/raw/alarm_on_time",
				fires.getStringExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));

		// the slot now under way comes round again tomorrow
		Calendar now = Calendar.getInstance();
		// The slot under way: at 14:45 it is 14*2 + 45/30 = 29. It started in the past, so next()
		// puts it tomorrow.
		int current = now.get(Calendar.HOUR_OF_DAY) * 2 + now.get(Calendar.MINUTE) / 30;
		boolean[] currentOnly = new boolean[48];
		currentOnly[current] = true;
		manager.openNextReport(app, currentOnly);
		// peekNextScheduledAlarm reads the alarm without removing it, so the checks below still
		// see it.
		assertEquals(next(current), alarms().peekNextScheduledAlarm().triggerAtTime);

		manager.stopReport(app);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		// An all-false array schedules nothing, so with nothing chosen there is no report.
		manager.openNextReport(app, new boolean[48]);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}
}
