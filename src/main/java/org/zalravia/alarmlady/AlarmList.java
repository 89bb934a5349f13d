/*
 * Runs the main alarm list screen: it reads each alarm's saved settings, shows one row per alarm
 * with an on/off toggle, and keeps the system AlarmManager broadcasts to CallAlarm in step with
 * each alarm's stored "isStarted" flag. onCreate builds the adapter, which calls createAlarmData
 * for ids 1 to CommonConst.maxManagedAlarms. Each row bind then calls startOrStopOneAlarm to
 * schedule or cancel that alarm. Tapping a row opens AlarmSetting with the "AlarmNum" extra, and
 * onActivityResult rebuilds only that row. Alarm 1 uses the "Alarm_Pref" preferences file, which
 * also holds screen-wide flags such as notification and onTimeReport, and every other alarm uses
 * "Alarm_Pref" plus its id. The same activity hosts the on-time report dialogs, the options menu
 * and the double-press-back exit.
 */
package org.zalravia.alarmlady;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.zalravia.ad.AdRelated;
import org.zalravia.conf.CommonConst;
import org.zalravia.tool.AlarmStaticMethod;
import org.zalravia.tool.DateTimeHelper;
import org.zalravia.tool.MyLogTool;
import org.zalravia.tool.OnTimeReportManager;

public class AlarmList extends CustomTitleActivity {
	private ListView listView;
	private AlarmMainListViewAdapter adapter;
	/**
	 * Reusable intent to AlarmSetting; its "AlarmNum" extra is overwritten just before each
	 * startActivityForResult, so it always carries the last tapped alarm's id.
	 */
	private Intent i;
	private boolean onTimeReport;
	private boolean onTimeReportBySpeech;
	private ImageView ontime_report_iv;
	/**
	 * Menu item ids, used both when adding items in onCreateOptionsMenu and as the case labels in
	 * onOptionsItemSelected; they must stay distinct from each other and from 0, which has its own
	 * case.
	 */
	private static final int SETTING = 3;
	public static final int ABOUT = 1;
	public static final int QUIT = 2;
	public static final int FEEDBACK = 4;
	private static final int SENDLog = 5;
	/**
	 * Static flags for the double back press exit: isExit marks a first press inside the
	 * two-second window, and hasTask stops a second reset task being scheduled while one is
	 * pending.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	/**
	 * Volume for the on-time report as a fraction from 0 to 1; the settings dialog maps it to a
	 * seek bar range of 0 to 100.
	 */
	public float onTimeReportVol = CommonConst.onTimeReportVol;
	/**
	 * Checkbox states for the settings dialog, by index: 0 for "autoFlyMode", 1 for the
	 * notification flag, 2 for "autoNotifTime".
	 */
	private boolean[] setting = new boolean[3];
	/**
	 * Runs the task that clears isExit two seconds after the first back press.
	 */
	Timer tExit = new Timer();
	TimerTask task;
	protected SeekBar seekBarOnTimeReportVolSetting;
	protected CheckBox ontime_report_check_box;

