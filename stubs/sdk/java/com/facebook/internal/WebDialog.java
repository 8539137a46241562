// Stand-in for the Facebook SDK's WebDialog (com.facebook.internal), not the real SDK: shown, it
// logs the action, app id and parameters it was given and completes at once as sent, on the main
// looper.
package com.facebook.internal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.FacebookException;

public class WebDialog extends Dialog
{
	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder
	{
		private final Context mContext;
		private final String mApplicationId;
		private final String mAction;
		private final Bundle mParameters;
		private OnCompleteListener mListener = null;

		public Builder(Context context, String applicationId, String action, Bundle parameters)
		{
			mContext = context;
			mApplicationId = applicationId;
			mAction = action;
			mParameters = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener)
		{
			mListener = listener;
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog(this);
		}
	}

	private final Builder mBuilder;

	private WebDialog(Builder builder)
	{
		super(builder.mContext);
		mBuilder = builder;
	}

	@Override
	public void show()
	{
		super.show();
		Log.d("stub.facebook", "web dialog " + mBuilder.mAction + " app " + mBuilder.mApplicationId + " " + mBuilder.mParameters + ": sent");
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				dismiss();
				if (mBuilder.mListener != null)
				{
					mBuilder.mListener.onComplete(new Bundle(mBuilder.mParameters), null);
				}
			}
		});
	}
}
