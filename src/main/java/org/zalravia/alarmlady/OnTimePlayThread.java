/*
 * Plays a short chime on the alarm stream once per thread. When reportTime is set, it then speaks
 * the current time through AlarmStaticMethod.soundPoolPleyStatic. The constructor sets the data
 * source from the URI string. run holds the CPU lock from AlarmAlertWakeLock during playback and
 * ends through myDestroy.
 */
package org.zalravia.alarmlady;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.zalravia.tool.AlarmStaticMethod;

public class OnTimePlayThread extends Thread{
	private int myCountsInThread=0;
	private MediaPlayer mMediaPlayer1;
	private SoundPool soundPool;
	private int streamNow;
	private int streamAlarmNow;

	/**
	 * Fixed volume for the time announcement; unlike MusicAndReportTimePlayThread it is not a
	 * constructor argument.
	 */
	private float streamVolume=0.6f;
	private int now;
	private int[] clockInt;
	private int hour;
	private int just;
	private int zero;
	private int min;
	private long myInterval=0;
	private boolean reportTime;

	private Context ctx;

	/**   
	* 停止播放并还原闹铃音量
	*/
	public void myDestroy() {
		// Every exit path of run ends here, failures included, so the CPU lock is released and the
		// alarm stream volume restored. release() stops the chime in any state, even a player that
		// never got prepared, where stop() would throw.
		Log.v("lzkjApp", "OnTimePlayThread:myDestroy");
		mMediaPlayer1.release();
		AlarmAlertWakeLock.releaseCPU();
		// 还原声音
		AudioManager mgr = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);
		// Restores the alarm stream to streamAlarmNow, the level the caller saved before playback.
		mgr.setStreamVolume(AudioManager.STREAM_ALARM, streamAlarmNow, 0);
	}

	/**   
	* 构造函数
	*/
	public OnTimePlayThread(MediaPlayer mMediaPlayerIn,
			SoundPool soundPoolIn,int nowIn,int[] clockIntIn,int hourIn,int justIn,int zeroIn,int minIn,
			int streamAlarmNowIn,
			Context in,
			boolean reportTimeIn,
			String uri) {
		mMediaPlayer1 = mMediaPlayerIn;
		soundPool = soundPoolIn;
		now = nowIn;
		clockInt = clockIntIn;
		hour = hourIn;
		just = justIn;
		zero = zeroIn;
		min = minIn;
		ctx = in;
		streamAlarmNow =streamAlarmNowIn;
		reportTime = reportTimeIn;
		
		try {
			mMediaPlayer1.setDataSource(in, Uri.parse(uri));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mMediaPlayer1.setAudioStreamType(AudioManager.STREAM_ALARM);
	}

	public void run() {
		try {
			Log.v("lzkjApp", "OnTimePlayThread:run");
			AlarmAlertWakeLock.acquireCPU(ctx);
			try {
				mMediaPlayer1.prepare();
				// A half-second pause after prepare. A failed prepare is swallowed and surfaces
				// when start throws, which the outer catch sends to myDestroy.
				sleep(500);
			} catch (Exception e) {

			}
			
			mMediaPlayer1.start();
			
			// The chime gets 1.5 seconds before cleanup or the announcement begins. With
			// reportTime, any chime still sounding plays over the announcement, since myDestroy
			// comes after it.
			sleep(1500);
			
			if(!reportTime){
				myDestroy();
			}
			else{
				Log.v("lzkjApp", "OnTimePlayThread:start report time");
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(System.currentTimeMillis());
				// = now
				Date date = c.getTime();
				// Hour and minute are read when the announcement starts, about two seconds after
				// run began.
				int hh = date.getHours();
				int mm = date.getMinutes();
				AlarmStaticMethod.soundPoolPleyStatic(this,soundPool, streamVolume, now, clockInt, hh,hour, mm, zero,just,min);
				myDestroy();
			}
		} catch (Exception e) {
			myDestroy();
		}
	}
}
