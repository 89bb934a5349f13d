/*
 * Drives the alarm editing screen under Robolectric the way a user would, then checks the
 * on-screen labels, the result handed back and what ends up in that alarm's preferences. Each test
 * opens AlarmSetting for one alarm number and works its dialogs, buttons, menu and keys. The first
 * test starts from AlarmList, reuses the intent the list launches, and feeds the result back to
 * the list to see its row change. The others seed an alarm with saveAlarm first. Preferences are
 * read only after the controller is paused, because leaving the screen is where the tests expect
 * the save.
 */
package org.zalravia.alarmlady;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.zalravia.AppHost;
import org.zalravia.conf.CommonConst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmSettingTest extends AppHost {

	/**
	 * Reads a TextView's current label as a String, so it compares directly with the expected
	 * text.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks a row of whichever dialog is showing, passing item as child index, position and id.
	 * getChildAt counts only visible rows, so this hits position item only while the list is
	 * unscrolled.
	 */
	private static void choose(int item) {
		AlertDialog dialog = shownDialog();
		ListView items = dialog.getListView();
		items.performItemClick(items.getChildAt(item), item, item);
	}

	/**
	 * setup() takes the activity through create, start and resume. The controller is returned so
	 * the caller decides when to pause or destroy, which is when the saved values are checked.
	 */
	private ActivityController<AlarmSetting> open(int alarm) {
		return Robolectric.buildActivity(AlarmSetting.class,
				new Intent(app, AlarmSetting.class).putExtra("AlarmNum", alarm)).setup();
	}

	@Test
	public void editingAnAlarmSavesItAndRefreshesItsRow() {
		// visible() lays out the list, so getChildAt finds its rows.
		ActivityController<AlarmList> listController = Robolectric.buildActivity(AlarmList.class).setup().visible();
		AlarmList list = listController.get();
		((ListView) list.findViewById(R.id.genAlarmListView)).getChildAt(1).findViewById(R.id.ImageView1).performClick();
		// This captured request is used twice: to start AlarmSetting, and later to route
		// AlarmSetting's result back to the list.
		ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
		ActivityController<AlarmSetting> controller = Robolectric.buildActivity(AlarmSetting.class, request.intent).setup();
		AlarmSetting setting = controller.get();

		setting.findViewById(R.id.HourView).performClick();
		TimePickerDialog picker = (TimePickerDialog) shownDialog();
		// Setting 7:30 and pressing the positive button commits the time; the label shows it
		// zero-padded as "07:30".
		picker.updateTime(7, 30);
		press(picker, AlertDialog.BUTTON_POSITIVE);
		assertEquals("07:30", text(setting, R.id.alarmTimeText));

		setting.findViewById(R.id.NameView).performClick();
		// The fourth entry of the name menu opens a free-text input dialog.
		choose(3);
		AlertDialog input = shownDialog();
		// Typing one character at a time lets the length limit react. The fifth character raises
		// the toast, and only the first four characters, 早起上班, are kept.
		for (char c : "早起上班了".toCharArray()) {
			((EditText) customView(input)).append(String.valueOf(c));
		}
		assertEquals("名称最多四个字", ShadowToast.getTextOfLatestToast());
		press(input, AlertDialog.BUTTON_POSITIVE);
		assertEquals("早起上班", text(setting, R.id.alarmNameText));
		// the same field serves a second input in one visit
		setting.findViewById(R.id.NameView).performClick();
		choose(3);
		input = shownDialog();
		((EditText) customView(input)).setText("开会");
		press(input, AlertDialog.BUTTON_POSITIVE);
		assertEquals("开会", text(setting, R.id.alarmNameText));

		setting.findViewById(R.id.AlarmmodeView).performClick();
		// Two dialogs in a row: the first pick sets the ring count, the second the interval. The
		// label joins both texts with no separator.
		choose(1);
		choose(4);
		assertEquals("响铃三次每次间隔五分钟", text(setting, R.id.AlarmModetextView));

		setting.findViewById(R.id.DaysmodeView).performClick();
		// Entry 2 is manual mode, stored as 手动选择. It opens a multi-choice list that starts at
		// Sunday, so entries 1 and 3 tick Monday and Wednesday.
		choose(2);
		choose(1);
		choose(3);
		press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("星期一,三", text(setting, R.id.daysmodeTextView));

		setting.findViewById(R.id.WhosvoiceView).performClick();
		choose(2);
		Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.getAction());
		// Any content URI works here; the test only checks that it is stored unchanged.
		Uri ringtone = Uri.parse("content://media/internal/audio/media/12");
		shadowOf(setting).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ringtone));
		press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("自选铃声", text(setting, R.id.WhosvoiceTextValueView));
		// "silent" in the picker gives no ringtone: the one picked before stays
		setting.findViewById(R.id.WhosvoiceView).performClick();
		choose(2);
		shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		press(shownDialog(), AlertDialog.BUTTON_POSITIVE);

		// Start finishes the screen with successCode and returns the alarm's id, 2.
		setting.findViewById(R.id.Start).performClick();
		assertTrue(setting.isFinishing());
		assertEquals(CommonConst.successCode, shadowOf(setting).getResultCode());
		Intent result = shadowOf(setting).getResultIntent();
		assertEquals(2, result.getIntExtra(CommonConst.Alarm_ID, 0));
		// The whole lifecycle is run down before the preferences are read.
		controller.pause().stop().destroy();
		assertEquals(7, prefs(2).getInt("currhour", 0));
		assertEquals(30, prefs(2).getInt("currmm", 0));
		assertEquals("开会", prefs(2).getString("alarmNameTextStr", ""));
		assertEquals("响铃三次", prefs(2).getString("alarmmodeSpinnerStr", ""));
		assertEquals("每次间隔五分钟", prefs(2).getString("intervalModesStr", ""));
		assertEquals("手动选择", prefs(2).getString("daysmodeSpinnerStr", ""));
		// A chosen day is stored as '0' at its weekday index, with Sunday at 0. Monday and
		// Wednesday give '0' at indexes 1 and 3, which reads back as 星期一,三.
		assertEquals("1010111", prefs(2).getString("daysmodeSpinnerArray", ""));
		assertEquals("自选铃声", prefs(2).getString("whosvoiceSpinnerStr", ""));
		// The key is the value of RingtoneManager.EXTRA_RINGTONE_PICKED_URI. It still holds the
		// first pick, even though a picker result with no URI arrived after it.
		assertEquals(ringtone.toString(), prefs(2).getString("android.intent.extra.ringtone.PICKED_URI", ""));
		// The default false means a missing key would fail this check, so Start must have written
		// isStarted as true.
		assertTrue(prefs(2).getBoolean("isStarted", false));

		shadowOf(list).receiveResult(request.intent, CommonConst.successCode, result);
		// Idling the main looper lets the list handle the result and redraw before its row is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TextView second = ((ListView) list.findViewById(R.id.genAlarmListView)).getChildAt(1).findViewById(R.id.AlarmText12);
		// The row joins the days label, ring count and interval with '/'.
		assertEquals("星期一,三/响铃三次/每次间隔五分钟", second.getText().toString());
	}

	/** The view that the app handed to the dialog. */
	private static View customView(AlertDialog dialog) {
		// AlertDialog places a view passed to setView inside the frame android.R.id.custom, so its
		// first child is the app's own view.
		return ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
	}

	@Test
	public void tryButtonPlaysTheChosenTrackAndStopsIt() throws Exception {
		// The tone name is set here, but the musicId of 3 selects the track. Id 3 maps to
		// tuijiandd, as CommonConstTest checks.
		saveAlarm(3, 8, 0, "常用叫醒", "每天", "响铃N次", "每次间隔一分钟", "2013精选铃声", false);
		prefs(3).edit().putInt("musicId", 3).commit();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		CommonConst.defAlarmVol = 2; // the alarm level that the last alert recorded
		AlarmSetting setting = open(3).get();

		setting.findViewById(R.id.TryButton).performClick();
		// isTestPlaying is a static flag that each tap on the try button flips.
		assertTrue(AlarmSetting.isTestPlaying);
		ShadowMediaPlayer track = lastPlayer();
		assertEquals("android.resource://org.zalravia.alarmlady/raw/tuijiandd", track.getSourceUri().toString());
		// While the track plays, the alarm stream reads 3; stopping puts it back to 2, the
		// defAlarmVol value.
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		// Playback state is polled rather than asserted at once after the click.
		waitFor("the track to play", () -> track.getState() == ShadowMediaPlayer.State.STARTED);

		setting.findViewById(R.id.TryButton).performClick();
		assertFalse(AlarmSetting.isTestPlaying);
		// END means the player was released, not only paused.
		assertEquals(ShadowMediaPlayer.State.END, track.getState());
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
	}

	@Test
	public void menuAboutVolumeQuitAndTheOtherWaysBack() {
		// The last argument saves the alarm as started, so the later checks show whether each way
		// out keeps it or turns it off.
		saveAlarm(4, 9, 15, "开会提醒", "每天", "响铃N次", "每次间隔一分钟", "仅震动", true);
		ActivityController<AlarmSetting> controller = open(4);
		AlarmSetting setting = controller.get();

		// RoboMenuItem carries only the id, so these calls reach the handler without inflating the
		// menu.
		setting.onOptionsItemSelected(new RoboMenuItem(AlarmSetting.ABOUT));
		assertEquals("关于闹钟", shadowOf(shownDialog()).getTitle().toString());
		setting.onOptionsItemSelected(new RoboMenuItem(AlarmSetting.SEEK));
		AlertDialog volume = shownDialog();
		SeekBar bar = (SeekBar) customView(volume);
		bar.setProgress(40);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		press(volume, AlertDialog.BUTTON_POSITIVE);
		// QUIT finishes the screen with the alarm's id, just like Start, and leaves isStarted
		// true.
		setting.onOptionsItemSelected(new RoboMenuItem(AlarmSetting.QUIT));
		assertTrue(setting.isFinishing());
		assertEquals(4, shadowOf(setting).getResultIntent().getIntExtra(CommonConst.Alarm_ID, 0));
		controller.pause();
		assertEquals(0.4f, prefs(4).getFloat("vol", 0), 0);
		assertTrue(prefs(4).getBoolean("isStarted", false));

		// Back returns the same result and keeps the alarm as it was; Close turns it off
		ActivityController<AlarmSetting> back = open(4);
		// The key event goes straight to onKeyDown, so the screen's own back handling runs.
		back.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(back.get().isFinishing());
		assertEquals(4, shadowOf(back.get()).getResultIntent().getIntExtra(CommonConst.Alarm_ID, 0));
		back.pause();
		assertTrue(prefs(4).getBoolean("isStarted", false));
		ActivityController<AlarmSetting> closing = open(4);
		closing.get().findViewById(R.id.close).performClick();
		closing.pause();
		// The default true means only an explicit write of false by Close passes this check.
		assertFalse(prefs(4).getBoolean("isStarted", true));
	}
}
