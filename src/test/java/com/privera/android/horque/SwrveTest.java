/*
 * Tests, under Robolectric, how the game's Swrve integration answers messages sent through
 * NativeBindings.SendJavaMessage. Each test starts the game with Swrve switched on and separate
 * prod and sandbox app ids and keys, and idles the main looper after every message. It then checks
 * two records: the native calls captured in ShadowNativeBindings.calls, and the lines logged under
 * the stub.swrve tag. tearDown restores the static switches and clears the system properties that
 * the tests set, since both outlive a single test.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.swrve.sdk.SwrveSDK;
import engine.ShadowNativeBindings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SwrveTest {
	private ActivityController<HorqueActivity> controller;

	@Before
	public void setUp() {
		SwrveSDK.reset();
		HorqueSwitches.HORQUE_SWRVE = 1;
		HorqueSwitches.HORQUE_SWRVE_APPID_PROD = "7";
		HorqueSwitches.HORQUE_SWRVE_API_KEY_PROD = "pk";
		HorqueSwitches.HORQUE_SWRVE_APPID_SANDBOX = "8";
		HorqueSwitches.HORQUE_SWRVE_API_KEY_SANDBOX = "sk";
		controller = Game.start();
		shadowOf(Looper.getMainLooper()).idle();
		// The calls are cleared only after the looper has idled, so work that start-up posted is
		// not counted. The lists the tests compare then hold only what their own messages cause.
		ShadowNativeBindings.clear();
	}

	@After
	public void tearDown() {
		Game.end();
		HorqueSwitches.HORQUE_SWRVE = 0;
		HorqueSwitches.HORQUE_SWRVE_APPID_PROD = HorqueSwitches.HORQUE_SWRVE_API_KEY_PROD = "";
		HorqueSwitches.HORQUE_SWRVE_APPID_SANDBOX = HorqueSwitches.HORQUE_SWRVE_API_KEY_SANDBOX = "";
		System.clearProperty("horque.devServer");
		System.clearProperty("stub.swrve.campaigns");
	}

	/**
	 * Idling after each message runs whatever its handling posted to the main looper, so the
	 * assertions that follow see its effects.
	 */
	private void send(String what, Object... args) {
		NativeBindings.SendJavaMessage(what, args);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> sdkLog() {
		return ShadowLog.getLogsForTag("stub.swrve").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	/**
	 * Runs pause/resume, low memory and a new VIEW intent, then stops and destroys the activity.
	 * The expected SDK log below holds no line for the stop or for the new intent.
	 */
	private void lifecycle() {
		controller.pause().resume();
		controller.get().onLowMemory();
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://x")));
		controller.pause().stop().destroy();
	}

	@Test
	public void initCreatesTheSdkOnceWithTheServersKeys() {
		send("INIT_SWRVE_SDK", "u1");
		// The repeated INIT for the same user must not create a second instance; only two create
		// lines are expected over the three INITs.
		send("INIT_SWRVE_SDK", "u1");
		// With horque.devServer true, the fresh start and the new user are expected to create an
		// instance with the sandbox app id 8 and key sk instead of 7 and pk.
		System.setProperty("horque.devServer", "true");
		Game.start();
		send("INIT_SWRVE_SDK", "u2");
		List<String> created = sdkLog().stream().filter(m -> m.startsWith("create")).collect(Collectors.toList());
		assertEquals(2, created.size());
		assertTrue(created.get(0).startsWith("createInstance appId=7 apiKey=pk SwrveConfig{userId=u1"));
		assertTrue(created.get(1).startsWith("createInstance appId=8 apiKey=sk SwrveConfig{userId=u2"));
	}

	@Test
	public void withoutCampaignTheZoneEventIsSentAndNoAdShows() {
		send("INIT_SWRVE_SDK", "u1");
		send("IS_SWRVE_AD_AVAILABLE", "Rewarded");
		send("SHOW_SWRVE_AD", "Rewarded");
		// With no campaign, the availability query posts false and the show request reports
		// SWRVE_AD_FAIL. The zone event is still sent, logged in lower case.
		assertEquals(Arrays.asList("PostNativeResult false", "SendNativeMessage SWRVE_AD_FAIL"), ShadowNativeBindings.calls);
		assertTrue(sdkLog().contains("sent [client.adzone.rewarded]"));
	}

	@Test
	public void campaignMessageShowsAndItsButtonSendsTheAction() {
		// Gives the SDK a campaign for the rewarded zone event whose message has one button
		// labelled claim.
		System.setProperty("stub.swrve.campaigns", "Client.AdZone.Rewarded|claim");
		send("INIT_SWRVE_SDK", "u1");
		send("IS_SWRVE_AD_AVAILABLE", "Rewarded");
		send("SHOW_SWRVE_AD", "Rewarded");
		ArrayList<View> buttons = new ArrayList<>();
		controller.get().mViewGroup.findViewsWithText(buttons, "claim", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, buttons.size());
		buttons.get(0).performClick();
		// The order is checked: the dismissal is reported before the custom action that carries
		// the button's label.
		assertEquals(Arrays.asList("PostNativeResult true", "SendNativeMessage SWRVE_AD_DISMISSED",
				"SendNativeMessage SWRVE_CUSTOM_ACTION claim"), ShadowNativeBindings.calls);
		// A null grandparent shows that the message's container was detached from the activity's
		// view group after the click.
		assertNull(buttons.get(0).getParent().getParent());
	}

	@Test
	public void lifecycleReachesTheSdkOnlyOnceInitialised() {
		lifecycle();
		// Before INIT, no lifecycle step may reach the SDK. lifecycle() destroyed the activity, so
		// a new game is started before initialising.
		assertTrue(sdkLog().isEmpty());
		controller = Game.start();
		send("INIT_SWRVE_SDK", "u1");
		// Clears the creation output so that the expected list holds only the lifecycle calls.
		ShadowLog.clear();
		lifecycle();
		assertEquals(Arrays.asList("onPause", "onResume", "onLowMemory", "onPause", "onDestroy"), sdkLog());
	}
}
