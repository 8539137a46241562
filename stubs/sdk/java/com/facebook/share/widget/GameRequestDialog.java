// Stand-in for the Facebook SDK's GameRequestDialog (com.facebook.share.widget), not the real SDK:
// showing logs the request it was given, which is then sent at once.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog
{
	public static void show(Activity activity, GameRequestContent content)
	{
		Log.d("stub.facebook", "game request dialog " + content + ": sent");
	}
}
