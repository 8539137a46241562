// Stand-in for Google Play Games (not the real SDK): unlocks and scores are recorded on the
// player's connection and logged; the Games screens are plain intents that the caller starts.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
	private static final String TAG = "stub.games";

	public static final class Achievements {
		public static void unlock(GoogleApiClient client, String achievementId) {
			Log.i(TAG, "unlock " + achievementId + " for " + client.playerId);
			client.records.add("unlock " + achievementId);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}
	}

	public static final class Leaderboards {
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Log.i(TAG, "score " + score + " on " + leaderboardId + " for " + client.playerId);
			client.records.add("score " + leaderboardId + " " + score);
		}

		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
		}
	}
}
