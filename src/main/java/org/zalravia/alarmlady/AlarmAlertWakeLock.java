/*
 * Holds at most one full screen wake lock and one partial CPU wake lock, in static fields shared
 * by all callers. acquire replaces any held screen lock with a new one that turns the screen on
 * and keeps it on briefly after release. acquireCPU drops the screen lock and creates the CPU lock
 * only when none is held. Each release method nulls its field, so repeated calls do nothing.
 */
package org.zalravia.alarmlady;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/**
 * Implements a AlarmAlert-safe WakeLock.  Call acquire() to acquire a lock,
 * and release() to release it.
 */
class AlarmAlertWakeLock {
	private static PowerManager.WakeLock sWakeLock; 
	private static PowerManager.WakeLock sWakeCPULock; 
	
	static void acquire(Context context) {
		Log.v("lzkjApp","Acquiring wake lock");		
		if (sWakeLock != null) {  
            sWakeLock.release();  
        }
		
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
				PowerManager.ACQUIRE_CAUSES_WAKEUP | 
				PowerManager.ON_AFTER_RELEASE, "AlarmAlert");
		sWakeLock.acquire();		
	}
	
	static void acquireCPU(Context context) {
		Log.v("lzkjApp","Acquiring wake lock CPU");		
		if (sWakeLock != null) {  
            sWakeLock.release();  
            sWakeLock = null;
        }
		// The null check stops a second call from stacking another CPU lock over the one already
		// held.
		if(sWakeCPULock == null)
		{
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			sWakeCPULock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK , "AlarmAlert");
			sWakeCPULock.acquire();
		}	
	}
	
	static void releaseCPU()
	{
		Log.v("lzkjApp","Releasing wake lock");
		if (sWakeCPULock != null) {
			sWakeCPULock.release();
			sWakeCPULock = null;
		}		
	}
	
	static void release() {
		Log.v("lzkjApp","Releasing wake lock");
		if (sWakeLock != null) {
			sWakeLock.release();
			sWakeLock = null;
		}
	}
}
