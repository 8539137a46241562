// Stand-in for Google Play services' GoogleApiClient (not the real SDK): the connection that
// BaseGameActivity signs a player into and that Games records the player's unlocks and scores on.
package com.google.android.gms.common.api;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	// Unlocks and scores sent through this connection, in order ("unlock ID", "score ID VALUE")
	public final List<String> records = new ArrayList<String>();
	// The signed-in player's id, null when signed out
	public String playerId = null;
}