	/**
	 * 获得数据
	 * 
	 * @return 成功true, 失败false
	 * 
	 * */
	public boolean createAlarmData(Map<String, Object> map, String defautDisplay, int id) {
		// Fills the map with the keys a list row reads: "info", "info1", "alarmId", "alarmStarted"
		// and "alarmStartTime". Returns true on every path.
		SharedPreferences settings;
		// Alarm 1 reads "Alarm_Pref" with no suffix and alarm 3 reads "Alarm_Pref3";
		// startOrStopOneAlarm uses the same naming, so the two must change together.
		if (id != 1) {
			settings = getSharedPreferences("Alarm_Pref" + String.valueOf(id), MODE_PRIVATE);
		} else {
			settings = getSharedPreferences("Alarm_Pref", MODE_PRIVATE);
		}

		Boolean isStarted = false;
		String alarmTimeStr = "00:00";
		// Fallback name until the file stores "alarmNameTextStr"; for id 3 this is defautDisplay
		// followed by "3".
		String alarmNameTextStr = defautDisplay + String.valueOf(id);
		Long startTime = -1L;
		if (settings != null) {
			alarmNameTextStr = settings.getString("alarmNameTextStr", alarmNameTextStr);
			int hour = settings.getInt("currhour", 0);
			int MM = settings.getInt("currmm", 0);
			// Zero-pads to two digits: hour 7 and minute 5 give "07:05", while 12 stays "12".
			String hourStr = (hour > 9) ? String.valueOf(hour) : "0" + String.valueOf(hour);
			String mmStr = (MM > 9) ? String.valueOf(MM) : "0" + String.valueOf(MM);
			alarmTimeStr = hourStr + ":" + mmStr;

			String daysmodeSpinnerStr = "每天";
			daysmodeSpinnerStr = settings.getString("daysmodeSpinnerStr", daysmodeSpinnerStr);
			String daysmodeSpinnerStrDisplay = daysmodeSpinnerStr;
			boolean daysmodeSpinnerArray[] = new boolean[7];
			// Only the "手动选择" mode reads the seven-character day string, which defaults to
			// "1111111". In every other mode the array stays all false, and alarmInRequireDay does
			// not consult it for those modes.
			if (daysmodeSpinnerStr.equals("手动选择")) {
				String daysStr = settings.getString("daysmodeSpinnerArray", "1111111");
				daysmodeSpinnerArray = AlarmSetting.toArrayFromDaysStr(daysStr);
				daysmodeSpinnerStrDisplay = DateTimeHelper.getDaysStr(daysmodeSpinnerArray);
			}

			String alarmmodeSpinnerStr = "响铃N次";
			alarmmodeSpinnerStr = settings.getString("alarmmodeSpinnerStr", alarmmodeSpinnerStr);

			isStarted = settings.getBoolean("isStarted", false);
			// Computed even when the alarm is off, so the map always carries a next trigger time.
			startTime = computeStartTime(hour, MM, daysmodeSpinnerStr, daysmodeSpinnerArray);

			String intervalModesStr = "";
			intervalModesStr = settings.getString("intervalModesStr", intervalModesStr);
			// An empty interval string marks an alarm that was never configured. The empty "info1"
			// line is what the toggle's click handler tests to send the user to AlarmSetting
			// instead of starting the alarm.
			if (intervalModesStr.equals("")) {
				map.put("info1", "");
			} else {
				map.put("info1", getTextValue(daysmodeSpinnerStrDisplay, alarmmodeSpinnerStr, intervalModesStr, daysmodeSpinnerArray));
			}

		}
		// First row line is the time and name joined by a space, for example "07:05 " followed by
		// the name.
		map.put("info", alarmTimeStr + " " + alarmNameTextStr);
		map.put("alarmId", id);
		map.put("alarmStarted", isStarted);
		map.put("alarmStartTime", startTime);

		return true;
	}

	/**
	 * Builds the second row line as days/mode, and adds the interval as a third part unless the
	 * mode is "仅响铃一次". An empty days string yields an empty line.
	 */
	private String getTextValue(String daysmodeSpinnerStr, String alarmmodeSpinnerStr, String intervalModesStr, boolean[] daysmodeSpinnerArray) {
		String text = "";
		if (daysmodeSpinnerStr.length() == 0) {
			return text;
		}
		if (daysmodeSpinnerStr.equals("手动选择")) {
			if (alarmmodeSpinnerStr.equals("仅响铃一次")) {
				text = DateTimeHelper.getDaysStr(daysmodeSpinnerArray) + "/" + alarmmodeSpinnerStr;
			} else {
				text = DateTimeHelper.getDaysStr(daysmodeSpinnerArray) + "/" + alarmmodeSpinnerStr + "/" + intervalModesStr;
			}
		} else {
			if (alarmmodeSpinnerStr.equals("仅响铃一次")) {
				text = daysmodeSpinnerStr + "/" + alarmmodeSpinnerStr;
			} else {
				text = daysmodeSpinnerStr + "/" + alarmmodeSpinnerStr + "/" + intervalModesStr;
			}
		}

		return text;
	}

