// Stand-in for the Tapjoy SDK's connect flags (not the real SDK): the defaults are no flags.
package com.tapjoy;

import java.util.Hashtable;

public class TapjoyConnectFlag {
	public static final Hashtable<String, Object> CONNECT_FLAG_DEFAULTS = new Hashtable<>();
}
