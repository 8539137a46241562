// Stand-in for the Fyber SDK's Requester (not the real SDK): holds the callback and the custom
// parameters that a request carries.
package com.fyber.requesters;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Requester {
	protected final RequestCallback mCallback;
	protected final Map<String, String> mParameters = new LinkedHashMap<>();

	Requester(RequestCallback callback) {
		mCallback = callback;
	}

	public Requester addParameter(String key, String value) {
		mParameters.put(key, value);
		return this;
	}
}
