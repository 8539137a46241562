// Stand-in for Google Play services' AdvertisingIdClient (not the real SDK): the device's
// advertising id is made once per install and kept in the app's SharedPreferences; the device's
// limit-ad-tracking flag is the run property stub.ads.limitAdTracking (default false).
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class AdvertisingIdClient {
	public static class Info {
		private final String mId;
		private final boolean mLimitAdTracking;

		public Info(String id, boolean limitAdTracking) {
			mId = id;
			mLimitAdTracking = limitAdTracking;
		}

		public String getId() {
			return mId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return mLimitAdTracking;
		}
	}

	// Blocking look-up, called off the main thread, by several threads at once
	public static synchronized Info getAdvertisingIdInfo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("stub.ads", Context.MODE_PRIVATE);
		String id = prefs.getString("advertising_id", "");
		if (id.isEmpty()) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("advertising_id", id).commit();
		}
		Log.i("stub.ads", "advertising id: " + id);
		return new Info(id, Boolean.parseBoolean(System.getProperty("stub.ads.limitAdTracking", "false")));
	}
}
