// Stand-in for the Tapjoy SDK's TJSetUserIDListener (not the real SDK).
package com.tapjoy;

public interface TJSetUserIDListener {
	void onSetUserIDSuccess();

	void onSetUserIDFailure(int code, String message);
}
