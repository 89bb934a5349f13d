/*
 * Relays an alarm broadcast to the AlarmAlert activity, copying every extra from the scheduled
 * intent.
 */
package org.zalravia.alarmlady;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * 接受alarm manager 的 pending intent
 */
public class CallAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 执行启动Activity

		Log.v("lzkjApp", "CallAlarm.onReceive");

		Intent i = new Intent(context, AlarmAlert.class);

		Bundle bundle = intent.getExtras();

		i.putExtras(bundle);

		// NEW_TASK is required to start an activity from a receiver's context; MULTIPLE_TASK lets
		// each firing open its own task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		context.startActivity(i);
	}
}
