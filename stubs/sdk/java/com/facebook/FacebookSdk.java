// Stand-in for the Facebook SDK's FacebookSdk (com.facebook), not the real SDK: holds the app id
// that logins and their tokens carry.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk
{
	private static String sApplicationId = null;

	public static void setApplicationId(String applicationId)
	{
		sApplicationId = applicationId;
	}

	public static String getApplicationId()
	{
		return sApplicationId;
	}

	public static void sdkInitialize(Context context)
	{
		Log.d("stub.facebook", "sdkInitialize: app id \"" + sApplicationId + "\"");
	}

	// Test hook: forgets the app id, the current token and the trackers.
	public static void reset()
	{
		sApplicationId = null;
		AccessToken.sCurrent = null;
		AccessTokenTracker.sTrackers.clear();
	}
}
