// Stand-in for the FairBid SDK's UserInfo (not the real SDK): logs the user id and records the GDPR
// consent in the app's SharedPreferences "stub.fairbid".
package com.fyber.fairbid.user;

import android.content.Context;
import android.util.Log;

public class UserInfo {
	public static void setUserId(String userId) {
		Log.d("stub.fairbid", "setUserId " + userId);
	}

	public static void setGdprConsent(boolean consent, Context context) {
		Log.d("stub.fairbid", "setGdprConsent " + consent);
		context.getSharedPreferences("stub.fairbid", Context.MODE_PRIVATE).edit().putBoolean("gdprConsent", consent).apply();
	}
}
