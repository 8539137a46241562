// Stand-in for the Tapjoy SDK's TJConnectListener (not the real SDK).
package com.tapjoy;

public abstract class TJConnectListener {
	public abstract void onConnectSuccess();

	public abstract void onConnectWarning(int code, String message);
}
