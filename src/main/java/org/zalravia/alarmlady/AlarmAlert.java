/*
 * Runs when an alarm fires. It reads the alarm's settings from the launching extras and finishes
 * at once unless today is an alarm day and the alarm's preferences mark it started. Otherwise it
 * holds a wake lock, lifts the keyguard, shows a dismiss and snooze screen and starts a
 * SoundPlayer chosen by the voice setting. Snooze schedules a wake-up broadcast to CallAlarm
 * carrying the same extras after the interval. Dismiss, a double back press and onDestroy all end
 * in finishThis, which stops the sound, releases the locks and restores the keyguard.
 */
package org.zalravia.alarmlady;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.zalravia.conf.AudioUtil;
import org.zalravia.conf.CommonConst;
import org.zalravia.tool.AlarmStaticMethod;

public class AlarmAlert extends Activity {
	private Button btnDismiss;
	private Button btnDelay;
	/**
	 * These fields keep the launching extras so the snooze click can put the same values back into
	 * the next CallAlarm broadcast.
	 */
	private String whosvoiceSpinnerStr_;

	private String alarmNameTextStr_;

	private String intervalStr_;

	private float vol_;

	private String daysmodeSpinnerStr_;

	private boolean[] days_;

	private int musicId_;

	private String alarmmodeSpinnerStr_;

	private String uri_;

	private int id_;

	private ImageView imgViewAlertTip;

	private MediaPlayer mMediaPlayer;

	/**
	 * Static, so the double-press state is shared by every AlarmAlert instance, not just the
	 * current one.
	 */
	private static Boolean isExit = false;

	private static Boolean hasTask = false;
	
	/**
	 * True once this instance has disabled the keyguard; finishThis re-enables it only while this
	 * is still true.
	 */
	private boolean islock;
	TimerTask task;
	long interval;
	int alertCounts;
	/**
	 * Built during field initialisation, so it belongs to the thread that creates the activity;
	 * any message it receives ends in finishThis.
	 */
	Handler handler = createHandler();
	Timer tExit = new Timer();
	
