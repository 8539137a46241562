// Stand-in for the Fyber SDK's FyberLogger (not the real SDK): logs the switch.
package com.fyber.utils;

import android.util.Log;

public class FyberLogger {
	public static void enableLogging(boolean enabled) {
		Log.d("stub.fyber", "enableLogging " + enabled);
	}
}
