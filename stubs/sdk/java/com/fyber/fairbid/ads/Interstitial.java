// Stand-in for the FairBid SDK's interstitial ads (not the real SDK). A request, once FairBid has
// started, loads a blank ad for the placement unless the run property stub.fairbid.nofill lists it.
// A show of a loaded ad: onShow, then onHide when it is closed; a show of a placement not loaded, or
// listed in stub.fairbid.showfail, fails. Callbacks come on the main looper.
package com.fyber.fairbid.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public class Interstitial {
	private static final String TAG = "stub.fairbid";

	private static InterstitialListener sListener = null;
	private static final Set<String> sLoaded = new HashSet<>();

	public static void setInterstitialListener(InterstitialListener listener) {
		sListener = listener;
	}

	public static void request(String placementId) {
		boolean fill = Rewarded.load(sLoaded, "interstitial", placementId);
		if (FairBid.hasStarted())
			notify(listener -> listener.onRequestStart(placementId));
		notify(listener -> {
			if (fill)
				listener.onAvailable(placementId);
			else
				listener.onUnavailable(placementId);
		});
	}

	public static boolean isAvailable(String placementId) {
		return sLoaded.contains(placementId);
	}

	public static void show(String placementId, Activity activity) {
		boolean shown = Rewarded.take(sLoaded, placementId);
		Log.d(TAG, "interstitial show " + placementId + (shown ? "" : ": failed"));
		ImpressionData impressionData = new ImpressionData();
		if (!shown) {
			notify(listener -> listener.onShowFailure(placementId, impressionData));
			return;
		}
		notify(listener -> listener.onShow(placementId, impressionData));
		notify(listener -> listener.onHide(placementId));
	}

	// Test hook: no ads loaded, no listener.
	public static void reset() {
		sListener = null;
		sLoaded.clear();
	}

	private static void notify(Consumer<InterstitialListener> call) {
		InterstitialListener listener = sListener;
		if (listener != null)
			new Handler(Looper.getMainLooper()).post(() -> call.accept(listener));
	}
}