	private KeyguardManager mKeyguardManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.v("lzkjApp", "onCreate");
		Bundle mBundle = getIntent().getExtras();
		// 响铃模式
		String alarmmodeSpinnerStr = mBundle.getString("alarmmodeSpinnerStr");
		// 间隔模式
		intervalStr_ = mBundle.getString("intervalModesStr");
		// id_ selects the preferences file: id 1 uses "Alarm_Pref", any other id appends the
		// number, e.g. id 3 gives "Alarm_Pref3".
		id_ = mBundle.getInt("id");
		interval = getInterval(intervalStr_);
		// Maps the ring mode to a play count; "响铃N次" becomes Integer.MAX_VALUE, and any
		// unrecognised string falls back to a single play.
		if (alarmmodeSpinnerStr.equals("响铃N次"))
			alertCounts = Integer.MAX_VALUE;
		else if (alarmmodeSpinnerStr.equals("仅响铃一次"))
			alertCounts = 1;
		else if (alarmmodeSpinnerStr.equals("响铃三次"))
			alertCounts = 3;
		else if (alarmmodeSpinnerStr.equals("响铃五次"))
			alertCounts = 5;
		else
			alertCounts = 1;
		// 闹钟多少天内起作用的
		String daysmodeSpinnerStr = mBundle.getString("daysmodeSpinnerStr");
		// 音乐ID
		int musicId = mBundle.getInt("musicId");
		Log.v("lzkjApp", daysmodeSpinnerStr);
		Log.v("lzkjApp", alarmmodeSpinnerStr);
		// 如果是手动选择为true
		boolean[] days = mBundle.getBooleanArray("daysmodeSpinnerArray");
		// Both early exits return before the wake lock, keyguard or player are touched, so the
		// finishThis run from onDestroy finds player null and islock false, and its wake-lock
		// releases do nothing.
		boolean alarmToday = alarmInNowDay(daysmodeSpinnerStr, days);
		if (!alarmToday)// 不是响铃天
		{
			Log.v("lzkjApp", daysmodeSpinnerStr + 
					":don't alarm today:");
			this.finish();
			return;
		} else {
			
			SharedPreferences settings;
			if (id_ != 1)
				settings = getSharedPreferences(
					"Alarm_Pref" + String.valueOf(id_), MODE_PRIVATE);
			else
				settings = getSharedPreferences("Alarm_Pref", MODE_PRIVATE);
			
			// A one-shot alarm clears this flag after it rings, so a later delivery of the same
			// alarm stops here.
			boolean isStarted = settings.getBoolean("isStarted", false);
			if (!isStarted) {
				Log.v("lzkjApp", daysmodeSpinnerStr + 
						":don't alarm today:");
				this.finish();
				return;
			} else {
				
				mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				

				// Set before the keyguard is disabled so that finishThis knows to re-enable it.
				islock = true;
				// 获得wakeLock
				AlarmAlertWakeLock.acquire(this);
				
				int sysVersion = 0;
				
				// sysVersion is fixed at 0, so the KeyguardLock path is always taken
				if (sysVersion < Build.VERSION_CODES.HONEYCOMB_MR2) {
					if (CommonConst.mKeyguardLock == null) {
						// The lock object lives in a CommonConst static, so it is created once and
						// the same object is used later to re-enable the keyguard.
						CommonConst.mKeyguardLock = mKeyguardManager.newKeyguardLock("AlarmAlert");
					}
					CommonConst.mKeyguardLock.disableKeyguard(); // 解锁
				} else {
					setUnlocked();
				}
				// 响铃名
				String alarmNameTextStr = mBundle.getString("alarmNameTextStr");
				if (alarmNameTextStr == null)
					alarmNameTextStr = getString(R.string.AlarmNameStrEmpty);
				float vol = mBundle.getFloat("vol");
				// 谁的声音
				String whosvoiceSpinnerStr = mBundle.getString("whosvoiceSpinnerStr");
				Log.v("lzkjApp", "whosvoiceSpinnerStr:" + whosvoiceSpinnerStr);
				uri_ = mBundle.getString(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				
				
				this.alarmmodeSpinnerStr_ = alarmmodeSpinnerStr;
				this.daysmodeSpinnerStr_ = daysmodeSpinnerStr;
				this.days_ = days;
				this.musicId_ = musicId;
				this.alarmNameTextStr_ = alarmNameTextStr;
				this.whosvoiceSpinnerStr_ = whosvoiceSpinnerStr;
				this.vol_ = vol;
				setContentView(R.layout.alarm_start_setting);

				CommonConst.defAlarmVol = AudioUtil.getSTREAMAlarmVol(getBaseContext());
				CommonConst.defMusicVol = AudioUtil.getSTREAMMUSICVol(getBaseContext());
				CommonConst.defRingVol = AudioUtil.getSTREAMRINGVol(getBaseContext());
				TextView titleNameTextView = (TextView) findViewById(R.id.titleNameTextView);

				titleNameTextView.setText(getString(R.string.AlarmNameStr) + " "
						+ alarmNameTextStr);

				imgViewAlertTip = (ImageView) findViewById(R.id.gen_alarm_image);
				Animation operatingAnim = AnimationUtils.loadAnimation(this,
						R.anim.alert);

				imgViewAlertTip.startAnimation(operatingAnim);
				btnDismiss = (Button) findViewById(R.id.btn_DeleteAlarm);
				btnDismiss.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						
						finishThis();
					}
				});
				btnDelay = (Button) findViewById(R.id.btn_DelayAlarm);
				btnDelay.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						
						String tmp;
						Calendar c = Calendar.getInstance();
						c.setTimeInMillis(System.currentTimeMillis());
						
						// The snooze delay is the ring interval in seconds; a zero interval falls
						// back to 60 seconds.
						int sec = (int) (getInterval(intervalStr_) / 1000);
						if (sec == 0)
							sec = 1 * 60;
						SharedPreferences settings;
						if (id_ != 1)
							settings = getSharedPreferences(
								"Alarm_Pref" + String.valueOf(id_), MODE_PRIVATE);
						else
							settings = getSharedPreferences("Alarm_Pref", MODE_PRIVATE);
						// Forces the alarm back on so the snoozed delivery passes the isStarted
						// check, even for a one-shot alarm whose flag is cleared further down.
						settings.edit().putBoolean("isStarted", true).commit();
						
