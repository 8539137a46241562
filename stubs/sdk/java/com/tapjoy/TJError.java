// Stand-in for the Tapjoy SDK's TJError (not the real SDK): why a placement request failed.
package com.tapjoy;

public class TJError {
	public final int code;
	public final String message;

	TJError(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
