// Stand-in for the Fyber SDK's RequestCallback (not the real SDK).
package com.fyber.requesters;

import android.content.Intent;

public interface RequestCallback {
	void onAdAvailable(Intent intent);

	void onRequestError(RequestError requestError);
}
