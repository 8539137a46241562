// Stand-in for the Facebook SDK's ShareLinkContent (com.facebook.share.model), not the real SDK.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Keeps only the URL; the SDK's class adds quote and hashtag.
 */
public final class ShareLinkContent
{
	private final Uri mContentUrl;

	private ShareLinkContent(Uri contentUrl)
	{
		mContentUrl = contentUrl;
	}

	@Override
	public String toString()
	{
		return "link " + mContentUrl;
	}

	public static class Builder
	{
		private Uri mContentUrl = null;

		public Builder setContentUrl(Uri contentUrl)
		{
			mContentUrl = contentUrl;
			return this;
		}

		public ShareLinkContent build()
		{
			return new ShareLinkContent(mContentUrl);
		}
	}
}
