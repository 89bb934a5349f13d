/*
 * Plays an alarm sound on the alarm stream in 30-second rounds, a set number of times with a pause
 * between rounds. It then releases the player and restores the alarm volume. run handles one round
 * per call and calls itself while rounds remain, holding AlarmAlertWakeLock during play and its
 * CPU variant during the pause. destroy zeroes the count from another thread, so no further round
 * starts, and restores the volume at once.
 */
package org.zalravia.alarmlady;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**   
* 播放音乐的Thread
*/
public class MusicPlayThread extends Thread implements SoundThread {
	/**
	 * Rounds left; volatile so the reset from destroy reaches the playing thread.
	 */
	private volatile int alertCounts=0;
	private MediaPlayer mMediaPlayer;
	private int streamNow;
	private int streamRingNow;
	
	private long interval=0;
	
	private Uri u;
	
	public void destroy(){
		alertCounts=0;
		AudioManager mgr =(AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);

		mgr.setStreamVolume(AudioManager.STREAM_ALARM,
				streamNow,
				0);
	}
	
	private Context ctx;
	/**   
	* 构造函数
	* @param alertCountsIn 播放次数
	* @param mMediaPlayerIn 播放类
	* @param intervalIn 每次播放的间隔
	* @param streamNowIn 当前闹铃音量
	* @param in 上下文
	* @param uIn 音乐地址
	*/
	public MusicPlayThread(int alertCountsIn,
			MediaPlayer mMediaPlayerIn,
			long intervalIn,
			int streamNowIn,
			int streamRingNowIn,
			Context in,
			Uri uIn){
		alertCounts=alertCountsIn;
		mMediaPlayer=mMediaPlayerIn;
		interval=intervalIn;
		streamNow=streamNowIn;
		ctx=in;
		streamRingNow=streamRingNowIn;
		u=uIn;
		
		try {
			mMediaPlayer.setDataSource(ctx,u);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
	}
	public void run(){
		try {
			if(alertCounts==0){
				// A count of zero, whether set at construction or by destroy, releases the player
				// and returns without touching locks or volume.
				mMediaPlayer.release();
				return;
			}
			else{
				try{
					AlarmAlertWakeLock.acquire(ctx);
				}
				catch (Exception e) {
				}	
				
				// The count drops before playing, so the check below sees only rounds still to
				// come. For 2 rounds: play, 1 left, pause, play, 0 left, cleanup.
				alertCounts--;
				try {
					mMediaPlayer.prepare();
					mMediaPlayer.setLooping(true);
				}
				catch (Exception e) {		
				}
				mMediaPlayer.start();
				
				// Each round lasts a fixed 30 seconds whatever the track length; looping keeps
				// short tracks sounding.
				sleep(30000L);
				mMediaPlayer.stop();
				
				
				if(alertCounts>0){		
					AlarmAlertWakeLock.release();
					AlarmAlertWakeLock.acquireCPU(ctx);
					//锁小睡
					sleep(interval);
					
					
					run();

				}				
			}		
		} catch (Exception e) {
			// After a failed round the thread waits the interval and tries the next round while
			// any remain.
			if(alertCounts>0){		
				try {
					sleep(interval);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				run();
			}
			e.printStackTrace();			
		}
		
		mMediaPlayer.release();
		AlarmAlertWakeLock.release();
		AlarmAlertWakeLock.releaseCPU();
		
		//还原声音
		AudioManager mgr =(AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
		mgr.setStreamVolume(AudioManager.STREAM_ALARM,
		streamNow,
		0);
		if(AlarmSetting.isTestPlaying){
			AlarmSetting.isTestPlaying = false;
		}
	}
}
