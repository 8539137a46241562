/*
 * Tests the Tapjoy integration under Robolectric by sending messages through
 * NativeBindings.SendJavaMessage. It compares the stub.tapjoy log, joined into one string, and the
 * native calls captured in ShadowNativeBindings.calls. setUp only switches Tapjoy on with a
 * production key; each test then calls start() itself, after it has adjusted keys or properties.
 * Some steps complete later on the main looper's clock, so the tests advance that clock with
 * idleFor so that content can arrive and shows can finish.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import engine.ShadowNativeBindings;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TapjoyTest {
	private ActivityController<HorqueActivity> controller;

	@Before
	public void setUp() {
		HorqueSwitches.HORQUE_TAPJOY = 1;
		HorqueSwitches.HORQUE_TAPJOY_SDK_KEY_PROD = "prod-key";
	}

	@After
	public void tearDown() {
		Game.end();
		HorqueSwitches.HORQUE_TAPJOY = 0;
		HorqueSwitches.HORQUE_TAPJOY_SDK_KEY_DEV = HorqueSwitches.HORQUE_TAPJOY_SDK_KEY_PROD = "";
		System.clearProperty("horque.devServer");
		System.clearProperty("stub.tapjoy.nofill");
	}

	/**
	 * Clears the captured calls after start-up and idling, so each test's call list holds only the
	 * effects of its own messages.
	 */
	private void start() {
		controller = Game.start();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowNativeBindings.clear();
	}

	private void send(String what, Object... args) {
		NativeBindings.SendJavaMessage(what, args);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String stubLog() {
		// Joining with "; " lets a test compare the whole ordered log, or check just its tail with
		// endsWith.
		return ShadowLog.getLogsForTag("stub.tapjoy").stream().map(log -> log.msg).collect(Collectors.joining("; "));
	}

	@Test
	public void connectCreatesPlacementsAndVideoCachesOnceTheUserIsSet() {
		System.setProperty("horque.devServer", "true");
		HorqueSwitches.HORQUE_TAPJOY_SDK_KEY_DEV = "dev-key";
		HorqueSwitches.HORQUE_TAPJOY_SDK_KEY_PROD = "";
		start();
		// A cache request before the user is set must log nothing. The single requestContent Video
		// in the expected log comes from the request after setUserID.
		send("TAPJOY_DO_CACHE_VIDEO");
		send("SET_TAPJOY_USERID", "u1");
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		send("TAPJOY_DO_CACHE_VIDEO");
		// With horque.devServer true, the dev key is expected and debug mode is enabled. Both
		// placements are created right after connect and onActivityStart.
		assertEquals("connect sdkKey=dev-key flags={}; setDebugEnabled true; onActivityStart; placement Video; placement OfferWall; "
				+ "setUserID u1; requestContent Video", stubLog());
	}

	@Test
	public void videoAvailabilityQueuesACacheAndShowFinishes() {
		start();
		send("SET_TAPJOY_USERID", "u1");
		// The first query finds no video content yet, so it answers false and starts a request.
		// After a second of looper time the content is there, so the second query answers true.
		send("IS_TAPJOY_VIDEO_AD_AVAILABLE");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		send("IS_TAPJOY_VIDEO_AD_AVAILABLE");
		send("SHOW_TAPJOY_VIDEO_AD");
		assertTrue(stubLog().endsWith("requestContent Video; showContent Video"));
		assertEquals(Arrays.asList("PostNativeResult false", "PostNativeResult true"), ShadowNativeBindings.calls);
		// The finish is reported only after another half second of looper time, as the third
		// captured call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("SendNativeMessage SHOW_TAPJOY_VIDEO_AD_FINISHED", ShadowNativeBindings.calls.get(2));
	}

	@Test
	public void offerWallShowsWhenItsContentArrivesAndFinishesOnce() {
		start();
		send("SHOW_TAPJOY_OFFERWALL");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(stubLog().endsWith("requestContent OfferWall; showContent OfferWall"));
		// The nofill property makes the next OfferWall request return no content.
		// SHOW_TAPJOY_OFFERWALL_FINISHED must still be sent once for each request, giving two in
		// total.
		System.setProperty("stub.tapjoy.nofill", "OfferWall");
		send("SHOW_TAPJOY_OFFERWALL");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(stubLog().endsWith("requestContent OfferWall: no fill"));
		assertEquals(Arrays.asList("SendNativeMessage SHOW_TAPJOY_OFFERWALL_FINISHED",
				"SendNativeMessage SHOW_TAPJOY_OFFERWALL_FINISHED"), ShadowNativeBindings.calls);
	}

	@Test
	public void emptyKeyRefusesTheConnectAndNothingShows() {
		// With the dev server off and the prod key cleared, the SDK key is empty. Connect is
		// refused, setUserID logs that it is not connected, the availability query answers false,
		// and the offer wall reports finished without requesting content.
		HorqueSwitches.HORQUE_TAPJOY_SDK_KEY_PROD = "";
		start();
		send("SET_TAPJOY_USERID", "u1");
		send("IS_TAPJOY_VIDEO_AD_AVAILABLE");
		send("SHOW_TAPJOY_OFFERWALL");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("connect refused: empty SDK key; onActivityStart; setUserID u1: not connected", stubLog());
		assertEquals(Arrays.asList("PostNativeResult false", "SendNativeMessage SHOW_TAPJOY_OFFERWALL_FINISHED"), ShadowNativeBindings.calls);
	}

	@Test
	public void actionCompleteAndConsentReachTheSdk() {
		start();
		send("SHOW_TAPJOY_ACTION_COMPLETE", "hook1");
		send("TAPJOY_GDPR_CONSENT");
		// Both calls are expected as the last two log entries, in order, with consent given as
		// TRUE.
		assertTrue(stubLog().endsWith("actionComplete hook1; setUserConsent TRUE"));
	}
}
