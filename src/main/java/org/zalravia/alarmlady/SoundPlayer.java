/*
 * Starts alarm playback on a background thread in one of several ways: a spoken time report,
 * interval ringing with report clips, a music URI, music plus report clips, or vibration alone.
 * Each sound overload first sets the alarm stream to a fraction of its maximum. It creates a new
 * MediaPlayer and, where clips are needed, a SoundPool preloaded with word and digit sounds, then
 * hands these to a thread that it starts and keeps in myTread. stop() releases whatever the latest
 * play call left in the three fields, so it must follow the play call it is meant to end.
 */
package org.zalravia.alarmlady;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.util.Log;

import org.zalravia.conf.CommonConst;

public class SoundPlayer {

	private MediaPlayer mMediaPlayer;
	/**
	 * Holds the thread started by the latest play call; stop() casts it to SoundThread to end it.
	 */
	private Thread myTread = null ;
	/**
	 * Replaced by each overload that loads clips; the URL-only and vibration overloads leave it as
	 * it was.
	 */
	private SoundPool soundPool = null;

	/**
	 * 报时函数
	 * @param in
	 * @param uri
	 * @param reportTime
	 * @param vol 比例
	 */
	public void  play(Context in ,String uri ,boolean reportTime,float vol ){
		Log.v(CommonConst.TAG ,"start:"+"ontimeAlarmCore") ;
		// Allows up to 100 simultaneous streams on the alarm stream, so playback follows the level
		// set below.
		soundPool = new SoundPool(100, AudioManager.STREAM_ALARM, 100); 
		if(vol < 0.1f)
			vol = 0.1f ;//最低10%的音量
		Log.v(CommonConst.TAG ,"float vol:" + vol) ;
		AudioManager mgr = (AudioManager)in.getSystemService(Context.AUDIO_SERVICE);

		// Reads the level before it is changed and passes it to the thread; the other overloads
		// pass CommonConst.defAlarmVol in this position instead.
		int streamAlarmNow = mgr.getStreamVolume(AudioManager.STREAM_ALARM);
		// Scales the maximum index by vol and truncates: with a maximum of 7 and vol 0.5, 3.5
		// becomes 3. The floor below keeps at least index 1, so a small vol never silences the
		// stream.
		int streamVolumetmp = (int)( mgr.getStreamMaxVolume(AudioManager.STREAM_ALARM) *vol);
		if(streamVolumetmp < 1)
			streamVolumetmp = 1;  
		Log.v(CommonConst.TAG ,"streamVolumetmp:" + streamVolumetmp) ;

		// Flag 0 sets the volume without showing the system volume UI.
		mgr.setStreamVolume(AudioManager.STREAM_ALARM , streamVolumetmp, 0);

		
		mMediaPlayer = new MediaPlayer();
		// All IDs stay 0 unless reportTime is set, so without a report the thread receives zero
		// for every clip.
		int ontimeId = 0 ;
		int just = 0;
		int hour =0;
		int min = 0 ; 
		int one = 0  ; 
		int two = 0   ; 
		int three = 0;  
		int four= 0 ;   
		int five  = 0  ; 
		int six = 0  ; 
		int seven = 0 ;
		int eight = 0 ;
		int nine = 0 ;
		int ten = 0 ;	
		int zero= 0 ;
		if(reportTime){
			Log.v(CommonConst.TAG ,"start:"+"init ontime resource") ;
			// SoundPool.load returns a sound ID at once while decoding goes on in the background;
			// the thread plays these IDs, not the resources.
			ontimeId = soundPool.load(in, R.raw.now,1);
			just 	 = soundPool.load(in, R.raw.just,1);
			hour 	 = soundPool.load(in, R.raw.hour,1);

			min 	 = soundPool.load(in, R.raw.minute,1);
			
			one 	 = soundPool.load(in, R.raw.one,1 );    
			two 	 = soundPool.load(in, R.raw.two,1  );     
			three 	 = soundPool.load(in, R.raw.thrie,1  );   
			four 	 = soundPool.load(in, R.raw.four,1    );   
			five 	 = soundPool.load(in, R.raw.five  ,1 );  
			six 	 = soundPool.load(in, R.raw.six  ,1 );    
			seven 	 = soundPool.load(in, R.raw.seven ,1 );   
			eight 	 = soundPool.load(in, R.raw.eight ,1 );  
			nine 	 = soundPool.load(in, R.raw.night ,1 );  
			ten 	 = soundPool.load(in, R.raw.ten ,1 ); 		
			zero = soundPool.load(in, R.raw.zero ,1);
		}
		// Indexed by spoken value: clockInt[0] is zero, clockInt[7] is seven and clockInt[10] is
		// ten, so a digit can serve directly as the index.
		int[]  clockInt = new int[]{zero,one,two,three,four,five,six,seven,eight,nine,ten};
		
		// The word clips are passed separately from the digit table, and the argument order must
		// match the OnTimePlayThread constructor.
		myTread = new OnTimePlayThread(mMediaPlayer, soundPool, ontimeId ,clockInt, hour, just,zero ,min 
				,streamAlarmNow,in ,reportTime ,uri );
		myTread.start();
	}
	
