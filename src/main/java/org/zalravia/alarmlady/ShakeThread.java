/*
 * Vibrates in repeated rounds: each round takes a wake lock, runs a repeating pattern for 20
 * seconds and then cancels it. While alertCounts stays positive, run holds a CPU wake lock, sleeps
 * interval and calls itself again. destroy cancels the vibration and zeroes the count, so the next
 * round stops at once.
 */
package org.zalravia.alarmlady;

import android.content.Context;
import android.os.Vibrator;

public class ShakeThread extends Thread implements SoundThread { 

	private Context ctx;
	private Vibrator mVibrator;
	private volatile int alertCounts;
	private long interval;
	
	public ShakeThread(Context in,int alertCountsIn,long intervalIn){ 
		super(); 
		ctx = in;
		mVibrator = (Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);
		alertCounts = alertCountsIn;
		interval = intervalIn;
	}
	
	public void destroy(){
		mVibrator.cancel();
		alertCounts = 0;
		
		if(AlarmSetting.isTestPlaying){
			AlarmSetting.isTestPlaying = false;
		}
	}
	
	@Override 
	public void run(){ 
		try{
			if(alertCounts == 0){
				mVibrator.cancel();
				return;
			}
			
			AlarmAlertWakeLock.acquire(ctx);
			alertCounts--;
			// With repeat index 0 the pattern loops from its start: wait 2000 ms, vibrate 2000 ms,
			// until cancel.
			long [] pattern = {2000,2000}; 
			mVibrator.vibrate(pattern,0);        
			sleep(20000);
			mVibrator.cancel();
			
			
			if(alertCounts>0){
				AlarmAlertWakeLock.release();
				AlarmAlertWakeLock.acquireCPU(ctx);
				
				sleep(interval);
				run();
			}
		}catch (Exception e) {
			// After a failure it still retries after interval while rounds remain.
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
		mVibrator.cancel();
		AlarmAlertWakeLock.release();
		AlarmAlertWakeLock.releaseCPU();
		if(AlarmSetting.isTestPlaying){
			AlarmSetting.isTestPlaying = false;
		}
	} 
	

}
