// Stand-in for the Facebook SDK's ShareDialog (com.facebook.share.widget), not the real SDK: it
// shares links only; showing logs the link it was given, which is then shared at once.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog
{
	public ShareDialog(Activity activity)
	{
	}

	public static boolean canShow(Class<?> contentType)
	{
		return ShareLinkContent.class.isAssignableFrom(contentType);
	}

	public void show(ShareLinkContent content)
	{
		Log.d("stub.facebook", "share dialog " + content + ": shared");
	}
}
