/*
 * Exercises the offer-wall and rewarded-ad bridge through the engine message channel under
 * Robolectric. Each test sets switch keys in setUp, starts the activity with a user id, sends
 * named messages and checks the calls recorded by ShadowNativeBindings in order. Stub outcomes are
 * steered by system properties such as no fill, unrewarded, show failure and dev server. The
 * switches, the properties and the started activities all outlive a single test, so tearDown
 * resets every one of them.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fyber.FairBid;
import engine.ShadowNativeBindings;
import java.util.Arrays;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FyberTest {
	private ActivityController<HorqueActivity> controller;

	@Before
	public void setUp() {
		FairBid.reset();
		// The switches are static fields shared by every test in the run; tearDown puts them back
		// to 0 and empty strings.
		HorqueSwitches.HORQUE_SPONSORPAY = 1;
		HorqueSwitches.HORQUE_SPONSORPAY_APPID_DEV = "dev";
		HorqueSwitches.HORQUE_SPONSORPAY_APPID_PROD = "prod";
		HorqueSwitches.HORQUE_SPONSORPAY_FAIRBID_APPID = "fb";
	}

	@After
	public void tearDown() {
		Game.end();
		HorqueSwitches.HORQUE_SPONSORPAY = 0;
		HorqueSwitches.HORQUE_SPONSORPAY_APPID_DEV = HorqueSwitches.HORQUE_SPONSORPAY_APPID_PROD = "";
		HorqueSwitches.HORQUE_SPONSORPAY_FAIRBID_APPID = "";
		// System properties are JVM-wide, so each one a test may set is cleared here; a leftover
		// horque.devServer would make later starts use the dev app id.
		for (String property : new String[] {"horque.devServer", "stub.fairbid.nofill", "stub.fairbid.unrewarded", "stub.fairbid.showfail"})
			System.clearProperty(property);
	}

	private void start(String user) {
		controller = Game.start();
		send("SET_SPONSORPAY_USERID", user);
		// The calls are cleared after the user id is sent, so the SDK start traffic it causes is
		// not part of what expect() compares.
		ShadowNativeBindings.clear();
	}

	private void send(String what, Object... args) {
		NativeBindings.SendJavaMessage(what, args);
		// Idling the main looper runs the handler work posted by SendJavaMessage before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String starts(String tag) {
		// Joins, in logged order, only the messages of the tag that begin with "start", separated
		// by "; ". Two starts give "start appId=dev ...; start appId=prod ...".
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).filter(msg -> msg.startsWith("start")).collect(Collectors.joining("; "));
	}

	private void expect(String... calls) {
		// The whole ordered list must match, not a subset; clearing it afterwards lets a test
		// check in stages.
		assertEquals(Arrays.asList(calls), ShadowNativeBindings.calls);
		ShadowNativeBindings.clear();
	}

	@Test
	public void userIdStartsBothSdksOncePerUserWithTheServersKeys() {
		// Sending the same user twice and a pause/resume cycle must not start the SDKs again; only
		// the change to u2 does. By then the dev-server property is cleared, so that second Fyber
		// start uses the prod id, while FairBid starts with fb both times.
		System.setProperty("horque.devServer", "true");
		start("u1");
		send("SET_SPONSORPAY_USERID", "u1");
		controller.pause().resume();
		System.clearProperty("horque.devServer");
		send("SET_SPONSORPAY_USERID", "u2");
		assertEquals("start appId=dev user=u1 securityToken=none; start appId=prod user=u2 securityToken=none", starts("stub.fyber"));
		assertEquals("start appId=fb; start appId=fb", starts("stub.fairbid"));
	}

	@Test
	public void emptyAppIdsRefuseTheStartAndRequestsFail() {
		// The prod and FairBid ids are empty and no dev-server property is set, so the start is
		// refused. Caching then answers FAILED_TO_CACHE and the offer wall answers ERROR.
		HorqueSwitches.HORQUE_SPONSORPAY_APPID_PROD = HorqueSwitches.HORQUE_SPONSORPAY_FAIRBID_APPID = "";
		start("u1");
		send("SPONSORPAY_CACHE_AD", "p1");
		send("SPONSORPAY_SHOW_OFFERWALL");
		expect("SendNativeMessage SPONSORPAY_FAILED_TO_CACHE", "SendNativeMessage SPONSORPAY_ERROR");
	}

	@Test
	public void rewardedAdCachesAndFinishesWithTheTransaction() {
		start("u1");
		send("SPONSORPAY_CACHE_AD", "p1");
		send("SPONSORPAY_IS_AD_AVAILABLE", "p1");
		send("SPONSORPAY_SHOW_AD", "p1", "t1");
		send("SPONSORPAY_IS_AD_AVAILABLE", "p1");
		// IS_AD_AVAILABLE answers through PostNativeResult: true after caching and false once the
		// ad was shown.
		expect("SendNativeMessage SPONSORPAY_CACHED", "PostNativeResult true", "SendNativeMessage SPONSORPAY_FINISHED", "PostNativeResult false");
		// The transaction id given to SHOW_AD must reach the FairBid stub as pub0.
		assertTrue(ShadowLog.getLogsForTag("stub.fairbid").stream().anyMatch(log -> log.msg.contains("pub0=t1")));
	}

	@Test
	public void rewardedNoFillUnrewardedAndFailedShows() {
		start("u1");
		// Each stub property names the placement it applies to, so one test covers three outcomes:
		// p0 gets no fill, p1 shows unrewarded and aborts, and p2 caches but fails to show.
		System.setProperty("stub.fairbid.nofill", "p0");
		System.setProperty("stub.fairbid.unrewarded", "p1");
		System.setProperty("stub.fairbid.showfail", "p2");
		send("SPONSORPAY_CACHE_AD", "p0");
		send("SPONSORPAY_CACHE_AD", "p1");
		send("SPONSORPAY_SHOW_AD", "p1", "t1");
		send("SPONSORPAY_CACHE_AD", "p2");
		send("SPONSORPAY_SHOW_AD", "p2", "t2");
		expect("SendNativeMessage SPONSORPAY_FAILED_TO_CACHE", "SendNativeMessage SPONSORPAY_CACHED", "SendNativeMessage SPONSORPAY_ABORTED",
				"SendNativeMessage SPONSORPAY_CACHED", "SendNativeMessage SPONSORPAY_ERROR");
	}

	@Test
	public void interstitialFinishesAfterShowOrFailure() {
		start("u1");
		// Only i2 fails to show, yet INTERSTITIAL_FINISHED follows in both cases, after an ERROR
		// for i2; UPDATE_INTERSTITIALS itself posts nothing.
		System.setProperty("stub.fairbid.showfail", "i2");
		send("SPONSORPAY_UPDATE_INTERSTITIALS", "i1");
		send("SPONSORPAY_HAS_INTERSTITIAL", "i1");
		send("SPONSORPAY_SHOW_INTERSTITIAL", "i1");
		expect("PostNativeResult true", "SendNativeMessage SPONSORPAY_INTERSTITIAL_FINISHED");
		send("SPONSORPAY_UPDATE_INTERSTITIALS", "i2");
		send("SPONSORPAY_SHOW_INTERSTITIAL", "i2");
		expect("SendNativeMessage SPONSORPAY_ERROR", "SendNativeMessage SPONSORPAY_INTERSTITIAL_FINISHED");
	}

	@Test
	public void offerWallOpensForResultAndItsResultFinishes() {
		start("u1");
		send("SPONSORPAY_IS_OFFERWALL_AVAILABLE");
		send("SPONSORPAY_SHOW_OFFERWALL");
		// The wall is opened for result; its request code and pub0 extra are checked, then result
		// code -1 (Activity.RESULT_OK) is fed back.
		ShadowActivity.IntentForResult wall = shadowOf(controller.get()).getNextStartedActivityForResult();
		assertEquals(33333, wall.requestCode);
		assertEquals("offerwall", wall.intent.getStringExtra("pub0"));
		shadowOf(controller.get()).receiveResult(wall.intent, -1, null);
		// The result is handled through posted work, so the looper is idled before
		// OFFERWALL_FINISHED is expected.
		shadowOf(Looper.getMainLooper()).idle();
		expect("PostNativeResult true", "SendNativeMessage SPONSORPAY_OFFERWALL_FINISHED");
	}

	@Test
	public void gdprConsentReachesBothSdksAndTestSuiteOpens() {
		start("u1");
		send("SPONSORPAY_GDPR_CONSENT");
		send("SPONSORPAY_SHOW_TEST_SUITE");
		// Consent is read as a gdprConsent boolean from a private preferences file named after
		// each stub's log tag.
		for (String sdk : new String[] {"stub.fyber", "stub.fairbid"})
			assertTrue(controller.get().getSharedPreferences(sdk, Context.MODE_PRIVATE).getBoolean("gdprConsent", false));
		Intent suite = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals("stub.fairbid.TEST_SUITE", suite.getAction());
	}
}
