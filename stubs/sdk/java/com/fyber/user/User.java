// Stand-in for the Fyber SDK's User (not the real SDK): records the GDPR consent in the app's
// SharedPreferences "stub.fyber".
package com.fyber.user;

import android.content.Context;
import android.util.Log;

public class User {
	public static void setGdprConsent(boolean consent, Context context) {
		Log.d("stub.fyber", "setGdprConsent " + consent);
		context.getSharedPreferences("stub.fyber", Context.MODE_PRIVATE).edit().putBoolean("gdprConsent", consent).apply();
	}
}
