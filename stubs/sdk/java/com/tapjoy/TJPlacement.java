// Stand-in for the Tapjoy SDK's TJPlacement (not the real SDK). requestContent, while connected,
// answers onRequestSuccess and, unless the run property stub.tapjoy.nofill lists the placement's
// name (comma separated), has content available and loads it blank: onContentReady. showContent
// shows ready content: onContentShow, then onContentDismiss. Not connected: onRequestFailure.
// Callbacks come on the main looper.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;

public class TJPlacement {
	private final String mName;
	private final TJPlacementListener mListener;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private boolean mContentAvailable = false;
	private boolean mContentReady = false;

	public TJPlacement(Context context, String name, TJPlacementListener listener) {
		mName = name;
		mListener = listener;
		Log.d(Tapjoy.TAG, "placement " + name);
	}

	public void requestContent() {
		boolean fill = !Arrays.asList(System.getProperty("stub.tapjoy.nofill", "").split(",")).contains(mName);
		Log.d(Tapjoy.TAG, "requestContent " + mName + (!Tapjoy.isConnected() ? ": not connected" : fill ? "" : ": no fill"));
		if (!Tapjoy.isConnected()) {
			mMain.post(() -> mListener.onRequestFailure(this, new TJError(-1, "not connected")));
			return;
		}
		mMain.post(() -> {
			mContentAvailable = fill;
			mListener.onRequestSuccess(this);
			if (fill) {
				mContentReady = true;
				mListener.onContentReady(this);
			}
		});
	}

	public boolean isContentAvailable() {
		return mContentAvailable;
	}

	public boolean isContentReady() {
		return mContentReady;
	}

	public void showContent() {
		Log.d(Tapjoy.TAG, "showContent " + mName + (mContentReady ? "" : ": no content"));
		if (!mContentReady)
			return;
		mContentReady = false;
		mMain.post(() -> mListener.onContentShow(this));
		mMain.post(() -> mListener.onContentDismiss(this));
	}
}
