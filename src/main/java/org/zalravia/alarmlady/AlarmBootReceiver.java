package org.zalravia.alarmlady;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 开机完成后启动 AlarmBootStartActivaty，恢复闹钟和整点报时
 */
public class AlarmBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("lzkjApp", "AlarmBootReceiver.onReceive");

		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Intent i = new Intent(context, AlarmBootStartActivaty.class);
			// A receiver context can start an activity only in a new task.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