	/**
	 * 自定义铃声或默认铃声为间隔播放
	 * */
	public void  play(Context in ,int inCounts,long interval ,boolean normal,float vol ){
		Log.v(CommonConst.TAG ,"start:"+"soundAlarmCore:") ;
		soundPool = new SoundPool(100, AudioManager.STREAM_ALARM, 100);

		float playVol = 0.9f;//90%的音量
		// Any vol at or below 0.1 falls back to 0.9, unlike the first overload, which raises a low
		// vol to 0.1; with a maximum of 7, vol 0 gives (int)6.3 = 6.
		if(vol > 0.1f)
			playVol = vol;
		AudioManager mgr = (AudioManager)in.getSystemService(Context.AUDIO_SERVICE);

		int streamNow = CommonConst.defAlarmVol;
		int streamVolumetmp = (int)(mgr.getStreamMaxVolume(AudioManager.STREAM_ALARM)*playVol)  ;
		if(streamVolumetmp < 1)
			streamVolumetmp = 1 ;
		mgr.setStreamVolume(AudioManager.STREAM_ALARM, streamVolumetmp, 0);
		
		// Fixed playback level of 0.6, handed to PlayThread with defAlarmVol and the newly set
		// index.
		float streamVolume = 0.6f ;
		Log.v(CommonConst.TAG ,streamVolumetmp+":STREAM_MUSIC" );

		mMediaPlayer = new MediaPlayer();

		// Unlike the first overload, these clips are loaded whether normal is true or false.
		int ontimeId = soundPool.load(in, R.raw.now,1) ; 
		int just 	 = soundPool.load(in, R.raw.just,1) ;
		int hour 	 = soundPool.load(in, R.raw.hour,1) ;
		int min  	 = soundPool.load(in, R.raw.minute,1) ; 
		
		int one 	 = soundPool.load(in, R.raw.one,1  );    
		int two 	 = soundPool.load(in, R.raw.two,1  );     
		int three 	 = soundPool.load(in, R.raw.thrie ,1 );   
		int four 	 = soundPool.load(in, R.raw.four,1  );   
		int five 	 = soundPool.load(in, R.raw.five ,1 );  
		int six 	 = soundPool.load(in, R.raw.six ,1 );    
		int seven 	 = soundPool.load(in, R.raw.seven ,1);   
		int eight 	 = soundPool.load(in, R.raw.eight	,1);  
		int nine 	 = soundPool.load(in, R.raw.night ,1);  
		int ten 	 = soundPool.load(in, R.raw.ten  ,1); 
		int zero	 = soundPool.load(in, R.raw.zero ,1); 
		 
		int[]  clockInt = new int[]{zero,one,two,three,four,five,six,seven,eight,nine,ten};
		
		myTread = new PlayThread(inCounts, mMediaPlayer, soundPool, streamVolume, ontimeId ,clockInt, hour, just,zero ,min 
				,interval ,streamNow,streamVolumetmp ,in ,normal );
		myTread.start();
	}

