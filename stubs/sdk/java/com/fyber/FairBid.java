// Stand-in for the FairBid SDK's entry point (not the real SDK): start() with a non-empty app id
// starts it; an empty one is refused and later ad requests fail. The test suite is an Intent
// (action stub.fairbid.TEST_SUITE) that the activity starts.
package com.fyber;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;

public class FairBid {
	private static final String TAG = "stub.fairbid";

	private static boolean sStarted = false;

	private final String mAppId;

	private FairBid(String appId) {
		mAppId = appId;
	}

	public static FairBid configureForAppId(String appId) {
		return new FairBid(appId);
	}

	public FairBid enableLogs() {
		Log.d(TAG, "enableLogs");
		return this;
	}

	public void start(Activity activity) {
		sStarted = mAppId != null && !mAppId.isEmpty();
		if (sStarted)
			Log.d(TAG, "start appId=" + mAppId);
		else
			Log.e(TAG, "start refused: empty app id");
	}

	public static boolean hasStarted() {
		return sStarted;
	}

	public static void showTestSuite(Activity activity) {
		Log.d(TAG, "showTestSuite");
		activity.startActivity(new Intent("stub.fairbid.TEST_SUITE"));
	}

	// Test hook: unstarted, no ads loaded, no listeners.
	public static void reset() {
		sStarted = false;
		Rewarded.reset();
		Interstitial.reset();
	}
}
