// Stand-in for Firebase Crashlytics (not the real SDK): records the user id, custom keys and log
// lines in the order they arrive, and logs them.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
	private static FirebaseCrashlytics sInstance;

	// What was recorded, in order ("user ID", "key NAME=VALUE", "log LINE")
	public final List<String> records = new ArrayList<String>();

	public static synchronized FirebaseCrashlytics getInstance() {
		if (sInstance == null) {
			sInstance = new FirebaseCrashlytics();
		}
		return sInstance;
	}

	// test hook
	public static synchronized void reset() {
		sInstance = null;
	}

	private void record(String entry) {
		Log.i("stub.crashlytics", entry);
		records.add(entry);
	}

	public void setUserId(String userId) {
		record("user " + userId);
	}

	public void setCustomKey(String key, String value) {
		record("key " + key + "=" + value);
	}

	public void log(String message) {
		record("log " + message);
	}
}