	/**
	 * 播放结束时的释放函数
	 * */
	public void stop(){
		Log.v(CommonConst.TAG ,"stop:"+"SoundPlayer stop:") ;
		// Each release is guarded because the vibration overload sets only myTread, and stop may
		// run before any play call.
		if(soundPool != null)
			soundPool.release();
		if(mMediaPlayer != null)
			mMediaPlayer.release();
		if(myTread != null)
			((SoundThread) myTread).destroy();
	}

	/**
	 * 固定铃声播放
	 * @param in
	 * @param alertCounts
	 * @param interval
	 * @param url
	 * @param vol
	 */
	public void   play(Context in ,int alertCounts,long interval ,String url ,float vol  ){
		Log.v(CommonConst.TAG ,"start "+"soundMusicCore:") ;

		float playVol = 0.9f;
		if(vol > 0.1f)
			playVol = vol;
		// The url is parsed before any volume change, and the resulting Uri goes to
		// MusicPlayThread, which gets no SoundPool.
		Uri u = Uri.parse(url);

		mMediaPlayer = new MediaPlayer();
		AudioManager mgr = (AudioManager)in.getSystemService(Context.AUDIO_SERVICE);
		
		int streamNow = CommonConst.defAlarmVol;
		int streamVolumetmp=(int)(mgr.getStreamMaxVolume(AudioManager.STREAM_ALARM)*playVol); 
		if(streamVolumetmp < 1)
			streamVolumetmp = 1 ;
		
		mgr.setStreamVolume(AudioManager.STREAM_ALARM, streamVolumetmp, 0);
		int streamRingNow = CommonConst.defRingVol;


		// streamNow and streamRingNow both come from the shared defaults in CommonConst, not from
		// the device.
		myTread = new MusicPlayThread(alertCounts, mMediaPlayer, interval ,streamNow 
				,streamRingNow,in ,u );
		myTread.start();
	}

	/**
	 * 震动提醒
	 * */
	public void   play(Context context ,int alertCounts,long interval ){
		// Creates no volume change, pool or player, so a later stop() also releases any pool or
		// player left by an earlier play.
		myTread = new ShakeThread(context ,alertCounts,interval);
		myTread.start();
	}

