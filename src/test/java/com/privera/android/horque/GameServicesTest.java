/*
 * Drives the Google game services messages, each prefixed with GOOGLE_GAME_SERVICES_, and checks
 * the engine calls and the records kept by the activity's API client. Whether sign-in finds a
 * player is set by the stub.games.player property, written as id|name and cleared in tearDown.
 * setUp drains the startup permission request and clears the calls, so each test sees only what it
 * caused. show() sends a message and returns the next activity started for result.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import engine.ShadowNativeBindings;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
	private HorqueActivity activity;

	@Before
	public void setUp() {
		activity = Game.start().get();
		// Startup work is run first, so the permission request and its calls exist before they are
		// discarded.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(activity).getNextStartedActivityForResult(); // the startup permission request
		ShadowNativeBindings.clear();
	}

	@After
	public void tearDown() {
		Game.end();
		System.clearProperty("stub.games.player");
	}

	private void send(String what, Object... args) {
		NativeBindings.SendJavaMessage("GOOGLE_GAME_SERVICES_" + what, args);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowActivity.IntentForResult show(String what, Object... args) {
		send(what, args);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private void signIn() {
		// Sign-in reports a player only with this property set, as the first test shows; the calls
		// from this sign-in are then cleared.
		System.setProperty("stub.games.player", "p1|Pat");
		send("SIGN_IN");
		ShadowNativeBindings.clear();
	}

	@Test
	public void signInSendsThePlayerOnlyWhenOneIsThere() {
		// Without the property, SIGN_IN sends nothing and IS_SIGNED_IN answers false. With
		// "p1|Pat" set, the player arrives as "p1, Pat".
		send("SIGN_IN");
		send("IS_SIGNED_IN");
		System.setProperty("stub.games.player", "p1|Pat");
		send("SIGN_IN");
		send("IS_SIGNED_IN");
		assertEquals(Arrays.asList("PostNativeResult false", "GoogleGameServicesSignedIn p1, Pat",
				"PostNativeResult true"), ShadowNativeBindings.calls);
	}

	@Test
	public void signOut() {
		signIn();
		send("SIGN_OUT");
		send("IS_SIGNED_IN");
		assertEquals(Arrays.asList("GoogleGameServicesSignedOut", "PostNativeResult false"), ShadowNativeBindings.calls);
	}

	@Test
	public void achievementsUnlockAtOneAndScoresAreTruncated() {
		signIn();
		// Progress of 0.99 unlocks nothing and 1.0 unlocks. Scores lose their fraction, so 1234.9
		// becomes 1234, and the 0.5 score for low leaves no record.
		send("UPDATE_ACHIEVEMENT", "half", 0.99f);
		send("UPDATE_ACHIEVEMENT", "done", 1.0f);
		send("SUBMIT_SCORE", "low", 0.5f);
		send("SUBMIT_SCORE", "board", 1234.9f);
		assertEquals(Arrays.asList("unlock done", "score board 1234"), activity.gmsGetApiClient().records);
	}

	@Test
	public void nothingIsSentWhenSignedOut() {
		send("UPDATE_ACHIEVEMENT", "done", 1.0f);
		send("SUBMIT_SCORE", "board", 10.0f);
		send("SHOW_ACHIEVEMENTS");
		assertTrue(activity.gmsGetApiClient().records.isEmpty());
		// Signed out, SHOW_ACHIEVEMENTS opens no screen either.
		assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void gamesScreensOpenForResult666AndSignOutWith10001() {
		signIn();
		// All three screens use request code 666; the single-board screen carries its id in a
		// leaderboardId extra.
		ShadowActivity.IntentForResult one = show("SHOW_ACHIEVEMENTS");
		assertEquals(666, show("SHOW_LEADERBOARDS").requestCode);
		ShadowActivity.IntentForResult board = show("SHOW_LEADERBOARD", "board");
		assertEquals(Arrays.asList(666, 666), Arrays.asList(one.requestCode, board.requestCode));
		assertEquals("board", board.intent.getStringExtra("leaderboardId"));

		// Feeding back result code 10001 for the achievements screen is expected to report a
		// sign-out.
		shadowOf(activity).receiveResult(one.intent, 10001, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("GoogleGameServicesSignedOut"), ShadowNativeBindings.calls);
	}

	@Test
	public void idTokenIsThePlayersWhileSignedIn() {
		// GET_ID_TOKEN has no game-services prefix. Signed out it answers an empty string; signed
		// in it answers the client token, which starts with the player id and a dot.
		NativeBindings.SendJavaMessage("GET_ID_TOKEN", new Object[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("PostNativeResult "), ShadowNativeBindings.calls);
		signIn();
		NativeBindings.SendJavaMessage("GET_ID_TOKEN", new Object[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.gmsGetClientToken().startsWith("p1."));
		assertEquals(Arrays.asList("PostNativeResult " + activity.gmsGetClientToken()), ShadowNativeBindings.calls);
	}
}