						// Whole minutes are shown from 60 seconds up, using integer division: 90 s
						// shows "1" with DelayTime2, and 30 s shows "30" with DelayTime3.
						if (sec >= 60)
							tmp = getString(R.string.DelayTime1) + String.valueOf(sec / 60)
									+ getString(R.string.DelayTime2);
						else
							tmp = getString(R.string.DelayTime1) + String.valueOf(sec)
									+ getString(R.string.DelayTime3);
						c.add(Calendar.SECOND, sec);
	
						// The extras use the same keys that onCreate reads, so the snoozed alert
						// rebuilds the same alarm.
						Intent intent = new Intent(AlarmAlert.this, CallAlarm.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("alarmmodeSpinnerStr",
								alarmmodeSpinnerStr_);
						mBundle.putString("daysmodeSpinnerStr",
								daysmodeSpinnerStr_);
						
						mBundle.putString("whosvoiceSpinnerStr",
								whosvoiceSpinnerStr_);
						mBundle.putString("intervalModesStr",
								intervalStr_);
						mBundle.putString(RingtoneManager.EXTRA_RINGTONE_PICKED_URI,
								uri_);
						mBundle.putString("alarmNameTextStr",
								alarmNameTextStr_);
						mBundle.putBooleanArray("daysmodeSpinnerArray", days_);
						mBundle.putFloat("vol", vol_);
						mBundle.putInt("musicId", musicId_);
						mBundle.putInt("id", id_);
						intent.putExtras(mBundle);
						// Request code -id_ gives each alarm its own snooze, apart from its daily
						// broadcast (request code id_); FLAG_CANCEL_CURRENT replaces only this
						// alarm's earlier snooze. Extras are not part of that match.
						PendingIntent sender = PendingIntent.getBroadcast(
								AlarmAlert.this, -id_, intent,
								PendingIntent.FLAG_CANCEL_CURRENT);
	
						AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
						// RTC_WAKEUP takes a wall-clock time and wakes the device when it arrives.
						am.set(AlarmManager.RTC_WAKEUP, c
								.getTimeInMillis(), sender);
						if (player != null)
							player.stop();
						if (mMediaPlayer != null)
							mMediaPlayer.release();
						// The keyguard comes back now; with islock cleared, the finishThis call
						// from onDestroy does not re-enable it a second time.
						CommonConst.mKeyguardLock.reenableKeyguard();
						islock = false;
						Toast toast = Toast.makeText(AlarmAlert.this, tmp,
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						LinearLayout toastView = (LinearLayout) toast.getView();
						ImageView iconView = new ImageView(
								getApplicationContext());
						iconView.setImageResource(R.drawable.icon);
						toastView.addView(iconView, 0);
						toast.show();	
						// finish leads to onDestroy and so to finishThis, which stops the player
						// again and releases the wake locks.
						AlarmAlert.this.finish();
					}
				});
				// A one-shot alarm switches itself off here, after the snooze listener has been
				// set up but before any sound starts.
				if (daysmodeSpinnerStr.equals("单次闹钟")) {
					if (id_ != 1)
						settings = getSharedPreferences(
							"Alarm_Pref" + String.valueOf(id_), MODE_PRIVATE);
					else
						settings = getSharedPreferences("Alarm_Pref", MODE_PRIVATE);
					settings.edit().putBoolean("isStarted", false).commit();
				}
				// Both this flag and autoNotifTime default to true when they have never been
				// saved.
				settings = getSharedPreferences("autoFlyMode", MODE_PRIVATE);
				boolean autoFlyMode = settings.getBoolean("autoFlyMode", true);
				if (autoFlyMode)
					setAirplaneModeOn(false);	
				
				new CatchLogThread();
				
				settings = getSharedPreferences("autoNotifTime", MODE_PRIVATE);
				boolean autoNotifTime = settings.getBoolean("autoNotifTime", true);
				// The voice setting picks the SoundPlayer.play overload: a musicId, a false flag,
				// only count and interval, or the ringtone uri_ for any other value. autoNotifTime
				// adds a trailing flag in the first and last cases.
				if (whosvoiceSpinnerStr.equals("2013精选铃声")) {										
					player = new SoundPlayer();
					if (autoNotifTime)
						player.play(this, alertCounts, interval, musicId, vol, autoNotifTime);
					else
						player.play(this, alertCounts, interval, musicId, vol);

				}
				else if (whosvoiceSpinnerStr.equals("语音报时")) {
					player = new SoundPlayer();
					player.play(this, alertCounts, interval, false, vol);

				}
				else if (whosvoiceSpinnerStr.equals("仅震动")) {
					player = new SoundPlayer();
					player.play(this, alertCounts, interval);

				}
				else {
					player = new SoundPlayer();
					if (autoNotifTime)
						player.play(this, alertCounts, interval, uri_, vol, autoNotifTime);
					else
						player.play(this, alertCounts, interval, uri_, vol);
				}

				// Read from the base "Alarm_Pref" file whatever id_ is, so the setting is shared
				// by all alarms.
				if (getSharedPreferences("Alarm_Pref", MODE_PRIVATE).getBoolean("notification", true))
					AlarmStaticMethod.checkIfNotification(this);
			}
		}
	
	}
	
	/**
	 * Writes the global airplane-mode setting as 1 or 0, then broadcasts the change with a "state"
	 * extra. Any exception is only logged.
	 */
	private void setAirplaneModeOn(boolean enabling) {
        // Change the system setting
        try {
        	Settings.System.putInt(getContentResolver(), 
                    Settings.System.AIRPLANE_MODE_ON, enabling ? 1 : 0);
			// Post the intent
			Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			intent.putExtra("state", enabling);
			sendBroadcast(intent);
		} catch (Exception e) {
			Log.e("lzkjApp", e.getMessage());
		}
		
    }
	
	/**
	 * Maps an interval label to a CommonConst.IntervalModes value in milliseconds, as the snooze
	 * code's division by 1000 assumes; an unknown label falls back to CommonConst.interval.
	 */
	private long getInterval(String strInter) {
		long interval;
		if (strInter.equals("每次间隔一分钟"))
			interval = CommonConst.IntervalModes.onelong;
		else if (strInter.equals("每次间隔三十秒钟"))
			interval = CommonConst.IntervalModes.halflong;
		else if (strInter.equals("无间隔(连续响铃)"))
			interval = CommonConst.IntervalModes.zerolong;
		else if (strInter.equals("每次间隔三分钟"))
			interval = CommonConst.IntervalModes.thirelong;
		else if (strInter.equals("每次间隔五分钟"))
			interval = CommonConst.IntervalModes.fivelong;
		else if (strInter.equals("每次间隔十分钟"))
			interval = CommonConst.IntervalModes.tenlong;
		else if (strInter.equals("每次间隔十五分钟"))
			interval = CommonConst.IntervalModes.fifteenlong;
		else if (strInter.equals("每次间隔二十分钟"))
			interval = CommonConst.IntervalModes.twentylong;
		else if (strInter.equals("每次间隔三十分钟"))
			interval = CommonConst.IntervalModes.thirtylong;	
		else 
			interval = CommonConst.interval;
		return interval;
	}
	/**
	 * Stays null when onCreate finishes early, so every use is null-checked.
	 */
	private SoundPlayer player = null;
	private void finishThis() {
		Log.v("lzkjApp","AlarmAlert finishThis");
		// Drops the remaining play count to zero as teardown begins.
		alertCounts = 0;
		
		if (player != null)
			player.stop();
		if (mMediaPlayer != null)
			mMediaPlayer.release();
		// Both releases check for null and clear their fields, so a second finishThis, for example
		// dismiss followed by onDestroy, releases nothing twice.
		AlarmAlertWakeLock.release();
		AlarmAlertWakeLock.releaseCPU();
		
		int sysVersion = 0;
		
		// sysVersion is fixed at 0, so the KeyguardLock path is always taken
		if (sysVersion < Build.VERSION_CODES.HONEYCOMB_MR2) {
			// Skipped after snooze, which has already re-enabled the keyguard and cleared islock.
			if (islock)
				CommonConst.mKeyguardLock.reenableKeyguard();
		} else {
			setLocked();
		}

		// Leads to onDestroy, which runs finishThis once more; every step above copes with a
		// repeat.
		this.finish();					
		
	}
	

	protected void onStop() {
		Log.v("lzkjApp","AlarmAlert onStop");
		super.onStop();
	}

	protected void onPause() {
		Log.v("lzkjApp","AlarmAlert onPause");
		super.onPause();
	}

	

	
	/**
	 * The first back or home press shows a hint and arms a 2-second reset; a second press before
	 * the reset runs calls finishThis. Both keys return false without calling super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			if (!isExit) {
				isExit = true;

				Toast.makeText(this, R.string.twiceout, Toast.LENGTH_SHORT).show();
				// hasTask keeps a second reset from being scheduled while one is already pending.
				if (!hasTask) {
					hasTask = true;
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
				finishThis();
			}
			
			return false;
		}
		return false;
	}


	
	/**
	 * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so after subtracting 1, Saturday gives 6,
	 * which is above 5, and Sunday gives 0, and "周一至周五" rejects both. "手动选择" indexes days
	 * directly, so the array needs seven entries starting at Sunday. Any other mode rings every
	 * day.
	 */
	private boolean alarmInNowDay(String daysmodeSpinnerStr, boolean[] days)
	{
		boolean alarm = true;

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		
		// 0 = Sunday ... 6 = Saturday
		if(dayOfWeek < 0)
			dayOfWeek = 0;
		if (daysmodeSpinnerStr.equals("周一至周五") && (dayOfWeek > 5 || dayOfWeek == 0))
			alarm = false;
		else if (daysmodeSpinnerStr.equals("手动选择"))
		{
			alarm = days[dayOfWeek];
		}
		return alarm;
	}
	/**
	 * Runs on every destruction, including the early-finish paths in onCreate and after snooze or
	 * dismiss.
	 */
	protected void onDestroy() {
		Log.v("lzkjApp","AlarmAlert onDestroy:");
		finishThis();

		super.onDestroy();
	}
	
	/**
	 * Adds the window flags that let the activity show over the lock screen, turn the screen on
	 * and dismiss a non-secure keyguard.
	 */
	private void setUnlocked() {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		winParams.flags |= (WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		win.setAttributes(winParams);
		
	}
	// 重新开启锁屏
	private void setLocked() {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		winParams.flags &= (~WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				& ~WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON & ~WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				& ~WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		win.setAttributes(winParams);
	}
	private boolean isTesting = true;
	/**
	 * The message content is ignored; any message sent to this handler dismisses the alert.
	 */
	private Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {					
				handleMessageInAlert();
			}
		};
	}
	
	


	public void handleMessageInAlert() {
		Log.i("lzkjApp", "Home key press");
		finishThis();
	}
	
	
	/**
	 * Runs logcat filtered to ActivityManager info lines and reads them until a line contains
	 * "android.intent.category.HOME" after its first character. It then stops looping, sends a
	 * message so finishThis runs on the handler's thread, and clears the log with "logcat -c" so
	 * the same line is not matched again. If the stream ends first, the outer loop starts logcat
	 * again.
	 */
	class CatchLogThread extends Thread
	{
		@Override
		public void run()
		{
			while (isTesting) {
				try {
					// 在后台运行logcat命令，抓取ActivityManager的日志。
					//执行命令  
	                Process mLogcatProc =  Runtime.getRuntime().exec(new String[] {"logcat", "ActivityManager:I *:S"});	                
	                
	                String line = null; 
	                
	                //创建重定向输入流  将output重定向到input流中  从reader中读取数据 
	                BufferedReader reader = new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()));
	                
	                //按行遍历
	                while((line = reader.readLine())!=null)  {  	                	
	                	if (line.indexOf("android.intent.category.HOME") > 0) {
							isTesting = false;
							handler.sendMessage(handler.obtainMessage());
							String[] Cmd = new String[]{"logcat", "-c"};   
						    Runtime.getRuntime().exec(Cmd);
							break;
						}
	                }
				} catch (Exception e) {
					 e.printStackTrace();
				}
				
			}
		}
	}
	

}
