/*
 * Checks how the Crashlytics and Kochava messages behave. Crashlytics logs and keys are held back
 * until CRASHLYTICS_INITIALIZE and then replayed in order, while user ids go through at once.
 * Kochava answers its device id through PostNativeResult and grants consent. setUp resets the
 * Crashlytics recorder, sets a Kochava app id and starts the game with an empty call record.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.kochava.base.Tracker;
import engine.ShadowNativeBindings;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashlyticsKochavaTest {
	@Before
	public void setUp() {
		FirebaseCrashlytics.reset();
		HorqueSwitches.HORQUE_KOCHAVA_APP_ID = "kohorque-test";
		Game.start();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowNativeBindings.clear();
	}

	@After
	public void tearDown() {
		Game.end();
		HorqueSwitches.HORQUE_KOCHAVA_APP_ID = "";
	}

	private void send(String what, Object... args) {
		NativeBindings.SendJavaMessage(what, args);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void logsAndKeysWaitForInitializeThenGoStraightThrough() {
		send("CRASHLYTICS_LOG", "early");
		send("SET_CRASHLYTICS_USERID", "u0");
		send("CRASHLYTICS_SETKEY", "k", "v");
		// Before initializing, only the user id reaches Crashlytics; the log and the key are held.
		assertEquals(Arrays.asList("user u0"), FirebaseCrashlytics.getInstance().records);

		send("CRASHLYTICS_INITIALIZE", "u1");
		send("CRASHLYTICS_LOG", "late");
		// The new user id comes first, then the held log with its "Horque: " prefix and the held
		// key, then the later log.
		assertEquals(Arrays.asList("user u0", "user u1", "log Horque: early", "key k=v", "log Horque: late"),
				FirebaseCrashlytics.getInstance().records);
	}

	@Test
	public void kochavaAnswersTheDeviceIdAndGrantsConsent() {
		send("KOCHAVA_GET_DEVICE_ID");
		assertFalse(Tracker.getDeviceId().isEmpty());
		// The id is answered as a direct result, with no message sent.
		assertEquals(Arrays.asList("PostNativeResult " + Tracker.getDeviceId()), ShadowNativeBindings.calls);

		send("KOCHAVA_GDPR_CONSENT");
		assertTrue(Tracker.isConsentGranted());
	}
}
