/*
 * Edits the settings of one alarm, chosen by the integer extra "AlarmNum" of the launching intent.
 * restorePrefs loads every field from that alarm's SharedPreferences file before the layout is
 * built. Click handlers then open dialogs that change the fields and refresh the matching labels,
 * and onPause writes all fields back to the same file. Start, close, the back key and the quit
 * menu item all finish with CommonConst.successCode and the alarm number in the result intent;
 * start and close differ only in the isStarted value that onPause then stores. Sound previews go
 * through a SoundPlayer and a MediaPlayer that onStart creates and onPause releases, with the
 * static isTestPlaying flag tracking whether a preview runs.
 */
package org.zalravia.alarmlady;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DigitalClock;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;

import org.zalravia.ad.AdRelated;
import org.zalravia.conf.CommonConst;

/**
 * Most fields mirror one preferences key each, so a new setting needs a read in restorePrefs and a
 * write in onPause under the same key, or it will not survive leaving the screen.
 */
public final class AlarmSetting extends CustomTitleActivity {
	/**
	 * Set to true by the start button and to false by the close button, then persisted by onPause;
	 * back and the quit menu keep whatever value was loaded.
	 */
	private boolean isStarted = false;
	/**
	 * Indexed like days, with Sunday at 0; getDaysStr uses the whole label for the first selected
	 * day and only the third character of each later label.
	 */
	public static String[] daysStr_ = { "星期天", "星期一", "星期二", "星期三", "星期四",
			"星期五", "星期六" };
	/**
	 * Alarm 1 uses this name unchanged and any other alarm appends its number, e.g. alarm 3 reads
	 * and writes "Alarm_Pref3".
	 */
	public static final String AlarmPref = "Alarm_Pref";
	/**
	 * One flag per weekday, Sunday first, stored as a seven-character string in which '0' marks a
	 * selected day.
	 */
	private boolean days[] = new boolean[7];
	/**
	 * Working copy bound to the manual-day dialog, so ticking boxes and then pressing Cancel
	 * leaves days unchanged.
	 */
	private boolean daystmp[] = new boolean[7];
	private Spinner alarmmodeSpinner;
	private Spinner daysmodeSpinner;
	private Spinner whosvoiceSpinner;
	private ArrayList<String> alarmmodes;
	private ArrayList<String> daysmode;
	private String alarmmodeSpinnerStr;
	private String daysmodeSpinnerStr;
	private String whosvoiceSpinnerStr;
	private TextView whosvoiceTextView;
	private Button startButton;
	private Button closeButton;
	private Button tryButton;
	private Uri myUri;
	private DigitalClock clock;
	private ArrayList<String> whosvoice;
	private SoundPlayer soundPlayer;
	private MediaPlayer mediaPlayer01;
	/**
	 * Static, so the flag is shared by every instance of this screen; each preview control toggles
	 * it and each stop path clears it.
	 */
	public static boolean isTestPlaying = false;
	/**
	 * Picks the preferences file; read from the intent in restorePrefs and returned in every
	 * result intent.
	 */
	private int alarmNum;
	private TextView daysmodeTextView;
	/**
	 * Position of the chosen tune in the nine-item list of openSelectMusicModeDialog, so 0 to 8.
	 */
	private int musicId = 0;
	private ImageView NameView, whosvoiceRadioButton, daysmodeRadioButton,
			alarmTimeRadioButton, AlarmModeRadioButton;
	private TextView alarmTimeText;
	private TextView alarmNameTextView;

	/**
	 * 24-hour value from the TimePickerDialog, stored as "currhour"; with no stored value it is 0.
	 */
	private int hour;

	private int mm;

	private String alarmNameTextStr;

	private TextView AlarmModetextView;

	private SeekBar skbVolume;

	/**
	 * Volume from 0 to 1, taken as seekbar progress divided by 100; stored as "vol" with 0.9 as
	 * the default.
	 */
	private float vol;

	/**
	 * One of the nine labels of openSelectIntevalMinDialog; shown after the alarm-mode label
	 * unless the mode is "仅响铃一次".
	 */
	private String intervalModesStr;

	/**
	 * One EditText reused by every manual-name dialog, which is why it is detached from its old
	 * parent before each reuse.
	 */
	private EditText nameEditT;

	private AdRelated ad = new AdRelated(this, R.id.adLayout2);

	protected void onDestroy() {
		AdRelated.finalize(this);
		super.onDestroy();

	}

