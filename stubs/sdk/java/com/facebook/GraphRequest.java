// Stand-in for the Facebook SDK's GraphRequest (com.facebook), not the real SDK: the Graph API
// answers from the run property stub.facebook.graph.<path> (JSON text, path without its outer
// slashes, e.g. stub.facebook.graph.me/likes), else with an error; answers come on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests here never reach the network, and executeAsync returns nothing, where the SDK returns
 * the task it starts.
 */
public class GraphRequest
{
	public interface Callback
	{
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONArrayCallback
	{
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final String mGraphPath;
	private Bundle mParameters;
	private final HttpMethod mHttpMethod;
	private final Callback mCallback;

	/**
	 * The access token is ignored and the parameters are only logged, where the SDK sends both
	 * with the request.
	 */
	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
	{
		mGraphPath = graphPath.replaceAll("^/+|/+$", "");
		mParameters = parameters;
		mHttpMethod = httpMethod;
		mCallback = callback;
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback)
	{
		return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, new Callback()
		{
			@Override
			public void onCompleted(GraphResponse response)
			{
				JSONObject json = response.getJSONObject();
				callback.onCompleted((json == null) ? null : json.optJSONArray("data"), response);
			}
		});
	}

	public void setParameters(Bundle parameters)
	{
		mParameters = parameters;
	}

	public void executeAsync()
	{
		String text = System.getProperty("stub.facebook.graph." + mGraphPath);
		GraphResponse answer;
		try
		{
			if (text == null)
			{
				throw new FacebookException("no data at " + mGraphPath);
			}
			answer = new GraphResponse(new JSONObject(text), null);
		}
		catch (JSONException | FacebookException e)
		{
			answer = new GraphResponse(null, new FacebookException(e.getMessage()));
		}
		final GraphResponse response = answer;
		Log.d("stub.facebook", "graph " + mHttpMethod + " " + mGraphPath + (mParameters == null ? "" : " " + mParameters) + ": "
				+ (response.getError() == null ? "answered" : "error " + response.getError().getMessage()));
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				mCallback.onCompleted(response);
			}
		});
	}
}
