/*
 * Drives commerce in HorqueSKUActivity with engine messages sent through
 * NativeBindings.SendJavaMessage, then counts the exact lines recorded in
 * ShadowNativeBindings.calls. The catalog comes from the "stub.billing.catalog" property, whose
 * entries are separated by ";" with "|" between id, title and price. Each test starts the game and
 * runs the main looper after each message. setUp resets the recorder and BillingClient, and
 * tearDown ends the game and restores the property and the billing switch.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import engine.ShadowNativeBindings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// Commerce through HorqueSKUActivity on the Play Billing stand-in.
@RunWith(RobolectricTestRunner.class)
public class CommerceTest {
	/**
	 * Saved so a test that sets HORQUE_GOOGLE_BILLING to 1 cannot carry that value into later
	 * tests.
	 */
	private final int googleBilling = HorqueSwitches.HORQUE_GOOGLE_BILLING;

	@Before
	public void setUp() {
		ShadowNativeBindings.clear();
		BillingClient.reset();
		System.setProperty("stub.billing.catalog", "gems|Gems|$0.99;coins|Coins|$1.99");
	}

	@After
	public void tearDown() {
		Game.end();
		System.clearProperty("stub.billing.catalog");
		HorqueSwitches.HORQUE_GOOGLE_BILLING = googleBilling;
	}

	private static ActivityController<HorqueActivity> start() {
		ActivityController<HorqueActivity> game = Game.start();
		// Duration.ZERO runs only what is already due, so the startup work finishes before the
		// test goes on.
		idle(Duration.ZERO);
		return game;
	}

	private static void idle(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/**
	 * Delivers and handles the message before returning, so assertions see its effects.
	 */
	private static void send(String what, Object... args) {
		NativeBindings.SendJavaMessage(what, args);
		idle(Duration.ZERO);
	}

	private static int count(String line) {
		return Collections.frequency(ShadowNativeBindings.calls, "SendNativeMessage " + line);
	}

	/**
	 * Iterates a copy of the recorded calls and keeps only the purchase-completed lines.
	 */
	private static List<String> completed() {
		List<String> lines = new ArrayList<>();
		for (String line : new ArrayList<>(ShadowNativeBindings.calls)) {
			if (line.startsWith("SendNativeMessage COMMERCE_PURCHASE_COMPLETED ")) {
				lines.add(line);
			}
		}
		return lines;
	}

	// Pays the next flow for id (the test's own grant), buys it and gives the reported token.
	private static String buy(String id) {
		BillingClient.grantPurchase(id);
		send("COMMERCE_PURCHASE", id);
		List<String> lines = completed();
		// The token is the second field. For example, "SendNativeMessage
		// COMMERCE_PURCHASE_COMPLETED gems, tok1, {json}, sig" split on ", " gives "tok1" at index
		// 1.
		return lines.get(lines.size() - 1).split(", ")[1];
	}

	@Test
	public void setupConnectsAndBillingIsAvailable() {
		start();
		send("COMMERCE_CHECK_AVAILABLE");
		// Setup reports its result as an analytic event even when the code is 0 and billing is
		// available.
		assertEquals(1, count("ANALYTIC_EVENT iab_error, type, billing_initialization_error, code, 0"));
		assertEquals(1, count("COMMERCE_CHECK_AVAILABLE_COMPLETED true"));
	}

	@Test
	public void productInfoListsKnownProductsOnEachRequest() {
		start();
		send("COMMERCE_PRODUCT_INFO_REQUEST", 2, "gems", "unknown");
		send("COMMERCE_PRODUCT_INFO_REQUEST", 2, "gems", "unknown");
		// Each request gets its own answer, and the unknown id adds no line.
		assertEquals(2, count("COMMERCE_PRODUCT_INFO_REQUEST_COMPLETED gems, Gems, $0.99"));
	}

	@Test
	public void failedProductQueryIsReportedOnlyWithANetwork() {
		System.setProperty("stub.billing.catalog", "gems|Gems");
		HorqueActivity game = start().get();
		send("COMMERCE_PRODUCT_INFO_REQUEST", 1, "gems");
		String failed = "ANALYTIC_EVENT iab_error, type, inventory_query_error, code, ERROR";
		assertEquals(1, count(failed));
		// With no active network the same query failure is not reported a second time.
		shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		send("COMMERCE_PRODUCT_INFO_REQUEST", 1, "gems");
		assertEquals(1, count(failed));
	}

	@Test
	public void purchaseIsUnpaidUnlessTheTestPays() {
		start();
		send("COMMERCE_PURCHASE", "gems");
		// Without a grant the flow ends with a "false, false" cancel and a purchasing_cancelled
		// event, and nothing completes.
		assertEquals(1, count("COMMERCE_PURCHASE_CANCELED false, false"));
		assertEquals(1, count("ANALYTIC_EVENT iab_error, type, purchasing_cancelled, response, nope"));
		assertTrue(completed().isEmpty());

		String token = buy("gems");
		String[] fields = completed().get(0).split(", ");
		assertEquals("SendNativeMessage COMMERCE_PURCHASE_COMPLETED gems", fields[0]);
		assertTrue(fields[2].contains("\"purchaseToken\":\"" + token + "\""));
		assertTrue(fields[3].length() > 0);
	}

	@Test
	public void unknownProductCancelsThePurchase() {
		start();
		send("COMMERCE_PURCHASE", "unknown");
		assertEquals(1, count("ANALYTIC_EVENT iab_error, type, purchase_bad_state2"));
		assertEquals(1, count("COMMERCE_PURCHASE_CANCELED true, false"));
	}

	@Test
	public void consumeUsesUpTheOwnedPurchase() {
		start();
		String token = buy("gems");
		send("COMMERCE_CONSUME_PURCHASE", token);
		String failed = "ANALYTIC_EVENT iab_error, type, billing_consuming_error, code, 8";
		assertEquals(0, count(failed));
		// Only the second consume of the same token reports the consuming error.
		send("COMMERCE_CONSUME_PURCHASE", token);
		assertEquals(1, count(failed));
	}

	// An acknowledged purchase is reported again only by a query, and only for a product whose
	// details say in-app (the type string is read from the store's answer, so == would miss it).
	@Test
	public void acknowledgedPurchaseIsReportedOnlyForAQueriedInAppProduct() {
		start();
		send("COMMERCE_ACKNOWLEDGE_PURCHASE", buy("gems"));
		ShadowNativeBindings.clear();
		// Each start builds a fresh activity that has to rediscover the acknowledged purchase;
		// only the gems query reports it, exactly once.
		start();
		send("COMMERCE_PRODUCT_INFO_REQUEST", 1, "coins");
		assertEquals(0, completed().size());
		start();
		send("COMMERCE_PRODUCT_INFO_REQUEST", 1, "gems");
		assertEquals(1, completed().size());
	}

	@Test
	public void resumeReportsAPurchaseMadeMeanwhileOnce() {
		ActivityController<HorqueActivity> game = start();
		HorqueSwitches.HORQUE_GOOGLE_BILLING = 1;
		send("COMMERCE_PRODUCT_INFO_REQUEST", 1, "gems");
		game.pause();
		// The purchase happens through a second activity while the first is paused; the first
		// reports it once on resume and not again after another pause and resume.
		start();
		buy("gems");
		ShadowNativeBindings.clear();
		game.resume();
		idle(Duration.ofSeconds(1));
		assertEquals(1, completed().size());
		game.pause().resume();
		idle(Duration.ofSeconds(1));
		assertEquals(1, completed().size());
	}

	@Test
	public void notConnectedTakesTheBadStateBranches() {
		HorqueActivity gone = start().destroy().get();
		for (String what : new String[] {"COMMERCE_CHECK_AVAILABLE", "COMMERCE_PURCHASE", "COMMERCE_CONSUME_PURCHASE",
				"COMMERCE_ACKNOWLEDGE_PURCHASE", "COMMERCE_PRODUCT_INFO_REQUEST"}) {
			// Posted on the destroyed instance's own handler after onDestroy flushed it, so each
			// message still runs, with billing not connected.
			gone.PostMessage(what, 0, "gems");
		}
		idle(Duration.ZERO);
		assertEquals(1, count("COMMERCE_CHECK_AVAILABLE_COMPLETED false"));
		assertEquals(1, count("ANALYTIC_EVENT iab_error, type, purchase_bad_state"));
		assertEquals(1, count("COMMERCE_PURCHASE_CANCELED true, false"));
		assertEquals(1, count("ANALYTIC_EVENT iab_error, type, consume_bad_state"));
		assertEquals(1, count("ANALYTIC_EVENT iab_error, type, acknowledge_bad_state"));
		assertEquals(1, count("ANALYTIC_EVENT iab_error, type, product_request_bad_state"));

		// The product request posts a check that builds a new client a second later.
		ShadowNativeBindings.clear();
		idle(Duration.ofSeconds(1));
		assertEquals(1, count("ANALYTIC_EVENT iab_error, type, billing_initialization_error, code, 0"));
	}
}