	/**
	 * onPause also runs after finish(), so this is the one place the edits get saved; the file
	 * chosen here must match the one restorePrefs read.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Released here and created again in onStart, so the player is fresh each time the screen
		// comes back.
		mediaPlayer01.release();
		if (isTestPlaying) {
			isTestPlaying = false;
		}
		soundPlayer.stop();
		Log.v("lzkjApp", String.valueOf(alarmNum) + ":alarmNum when pause:");
		SharedPreferences settings = null;
		if (alarmNum != 1) {
			settings = getSharedPreferences(
					AlarmPref + String.valueOf(alarmNum), MODE_PRIVATE);
		} else {
			settings = getSharedPreferences(AlarmPref, MODE_PRIVATE);
		}
		// Every key gets its own editor and commit, which writes synchronously, so each value is
		// on disk before the next one is written.
		settings.edit().putString("alarmmodeSpinnerStr", alarmmodeSpinnerStr)
				.commit();
		settings.edit().putString("daysmodeSpinnerStr", daysmodeSpinnerStr)
				.commit();
		settings.edit().putString("intervalModesStr", intervalModesStr)
				.commit();
		settings.edit().putString("whosvoiceSpinnerStr", whosvoiceSpinnerStr)
				.commit();
		settings.edit().putString("alarmNameTextStr", alarmNameTextStr)
				.commit();
		settings.edit().putInt("musicId", musicId).commit();
		settings.edit().putFloat("vol", vol).commit();
		// The picked URI is stored under the ringtone picker's extra name as its key, and
		// restorePrefs reads that same key; myUri must not be null here because toString is called
		// on it.
		settings.edit()
				.putString("android.intent.extra.ringtone.PICKED_URI",
						myUri.toString()).commit();
		settings.edit().putBoolean("isStarted", isStarted).commit();
		settings.edit().putInt("currhour", hour).commit();
		settings.edit().putInt("currmm", mm).commit();

		Log.v("lzkjApp",
				String.valueOf(toStringFromDays(days)) + ":daysmodeSpinnerArray"
						+ " onPause:");

		Log.v("lzkjApp",
				String.valueOf(myUri.toString())
						+ ":RingtoneManager.EXTRA_RINGTONE_PICKED_URI"
						+ " onPause:");
		Log.v("lzkjApp", String.valueOf(whosvoiceSpinnerStr)
				+ ":whosvoiceSpinnerStr onPause:");
		Log.v("lzkjApp", String.valueOf(daysmodeSpinnerStr)
				+ ":daysmodeSpinnerStr onPause:");

		Log.v("lzkjApp",
				String.valueOf(alarmmodeSpinnerStr) + ":alarmmodeSpinnerStr"
						+ " onPause:");
		// The day flags are saved last, encoded by toStringFromDays.
		settings.edit().putString("daysmodeSpinnerArray", toStringFromDays(days))
				.commit();

	}

	/**
	 * Builds the stored form of the day flags, '0' for a selected day and '1' otherwise. Example:
	 * only Monday (1) and Friday (5) selected gives "1011101". Reads exactly seven entries, so a
	 * shorter array throws.
	 */
	private String toStringFromDays(boolean[] daysFlags) {
		String tmp = "";
		for (int i = 0; i < 7; i++) {
			if (daysFlags[i]) {
				tmp += "0";
			} else {
				tmp += "1";
			}
		}
		return tmp;
	}

	/**
	 * Inverse of toStringFromDays: only the character '0' selects a day and any other character
	 * clears it. A string shorter than seven characters makes substring throw, and the default
	 * "1111111" yields no selected day.
	 */
	public static boolean[] toArrayFromDaysStr(String daysText) {
		boolean[] tmp = new boolean[7];
		for (int i = 0; i < 7; i++) {
			if (daysText.substring(i, i + 1).equals("0")) {
				tmp[i] = true;
			} else {
				tmp[i] = false;
			}
		}
		return tmp;
	}