	/**
	 * 用户选择音量 ， 播放铃声， 播放报时 
	 * @param in
	 * @param inCounts
	 * @param interval
	 * @param uri_
	 * @param vol
	 * @param autoReport
	 */
	public void  play(Context in ,int inCounts,long interval ,String uri_ , float vol ,boolean autoReport ){
		Log.v(CommonConst.TAG ,"start soundAlarmCore") ;

		soundPool = new SoundPool(100, AudioManager.STREAM_ALARM, 100);
		float playVol = 0.9f;
		if(vol > 0.1f)
			playVol = vol;

		AudioManager mgr = (AudioManager)in.getSystemService(Context.AUDIO_SERVICE);

		int streamNow = CommonConst.defAlarmVol;

		
		int streamVolumetmp=(int)(mgr.getStreamMaxVolume(AudioManager.STREAM_ALARM)*playVol); 
		if(streamVolumetmp < 1)
			streamVolumetmp = 1 ;
		
		mgr.setStreamVolume(AudioManager.STREAM_ALARM, streamVolumetmp, 0);
		int streamRingNow = CommonConst.defRingVol;

		float streamVolume = 0.6f ;
		Log.v(CommonConst.TAG ,streamVolumetmp+":STREAM_MUSIC" ) ; 

		mMediaPlayer = new MediaPlayer();

		int ontimeId = soundPool.load(in, R.raw.now,1) ; 
		int just 	 = soundPool.load(in, R.raw.just,1) ;
		int hour 	 = soundPool.load(in, R.raw.hour,1) ;
		int min  	 = soundPool.load(in, R.raw.minute,1) ; 
		
		int one 	 = soundPool.load(in, R.raw.one,1  );    
		int two 	 = soundPool.load(in, R.raw.two,1  );     
		int three 	 = soundPool.load(in, R.raw.thrie ,1 );   
		int four 	 = soundPool.load(in, R.raw.four,1  );   
		int five 	 = soundPool.load(in, R.raw.five ,1 );  
		int six 	 = soundPool.load(in, R.raw.six ,1 );    
		int seven 	 = soundPool.load(in, R.raw.seven ,1);   
		int eight 	 = soundPool.load(in, R.raw.eight	,1);  
		int nine 	 = soundPool.load(in, R.raw.night ,1);  
		int ten 	 = soundPool.load(in, R.raw.ten  ,1); 
		int zero	 = soundPool.load(in, R.raw.zero ,1); 
		 
		int[]  clockInt = new int[]{zero,one,two,three,four,five,six,seven,eight,nine,ten};
		
		// Hands both the clip IDs and the uri_ string to a single thread.
		myTread = new MusicAndReportTimePlayThread(inCounts, mMediaPlayer, soundPool, streamVolume, ontimeId ,clockInt, hour, just,zero ,min 
				,interval ,streamNow,streamVolumetmp ,in ,uri_ );
		myTread.start();
	}



	/**
	 * 固定铃声播放
	 * @param context
	 * @param inCounts
	 * @param interval
	 * @param musicId
	 * @param vol
	 */
	public void play(Context context, int inCounts, long interval,
			int musicId , float vol) {
		Log.v(CommonConst.TAG ,"start "+"soundMusicCore:") ;

		// Turns a tune index into a resource URI and reuses the URL overload, so the volume setup
		// and MusicPlayThread are the same.
		play(context ,inCounts ,interval ,getUriFromId(musicId) ,vol );
	}
	/**
	 * 设置音量， 报时+音乐
	 * @param in
	 * @param inCounts
	 * @param interval
	 * @param musicId
	 * @param vol
	 */
	public void play(AlarmAlert in, int inCounts, long interval, int musicId,
			float vol , boolean autoReport) {
		// AlarmAlert is passed as the Context of the six-argument overload; musicId is resolved as
		// above.
		play(in ,inCounts ,interval ,getUriFromId(musicId) ,vol ,autoReport);
	}
	/**
	 * Maps indexes 0 to 8 to raw resource URIs in this package; any other value, negatives
	 * included, gets the same URI as 0. CommonConst.Music.getStrigFromInt uses the same indexes
	 * and the same fallback for display names.
	 */
	public static String getUriFromId(int i) {
		if(i == 0)
			return "android.resource://org.zalravia.alarmlady/raw/tuijianaa";
		else if(i == 1)
			return "android.resource://org.zalravia.alarmlady/raw/tuijianbb";
		else if(i == 2)
			return "android.resource://org.zalravia.alarmlady/raw/tuijiancc";
		else if(i == 3)
			return "android.resource://org.zalravia.alarmlady/raw/tuijiandd";
		else if(i == 4)
			return "android.resource://org.zalravia.alarmlady/raw/tuijianee";
		else if(i == 5)
			return "android.resource://org.zalravia.alarmlady/raw/tuijianff";
		else if(i == 6)
			return "android.resource://org.zalravia.alarmlady/raw/tuijiangg";
		else if(i == 7)
			return "android.resource://org.zalravia.alarmlady/raw/tuijianhh";
		else if(i ==8 )
			return "android.resource://org.zalravia.alarmlady/raw/tuijianii";
		else
			return "android.resource://org.zalravia.alarmlady/raw/tuijianaa";
	}
	
}