	/**
	 * 计算开始时间
	 * 
	 * */
	private long computeStartTime(int hour, int mm, String daysmodeSpinnerStr, boolean[] daysmodeSpinnerArray) {

		// Starts from today at hour:mm with seconds and milliseconds zeroed; if that moment is
		// already past, it moves to tomorrow. For example, at 08:30:15 an alarm set for 08:30
		// yields 08:30 tomorrow.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		Date nowDate = c.getTime();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, mm);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		Date inputDate = c.getTime();
		if (inputDate.before(nowDate)) {
			c.add(Calendar.DATE, 1);
		}
		// Tries at most eight candidate days, adding one day after each miss. If no day ever
		// matches, such as a manual selection with every day off, the result is eight days after
		// the first candidate rather than an endless loop.
		int i = 0;
		while (true) {
			++i;
			if (i > 8) {
				break;
			}
			if (alarmInRequireDay(c, daysmodeSpinnerStr, daysmodeSpinnerArray)) {
				break;
			} else {
				c.add(Calendar.DATE, 1);
			}
		}
		return c.getTimeInMillis();
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK (1 for Sunday to 7 for Saturday) to 0 for Sunday through 6 for
	 * Saturday, which is also the index into daysmodeSpinnerArray. "周一至周五" rejects 0 and 6, "手动选择"
	 * returns the array entry, and any other mode string accepts every day.
	 */
	public boolean alarmInRequireDay(Calendar c, String daysmodeSpinnerStr, boolean[] daysmodeSpinnerArray) {
		boolean retValue = true;
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		dayOfWeek = (dayOfWeek < 0) ? 0 : dayOfWeek;
		if (daysmodeSpinnerStr.equals("周一至周五")) {
			if (dayOfWeek > 5 || dayOfWeek == 0)
				retValue = false;
		} else if (daysmodeSpinnerStr.equals("手动选择")) {

			retValue = daysmodeSpinnerArray[dayOfWeek];
		}

		return retValue;
	}

	@Override
	public void onResume() {
		// Loads the ad points before the normal resume; MobclickAgent.onResume here pairs with
		// MobclickAgent.onPause in onPause.
		ad.getPoints();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Saves the notification flag on every pause so that onStart reads back the value last
		// chosen in the settings dialog.
		SharedPreferences settings = getSharedPreferences("Alarm_Pref", MODE_PRIVATE);
		settings.edit().putBoolean("notification", notification).commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads the screen-wide flags each time the activity becomes visible, including on
		// return from AlarmSetting.
		SharedPreferences sharedPreferences = getSharedPreferences("Alarm_Pref", MODE_PRIVATE);
		notification = true;
		notification = sharedPreferences.getBoolean("notification", notification);
		onTimeReport = false;
		onTimeReport = sharedPreferences.getBoolean("onTimeReport", onTimeReport);
		String intTimeSelectedItemsStr = sharedPreferences.getString("intTimeSelectedItems", "");
		onTimeReportVol = sharedPreferences.getFloat("onTimeReportVol", CommonConst.onTimeReportVol);
		onTimeReportBySpeech = true;
		onTimeReportBySpeech = sharedPreferences.getBoolean("onTimeReportBySpeech", onTimeReportBySpeech);

		// A stored selection replaces the shared default in CommonConst.defIntTimeSelectedItems,
		// which openOnTimeSettingDialog then shows as its checked state.
		if (!intTimeSelectedItemsStr.equals("")) {
			CommonConst.defIntTimeSelectedItems = OnTimeReportManager.instance().getFromString(intTimeSelectedItemsStr);
		}
		if (notification) {
			// Refreshes the status notification only when the user has it enabled.
			checkIfNotification();
		}
		// Reads "autoNotifTime" with a default of true and writes it straight back, so the key
		// exists after the first start.
		SharedPreferences prefs = getSharedPreferences("autoNotifTime", MODE_PRIVATE);
		boolean autoNotifTime = prefs.getBoolean("autoNotifTime", true);
		prefs.edit().putBoolean("autoNotifTime", autoNotifTime).commit();
	}

	private void adAdDisplayView() {

		ad.addAd();
	}

	private void checkIfNotification() {
		AlarmStaticMethod.checkIfNotification(getBaseContext());
	}

	private AdRelated ad;

	/**
	 * Presets the full-hour slots from 8 am to 11 pm in the 48-slot selection array; each full
	 * hour sits at index hour times 2, so 8 am is 16 and 11 pm is 46. The ad helper is bound to
	 * this activity and the adLayout view id.
	 */
	public AlarmList() {
		intTimeSelectedItems[Today8am] = true;
		intTimeSelectedItems[Today9am] = true;
		intTimeSelectedItems[Today10am] = true;
		intTimeSelectedItems[Today11am] = true;
		intTimeSelectedItems[Today12pm] = true;
		intTimeSelectedItems[Today1pm] = true;
		intTimeSelectedItems[Today2pm] = true;
		intTimeSelectedItems[Today3pm] = true;
		intTimeSelectedItems[Today4pm] = true;
		intTimeSelectedItems[Today5pm] = true;
		intTimeSelectedItems[Today6pm] = true;
		intTimeSelectedItems[Today7pm] = true;
		intTimeSelectedItems[Today8pm] = true;
		intTimeSelectedItems[Today9pm] = true;
		intTimeSelectedItems[Today10pm] = true;
		intTimeSelectedItems[Today11pm] = true;
		ad = new AdRelated(this, R.id.adLayout);
	}

	@Override
	protected void onDestroy() {
		// Releases the ad helper before the normal destroy.
		AdRelated.finalize(this);
		super.onDestroy();
	}
	private boolean notification = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Records the screen size in CommonConst before the layout is inflated.
		setWidthRate();

		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.setDefaultReportPolicy(this, 1);
		// Copies two online config values into CommonConst fields; they are only logged here.
		CommonConst.myad_addr_value = MobclickAgent.getConfigParams(this, CommonConst.myad_addr);
		CommonConst.myad_pic_addr_value = MobclickAgent.getConfigParams(this, CommonConst.myad_pic_addr);
		setContentView(R.layout.mainlist);
		MyLogTool.initAllLogCat();
		Log.v("AlarmLadyApp", "my ad addr:" + CommonConst.myad_addr_value);
		Log.v("AlarmLadyApp", "my ad pic addr:" + CommonConst.myad_pic_addr_value);
		i = new Intent(AlarmList.this, AlarmSetting.class);

		ontime_report_iv = (ImageView) findViewById(R.id.ontime_report_iv);
		SharedPreferences sharedPreferences = getSharedPreferences("Alarm_Pref", MODE_PRIVATE);
		onTimeReport = false;
		onTimeReport = sharedPreferences.getBoolean("onTimeReport", onTimeReport);

		// Shows the stored on-time report state on the icon.
		if (onTimeReport) {
			ontime_report_iv.setBackgroundResource(R.drawable.ontime_report_on);
		} else {
			ontime_report_iv.setBackgroundResource(R.drawable.ontime_report_off);
		}

		ontime_report_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOnTimeSettingDialog(v.getContext());
			}
		});

		// Shows the pressed image on touch down and restores the on or off image on touch up.
		// Returning false lets the click listener still open the dialog.
		ontime_report_iv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ontime_report_iv.setBackgroundResource(R.drawable.ontime_report_);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (onTimeReport) {
						ontime_report_iv.setBackgroundResource(R.drawable.ontime_report_on);
					} else {
						ontime_report_iv.setBackgroundResource(R.drawable.ontime_report_off);
					}
				}
				return false;
			}
		});

		listView = (ListView) findViewById(R.id.genAlarmListView);

		listView.setCacheColorHint(Color.TRANSPARENT);
		// The adapter loads every alarm row at once, before being attached to the list.
		adapter = new AlarmMainListViewAdapter(getBaseContext());
		adapter.createViewAdapterData();
		listView.setAdapter(adapter);
		listView.setSelector(R.drawable.list_selector);
		adAdDisplayView();
	}

	/**
	 * Title shows whether reporting is on. The positive button saves the selection and schedules
	 * the next report, and the neutral button turns reporting off and stops it. The negative
	 * button opens a volume and voice sub-dialog, which reopens this dialog after either of its
	 * buttons.
	 */
	protected void openOnTimeSettingDialog(Context cx) {
		final String[] time_items_str = cx.getResources().getStringArray(R.array.int_time_items);
		String isOpenStr;
		if (onTimeReport) {
			isOpenStr = cx.getString(R.string.str_ontime_open);
		} else {
			isOpenStr = cx.getString(R.string.str_ontime_closed);
		}
		// After this assignment both names refer to one array, so each checkbox change writes
		// straight into CommonConst.defIntTimeSelectedItems, even if the dialog is dismissed
		// without pressing a button.
		intTimeSelectedItems = CommonConst.defIntTimeSelectedItems;
		AlertDialog.Builder builder = new AlertDialog.Builder(cx).setTitle(cx.getString(R.string.str_ontime_alarm_time) + isOpenStr)
				.setMultiChoiceItems(time_items_str, CommonConst.defIntTimeSelectedItems, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						if (isChecked) {
							intTimeSelectedItems[which] = true;
						} else {
							intTimeSelectedItems[which] = false;
						}
					}
				}).setPositiveButton(cx.getString(R.string.str_open), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences settings = AlarmList.this.getSharedPreferences("Alarm_Pref", MODE_PRIVATE);
						settings.edit().putBoolean("onTimeReport", true).commit();
						// Stores the selection as a string in the same file and key that onStart
						// parses back with getFromString.
						settings.edit().putString("intTimeSelectedItems", OnTimeReportManager.instance().toString(intTimeSelectedItems)).commit();
						AlarmList.this.onTimeReport = true;
						// Schedules the next report from the current selection, using this
						// activity as the context.
						OnTimeReportManager.instance().openNextReport(AlarmList.this, intTimeSelectedItems);
						ontime_report_iv.setBackgroundResource(R.drawable.ontime_report_on);
					}
				}).setNeutralButton(cx.getString(R.string.str_close), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences settings = AlarmList.this.getSharedPreferences("Alarm_Pref", MODE_PRIVATE);
						settings.edit().putBoolean("onTimeReport", false).commit();
						AlarmList.this.onTimeReport = false;
						OnTimeReportManager.instance().stopReport(AlarmList.this);
						ontime_report_iv.setBackgroundResource(R.drawable.ontime_report_off);
					}
				}).setNegativeButton(cx.getString(R.string.setting), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LayoutInflater inflater = getLayoutInflater();
						final View layout = inflater.inflate(R.layout.alarm_ontime_report_setting, (ViewGroup) findViewById(R.id.alarm_ontime_setting_layout));
						seekBarOnTimeReportVolSetting = (SeekBar) layout.findViewById(R.id.seekBarOnTimeReportVolSetting);
						ontime_report_check_box = (CheckBox) layout.findViewById(R.id.ontime_report_check_box);

						seekBarOnTimeReportVolSetting.setMax(100);
						// Converts the fraction to seek bar units, so 0.9 becomes 90.
						seekBarOnTimeReportVolSetting.setProgress((int) (onTimeReportVol * 100));
						// The checkbox shows the opposite of speech mode: checked means the report
						// is not spoken.
						ontime_report_check_box.setChecked(!onTimeReportBySpeech);

						new AlertDialog.Builder(AlarmList.this).setTitle(getString(R.string.setting)).setView(layout)
								.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Divides in float, so progress 45 out of 100 gives 0.45f
										// rather than an integer 0.
										onTimeReportVol = (float) seekBarOnTimeReportVolSetting.getProgress() / seekBarOnTimeReportVolSetting.getMax();
										onTimeReportBySpeech = !ontime_report_check_box.isChecked();

										// Reopens the main report dialog first; the new values are
										// already in the fields before they are saved below.
										openOnTimeSettingDialog(AlarmList.this);

										SharedPreferences settings = AlarmList.this.getSharedPreferences("Alarm_Pref", MODE_PRIVATE);
										settings.edit().putBoolean("onTimeReportBySpeech", onTimeReportBySpeech).commit();
										settings.edit().putFloat("onTimeReportVol", onTimeReportVol).commit();
									}
								}).setNegativeButton(getString(R.string.KO), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										openOnTimeSettingDialog(AlarmList.this);
									}
								}).show();
					}
				});
		builder.show();
	}

	/**
	 * 48 half-hour slots in a day, with even indices at full hours; the index constants below pick
	 * the full hours from 8 am to 11 pm.
	 */
	boolean[] intTimeSelectedItems = new boolean[48];
	private static final int Today8am = 16;
	private static final int Today9am = 18;
	private static final int Today10am = 20;
	private static final int Today11am = 22;
	private static final int Today12pm = 24;
	private static final int Today1pm = 26;
	private static final int Today2pm = 28;
	private static final int Today3pm = 30;
	private static final int Today4pm = 32;
	private static final int Today5pm = 34;
	private static final int Today6pm = 36;
	private static final int Today7pm = 38;
	private static final int Today8pm = 40;
	private static final int Today9pm = 42;
	private static final int Today10pm = 44;
	private static final int Today11pm = 46;

	/**
	 * Stores the screen's pixel width and height, plus the height ratio to
	 * CommonConst.standerHeightPix, for other screens to use.
	 */
	private void setWidthRate() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels; // Screen width
		int screenHeight = dm.heightPixels; // Screen height
		CommonConst.relWidth = screenWidth;
		CommonConst.relHeight = screenHeight;
		CommonConst.heightRate = screenHeight / CommonConst.standerHeightPix;
	}

	/**
	 * Reads one alarm's settings from the same file naming that createAlarmData uses, applying
	 * defaults for missing keys. It then schedules or cancels the alarm, and writes "isStarted" in
	 * both cases so that the stored flag matches the last action.
	 */
	private static void startOrStopOneAlarm(int r, Context ctx, boolean started) {
		SharedPreferences settings;
		if (r != 1) {
			settings = ctx.getSharedPreferences("Alarm_Pref" + String.valueOf(r), MODE_PRIVATE);
		} else {
			settings = ctx.getSharedPreferences("Alarm_Pref", MODE_PRIVATE);
		}

		String alarmNameTextStr = "常用叫醒";
		alarmNameTextStr = settings.getString("alarmNameTextStr", alarmNameTextStr);
		int hour = settings.getInt("currhour", 0);
		int MM = settings.getInt("currmm", 0);
		String daysmodeSpinnerStr = "每天";
		daysmodeSpinnerStr = settings.getString("daysmodeSpinnerStr", daysmodeSpinnerStr);
		boolean daysmodeSpinnerArray[] = new boolean[7];
		// As in createAlarmData, only "手动选择" fills the day array; other modes pass an all-false
		// array in the extras.
		if (daysmodeSpinnerStr.equals("手动选择")) {
			String daysmodeSpinnerStrTmp = settings.getString("daysmodeSpinnerArray", "1111111");
			daysmodeSpinnerArray = AlarmSetting.toArrayFromDaysStr(daysmodeSpinnerStrTmp);
		}

		String alarmmodeSpinnerStr = "响铃N次";
		alarmmodeSpinnerStr = settings.getString("alarmmodeSpinnerStr", alarmmodeSpinnerStr);

		String intervalModesStr = "每次间隔一分钟";
		intervalModesStr = settings.getString("intervalModesStr", intervalModesStr);

		// The default ringtone is the app's own raw resource, used when no ringtone has been
		// picked.
		String musicUrl = settings.getString("android.intent.extra.ringtone.PICKED_URI", "android.resource://org.zalravia.alarmlady/raw/def_music");
		String whosvoiceSpinnerStr = settings.getString("whosvoiceSpinnerStr", "2013精选铃声");

		float vol = settings.getFloat("vol", 0.9f);
		int musicId = settings.getInt("musicId", 0);
		if (started) {
			startThisAlarm(alarmmodeSpinnerStr, daysmodeSpinnerStr, whosvoiceSpinnerStr, intervalModesStr, musicUrl, daysmodeSpinnerArray, r, hour, MM, musicId,
					alarmNameTextStr, vol, ctx);
		} else {
			stopThisAlarm(r, ctx);
		}
		settings.edit().putBoolean("isStarted", started).commit();
	}

	/**
	 * Builds the same CallAlarm intent and request code as startThisAlarm. PendingIntent matching
	 * ignores extras, so this finds the scheduled one and cancels it.
	 */
	public static void stopThisAlarm(int alarmNum, Context context) {
		Intent intent = new Intent(context, CallAlarm.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, alarmNum, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	@SuppressWarnings("deprecation")
	protected static void startThisAlarm(String alarmmodeSpinnerStr, String daysmodeSpinnerStr, String whosvoiceSpinnerStr, String intervalModesStr, String musicUrl,
			boolean[] daysmodeSpinnerArray, int alarmNum, int hour, int mm, int musicId, String alarmNameTextStr, float vol, Context context) {
		// The first trigger is today at hour:mm, or tomorrow if that time has passed; no weekday
		// check is made here. The days mode and day array travel in the extras instead.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());

		Date nowDate = c.getTime();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, mm);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		Date inputDate = c.getTime();

		if (inputDate.before(nowDate)) {
			c.add(Calendar.DATE, 1);
		}

		Intent intent = new Intent(context, CallAlarm.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("alarmmodeSpinnerStr", alarmmodeSpinnerStr);
		mBundle.putString("daysmodeSpinnerStr", daysmodeSpinnerStr);
		mBundle.putString("whosvoiceSpinnerStr", whosvoiceSpinnerStr);
		mBundle.putString("intervalModesStr", intervalModesStr);
		mBundle.putString("android.intent.extra.ringtone.PICKED_URI", musicUrl);
		mBundle.putString("alarmNameTextStr", alarmNameTextStr);
		mBundle.putBooleanArray("daysmodeSpinnerArray", daysmodeSpinnerArray);
		mBundle.putFloat("vol", vol);
		mBundle.putInt("id", alarmNum);
		mBundle.putInt("musicId", musicId);
		mBundle.putString("alarmNameTextStr", alarmNameTextStr);
		intent.putExtras(mBundle);

		// Using the alarm number as the request code keeps each alarm's pending intent separate.
		// FLAG_CANCEL_CURRENT replaces any earlier one, so the new extras take effect.
		PendingIntent sender = PendingIntent.getBroadcast(context, alarmNum, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Repeats every day from the first trigger and wakes the device when it fires.
		am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);

		Log.v("AlarmLadyApp", "AlarmManager start:" + c.getTime().toLocaleString());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { // 创建选项菜单
		// The order argument, not the call order, sets the menu order: ABOUT, QUIT, SETTING,
		// FEEDBACK, SENDLog.
		menu.add(Menu.NONE, SETTING, 2, getResources().getString(R.string.setting)).setIcon(android.R.drawable.ic_menu_more);
		menu.add(Menu.NONE, FEEDBACK, 3, getResources().getString(R.string.FEEDBACK)).setIcon(android.R.drawable.ic_menu_send);
		menu.add(Menu.NONE, QUIT, 1, getResources().getString(R.string.out)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(Menu.NONE, ABOUT, 0, getResources().getString(R.string.menuAbout)).setIcon(android.R.drawable.ic_menu_info_details);

		menu.add(Menu.NONE, SENDLog, 4, getResources().getString(R.string.SENDLog)).setIcon(android.R.drawable.ic_menu_send);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { // 菜单选项选中的响应
		String[] emailReciver = new String[] { "feedback@alarm.example" };
		String emailBody;
		// Item id 0 is consumed without action; unknown ids return false so that other handlers
		// can take them.
		switch (item.getItemId()) {
		case 0:
			break;
		case FEEDBACK:
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			String emailSub = getResources().getString(R.string.str_email_subject) + ":" + getResources().getString(R.string.str_share_subject)
					+ getResources().getString(R.string.version);
			emailBody = getResources().getString(R.string.str_email_text); // 正文
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSub);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
			startActivity(Intent.createChooser(intent, getResources().getString(R.string.str_email_title)));
			break;
		case SENDLog: {
			// Attaches the log file from the app's log folder on external storage, named by
			// CommonConst.logFileName.
			File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Alarm_lzkj" + File.separator + "log" + File.separator
					+ CommonConst.logFileName);
			Intent sendLog = new Intent(android.content.Intent.ACTION_SEND);
			sendLog.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
			sendLog.putExtra(android.content.Intent.EXTRA_SUBJECT, f.getName());
			emailBody = getResources().getString(R.string.str_email_problem); // 正文
			sendLog.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
			sendLog.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
			sendLog.setType("text/plain");
			sendLog.setType("application/octet-stream");
			startActivity(sendLog);
			break;
		}
		case SETTING:
			// The dialog's three flags come from two separate preference files plus the in-memory
			// notification field.
			SharedPreferences prefs = getSharedPreferences("autoFlyMode", MODE_PRIVATE);
			boolean autoSkip = prefs.getBoolean("autoFlyMode", true);

			SharedPreferences prefs3 = getSharedPreferences("autoNotifTime", MODE_PRIVATE);
			boolean autoNotifTime = prefs3.getBoolean("autoNotifTime", true);

			setting[0] = autoSkip;
			setting[1] = notification;
			setting[2] = autoNotifTime;
			AlertDialog.Builder s = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.setting))
					.setIcon(R.drawable.clockmini)
					.setMultiChoiceItems(new String[] { getString(R.string.autoFlyMode), getString(R.string.diplaynotify), getString(R.string.autoNotifTime) }, setting,
							new DialogInterface.OnMultiChoiceClickListener() {

								public void onClick(DialogInterface dialog, int which, boolean isChecked) {
									if (isChecked) {
										setting[which] = true;
									} else {
										setting[which] = false;
									}
								}
							}).setPositiveButton(CommonConst.OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences prefs = getSharedPreferences("autoFlyMode", MODE_PRIVATE);
							prefs.edit().putBoolean("autoFlyMode", setting[0]).commit();

							// Shows or hides the status notification at once. The notification
							// field itself is written to preferences only in onPause.
							if (setting[1]) {
								notification = true;
								checkIfNotification();
							} else {
								AlarmStaticMethod.hideNotification(AlarmList.this);
								notification = false;
							}

							SharedPreferences prefs3 = getSharedPreferences("autoNotifTime", MODE_PRIVATE);
							prefs3.edit().putBoolean("autoNotifTime", setting[2]).commit();
						}
					}).setNegativeButton(CommonConst.Chancel, null);
			s.show();
			break;
		case QUIT:
			finish();
			break;

		case ABOUT:
			new AlertDialog.Builder(AlarmList.this).setIcon(R.drawable.clockmini).setTitle(R.string.myTitle).setMessage(R.string.info)
					.setPositiveButton(R.string.returnn, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
			break;
		default:
			return false;
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 两秒内连按两次返回键才退出
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, R.string.twiceout, Toast.LENGTH_SHORT).show();
				if (!hasTask) {
					hasTask = true;
					// Runs on the timer's thread after 2000 ms and clears both static flags, which
					// closes the window and allows a new reset task.
					task = new TimerTask() {

						@Override
						public void run() {
							isExit = false;
							hasTask = false;
						}
					};
					tExit.schedule(task, 2000);
				}
			} else {
				finish();
			}
		}
		return false;
	}

	/**
	 * Only a success result from the alarm settings request is handled. It rebuilds the map for
	 * the returned Alarm_ID, defaulting to 0, and copies it into the matching row; an id with no
	 * row changes nothing.
	 */
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		if (resultCode == CommonConst.successCode && reqCode == CommonConst.alarmSettingReqId) {

			String defautDisplay = getString(R.string.defautDisplay);
			int cur = data.getIntExtra(CommonConst.Alarm_ID, 0);
			Map<String, Object> map = new HashMap<String, Object>();
			createAlarmData(map, defautDisplay, cur);
			adapter.modifyData(map);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Holds one map per alarm, in id order from 1 upward; row positions are used as indices into
	 * mData.
	 */
	public class AlarmMainListViewAdapter extends BaseAdapter {
		public List<Map<String, Object>> mData;
		protected LayoutInflater mInflater;
		private Context ctx;

		public AlarmMainListViewAdapter(Context context) {
			this.mData = new ArrayList<Map<String, Object>>();
			this.ctx = context;
			this.mInflater = LayoutInflater.from(context);
		}

		public void createData() {
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {

			return (mData == null) ? null : mData.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Every row reports id 0; rows are found by the "alarmId" value in their maps instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Inflates a row only when there is none to recycle, and keeps its views in a
			// ViewHolder stored as the tag.
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.main_alarm_list_view_line, null);
				holder.listInfo1 = (TextView) convertView.findViewById(R.id.AlarmText11);
				holder.listInfo2 = (TextView) convertView.findViewById(R.id.AlarmText12);
				holder.bg = (ImageView) convertView.findViewById(R.id.ImageView1);
				holder.bt = (ImageView) convertView.findViewById(R.id.checkBox1LL);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// Refreshed on every bind because a recycled row view may now show a different alarm.
			holder.position = position;
			holder.started = (Boolean) mData.get(position).get("alarmStarted");
			holder.id = (Integer) mData.get(position).get("alarmId");

			holder.listInfo1.setText((String) mData.get(position).get("info"));
			holder.listInfo2.setText((String) mData.get(position).get("info1"));

			// Both image views carry the holder so that click handlers read the row's current
			// alarm from the view.
			holder.bt.setTag(holder);
			holder.bg.setTag(holder);

			// Each bind schedules or cancels this alarm to match its "alarmStarted" value, so
			// redrawing the list re-registers every visible started alarm.
			setThisActivityTopicBackgroudAndStartOrStopAlarm(holder);

			setThisActivityTopic(holder);

			return convertView;
		}

		private void setThisActivityTopic(ViewHolder holderIn) {
			final ViewHolder holder = holderIn;
			holder.bg.setBackgroundResource(R.drawable.alarmone);

			holder.bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Takes the holder from the view tag rather than the captured variable, so a
					// recycled row opens its current alarm.
					ViewHolder holder = (ViewHolder) view.getTag();
					Integer _id = holder.id;
					i.putExtra("AlarmNum", _id);
					startActivityForResult(i, CommonConst.alarmSettingReqId);
				}
			});
			holder.bg.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						holder.bg.setBackgroundResource(R.drawable.alarmtwo);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						holder.bg.setBackgroundResource(R.drawable.alarmone);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						holder.bg.setBackgroundResource(R.drawable.alarmone);
					}
					return false;
				}
			});

			// Shows the pressed variant of whichever icon matches the current state; returning
			// false keeps the click listener working.
			holder.bt.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (holder.started) {
							holder.bt.setBackgroundResource(R.drawable.goutwo);
						} else {
							holder.bt.setBackgroundResource(R.drawable.chatwo);
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (holder.started) {
							holder.bt.setBackgroundResource(R.drawable.gou);
						} else {
							holder.bt.setBackgroundResource(R.drawable.cha);
						}
					}
					return false;
				}
			});

			holder.bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ViewHolder holder = (ViewHolder) v.getTag();
					// Turning off updates the row map first, so later rebinds keep the off state.
					// It then cancels and persists the alarm and greys out the row.
					if (holder.started) {
						holder.started = false;
						mData.get(holder.position).put("alarmStarted", holder.started);
						startOrStopOneAlarm(holder.id, AlarmList.this, holder.started);
						v.setBackgroundResource(R.drawable.cha);
						holder.listInfo1.setTextColor(Color.parseColor("#9D9D9D"));
						holder.listInfo2.setTextColor(Color.parseColor("#9D9D9D"));
					} else {

						// An empty second line means no interval was ever saved, so the settings
						// screen opens instead of the alarm starting.
						if (holder.listInfo2.getText().length() < 1) {
							Integer _id = holder.id;
							i.putExtra("AlarmNum", _id);
							startActivityForResult(i, CommonConst.alarmSettingReqId);
						} else {
							holder.started = true;
							mData.get(holder.position).put("alarmStarted", holder.started);
							startOrStopOneAlarm(holder.id, AlarmList.this, holder.started);
							v.setBackgroundResource(R.drawable.gou);
							holder.listInfo1.setTextColor(Color.parseColor("#642100"));
							holder.listInfo2.setTextColor(Color.parseColor("#642100"));
						}

					}
					// Refreshes the status notification after every toggle while it is enabled.
					if (notification) {
						checkIfNotification();
					}
				}
			});
		}

		/**
		 * Started rows use the "gou" icon and color #642100; stopped rows use "cha" and #9D9D9D.
		 */
		private void setThisActivityTopicBackgroudAndStartOrStopAlarm(ViewHolder holder) {
			startOrStopOneAlarm(holder.id, AlarmList.this, holder.started);
			holder.bg.setBackgroundResource(R.drawable.alarmone);
			if (!holder.started) {
				holder.bt.setBackgroundResource(R.drawable.cha);
				holder.listInfo1.setTextColor(Color.parseColor("#9D9D9D"));
				holder.listInfo2.setTextColor(Color.parseColor("#9D9D9D"));
			} else {
				holder.bt.setBackgroundResource(R.drawable.gou);
				holder.listInfo1.setTextColor(Color.parseColor("#642100"));
				holder.listInfo2.setTextColor(Color.parseColor("#642100"));
			}
		}

		/**
		 * Per-row cache of views and of the bound alarm's position, started state and id.
		 */
		public final class ViewHolder {
			public ImageView bt;
			public ImageView bg;
			public TextView listInfo1;
			public TextView listInfo2;
			public int position;
			public boolean started;
			protected Integer id;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public void createViewAdapterData() {

			// Clearing first lets repeated calls rebuild the list without duplicate rows.
			mData.clear();
			String defautDisplay = ctx.getString(R.string.defautDisplay);
			// Ids run from 1 to maxManagedAlarms inclusive, so the row at position p holds alarm p
			// + 1.
			for (int i = 1; i <= CommonConst.maxManagedAlarms; ++i) {
				Map<String, Object> map = new HashMap<String, Object>();
				createAlarmData(map, defautDisplay, i);
				mData.add(map);
			}
		}

		/**
		 * Finds the first row whose "alarmId" equals the new map's id, and replaces its contents
		 * in place. The same map object stays in the list, so the row keeps its position.
		 */
		public void modifyData(Map<String, Object> dataSrc) {

			for (Map<String, Object> map : mData) {
				if (map.get("alarmId").equals(dataSrc.get("alarmId"))) {
					map.clear();
					map.putAll(dataSrc);
					break;
				}
			}

		}

		public void modifyData(String titleName, String value) {

			for (Map<String, Object> map : mData) {
			}

		}

	}
}
