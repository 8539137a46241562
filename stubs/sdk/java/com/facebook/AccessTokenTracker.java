// Stand-in for the Facebook SDK's AccessTokenTracker (com.facebook), not the real SDK: a tracker
// hears every change of the current token from the time it is created until it stops tracking.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker
{
	static final List<AccessTokenTracker> sTrackers = new ArrayList<AccessTokenTracker>();

	public AccessTokenTracker()
	{
		sTrackers.add(this);
	}

	public void stopTracking()
	{
		sTrackers.remove(this);
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	static void tell(final AccessToken oldToken, final AccessToken newToken)
	{
		for (final AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(sTrackers))
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					tracker.onCurrentAccessTokenChanged(oldToken, newToken);
				}
			});
		}
	}
}
