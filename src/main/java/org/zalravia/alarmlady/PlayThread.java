/*
 * Plays an alarm in repeated rounds: each round prepares a looping MediaPlayer track and either
 * plays it in three bursts of rising alarm-stream volume (normal) or plays it for five seconds
 * (otherwise). It then passes the current hour and minute, with the stored SoundPool values, to
 * AlarmStaticMethod.soundPoolPleyStatic to announce the time. While rounds remain, run holds a CPU
 * wake lock, sleeps myInterval and calls itself again. destroy zeroes the round count so the next
 * round returns at once, and it restores the alarm volume to streamNow.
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

import org.zalravia.conf.CommonConst;
import org.zalravia.tool.AlarmStaticMethod;

/**
 * 先用MediaPlayer播放乐曲，再用SoundPool播报当前时间
 */
public class PlayThread extends Thread implements SoundThread {

	/**
	 * Rounds left to play; volatile because destroy, called from another thread, writes the 0 that
	 * run checks at the start of each round.
	 */
	private volatile int myCountsInThread;
	private MediaPlayer mMediaPlayer1;
	private SoundPool  soundPool;
	private float streamVolume;
	private int now;
	private int[] clockInt;
	private int hour;// 小时
	private int just;
	private int zero;
	private int min;// 分钟
	private long myInterval;
	private int streamNow;
	private Context ctx;
	private int streamRingNow;
	private boolean normal;
	
	public PlayThread(int myCountsIn, MediaPlayer mMediaPlayer, SoundPool  soundPool, float streamVolume,
			int now, int[] clockInt, int hour, int just, int zero, int min,long myInterval,int streamNow,int streamRingNow,Context in,boolean normal) {
		this.myCountsInThread = myCountsIn;
		this.mMediaPlayer1 = mMediaPlayer;
		this.soundPool = soundPool;
		this.streamVolume = streamVolume;
		this.now = now;
		this.clockInt = clockInt;
		this.hour = hour;
		this.just = just;
		this.zero = zero;
		this.min = min;
		this.myInterval = myInterval;
		this.streamNow = streamNow;
		this.ctx = in;
		this.streamRingNow = streamRingNow;
		this.normal = normal;
		
		// normal selects the bundled def_music resource; otherwise CommonConst.def_music2 is used.
		// A failing setDataSource is only printed.
		String path1 = "android.resource://org.zalravia.alarmlady/raw/def_music";
		String path2 = CommonConst.def_music2;
		try {
			if(normal){
				mMediaPlayer1.setDataSource(in, Uri.parse(path1));
			}else{
				mMediaPlayer1.setDataSource(in, Uri.parse(path2));
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Set before run calls prepare, so the track goes to the alarm stream whose volume run and
		// destroy change.
		mMediaPlayer1.setAudioStreamType(AudioManager.STREAM_ALARM);

	}

	public void destroy(){
		Log.v("lzkjApp", "destroy:PlayThread destroy:");

		this.myCountsInThread = 0;
		AudioManager mgr = (AudioManager) ctx
		.getSystemService(Context.AUDIO_SERVICE);
		// Restores the volume given at construction, undoing the stepped volumes that run sets.
		mgr.setStreamVolume(AudioManager.STREAM_ALARM,
				this.streamNow, 0);
		if(AlarmSetting.isTestPlaying){
			AlarmSetting.isTestPlaying = false;
		}
	}
	
	
	public void run() {
		Log.v("lzkjApp", "PlayThread try run:");
		try {
			
			// Each recursive round also passes this check, so a destroy between rounds ends
			// playback here.
			if(myCountsInThread == 0){
				return;
			}
			
			Log.v("lzkjApp", "PlayThread run:");
			
			try{
				// A failing wake lock is ignored, so playback still goes ahead.
				AlarmAlertWakeLock.acquire(ctx);
			}catch (Exception e) {
			}
			
			
			// 获取当前时间
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			Date date = c.getTime();
			// Read once per round, so the announcement gives the time at which that round began.
			int hh = date.getHours();
			int mm = date.getMinutes();
			
			try{
				mMediaPlayer1.prepare();
				mMediaPlayer1.seekTo(0);
				mMediaPlayer1.setLooping(true);
				
				// Errors from prepare or this pause are swallowed, and start below runs
				// regardless.
				sleep(500);
				
			}catch (Exception e) {
			}
			
			if(normal){
				
				AudioManager mgr = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);
				
				// Three steps of a third, two thirds and then all of streamRingNow, each at least
				// 1; for example 7 gives 2, 4, 7 and 2 gives 1, 1, 2.
				int tmpVol = this.streamRingNow / 3;
				if(tmpVol<1){
					tmpVol = 1;
				}
				
				mgr.setStreamVolume(AudioManager.STREAM_ALARM,
						tmpVol, 0);
				mMediaPlayer1.start();
				sleep(2000);
				
				mMediaPlayer1.pause();
				sleep(1000);

				tmpVol = (int)(this.streamRingNow / 1.5f);
				if(tmpVol<1){
					tmpVol = 1;
				}
				mgr.setStreamVolume(AudioManager.STREAM_ALARM,
						tmpVol, 0);
				mMediaPlayer1.start();
				sleep(2000);
				
				mMediaPlayer1.pause();
				sleep(1000);

				mgr.setStreamVolume(AudioManager.STREAM_ALARM,
						this.streamRingNow, 0);
				mMediaPlayer1.start();
				sleep(1500);
				
				mMediaPlayer1.stop();
				
			}else{
				// The looping track keeps playing through the announcement and four more seconds
				// before it is stopped.
				mMediaPlayer1.start();
				sleep(5000);
			}
			
			AlarmStaticMethod.soundPoolPleyStatic(this,soundPool,  streamVolume, now, clockInt, hh, hour,mm,
					zero, just, min);
			
			// 循环次数 减少一次
			this.myCountsInThread--;

			if(!normal){
				sleep(4000);
				mMediaPlayer1.stop();
			}
			
			
			// Between rounds the full wake lock is swapped for a CPU-only one, which the next
			// round's acquire replaces.
			if (this.myCountsInThread >0) {
				
				AlarmAlertWakeLock.release();
				AlarmAlertWakeLock.acquireCPU(ctx);
				
				sleep(this.myInterval);
				// Each nested call runs its own release block at the end, so the releases repeat
				// once per round as the calls return.
				this.run();
			}
		} catch (Exception ex) {
			Log.v("lzkjApp", "run exception:PlayThread run:");
		}
		AlarmAlertWakeLock.release();
		AlarmAlertWakeLock.releaseCPU();
		if(AlarmSetting.isTestPlaying){
			AlarmSetting.isTestPlaying = false;
		}
		
	}

}
