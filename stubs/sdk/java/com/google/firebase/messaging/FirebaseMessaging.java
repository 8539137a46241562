// Stand-in for Firebase Cloud Messaging (not the real SDK): the registration token is made once
// per install and kept in the app's SharedPreferences.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
	private final SharedPreferences mPrefs;

	private FirebaseMessaging(Context context) {
		mPrefs = context.getSharedPreferences("stub.firebase", Context.MODE_PRIVATE);
	}

	// Every instance reads the same per-install token from the app's preferences
	public static FirebaseMessaging getInstance() {
		return new FirebaseMessaging(ActivityThread.currentApplication());
	}

	public Task<String> getToken() {
		String token = mPrefs.getString("token", "");
		if (token.isEmpty()) {
			token = UUID.randomUUID().toString();
			mPrefs.edit().putString("token", token).commit();
		}
		Log.i("stub.firebase", "messaging token: " + token);
		return new Task<String>(token, null);
	}
}
