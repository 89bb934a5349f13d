/*
 * Plays an alarm sound on the alarm stream for up to 30 seconds, then announces the current time
 * through AlarmStaticMethod.soundPoolPleyStatic, for a set number of rounds with a sleep between
 * them. The constructor sets the player's data source; run prepares, plays and stops it, and calls
 * itself while rounds remain. Between rounds it swaps AlarmAlertWakeLock.acquire for acquireCPU.
 * destroy zeroes the count, so a running thread stops after its current round, and restores the
 * alarm volume saved as streamNow.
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

/**   
* 播放音乐并报时的Thread
*/
public class MusicAndReportTimePlayThread extends Thread implements SoundThread {
	/**
	 * Rounds left; volatile so a reset by destroy on another thread is seen by run between rounds.
	 */
	private volatile int myCountsInThread=0;
	private MediaPlayer mMediaPlayer1;
	private SoundPool soundPool;
	private int streamNow;
	private int streamRingNow;
	private float streamVolume;
	private int now;
	private int[] clockInt;
	private int hour;
	private int just;
	private int zero;
	private int min;
	private long myInterval=0;
	private boolean normal=false;

	private Context ctx;

	/**   
	* 停止播放并还原闹铃音量
	*/
	public void destroy(){
		Log.v("lzkjApp", "PlayThread destroy:");

		myCountsInThread=0;
		AudioManager mgr =(AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);

		// Puts the alarm stream back to the level passed in as streamNow; flag 0 shows no volume
		// UI.
		mgr.setStreamVolume(AudioManager.STREAM_ALARM,
				streamNow,
				0);



		// Clears the shared test-play flag on AlarmSetting so a test playback counts as finished.
		if(AlarmSetting.isTestPlaying){
			AlarmSetting.isTestPlaying = false;
		}
	}
	/**   
	* 构造函数
	* @param myCountsInThreadIn 播放次数
	* @param mMediaPlayerIn 播放类
	* @param myIntervalIn 每次播放的间隔
	* @param streamNowIn 当前闹铃音量
	* @param in 上下文
	* @param uri 音乐地址
	*/
	public MusicAndReportTimePlayThread(int myCountsInThreadIn,
			MediaPlayer mMediaPlayerIn,
			SoundPool soundPoolIn,float streamVolumeIn,int nowIn,int[] clockIntIn,int hourIn,int justIn,int zeroIn,int minIn,
			long myIntervalIn,
			int streamNowIn,
			int streamRingNowIn,
			Context in,
			String uri){
		myCountsInThread=myCountsInThreadIn;
		mMediaPlayer1=mMediaPlayerIn;
		soundPool=soundPoolIn;
		streamVolume=streamVolumeIn;
		now=nowIn;
		clockInt=clockIntIn;
		hour=hourIn;
		just=justIn;
		zero=zeroIn;
		min=minIn;
		myInterval=myIntervalIn;
		streamNow=streamNowIn;
		ctx=in;
		streamRingNow=streamRingNowIn;		
		
		// Data source errors are only logged. The failure shows up when run calls start, and lands
		// in run's outer catch.
		try {
			mMediaPlayer1.setDataSource(in,Uri.parse(uri));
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
	public void run(){
		try {
			if(myCountsInThread!=0){
				try{
					AlarmAlertWakeLock.acquire(ctx);
				}
				catch (Exception e) {		
				}
				
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(System.currentTimeMillis());
				// = now
				Date date = c.getTime();		
				// Hour and minute are read before the music, so the announced time is when the
				// round began, not up to 30 seconds later.
				int hh=date.getHours();
				int mm=date.getMinutes();
				try {
					mMediaPlayer1.prepare();
					mMediaPlayer1.setLooping(true);
					sleep(500);
				}
				catch (Exception e) {		
				}
				
						
				
				// Play length is the track duration capped at 30 seconds: a 12000 ms track sleeps
				// 12000 ms, and a three-minute track is cut at 30000 ms. Looping is on, so the
				// sleep, not the track end, decides when it stops.
				int mediaDuration=mMediaPlayer1.getDuration();
				mMediaPlayer1.start();// 最多播放30秒
				
				if(mediaDuration<30*1000L){
					sleep(mediaDuration);
				}
				else{
					sleep(30 * 1000L);
				}
				mMediaPlayer1.stop();
				
				AlarmStaticMethod.soundPoolPleyStatic(this,soundPool, streamVolume, now, clockInt, hh,hour, mm, zero,just,min);
			
				// With 3 rounds, run plays and counts down to 2, sleeps myInterval, and recurses;
				// after the third round the count is 0 and the locks are released.
				myCountsInThread--;
				if(myCountsInThread>0){		
					AlarmAlertWakeLock.release();
					AlarmAlertWakeLock.acquireCPU(ctx);
					Thread.sleep(myInterval);
					run();

				}					
			}
			else{//没有剩余
				// A count already at zero returns before any lock is taken, so nothing below runs.
				return;
			}		
		} catch (Exception e) {
			
			Log.v("lzkjApp", "PlayThread run:");
		}
		// Reached after the last round or after any exception: releases both lock kinds and clears
		// the test flag.
		AlarmAlertWakeLock.release();
		AlarmAlertWakeLock.releaseCPU();
		
		if(AlarmSetting.isTestPlaying){
			AlarmSetting.isTestPlaying = false;
		}
	}
}
