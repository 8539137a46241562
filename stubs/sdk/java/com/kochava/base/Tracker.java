// Stand-in for the Kochava tracker (not the real SDK): configure starts it with an app guid (an
// empty guid is refused with an error and leaves it unstarted); the device id is made once per
// install and kept in the app's SharedPreferences, "" while unstarted.
package com.kochava.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class Tracker {
	private static final String TAG = "stub.kochava";

	private static SharedPreferences sPrefs;

	public static class Configuration {
		private final Context mContext;
		private String mAppGuid = "";

		public Configuration(Context context) {
			mContext = context.getApplicationContext();
		}

		public Configuration setAppGuid(String appGuid) {
			mAppGuid = appGuid;
			return this;
		}

		public Configuration setLogLevel(int logLevel) {
			return this;
		}
	}

	public static synchronized void configure(Configuration configuration) {
		if (configuration.mAppGuid == null || configuration.mAppGuid.isEmpty()) {
			Log.e(TAG, "configure: invalid app guid, tracker not started");
			sPrefs = null;
			return;
		}
		sPrefs = configuration.mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		if (sPrefs.getString("device_id", "").isEmpty()) {
			sPrefs.edit().putString("device_id", UUID.randomUUID().toString()).commit();
		}
		Log.i(TAG, "configure: app guid " + configuration.mAppGuid + ", device id " + getDeviceId());
	}

	public static synchronized String getDeviceId() {
		return sPrefs == null ? "" : sPrefs.getString("device_id", "");
	}

	public static synchronized void setConsentGranted(boolean granted) {
		if (sPrefs == null) {
			Log.e(TAG, "setConsentGranted: tracker not started");
			return;
		}
		Log.i(TAG, "consent granted: " + granted);
		sPrefs.edit().putBoolean("consent_granted", granted).commit();
	}

	// read by tests
	public static synchronized boolean isConsentGranted() {
		return sPrefs != null && sPrefs.getBoolean("consent_granted", false);
	}
}
