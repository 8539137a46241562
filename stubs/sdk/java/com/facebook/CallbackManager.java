// Stand-in for the Facebook SDK's CallbackManager (com.facebook), not the real SDK. Login here
// answers without an activity of its own (see LoginManager), so no activity result is awaited.
package com.facebook;

import android.content.Intent;
import android.util.Log;

public class CallbackManager
{
	public static class Factory
	{
		public static CallbackManager create()
		{
			return new CallbackManager();
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("stub.facebook", "activity result " + requestCode + " " + resultCode + ": no login waits for it");
		return false;
	}
}
