/*
 * Handles each on-time report broadcast. It plays the report sound through SoundPlayer with the
 * saved volume and speech setting. It then asks OnTimeReportManager to schedule the next report
 * from the selection array in the extras, so each report arms the one after it.
 */
package org.zalravia.alarmlady;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.util.Log;

import org.zalravia.conf.CommonConst;
import org.zalravia.tool.OnTimeReportManager;

public class OnTimeReport extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("lzkjApp", "OnTimeReportManager:onReceive");
		
		Bundle bundle=intent.getExtras();
		String uri = bundle.getString(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

		
		boolean[] intTimeSelectedItems = bundle.getBooleanArray("intTimeSelectedItems");

		SharedPreferences settings = context.getSharedPreferences("Alarm_Pref", Context.MODE_PRIVATE);
		float onTimeReportVol = settings.getFloat("onTimeReportVol", CommonConst.onTimeReportVol);

		// Speech stays on unless the setting was saved as false.
		boolean onTimeReportBySpeech = settings.getBoolean("onTimeReportBySpeech", true);
		//播放提示声
		SoundPlayer player = new SoundPlayer();
		player.play(context,uri,onTimeReportBySpeech,onTimeReportVol);
		
		OnTimeReportManager.instance().openNextReport(context, intTimeSelectedItems);
	}
}
