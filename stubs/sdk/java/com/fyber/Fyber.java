// Stand-in for the Fyber SDK's start (offer wall side), not the real SDK: start() keeps the app id
// and user in the activity's SharedPreferences "stub.fyber", where the offer wall requester looks
// them up; an empty app id is refused and leaves the SDK unstarted.
package com.fyber;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Fyber {
	private final String mAppId;
	private final Activity mActivity;
	private String mUserId = "";
	private String mSecurityToken = "";

	private Fyber(String appId, Activity activity) {
		mAppId = appId;
		mActivity = activity;
	}

	public static Fyber with(String appId, Activity activity) {
		return new Fyber(appId, activity);
	}

	public Fyber withUserId(String userId) {
		mUserId = userId;
		return this;
	}

	public Fyber withSecurityToken(String securityToken) {
		mSecurityToken = securityToken;
		return this;
	}

	public void start() {
		SharedPreferences.Editor prefs = mActivity.getSharedPreferences("stub.fyber", Context.MODE_PRIVATE).edit();
		if (mAppId == null || mAppId.isEmpty()) {
			Log.e("stub.fyber", "start refused: empty app id");
			prefs.remove("appId").apply();
			return;
		}
		Log.d("stub.fyber", "start appId=" + mAppId + " user=" + mUserId + " securityToken=" + (mSecurityToken.isEmpty() ? "none" : "set"));
		prefs.putString("appId", mAppId).putString("userId", mUserId).apply();
	}
}
