package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics and online-config SDK, not the SDK: nothing is counted or
 * sent. The online config answers from a setting: getConfigParams gives the Java system property
 * of the key's name (for example -Dmyad_pic_addr=http://127.0.0.1:8080/ad.png), and "" when it is
 * unset, as an online config that was never fetched does.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
	}

	public static String getConfigParams(Context context, String key) {
		return System.getProperty(key, "");
	}
}
