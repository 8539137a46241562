// Stand-in for Facebook Audience Network's AdSettings (not the real SDK): records (logs) the data
// processing options the ad SDKs pass on.
package com.facebook.ads;

import android.util.Log;

import java.util.Arrays;

public class AdSettings {
	public static void setDataProcessingOptions(String[] options, int country, int state) {
		Log.d("stub.fbads", "setDataProcessingOptions " + Arrays.toString(options) + " country=" + country + " state=" + state);
	}
}
