// Stand-in for the Facebook SDK's LoginManager (com.facebook.login), not the real SDK: a login
// signs in the account named by the run property stub.facebook.account (a user id) and grants it
// the requested read permissions, beside those it had; with no account the user cancels, with no
// app id the login fails. The outcome reaches the registered callback on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager
{
	private static LoginManager sInstance = null;

	private FacebookCallback<LoginResult> mCallback = null;

	public static synchronized LoginManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new LoginManager();
		}
		return sInstance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
	{
		mCallback = callback;
	}

	public void logInWithReadPermissions(Activity activity, final Collection<String> permissions)
	{
		Log.d("stub.facebook", "login asks for " + permissions);
		final FacebookCallback<LoginResult> callback = mCallback;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				String appId = FacebookSdk.getApplicationId();
				String account = System.getProperty("stub.facebook.account", "");
				if ((appId == null) || appId.isEmpty())
				{
					Log.d("stub.facebook", "login failed: no app id");
					callback.onError(new FacebookException("Login failed: no Facebook app id is set"));
					return;
				}
				if (account.isEmpty())
				{
					Log.d("stub.facebook", "login cancelled: no account");
					callback.onCancel();
					return;
				}
				Set<String> granted = new LinkedHashSet<String>();
				AccessToken old = AccessToken.getCurrentAccessToken();
				if ((old != null) && old.getUserId().equals(account))
				{
					granted.addAll(old.getPermissions());
				}
				granted.addAll(permissions);
				AccessToken token = new AccessToken(UUID.randomUUID().toString(), appId, account, granted);
				AccessToken.setCurrentAccessToken(token);
				callback.onSuccess(new LoginResult(token));
			}
		});
	}

	public void logOut()
	{
		Log.d("stub.facebook", "logout");
		AccessToken.setCurrentAccessToken(null);
	}
}
