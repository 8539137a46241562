// Stand-in for the Facebook SDK's AccessToken (com.facebook), not the real SDK: what a login
// granted (token text, app id, user id, permissions). The current token lives here.
package com.facebook;

import android.util.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken
{
	static AccessToken sCurrent = null;

	private final String mToken;
	private final String mApplicationId;
	private final String mUserId;
	private final Set<String> mPermissions;

	public AccessToken(String token, String applicationId, String userId, Collection<String> permissions)
	{
		mToken = token;
		mApplicationId = applicationId;
		mUserId = userId;
		mPermissions = Collections.unmodifiableSet(new LinkedHashSet<String>(permissions));
	}

	public static AccessToken getCurrentAccessToken()
	{
		return sCurrent;
	}

	// Replaces the current token (null: logged out); every tracker hears it on the main looper.
	public static void setCurrentAccessToken(AccessToken token)
	{
		AccessToken old = sCurrent;
		sCurrent = token;
		Log.d("stub.facebook", "access token: " + (token == null ? "none" : "user " + token.mUserId + " " + token.mPermissions));
		AccessTokenTracker.tell(old, token);
	}

	public String getToken()
	{
		return mToken;
	}

	public String getApplicationId()
	{
		return mApplicationId;
	}

	public String getUserId()
	{
		return mUserId;
	}

	public Set<String> getPermissions()
	{
		return mPermissions;
	}
}