	/**
	 * Loads every field this screen edits, each with a default used when its key is missing, so a
	 * new alarm starts from those defaults.
	 */
	private void restorePrefs() {

		// getExtras returns null when the intent carries no extras, which makes this line throw;
		// with extras but no "AlarmNum" key getInt returns 0, and the file becomes "Alarm_Pref0".
		alarmNum = getIntent().getExtras().getInt("AlarmNum");
		Log.v("lzkjApp", String.valueOf(alarmNum) + ":alarmNum");
		SharedPreferences settings = null;
		if (alarmNum != 1) {
			settings = getSharedPreferences(
					AlarmPref + String.valueOf(alarmNum), MODE_PRIVATE);
		} else {
			settings = getSharedPreferences(AlarmPref, MODE_PRIVATE);
		}
		vol = settings.getFloat("vol", 0.9f);
		alarmmodeSpinnerStr = settings.getString("alarmmodeSpinnerStr",
				"响铃N次");
		daysmodeSpinnerStr = settings.getString("daysmodeSpinnerStr",
				"每天");

		intervalModesStr = settings.getString("intervalModesStr",
				"每次间隔三分钟");

		whosvoiceSpinnerStr = settings.getString("whosvoiceSpinnerStr",
				"2013精选铃声");

		alarmNameTextStr = settings.getString("alarmNameTextStr",
				"常用叫醒");
		musicId = settings.getInt("musicId", 0);
		// The default sound URI points at a raw resource inside this app's own package.
		String uriStr = settings.getString("android.intent.extra.ringtone.PICKED_URI", "android.resource://org.zalravia.alarmlady/raw/def_music");
		hour = settings.getInt("currhour", 0);
		mm = settings.getInt("currmm", 0);
		myUri = Uri.parse(uriStr);
		isStarted = settings.getBoolean("isStarted", false);
		String daysStr = settings.getString("daysmodeSpinnerArray", "1111111");
		days = toArrayFromDaysStr(daysStr);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		ad.getPoints();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mediaPlayer01 = new MediaPlayer();
		soundPlayer = new SoundPlayer();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Preferences are loaded before the layout because every label set up below reads the
		// fields restorePrefs fills.
		restorePrefs();
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		// Scales text with screen height: a heightRate of 1.5 gives 10.5, which is raised to 13; a
		// rate of 3 gives 21, kept; a rate of 4 gives 28, which becomes 18.
		float textSize = 7 * CommonConst.heightRate;
		if (textSize < 13) {
			textSize = 13;
		} else if (textSize > 23) {
			textSize = 18;
		}
		clock = (DigitalClock) findViewById(R.id.digitalClock1);
		
		AlarmModetextView = (TextView) findViewById(R.id.AlarmModetextView);
		// The once-only mode shows its label alone; any other mode has the interval appended, e.g.
		// "响铃三次" followed by "每次间隔五分钟".
		if (alarmmodeSpinnerStr.equals("仅响铃一次")) {
			AlarmModetextView.setText(alarmmodeSpinnerStr.toCharArray(), 0,
					alarmmodeSpinnerStr.length());
		} else {
			String tmp = alarmmodeSpinnerStr + intervalModesStr;
			AlarmModetextView.setText(tmp.toCharArray(), 0, tmp.length());
		}
		AlarmModetextView.setTextColor(0xff642100);
		AlarmModetextView.setTextSize(textSize);
		AlarmModeRadioButton = (ImageView) findViewById(R.id.AlarmmodeView);


		NameView = (ImageView) findViewById(R.id.NameView);

		alarmNameTextView = (TextView) findViewById(R.id.alarmNameText);
		alarmNameTextView.setText(alarmNameTextStr.toCharArray(), 0,
				alarmNameTextStr.length());
		alarmNameTextView.setTextColor(0xff642100);
		alarmNameTextView.setTextSize(textSize);

		whosvoiceTextView = (TextView) findViewById(R.id.WhosvoiceTextValueView);
		// For the built-in tune set the label shows the name of the chosen tune, looked up by
		// musicId, rather than the mode label.
		if (whosvoiceSpinnerStr.equals("2013精选铃声")) {
			String tmp = CommonConst.Music.getStrigFromInt(musicId);
			whosvoiceTextView.setText(tmp.toCharArray(), 0, tmp.length());
		} else
			whosvoiceTextView.setText(whosvoiceSpinnerStr.toCharArray(), 0,
					whosvoiceSpinnerStr.length());
		whosvoiceTextView.setTextColor(0xff642100);
		whosvoiceTextView.setTextSize(textSize);
		whosvoiceRadioButton = (ImageView) findViewById(R.id.WhosvoiceView);

		daysmodeTextView = (TextView) findViewById(R.id.daysmodeTextView);
		daysmodeTextView.setTextSize(textSize);
		// Manual day mode shows the list built by getDaysStr; every other mode shows its own
		// label.
		if (daysmodeSpinnerStr.equals("手动选择")) {
			daysmodeTextView.setText(getDaysStr().toCharArray(), 0,
					getDaysStr().length());
		} else {
			daysmodeTextView.setText(daysmodeSpinnerStr.toCharArray(), 0,
					daysmodeSpinnerStr.length());
		}
		daysmodeTextView.setTextColor(0xff642100);
		daysmodeRadioButton = (ImageView) findViewById(R.id.DaysmodeView);

		alarmTimeText = (TextView) findViewById(R.id.alarmTimeText);
		String timeString = getTimePrintStr();
		alarmTimeText.setText(timeString.toCharArray(), 0, timeString.length());
		alarmTimeText.setTextSize(textSize);
		alarmTimeText.setTextColor(0xff6c3365);
		alarmTimeRadioButton = (ImageView) findViewById(R.id.HourView);

		alarmmodes = new ArrayList<String>();
		alarmmodes.add("响铃N次");
		alarmmodes.add("仅响铃一次");
		alarmmodes.add("响铃三次");
		alarmmodes.add("响铃五次");

		daysmode = new ArrayList<String>();
		daysmode.add("每天");
		daysmode.add("周一至周五");
		daysmode.add("手动选择");
		daysmode.add("单次闹钟");

		whosvoice = new ArrayList<String>();
		whosvoice.add("2013精选铃声");
		whosvoice.add("语音报时");
		whosvoice.add("自选铃声");

		nameEditT = new EditText(this);
		nameEditT.setSingleLine(true);
		// Caps the typed name at CommonConst.TEXT_MAX characters by deleting the last character
		// whenever the text grows past the limit.
		nameEditT.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;// 监听前的文本
			private boolean isEdit = true;

			public void afterTextChanged(Editable arg0) {
				// Once the limit is passed, isEdit is cleared so that onTextChanged, which runs
				// again when setText puts the shortened text back, shows the limit toast.
				if (temp.length() > CommonConst.TEXT_MAX) {
					isEdit = false;
					arg0.delete(temp.length() - 1, temp.length());
					nameEditT.setText(arg0);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!isEdit) {
					Toast.makeText(AlarmSetting.this,
							R.string.edit_content_limit, Toast.LENGTH_SHORT)
							.show();
					Editable etext = nameEditT.getText();
					int pos = etext.length();
					// Moves the caret to the end, since setText would otherwise leave it at the
					// start of the restored text.
					Selection.setSelection(etext, pos);
				}
			}
		});
		// Shows the pressed image on touch down and the normal image on release; returning false
		// leaves the event unconsumed so the click listener still runs. Every button below follows
		// the same pattern with its own image pair.
		AlarmModeRadioButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.alarmmoder);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.alarmmode);
				}
				return false;
			}
		});
		AlarmModeRadioButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Maps the stored label to its position in the dialog below, whose order differs
				// from the alarmmodes list; a label that matches none preselects position 3.
				int which;
				if (alarmmodeSpinnerStr.equals("仅响铃一次")) {
					which = 0;
				} else if (alarmmodeSpinnerStr
						.equals("响铃三次")) {
					which = 1;
				} else if (alarmmodeSpinnerStr
						.equals("响铃五次")) {
					which = 2;
				} else {
					which = 3;
				}
				new AlertDialog.Builder(AlarmSetting.this)
						.setTitle(getString(R.string.SelectAlarmMode))
						.setIcon(R.drawable.clockmini)
						.setSingleChoiceItems(
								new String[] { "仅响铃一次",
										"响铃三次",
										"响铃五次",
										"响铃N次" },
								which, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 3) {
											alarmmodeSpinnerStr = "响铃N次";
										} else if (which == 0) {
											alarmmodeSpinnerStr = "仅响铃一次";
										} else if (which == 1) {
											alarmmodeSpinnerStr = "响铃三次";
										} else {
											alarmmodeSpinnerStr = "响铃五次";
										}
										// Any repeating mode goes on to the interval dialog, which
										// refreshes the label with the interval added; only the
										// once-only mode refreshes the label here.
										if (!alarmmodeSpinnerStr
												.equals("仅响铃一次")) {
											openSelectIntevalMinDialog();
										} else {
											AlarmModetextView.setText(
													alarmmodeSpinnerStr
															.toCharArray(), 0,
													alarmmodeSpinnerStr
															.length());
										}
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
			}
		});

		whosvoiceRadioButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.whosvoicer);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.whosvoice);
				}
				return false;
			}
		});
		whosvoiceRadioButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops any running preview before the voice dialog opens, so two sounds never
				// overlap.
				if (isTestPlaying) {
					isTestPlaying = false;
					mediaPlayer01.release();
					soundPlayer.stop();
				}
				if (whosvoiceSpinnerStr
						.equals("2013精选铃声")
						|| whosvoiceSpinnerStr
								.equals("语音报时")
						|| whosvoiceSpinnerStr
								.equals("自选铃声")
						|| whosvoiceSpinnerStr
								.equals("自选歌曲")
						|| whosvoiceSpinnerStr
								.equals("仅震动")) {

				}
				showVoiceChoiceDialog();

			}

		});

		NameView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A name that matches none of the four presets, such as a typed one, preselects
				// position 0.
				int which = 0;
				if (alarmNameTextStr.equals("常用叫醒")) {
					which = 0;
				} else if (alarmNameTextStr
						.equals("特殊叫醒")) {
					which = 1;
				} else if (alarmNameTextStr
						.equals("开会提醒")) {
					which = 2;
				} else if (alarmNameTextStr
						.equals("手动输入")) {
					which = 3;
				}
				new AlertDialog.Builder(AlarmSetting.this)
						.setTitle(getString(R.string.SelectAlarmNameMode))
						.setIcon(R.drawable.clockmini)
						.setSingleChoiceItems(
								new String[] { "常用叫醒",
										"特殊叫醒",
										"开会提醒",
										"手动输入" },
								which, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 0) {
											alarmNameTextStr = "常用叫醒";
										} else if (which == 1) {
											alarmNameTextStr = "特殊叫醒";
										} else if (which == 2) {
											alarmNameTextStr = "开会提醒";
										} else if (which == 3) {
											alarmNameTextStr = "手动输入";
										}
										// A view can have only one parent, so the reused EditText
										// is removed from the dialog that last held it before
										// setView adds it to a new one.
										if (which == 3) {
											if (nameEditT.getParent() != null)
												((ViewGroup) nameEditT.getParent()).removeView(nameEditT);
											new AlertDialog.Builder(AlarmSetting.this)
													.setTitle("请输入")
													.setIcon(R.drawable.clockmini)
													.setView(nameEditT)
													.setPositiveButton(
															CommonConst.OK,
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// Only OK copies the typed text into the name and
																	// the label.
																	alarmNameTextStr = nameEditT
																			.getText()
																			.toString();
																	alarmNameTextView
																			.setText(
																					alarmNameTextStr
																							.toCharArray(),
																					0,
																					alarmNameTextStr
																							.length());

																}
															}).show();
										} else {
											alarmNameTextView.setText(
													alarmNameTextStr
															.toCharArray(), 0,
													alarmNameTextStr.length());
										}

										dialog.dismiss();
									}
								}).setNegativeButton(CommonConst.Chancel, null)
						.show();

			}

		});

		NameView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.namemoder);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.namemode);
				}
				return false;
			}
		});

		alarmTimeRadioButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.alarmtimer);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.alarmtime);
				}
				return false;
			}
		});

		alarmTimeRadioButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new TimePickerDialog(AlarmSetting.this,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								// The label is redrawn from the updated fields through
								// getTimePrintStr, e.g. 7 and 5 show "07:05".
								hour = view.getCurrentHour();
								mm = view.getCurrentMinute();
								String tmp = getTimePrintStr();
								alarmTimeText.setText(tmp.toCharArray(), 0,
										tmp.length());
							}
						}, hour, mm, true).show(); // true指示24小时模式显示
			}
		});

		daysmodeRadioButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.daysmoder);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.daysmode);
				}
				return false;
			}
		});
		daysmodeRadioButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or unrecognised day mode preselects position 0.
				int which = 0;
				if (daysmodeSpinnerStr != null) {
					if (daysmodeSpinnerStr.equals("每天")) {
						which = 0;
					} else if (daysmodeSpinnerStr.equals("周一至周五")) {
						which = 1;
					} else if (daysmodeSpinnerStr.equals("手动选择")) {
						which = 2;
					} else if (daysmodeSpinnerStr.equals("单次闹钟")) {
						which = 3;
					}
				}
				new AlertDialog.Builder(AlarmSetting.this)
						.setTitle(getString(R.string.SelectDayMode))
						.setIcon(R.drawable.clockmini)
						.setSingleChoiceItems(
								new String[] {
										"每天",
										"周一至周五",
										"手动选择",
										"单次闹钟" }, which,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Position 2 lands in the else branch, which selects
										// manual mode and opens the weekday dialog.
										if (which == 0) {
											daysmodeSpinnerStr = "每天";
										} else if (which == 1) {
											daysmodeSpinnerStr = "周一至周五";
										} else if (which == 3) {
											daysmodeSpinnerStr = "单次闹钟";
										} else {
											daysmodeSpinnerStr = "手动选择";
											openSelectDayModeDialog();
										}
										// For manual mode the label is left for the weekday
										// dialog's OK button to set, since the days are not chosen
										// yet.
										if (!daysmodeSpinnerStr
												.equals("手动选择")) {
											daysmodeTextView
													.setText(
															daysmodeSpinnerStr
																	.toCharArray(),
															0,
															daysmodeSpinnerStr
																	.length());
										}
										dialog.dismiss();
									}
								}).setNegativeButton(CommonConst.Chancel, null)
						.show();
			}
		});

		closeButton = (Button) findViewById(R.id.close);
		closeButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The flag must be set before finish(), because onPause, which runs after finish,
				// is what persists it.
				isStarted = false;
				Intent data = new Intent();
				data.putExtra(CommonConst.Alarm_ID, alarmNum);
				setResult(CommonConst.successCode, data);
				finish();
			}
		});
		closeButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.closer);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.close);
				}
				return false;
			}
		});
		startButton = (Button) findViewById(R.id.Start);
		startButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				isStarted = true;
				Intent data = new Intent();
				data.putExtra(CommonConst.Alarm_ID, alarmNum);
				setResult(CommonConst.successCode, data);
				finish();
			}
		});
		startButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.startr);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.start);
				}
				return false;
			}
		});
		tryButton = (Button) findViewById(R.id.TryButton);

		tryButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.tryaa);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.trybb);
				}
				return false;
			}
		});
		tryButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each branch toggles the preview: a tap while one plays stops it, otherwise it
				// starts one. The branches differ only in the last arguments passed to
				// SoundPlayer.play: musicId, false, the URI string, none, or true.
				if (whosvoiceSpinnerStr.equals("2013精选铃声")) {
					if (isTestPlaying) {
						isTestPlaying = false;
						soundPlayer.stop();
					} else {
						isTestPlaying = true;
						soundPlayer.play(v.getContext(), 1, CommonConst.interval, musicId, vol);
					}
				} else if (whosvoiceSpinnerStr.equals("语音报时")) {
					if (isTestPlaying) {
						isTestPlaying = false;
						soundPlayer.stop();
					} else {
						isTestPlaying = true;
						soundPlayer.play(v.getContext(), 1, CommonConst.interval, false, vol);
					}
				} else if (whosvoiceSpinnerStr.equals("自选铃声") || whosvoiceSpinnerStr.equals("自选歌曲")) {
					if (isTestPlaying) {
						isTestPlaying = false;
						soundPlayer.stop();
					} else {
						isTestPlaying = true;
						Log.v("lzkjApp", String.valueOf(myUri.getPath()) + ":myUri");
						soundPlayer.play(v.getContext(), 1, CommonConst.interval, myUri.toString(), vol);
					}
				} else if (whosvoiceSpinnerStr.equals("仅震动")) {
					if (isTestPlaying) {
						isTestPlaying = false;
						soundPlayer.stop();
					} else {
						isTestPlaying = true;
						Log.v("lzkjApp", String.valueOf(myUri.getPath()) + ":myUri");
						soundPlayer.play(v.getContext(), 1, CommonConst.interval);
					}
				} else {
					if (isTestPlaying) {
						isTestPlaying = false;
						soundPlayer.stop();
					} else {
						isTestPlaying = true;
						soundPlayer.play(v.getContext(), 1, CommonConst.interval, true, vol);
					}
				}
			}
		});

		setAdVisible();

	}

	/**
	 * Offers five sound sources with none preselected. Items 0, 1 and 4 take effect at once, and
	 * items 2 and 3 launch a system picker whose answer arrives in onActivityResult.
	 */
	protected void showVoiceChoiceDialog() {
		// Remembered so that Cancel can restore it. Picking an item, or for a ringtone or song the
		// sound that comes back from the picker, changes whosvoiceSpinnerStr before OK.
		final String initVoice = whosvoiceSpinnerStr;

		new AlertDialog.Builder(AlarmSetting.this)
				.setTitle(getString(R.string.SelectVoiceMode))
				.setIcon(R.drawable.clockmini)
				.setSingleChoiceItems(
						new String[] {
								"2013精选铃声",
								"语音报时",
								"自选铃声",
								"自选歌曲",
								"仅震动" }, -1,
						new DialogInterface.OnClickListener() {
							// Last item previewed, so a second tap on the same item stops the
							// preview and the next tap starts it again; it starts as null, so the
							// first tap always plays.
							private String voiceTmpStr;

							public void onClick(DialogInterface dialog,
									int which) {
								// The tune list previews each tune as it is picked and sets
								// musicId.
								if (which == 0) {
									whosvoiceSpinnerStr = "2013精选铃声";
									openSelectMusicModeDialog();
								} else if (which == 1) {
									whosvoiceSpinnerStr = "语音报时";
									if (whosvoiceSpinnerStr
											.equals(voiceTmpStr)) {
										stopPlay();
										voiceTmpStr = "";
									} else {
										stopPlay();
										tryPlay();
										voiceTmpStr = whosvoiceSpinnerStr;
									}
								} else if (which == 4) {
									whosvoiceSpinnerStr = "仅震动";
									if (whosvoiceSpinnerStr
											.equals(voiceTmpStr)) {
										stopPlay();
										voiceTmpStr = "";
									} else {
										stopPlay();
										tryPlay();
										voiceTmpStr = whosvoiceSpinnerStr;
									}

								} else if (which == 2) {
									// Request codes 152 and 151 are matched in onActivityResult,
									// which switches the voice mode once a sound is picked.
									// Changing one here requires the same change there.
									Intent intent = new Intent(
											RingtoneManager.ACTION_RINGTONE_PICKER);
									startActivityForResult(intent, 152);
								} else if (which == 3) {
									Intent intent = new Intent(
											Intent.ACTION_GET_CONTENT);
									intent.setType("audio/*");
									startActivityForResult(intent, 151);
								}
							}
						})
				.setPositiveButton(getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							// OK stops every preview and shows the chosen source on the main
							// screen, the tune name for the built-in set and the mode label
							// otherwise.
							public void onClick(DialogInterface dialog,
									int which) {
								isTestPlaying = false;
								mediaPlayer01.release();
								soundPlayer.stop();
								if (whosvoiceSpinnerStr
										.equals("2013精选铃声")) {
									String tmp = CommonConst.Music.getStrigFromInt(musicId);
									whosvoiceTextView.setText(tmp.toCharArray(), 0, tmp.length());
								} else {
									whosvoiceTextView.setText(
											whosvoiceSpinnerStr.toCharArray(),
											0, whosvoiceSpinnerStr.length());
								}
							}
						})
				.setNeutralButton(getString(R.string.SEEK),
						new DialogInterface.OnClickListener() {
							// Opens the volume dialog with the flag set, so closing it reopens
							// this dialog, which then remembers the voice mode current at
							// reopening for its own Cancel.
							public void onClick(DialogInterface dialog,
									int whichButton) {
								openVolume(true);
							}

						}).setNegativeButton(CommonConst.Chancel, 
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								isTestPlaying = false;
								mediaPlayer01.release();
								soundPlayer.stop();
								whosvoiceSpinnerStr = initVoice;
							}
						}).show();

	}

	/**
	 * Stops the sound without clearing isTestPlaying; the callers that start a new preview set it
	 * again in tryPlay.
	 */
	void stopPlay() {
		soundPlayer.stop();
	}

	/**
	 * Starts a preview of the current source; unlike the try button it passes the built-in tune as
	 * a URI from SoundPlayer.getUriFromId rather than as musicId.
	 */
	void tryPlay() {
		isTestPlaying = true;
		if (whosvoiceSpinnerStr.equals("2013精选铃声")) {
			soundPlayer.play(this, 1, CommonConst.interval, SoundPlayer.getUriFromId(musicId),
					vol);
		} else if (whosvoiceSpinnerStr.equals("语音报时")) {
			soundPlayer.play(getBaseContext(), 1, CommonConst.interval, false, vol);
		} else if (whosvoiceSpinnerStr.equals("自选铃声")
				|| whosvoiceSpinnerStr.equals("自选歌曲")) {
			soundPlayer.play(getBaseContext(), 1, CommonConst.interval, myUri.toString(),
					vol);
		} else if (whosvoiceSpinnerStr.equals("仅震动")) {
			soundPlayer.play(getBaseContext(), 1, CommonConst.interval);
		} else {
			soundPlayer.play(getBaseContext(), 1, CommonConst.interval, true, vol);
		}

	}

	/**
	 * Copies the spinner's current item into the voice field and opens the ringtone picker with
	 * request code 1 for the "自选铃声" item.
	 */
	protected void updateWhosvoiceSelection() {
		whosvoiceSpinnerStr = (String) whosvoiceSpinner.getSelectedItem();
		Log.v("lzkjApp", String.valueOf(whosvoiceSpinnerStr) + ":select:");
		if (whosvoiceSpinnerStr.equals("自选铃声")) {
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			startActivityForResult(intent, 1);
		}
	}

	protected void updateDaysmodeSelection() {

		daysmodeSpinnerStr = (String) daysmodeSpinner.getSelectedItem();
		Log.v("lzkjApp", String.valueOf(daysmodeSpinnerStr) + ":select:");

	}

	protected void updateAlarmmodeSelection() {
		alarmmodeSpinnerStr = (String) alarmmodeSpinner.getSelectedItem();
		Log.v("lzkjApp", String.valueOf(alarmmodeSpinnerStr) + ":select:");

	}

	/**
	 * Fills the spinner with the given labels in list order, using the platform's plain item and
	 * drop-down layouts.
	 */
	void setSpinner(ArrayList<String> types, Spinner mSpinner) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (Iterator<String> iter = types.iterator(); iter.hasNext();) {
			adapter.add(iter.next());
		}
		mSpinner.setAdapter(adapter);
		mSpinner.setPrompt(getString(R.string.SelectMode));
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * Only a picked sound updates myUri and switches the voice mode to it; a cancelled picker or
	 * "silent" keeps both. resultCode is not checked. Request codes other than 152 and 151 are
	 * ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (requestCode == 152 && data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI) != null) {
				myUri = data
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				whosvoiceSpinnerStr = "自选铃声";
			} else if (requestCode == 151 && data.getData() != null) {
				myUri = data.getData();
				whosvoiceSpinnerStr = "自选歌曲";
			}

		}

	}

	/**
	 * Edits a clone of days so the selection only takes effect on OK, which copies the clone back
	 * and redraws the day label; Cancel drops it.
	 */
	private void openSelectDayModeDialog() {

		daystmp = days.clone();
		new AlertDialog.Builder(AlarmSetting.this)
				.setTitle(getString(R.string.SelectDayMode))
				.setIcon(R.drawable.clockmini)
				.setMultiChoiceItems(
						new String[] { "星期天", "星期一", "星期二", "星期三", "星期四",
								"星期五", "星期六" }, daystmp,
						new DialogInterface.OnMultiChoiceClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								if (isChecked)
									daystmp[which] = true;
								else
									daystmp[which] = false;

							}
						})
				.setPositiveButton(CommonConst.OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								days = daystmp.clone();
								daysmodeTextView.setText(getDaysStr()
										.toCharArray(), 0, getDaysStr().length());
							}
						}).setNegativeButton(CommonConst.Chancel, null).show();

	}

	/**
	 * Each tap sets musicId to the tapped position and previews it, and tapping the same tune
	 * twice stops the preview. OK and Cancel both stop the sound, and musicId keeps the last
	 * tapped value either way.
	 */
	private void openSelectMusicModeDialog() {
		new AlertDialog.Builder(AlarmSetting.this)
				.setTitle("2013精选铃声")
				.setIcon(R.drawable.clockmini)
				.setSingleChoiceItems(
						new String[] { "天空之城", "水晶闹钟", "清脆音乐", "可爱的大猫和小猫", "可爱闹铃",
								"经典床头闹铃", "非常逼真的汽车鸣笛", "费玉清经典", "周杰伦叫你起床" }, -1,
						new DialogInterface.OnClickListener() {
							int voiceTmp = -1;
							public void onClick(DialogInterface dialog,
									int which) {
								AlarmSetting.this.musicId = which;
								if(which == voiceTmp) {
									stopPlay();
									voiceTmp = -1;
								} else {
									stopPlay();
									tryPlay();
									voiceTmp = which;
								}
							}
						})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								isTestPlaying = false;
								mediaPlayer01.release();
								soundPlayer.stop();
							}
						})
				.setNegativeButton(CommonConst.Chancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								isTestPlaying = false;
								mediaPlayer01.release();
								soundPlayer.stop();
							}
						}).show();

	}

	/**
	 * An interval label that matches none of the nine items preselects position 0.
	 */
	private void openSelectIntevalMinDialog() {
		int which;
		if (intervalModesStr.equals("无间隔(连续响铃)")) {
			which = 0;
		} else if (intervalModesStr.equals("每次间隔三十秒钟")) {
			which = 1;
		} else if (intervalModesStr.equals("每次间隔一分钟")) {
			which = 2;
		} else if (intervalModesStr.equals("每次间隔三分钟")) {
			which = 3;
		} else if (intervalModesStr.equals("每次间隔五分钟")) {
			which = 4;
		} else if (intervalModesStr.equals("每次间隔十分钟")) {
			which = 5;
		} else if (intervalModesStr.equals("每次间隔十五分钟")) {
			which = 6;
		} else if (intervalModesStr.equals("每次间隔二十分钟")) {
			which = 7;
		} else if (intervalModesStr.equals("每次间隔三十分钟")) {
			which = 8;
		} else {
			which = 0;
		}
		new AlertDialog.Builder(AlarmSetting.this)
				.setTitle(getString(R.string.SelectIntervalMode))
				.setIcon(R.drawable.clockmini)
				.setSingleChoiceItems(
						new String[] { "无间隔(连续响铃)", "每次间隔三十秒钟", "每次间隔一分钟",
								"每次间隔三分钟", "每次间隔五分钟", "每次间隔十分钟", "每次间隔十五分钟",
								"每次间隔二十分钟", "每次间隔三十分钟" }, which,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									intervalModesStr = "无间隔(连续响铃)";
								} else if (which == 1) {
									intervalModesStr = "每次间隔三十秒钟";
								} else if (which == 2) {
									intervalModesStr = "每次间隔一分钟";
								} else if (which == 3) {
									intervalModesStr = "每次间隔三分钟";
								} else if (which == 4) {
									intervalModesStr = "每次间隔五分钟";
								} else if (which == 5) {
									intervalModesStr = "每次间隔十分钟";
								} else if (which == 6) {
									intervalModesStr = "每次间隔十五分钟";
								} else if (which == 7) {
									intervalModesStr = "每次间隔二十分钟";
								} else if (which == 8) {
									intervalModesStr = "每次间隔三十分钟";
								} else {
									intervalModesStr = "每次间隔一分钟";
								}

								// Redraws the alarm-mode label with the new interval, the same way
								// onCreate builds it.
								if (alarmmodeSpinnerStr
										.equals("仅响铃一次")) {
									AlarmModetextView.setText(
											alarmmodeSpinnerStr.toCharArray(),
											0, alarmmodeSpinnerStr.length());
								} else {
									String tmp = alarmmodeSpinnerStr
											+ intervalModesStr;
									AlarmModetextView.setText(tmp.toCharArray(),
											0, tmp.length());
								}
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();

	}

	/**
	 * Switches the four setting rows between enabled with normal images and disabled with their
	 * pressed images; enabling also resets the start button image.
	 */
	private void setAllVisible(boolean visible) {
		if (visible) {
			startButton.setBackgroundResource(R.drawable.start);
			whosvoiceTextView.setEnabled(visible);
			whosvoiceRadioButton.setBackgroundResource(R.drawable.whosvoice);
			daysmodeTextView.setEnabled(visible);
			daysmodeRadioButton.setBackgroundResource(R.drawable.daysmode);
			alarmTimeText.setEnabled(visible);
			alarmTimeRadioButton.setBackgroundResource(R.drawable.alarmtime);
			AlarmModetextView.setEnabled(visible);
			AlarmModeRadioButton.setBackgroundResource(R.drawable.alarmmode);
		} else {
			whosvoiceTextView.setEnabled(visible);
			whosvoiceRadioButton.setBackgroundResource(R.drawable.whosvoicer);
			daysmodeTextView.setEnabled(visible);
			daysmodeRadioButton.setBackgroundResource(R.drawable.daysmoder);
			alarmTimeText.setEnabled(visible);
			alarmTimeRadioButton.setBackgroundResource(R.drawable.alarmtimer);
			AlarmModetextView.setEnabled(visible);
			AlarmModeRadioButton.setBackgroundResource(R.drawable.alarmmoder);
		}

		whosvoiceTextView.setEnabled(visible);
		whosvoiceRadioButton.setEnabled(visible);
		daysmodeTextView.setEnabled(visible);
		daysmodeRadioButton.setEnabled(visible);
		alarmTimeText.setEnabled(visible);
		alarmTimeRadioButton.setEnabled(visible);
		AlarmModetextView.setEnabled(visible);
		AlarmModeRadioButton.setEnabled(visible);
	}

	/**
	 * Pads hour and minute to two digits each, e.g. 9 and 30 give "09:30"; values above 99 would
	 * keep all their digits.
	 */
	private String getTimePrintStr() {
		String tmphh = Integer.toString(hour);
		if (tmphh.length() == 1) {
			tmphh = "0" + tmphh;
		}
		String tmpmm = Integer.toString(mm);
		if (tmpmm.length() == 1) {
			tmpmm = "0" + tmpmm;
		}
		return tmphh + ":" + tmpmm;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The order argument places About first, then Quit, then Seek, regardless of the order of
		// these calls.
		menu.add(Menu.NONE, QUIT, 1,
				getResources().getString(R.string.out))
				.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(Menu.NONE, ABOUT, 0,
				getResources().getString(R.string.menuAbout))
				.setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(Menu.NONE, SEEK, 2,
				getResources().getString(R.string.SEEK))
				.setIcon(android.R.drawable.ic_menu_zoom);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Menu.FIRST is 1, so About, Quit and Seek get ids 1, 2 and 3.
	 */
	public static final int ABOUT = Menu.FIRST;

	public static final int QUIT = ABOUT + 1;

	public static final int SEEK = QUIT + 1;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for any id handled here, including 0, and false otherwise.
		boolean flag = true;
		switch (item.getItemId()) {
		case 0:
			break;
		case ABOUT:
			new AlertDialog.Builder(this).setIcon(R.drawable.clockmini)
					.setTitle(R.string.myTitle).setMessage(R.string.info)
					.setPositiveButton(R.string.returnn,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).show();
			break;
		case QUIT:
			Intent data = new Intent();
			data.putExtra(CommonConst.Alarm_ID, alarmNum);
			setResult(CommonConst.successCode, data);
			// Quits like the back key, leaving isStarted as loaded.
			finish();
			break;
		case SEEK:
			openVolume(false);
			break;
		default:
			flag = false;
			break;

		}
		return flag;
	}

	/**
	 * Shows a 0-100 seekbar set from vol, e.g. 0.9 shows 90. vol changes only when the user lifts
	 * their finger, e.g. progress 45 gives 0.45. When the flag is set, OK or cancelling reopens
	 * the voice dialog.
	 */
	private void openVolume(final boolean showVoiceChoiceDialog) {
		skbVolume = new SeekBar(this);
		skbVolume.setMax(100);
		skbVolume.setProgress((int) (vol * 100));
		skbVolume.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				vol = (float) seekBar.getProgress() / seekBar.getMax();
			}
		});
		new AlertDialog.Builder(this).setTitle(R.string.SEEK)
				.setIcon(R.drawable.clockmini).setView(skbVolume)
				.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (showVoiceChoiceDialog) {
							showVoiceChoiceDialog();
						}

					}

				})
				.setPositiveButton(CommonConst.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (showVoiceChoiceDialog) {
							showVoiceChoiceDialog();
						}
					}
				}).show();
	}

	/**
	 * Lists the selected days, the first by its full label and each later one by its third
	 * character only, separated by commas; e.g. Monday and Wednesday give "星期一,三". No selected day
	 * gives an empty string.
	 */
	private String getDaysStr() {
		String daysStr = new String();
		boolean first = false;
		for (int i = 0; i < 7; i++) {
			if (days[i]) {
				String tmp;
				if (first) {
					daysStr += ",";
					tmp = daysStr_[i].substring(2, 3);
				} else {
					tmp = daysStr_[i];
				}
				// The flag becomes true once a day has been appended, so every later day gets a
				// comma before it.
				first = true;
				daysStr += tmp;
			}
		}
		return daysStr;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same result as close but leaves isStarted as loaded.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			data.putExtra(CommonConst.Alarm_ID, alarmNum);
			setResult(CommonConst.successCode, data);
			finish();
		}
		return false;
	}
	
	private void setAdVisible() {
		ad.addAd();
	}

}
