// Stand-in for the Facebook SDK's GameRequestContent (com.facebook.share.model), not the real SDK.
package com.facebook.share.model;

/**
 * Keeps title, message and filters only; the SDK's class also has recipients and data.
 */
public final class GameRequestContent
{
	/**
	 * The SDK's Filters also has APP_USERS.
	 */
	public enum Filters
	{
		APP_NON_USERS
	}

	private final String mTitle;
	private final String mMessage;
	private final Filters mFilters;

	private GameRequestContent(Builder builder)
	{
		mTitle = builder.mTitle;
		mMessage = builder.mMessage;
		mFilters = builder.mFilters;
	}

	@Override
	public String toString()
	{
		return "title=" + mTitle + ", message=" + mMessage + ", filters=" + mFilters;
	}

	public static class Builder
	{
		private String mTitle = null;
		private String mMessage = null;
		private Filters mFilters = null;

		public Builder setMessage(String message)
		{
			mMessage = message;
			return this;
		}

		public Builder setFilters(Filters filters)
		{
			mFilters = filters;
			return this;
		}

		public Builder setTitle(String title)
		{
			mTitle = title;
			return this;
		}

		public GameRequestContent build()
		{
			return new GameRequestContent(this);
		}
	}
}
