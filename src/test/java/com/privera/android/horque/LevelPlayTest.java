/*
 * Drives the rewarded-video and interstitial mediation through SUPERSONIC_-prefixed messages.
 * setUp sets the app keys and ad unit ids, starts the activity and clears the calls, so each test
 * sees only its own engine traffic. System properties name a placement or ad unit that is capped
 * or gets no fill, and logged() counts stub log lines by prefix. init() sends INIT and discards
 * the load notices it produces.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.mediation.LevelPlay;
import engine.ShadowNativeBindings;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LevelPlayTest {
	@Before
	public void setUp() {
		LevelPlay.reset();
		HorqueSwitches.HORQUE_SUPERSONIC = 1;
		HorqueSwitches.HORQUE_SUPERSONIC_APPKEY_PROD = "pk";
		HorqueSwitches.HORQUE_SUPERSONIC_APPKEY_DEV = "dk";
		HorqueSwitches.LEVELPLAY_REWARDED_UNIT_PROD = "rv";
		HorqueSwitches.LEVELPLAY_INTERSTITIAL_UNIT_PROD = "is";
		Game.start();
		shadowOf(Looper.getMainLooper()).idle();
		// Startup calls are discarded so each test's list begins with its own messages.
		ShadowNativeBindings.clear();
	}

	@After
	public void tearDown() {
		Game.end();
		HorqueSwitches.HORQUE_SUPERSONIC = 0;
		HorqueSwitches.HORQUE_SUPERSONIC_APPKEY_PROD = HorqueSwitches.HORQUE_SUPERSONIC_APPKEY_DEV = "";
		HorqueSwitches.LEVELPLAY_REWARDED_UNIT_PROD = "";
		HorqueSwitches.LEVELPLAY_INTERSTITIAL_UNIT_PROD = "";
		System.clearProperty("horque.devServer");
		System.clearProperty("stub.levelplay.capped");
		System.clearProperty("stub.levelplay.nofill");
	}

	private void send(String what, Object... args) {
		NativeBindings.SendJavaMessage("SUPERSONIC_" + what, args);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private long logged(String text) {
		// Counts lines that start with the text, so "init appKey=" matches every init attempt
		// whatever the key.
		return ShadowLog.getLogsForTag("stub.levelplay").stream().filter(item -> item.msg.startsWith(text)).count();
	}

	private void init() {
		send("INIT", "u1");
		ShadowNativeBindings.clear();
	}

	@Test
	public void initLoadsBothAdsOnceWithTheServersKey() {
		// A second INIT for the same user loads nothing new, so each ad reports once. With the
		// dev-server property, a new user inits with the dev key.
		send("INIT", "u1");
		send("INIT", "u1");
		assertEquals(Arrays.asList("SendNativeMessage SUPERSONIC_VIDEO_CACHED",
				"SendNativeMessage SUPERSONIC_INTERSTITIAL_LOADED"), ShadowNativeBindings.calls);
		assertEquals(1, logged("init appKey=pk userId=u1"));
		System.setProperty("horque.devServer", "true");
		send("INIT", "u2");
		assertEquals(1, logged("init appKey=dk userId=u2"));
	}

	@Test
	public void failedInitIsTriedThreeTimesAtMost() {
		HorqueSwitches.HORQUE_SUPERSONIC_APPKEY_PROD = "";
		// An empty prod key makes init fail. It is attempted three times in all, and no engine
		// call follows.
		send("INIT", "u1");
		assertEquals(3, logged("init appKey="));
		assertEquals(0, ShadowNativeBindings.calls.size());
	}

	@Test
	public void videoShowsThenIsCachedAgain() {
		init();
		send("IS_VIDEO_AVAILABLE", "p1");
		send("SHOW_VIDEO", "p1");
		send("IS_VIDEO_AVAILABLE", "p1");
		// After the video finishes it is cached again, so availability is still true.
		assertEquals(Arrays.asList("PostNativeResult true", "SendNativeMessage SUPERSONIC_VIDEO_BEGIN",
				"SendNativeMessage SUPERSONIC_VIDEO_FINISHED", "SendNativeMessage SUPERSONIC_VIDEO_CACHED",
				"PostNativeResult true"), ShadowNativeBindings.calls);
	}

	@Test
	public void unavailableOrCappedVideoGivesAnError() {
		// Before INIT, availability is false and SHOW_VIDEO errors. After INIT a capped placement
		// gives the same answers, and no showAd reaches the SDK.
		send("IS_VIDEO_AVAILABLE");
		send("SHOW_VIDEO");
		send("INIT", "u1");
		System.setProperty("stub.levelplay.capped", "p1");
		send("IS_VIDEO_AVAILABLE", "p1");
		send("SHOW_VIDEO", "p1");
		assertEquals(Arrays.asList("PostNativeResult false", "SendNativeMessage SUPERSONIC_VIDEO_ERROR",
				"SendNativeMessage SUPERSONIC_VIDEO_CACHED", "SendNativeMessage SUPERSONIC_INTERSTITIAL_LOADED",
				"PostNativeResult false", "SendNativeMessage SUPERSONIC_VIDEO_ERROR"), ShadowNativeBindings.calls);
		assertEquals(0, logged("showAd"));
	}

	@Test
	public void interstitialClosesAlsoWhenNotReadyAndLoadsOnRequest() {
		init();
		// CLOSED follows every SHOW_INTERSTITIAL, whether or not an ad was ready. Two
		// LOAD_INTERSTITIAL requests yield one LOADED, the capped p2 also closes, and showAd is
		// logged twice across the three shows.
		send("IS_INTERSTITIAL_AVAILABLE", "p1");
		send("SHOW_INTERSTITIAL", "p1");
		send("SHOW_INTERSTITIAL", "p1");
		send("LOAD_INTERSTITIAL");
		send("LOAD_INTERSTITIAL");
		System.setProperty("stub.levelplay.capped", "p2");
		send("SHOW_INTERSTITIAL", "p2");
		assertEquals(Arrays.asList("PostNativeResult true", "SendNativeMessage SUPERSONIC_INTERSTITIAL_CLOSED",
				"SendNativeMessage SUPERSONIC_INTERSTITIAL_CLOSED", "SendNativeMessage SUPERSONIC_INTERSTITIAL_LOADED",
				"SendNativeMessage SUPERSONIC_INTERSTITIAL_CLOSED"), ShadowNativeBindings.calls);
		assertEquals(2, logged("showAd INTERSTITIAL"));
	}

	@Test
	public void interstitialNoFillIsReportedAndCappedIsUnavailable() {
		// nofill names the interstitial unit id "is" rather than a placement, so its load reports
		// LOAD_FAILED. The capped p1 answers false even after init.
		System.setProperty("stub.levelplay.nofill", "is");
		System.setProperty("stub.levelplay.capped", "p1");
		send("IS_INTERSTITIAL_AVAILABLE", "p2");
		send("INIT", "u1");
		send("IS_INTERSTITIAL_AVAILABLE", "p1");
		assertEquals(Arrays.asList("PostNativeResult false", "SendNativeMessage SUPERSONIC_VIDEO_CACHED",
				"SendNativeMessage SUPERSONIC_INTERSTITIAL_LOAD_FAILED", "PostNativeResult false"),
				ShadowNativeBindings.calls);
	}

	@Test
	public void gdprConsentIsGiven() {
		// Consent reaches the SDK without any INIT.
		send("GDPR_CONSENT");
		assertEquals(1, logged("setConsent true"));
	}
}
