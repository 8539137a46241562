// Stand-in for the Facebook SDK's GraphResponse (com.facebook), not the real SDK: the JSON answer
// of a graph request, or its error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse
{
	private final JSONObject mJSONObject;
	private final FacebookException mError;

	GraphResponse(JSONObject jsonObject, FacebookException error)
	{
		mJSONObject = jsonObject;
		mError = error;
	}

	public JSONObject getJSONObject()
	{
		return mJSONObject;
	}

	public FacebookException getError()
	{
		return mError;
	}
}
