/*
 * Reads the current index of the alarm, music and ring streams. Each call fetches the AudioManager
 * service afresh and returns a value from 0 up to that stream's getStreamMaxVolume.
 */
package org.zalravia.conf;

import android.content.Context;
import android.media.AudioManager;

public class AudioUtil {
	public static int getSTREAMAlarmVol(Context context)
	{ 
		 AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		return am.getStreamVolume(AudioManager.STREAM_ALARM);
	}
	
	public static int getSTREAMMUSICVol(Context context)
	{ 
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		return am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	public static int getSTREAMRINGVol(Context context)
	{ 
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		return am.getStreamVolume(AudioManager.STREAM_RING);
	}
}
