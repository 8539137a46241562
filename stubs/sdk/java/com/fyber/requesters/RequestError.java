// Stand-in for the Fyber SDK's RequestError (not the real SDK): why a request failed.
package com.fyber.requesters;

public enum RequestError {
	SDK_NOT_STARTED
}
