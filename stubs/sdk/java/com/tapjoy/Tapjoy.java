// Stand-in for the Tapjoy SDK's entry point (not the real SDK): connect with a non-empty SDK key
// connects and calls onConnectSuccess on the main looper; an empty key is refused (logged) and the
// SDK stays unconnected. setUserID answers its listener (failure for an empty id or while not
// connected); actionComplete and the session calls are logged.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
	static final String TAG = "stub.tapjoy";

	private static boolean sConnected = false;

	public static void connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
		sConnected = false;
		if (sdkKey == null || sdkKey.isEmpty()) {
			Log.e(TAG, "connect refused: empty SDK key");
			return;
		}
		Log.d(TAG, "connect sdkKey=" + sdkKey + " flags=" + flags);
		new Handler(Looper.getMainLooper()).post(() -> {
			sConnected = true;
			listener.onConnectSuccess();
		});
	}

	public static boolean isConnected() {
		return sConnected;
	}

	public static void setDebugEnabled(boolean enabled) {
		Log.d(TAG, "setDebugEnabled " + enabled);
	}

	public static void onActivityStart(Activity activity) {
		Log.d(TAG, "onActivityStart");
	}

	public static void onActivityStop(Activity activity) {
		Log.d(TAG, "onActivityStop");
	}

	public static void setUserID(String userId, TJSetUserIDListener listener) {
		String failure = userId == null || userId.isEmpty() ? "empty user id" : !sConnected ? "not connected" : null;
		Log.d(TAG, "setUserID " + userId + (failure == null ? "" : ": " + failure));
		new Handler(Looper.getMainLooper()).post(() -> {
			if (failure == null)
				listener.onSetUserIDSuccess();
			else
				listener.onSetUserIDFailure(-1, failure);
		});
	}

	public static void actionComplete(String actionId) {
		Log.d(TAG, "actionComplete " + actionId);
	}
}
