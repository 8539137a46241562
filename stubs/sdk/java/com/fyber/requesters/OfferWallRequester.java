// Stand-in for the Fyber SDK's OfferWallRequester (not the real SDK): a request answers on the main
// looper with the offer wall's Intent (action stub.fyber.OFFER_WALL, extras appId, userId and the
// custom parameters) once Fyber has started, else with SDK_NOT_STARTED.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class OfferWallRequester extends Requester {
	private OfferWallRequester(RequestCallback callback) {
		super(callback);
	}

	public static OfferWallRequester create(RequestCallback callback) {
		return new OfferWallRequester(callback);
	}

	public void request(Context context) {
		Handler main = new Handler(Looper.getMainLooper());
		SharedPreferences prefs = context.getSharedPreferences("stub.fyber", Context.MODE_PRIVATE);
		String appId = prefs.getString("appId", null);
		Log.d("stub.fyber", "offer wall request " + mParameters + (appId == null ? ": not started" : ""));
		if (appId == null) {
			main.post(() -> mCallback.onRequestError(RequestError.SDK_NOT_STARTED));
			return;
		}
		Intent intent = new Intent("stub.fyber.OFFER_WALL").putExtra("appId", appId).putExtra("userId", prefs.getString("userId", ""));
		for (Map.Entry<String, String> parameter : mParameters.entrySet())
			intent.putExtra(parameter.getKey(), parameter.getValue());
		main.post(() -> mCallback.onAdAvailable(intent));
	}
}
