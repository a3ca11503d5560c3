package com.qihoo.appstore.common.updatesdk.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Stand-in for the 360 app-store update SDK (com.qihoo.appstore.common.updatesdk.lib), a small
 * replacement written for this app. There is no app store to ask here, so a check finds no newer
 * version than the one installed and logs that.
 */
public class UpdateHelper {

	private static final String TAG = "UpdateHelper";
	private static UpdateHelper instance;

	private Context context;
	private int themeColor;

	public static synchronized UpdateHelper getInstance() {
		if (instance == null) {
			instance = new UpdateHelper();
		}
		return instance;
	}

	/** {@code themeColor} is the colour an update prompt would use. */
	public void init(Context context, int themeColor) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.themeColor = themeColor;
	}

	/** Checks {@code packageName} for a newer version; without a store there is none. */
	public void manualUpdate(String packageName) {
		if (context == null) {
			Log.w(TAG, "manualUpdate before init: " + packageName + " not checked");
			return;
		}
		String installed;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			installed = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, packageName + " is not installed");
			return;
		}
		Log.i(TAG, "no newer version of " + packageName + " than " + installed
				+ " (prompt colour #" + Integer.toHexString(themeColor) + ")");
	}
}
