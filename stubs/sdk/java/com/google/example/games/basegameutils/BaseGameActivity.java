// Stand-in for the Play Games sign-in helper BaseGameActivity (not the real one): sign-in signs in
// the player of run property stub.games.player ("id|name"), else it fails. Callbacks come on the
// main looper.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.UUID;

public abstract class BaseGameActivity extends Activity {
	private static final String TAG = "stub.games";

	private final GoogleApiClient mApiClient = new GoogleApiClient();
	private String mPlayerName = "";
	private String mClientToken = "";

	public abstract void onSignInSucceeded();

	public abstract void onSignInFailed();

	public abstract void onSignOutCompleted();

	public void gmsSignIn() {
		String player = System.getProperty("stub.games.player", "");
		int bar = player.indexOf('|');
		Log.i(TAG, "sign in: " + (bar > 0 ? player : "no player"));
		if (bar > 0) {
			mApiClient.playerId = player.substring(0, bar);
			mPlayerName = player.substring(bar + 1);
			mClientToken = mApiClient.playerId + "." + UUID.randomUUID();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (gmsIsSignedIn()) {
					onSignInSucceeded();
				} else {
					onSignInFailed();
				}
			}
		});
	}

	public void gmsSignOut() {
		Log.i(TAG, "sign out: " + mApiClient.playerId);
		mApiClient.playerId = null;
		mPlayerName = "";
		mClientToken = "";
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onSignOutCompleted();
			}
		});
	}

	// The player signed out inside a Games screen
	public void gmsOnUserSignedOut() {
		gmsSignOut();
	}

	public boolean gmsIsSignedIn() {
		return mApiClient.playerId != null;
	}

	public String gmsGetPlayerId() {
		return mApiClient.playerId;
	}

	public String gmsGetPlayerName() {
		return mPlayerName;
	}

	public GoogleApiClient gmsGetApiClient() {
		return mApiClient;
	}

	// The signed-in player's id token, "" when signed out
	public String gmsGetClientToken() {
		return mClientToken;
	}
}
