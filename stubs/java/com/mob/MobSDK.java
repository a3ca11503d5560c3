package com.mob;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the MobSDK core of ShareSDK (com.mob), a small replacement written for this app.
 * There is no share service to sign in to here: sharing goes through Android's own chooser (see
 * cn.sharesdk.onekeyshare.OnekeyShare), so init only notes that.
 */
public class MobSDK {

	public static void init(Context context) {
		Log.i("MobSDK", "sharing for " + context.getPackageName() + " goes through the system share chooser");
	}
}
