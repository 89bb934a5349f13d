/*
 * Starts AlarmList from the package's launch intent and checks the title bar, the rows built from
 * each alarm's preferences, and turning a row's alarm on and off by its check area. It also covers
 * the on-time report dialogs, the options menu and exit on Back pressed twice. Rows are read as
 * ListView children, so the activity is made visible first so that they are laid out.
 */
package org.zalravia.alarmlady;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;
import org.zalravia.AppHost;
import org.zalravia.conf.CommonConst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmListTest extends AppHost {

	/**
	 * Uses the launch intent the launcher would use. visible() lays out the window, so the
	 * ListView has child rows to read.
	 */
	private ActivityController<AlarmList> start() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(AlarmList.class, launch).setup().visible();
	}

	/**
	 * Row position is the alarm number minus one. Position 0 is alarm 1 and position 2 is alarm 3.
	 */
	private static View row(AlarmList list, int position) {
		return ((ListView) list.findViewById(R.id.genAlarmListView)).getChildAt(position);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(387);
	}

	@Test
	public void startShowsTitleRowsOnTimeButtonAndLogFolder() {
		saveAlarm(3, 7, 5, "常用叫醒", "每天", "响铃三次", "每次间隔五分钟", "2013精选铃声", false);
		AlarmList list = start().get();

		assertEquals(R.drawable.clockmini, shadowOf(((ImageView) list.findViewById(R.id.title_icon)).getDrawable()).getCreatedFromResId());
		assertEquals("AlarmLady", text(list.getWindow().getDecorView(), R.id.title_left_content));
		assertEquals(new SimpleDateFormat("yyyy年M月d日 EEEE", Locale.getDefault()).format(new Date()),
				text(list.getWindow().getDecorView(), R.id.title_right_content));
		// The list always holds 20 rows, whether or not their alarms were saved.
		assertEquals(20, ((ListView) list.findViewById(R.id.genAlarmListView)).getAdapter().getCount());
		// Alarm 1 was never saved, so its row shows "00:00 闹钟1" and an empty second line.
		assertEquals("00:00 闹钟1", text(row(list, 0), R.id.AlarmText11));
		assertEquals("", text(row(list, 0), R.id.AlarmText12));
		assertEquals("07:05 常用叫醒", text(row(list, 2), R.id.AlarmText11));
		// The second line joins the days, ring and interval settings with "/".
		assertEquals("每天/响铃三次/每次间隔五分钟", text(row(list, 2), R.id.AlarmText12));
		assertEquals(R.drawable.ontime_report_off,
				shadowOf(list.findViewById(R.id.ontime_report_iv).getBackground()).getCreatedFromResId());
		// On a first start the ad area is empty, because ads show only from the seventh start.
		assertEquals(0, ((ViewGroup) list.findViewById(R.id.adLayout)).getChildCount());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Alarm_lzkj/log").isDirectory());
	}

	@Test
	public void checkImageSchedulesAndCancelsTheAlarm() {
		saveAlarm(2, 6, 30, "常用叫醒", "每天", "响铃N次", "每次间隔一分钟", "仅震动", false);
		AlarmList list = start().get();

		// Tapping the check area of row 1 turns on alarm 2, which was saved off.
		row(list, 1).findViewById(R.id.checkBox1LL).performClick();
		List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
		assertEquals(1, scheduled.size());
		// The expected trigger is today at 06:30:00.000, or tomorrow if that time has passed. For
		// example, at 07:00 the trigger moves to tomorrow.
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, 6);
		next.set(Calendar.MINUTE, 30);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		if (next.getTimeInMillis() < System.currentTimeMillis()) {
			next.add(Calendar.DATE, 1);
		}
		assertEquals(next.getTimeInMillis(), scheduled.get(0).triggerAtTime);
		assertEquals(24 * 60 * 60 * 1000L, scheduled.get(0).interval);
		Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
		assertEquals(CallAlarm.class.getName(), fired.getComponent().getClassName());
		assertEquals(2, fired.getIntExtra("id", 0));
		assertEquals("常用叫醒", fired.getStringExtra("alarmNameTextStr"));
		assertEquals("响铃N次", fired.getStringExtra("alarmmodeSpinnerStr"));
		assertEquals("每次间隔一分钟", fired.getStringExtra("intervalModesStr"));
		assertEquals("每天", fired.getStringExtra("daysmodeSpinnerStr"));
		assertEquals("仅震动", fired.getStringExtra("whosvoiceSpinnerStr"));
		assertEquals(0.5f, fired.getFloatExtra("vol", 0), 0);
		// No ringtone was picked, so the broadcast carries CommonConst.def_music.
		assertEquals(CommonConst.def_music, fired.getStringExtra("android.intent.extra.ringtone.PICKED_URI"));
		assertTrue(prefs(2).getBoolean("isStarted", false));
		// A row whose alarm is on shows its first line in #642100.
		assertEquals(Color.parseColor("#642100"), ((TextView) row(list, 1).findViewById(R.id.AlarmText11)).getCurrentTextColor());
		assertEquals("下一个闹钟:06:30  常用叫醒", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// A second tap cancels the alarm, saves isStarted false and removes the notification,
		// since no alarm is on any more.
		row(list, 1).findViewById(R.id.checkBox1LL).performClick();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertFalse(prefs(2).getBoolean("isStarted", true));
		assertNull(notification());

		// a row never set up opens its settings instead
		row(list, 0).findViewById(R.id.checkBox1LL).performClick();
		Intent opened = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(AlarmSetting.class.getName(), opened.getComponent().getClassName());
		// AlarmNum is the alarm number, so row 0 opens the settings of alarm 1.
		assertEquals(1, opened.getIntExtra("AlarmNum", 0));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void onTimeButtonOpensClosesAndSetsTheReport() {
		AlarmList list = start().get();
		// Clears the default report slots, so that the first Open has nothing chosen.
		CommonConst.defIntTimeSelectedItems = new boolean[48];
		View button = list.findViewById(R.id.ontime_report_iv);

		// with no slot chosen, Open schedules nothing
		button.performClick();
		press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		button.performClick();
		AlertDialog dialog = shownDialog();
		// Clicking list item 47 changes the saved slot string asserted below.
		dialog.getListView().performItemClick(null, 47, 47);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs(1).getBoolean("onTimeReport", false));
		assertEquals("111111111111111111111111111111111111111111111110", prefs(1).getString("intTimeSelectedItems", ""));
		ScheduledAlarm report = alarms().getScheduledAlarms().get(0);
		assertEquals(OnTimeReport.class.getName(), shadowOf(report.operation).getSavedIntent().getComponent().getClassName());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(report.triggerAtTime);
		// The next report is scheduled for 23:30.
		assertEquals(23, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		assertEquals(R.drawable.ontime_report_on, shadowOf(button.getBackground()).getCreatedFromResId());

		button.performClick();
		// The neutral button closes the report: it clears the preference, cancels the alarm and
		// switches the icon off.
		press(shownDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertFalse(prefs(1).getBoolean("onTimeReport", true));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals(R.drawable.ontime_report_off, shadowOf(button.getBackground()).getCreatedFromResId());

		button.performClick();
		// The negative button opens the report's setting dialog.
		press(shownDialog(), AlertDialog.BUTTON_NEGATIVE);
		AlertDialog setting = shownDialog();
		((SeekBar) setting.findViewById(R.id.seekBarOnTimeReportVolSetting)).setProgress(75);
		((CheckBox) setting.findViewById(R.id.ontime_report_check_box)).setChecked(true);
		press(setting, AlertDialog.BUTTON_POSITIVE);
		// Progress 75 is stored as 0.75f. A checked box stores onTimeReportBySpeech as false.
		assertEquals(0.75f, prefs(1).getFloat("onTimeReportVol", 0), 0);
		assertFalse(prefs(1).getBoolean("onTimeReportBySpeech", true));
		// After the settings are saved, the report dialog shows again with its closed title,
		// because the report was turned off.
		assertEquals("整点报时（已关闭）", shadowOf(shownDialog()).getTitle().toString());
	}

	private static MenuItem item(AlarmList list, int title) {
		// Builds a fresh RoboMenu from onCreateOptionsMenu and finds the item by its title string.
		// It throws if no item has that title.
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(list.getString(title))) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + list.getString(title));
	}

	@Test
	public void menuSettingsFeedbackLogAboutAndBackTwice() {
		// Alarm 2 is on, so starting the list posts the notification asserted next.
		saveAlarm(2, 6, 30, "常用叫醒", "每天", "响铃N次", "每次间隔一分钟", "仅震动", true);
		ActivityController<AlarmList> controller = start();
		AlarmList list = controller.get();
		assertTrue(notification() != null);

		list.onOptionsItemSelected(item(list, R.string.setting));
		AlertDialog settings = shownDialog();
		// Each item tap flips one setting: autoFlyMode goes from on to off and autoNotifTime from
		// off to on, and the notification is removed.
		settings.getListView().performItemClick(null, 0, 0);
		settings.getListView().performItemClick(null, 1, 1);
		press(settings, AlertDialog.BUTTON_POSITIVE);
		assertFalse(app.getSharedPreferences("autoFlyMode", 0).getBoolean("autoFlyMode", true));
		assertTrue(app.getSharedPreferences("autoNotifTime", 0).getBoolean("autoNotifTime", false));
		assertNull(notification());
		// Pausing writes notification false into alarm 1's preferences, and resume brings the list
		// back for the next menu items.
		controller.pause();
		assertFalse(prefs(1).getBoolean("notification", true));
		controller.resume();

		list.onOptionsItemSelected(item(list, R.string.FEEDBACK));
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("意见反馈:闹钟V1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The feedback mail is sent inside a chooser, with a fixed subject and exactly one
		// address.
		assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);

		list.onOptionsItemSelected(item(list, R.string.SENDLog));
		Intent log = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, log.getAction());
		// The log is shared as a stream pointing at log.txt in the app's log folder.
		assertTrue(log.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Alarm_lzkj/log/log.txt"));

		list.onOptionsItemSelected(item(list, R.string.menuAbout));
		assertEquals("关于闹钟", shadowOf(shownDialog()).getTitle().toString());

		// The first Back only shows the toast. The second finishes the list.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());

		AlarmList other = start().get();
		// The "out" menu item finishes a freshly started list.
		other.onOptionsItemSelected(item(other, R.string.out));
		assertTrue(other.isFinishing());
	}
}
