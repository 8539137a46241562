// Stand-in for the Tapjoy SDK's TJPrivacyPolicy (not the real SDK): logs the user's consent.
package com.tapjoy;

import android.util.Log;

public class TJPrivacyPolicy {
	private static final TJPrivacyPolicy sInstance = new TJPrivacyPolicy();

	public static TJPrivacyPolicy getInstance() {
		return sInstance;
	}

	public void setUserConsent(TJStatus consent) {
		Log.d(Tapjoy.TAG, "setUserConsent " + consent);
	}
}
