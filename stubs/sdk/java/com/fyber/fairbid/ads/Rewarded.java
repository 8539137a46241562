// Stand-in for the FairBid SDK's rewarded ads (not the real SDK). A request, once FairBid has
// started, loads a blank ad for the placement unless the run property stub.fairbid.nofill lists it
// (placement ids, comma separated). A show plays a loaded ad: onShow, onCompletion (not rewarded
// when stub.fairbid.unrewarded lists the placement: the viewer closed it early), onHide. A show of a
// placement not loaded, or listed in stub.fairbid.showfail, fails. Callbacks come on the main looper.
package com.fyber.fairbid.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.ads.rewarded.RewardedOptions;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public class Rewarded {
	private static final String TAG = "stub.fairbid";

	private static RewardedListener sListener = null;
	private static final Set<String> sLoaded = new HashSet<>();

	public static void setRewardedListener(RewardedListener listener) {
		sListener = listener;
	}

	public static void request(String placementId) {
		boolean fill = load(sLoaded, "rewarded", placementId);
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

	public static void show(String placementId, RewardedOptions options, Activity activity) {
		boolean shown = take(sLoaded, placementId);
		boolean rewarded = !listed("stub.fairbid.unrewarded", placementId);
		Log.d(TAG, "rewarded show " + placementId + " " + options + (shown ? " rewarded=" + rewarded : ": failed"));
		ImpressionData impressionData = new ImpressionData();
		if (!shown) {
			notify(listener -> listener.onShowFailure(placementId, impressionData));
			return;
		}
		notify(listener -> listener.onShow(placementId, impressionData));
		notify(listener -> listener.onCompletion(placementId, rewarded));
		notify(listener -> listener.onHide(placementId));
	}

	// Test hook: no ads loaded, no listener.
	public static void reset() {
		sListener = null;
		sLoaded.clear();
	}

	// A request's load, shared with Interstitial: once FairBid has started, a blank ad for the
	// placement unless stub.fairbid.nofill lists it. Answers whether it filled.
	static boolean load(Set<String> loaded, String kind, String placementId) {
		Log.d(TAG, kind + " request " + placementId + (FairBid.hasStarted() ? "" : ": not started"));
		boolean fill = FairBid.hasStarted() && !listed("stub.fairbid.nofill", placementId);
		if (fill)
			loaded.add(placementId);
		return fill;
	}

	// A show takes the loaded ad; it fails when none is loaded or stub.fairbid.showfail lists it.
	static boolean take(Set<String> loaded, String placementId) {
		return loaded.remove(placementId) && !listed("stub.fairbid.showfail", placementId);
	}

	static boolean listed(String property, String placementId) {
		return Arrays.asList(System.getProperty(property, "").split(",")).contains(placementId);
	}

	private static void notify(Consumer<RewardedListener> call) {
		RewardedListener listener = sListener;
		if (listener != null)
			new Handler(Looper.getMainLooper()).post(() -> call.accept(listener));
	}
}
