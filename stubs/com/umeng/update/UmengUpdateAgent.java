package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update service, not the SDK: it never finds a newer version, so there is
 * nothing to offer.
 */
public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void update(Context context) {
	}
}
