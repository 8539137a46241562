/*
 * Checks the help-desk integration: setUp enables it through static switches, then each test
 * starts the activity and sends HELPSHIFT_-prefixed messages. Results are read from the stub's log
 * lines or from the recorded engine calls. log() joins every message of one tag with newlines, so
 * one substring check can span several entries. LazyLoad.ON makes Robolectric create the
 * Application only when it is first used.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import engine.ShadowNativeBindings;
import java.util.Arrays;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class HelpshiftTest {
	@Before
	public void setUp() {
		HorqueSwitches.HORQUE_HELPSHIFT = 1;
		HorqueSwitches.HORQUE_HELPSHIFT_API_KEY = "key";
		HorqueSwitches.HORQUE_HELPSHIFT_DOMAIN = "d.example";
		HorqueSwitches.HORQUE_HELPSHIFT_APP_ID = "app";
	}

	@After
	public void tearDown() {
		Game.end();
		HorqueSwitches.HORQUE_HELPSHIFT = 0;
		HorqueSwitches.HORQUE_HELPSHIFT_API_KEY = HorqueSwitches.HORQUE_HELPSHIFT_DOMAIN = "";
		HorqueSwitches.HORQUE_HELPSHIFT_APP_ID = "";
		System.clearProperty("stub.helpshift.unread");
	}

	private void start() {
		Game.start();
		shadowOf(Looper.getMainLooper()).idle();
		// Calls are cleared after idling, so install-time traffic does not reach the assertions.
		ShadowNativeBindings.clear();
	}

	private void send(String what, Object... args) {
		NativeBindings.SendJavaMessage("HELPSHIFT_" + what, args);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
	}

	@Test
	public void applicationInstallsWithTheSwitchesKeys() {
		start();
		String log = log("stub.helpshift");
		assertTrue(log.contains("install apiKey=key domain=d.example appId=app") && log.contains("installed"));
	}

	@Test
	public void badKeysAreLoggedAndTheGameStillStarts() {
		// An empty API key is logged under the Horque tag as invalid credentials. The activity
		// still exists, and a later SHOW_FAQ produces no engine call.
		HorqueSwitches.HORQUE_HELPSHIFT_API_KEY = "";
		start();
		send("SHOW_FAQ");
		assertTrue(log("Horque").contains("invalid install credentials"));
		assertNotNull(HorqueActivity.GetActivity());
		assertEquals(0, ShadowNativeBindings.calls.size());
	}

	@Test
	public void faqsOpenWithTheConfigAndTheSessionEndIsSent() {
		start();
		// Custom data is built between INIT_CUSTOM_DATA and END_CUSTOM_DATA. The FAQ log must then
		// show the contact-us mode, requireEmail, the level entry and the tag list as hs-tags, and
		// the session end must be sent.
		send("INIT_CUSTOM_DATA");
		send("SET_CUSTOM_CONTACTUS", "hide");
		send("SET_CUSTOM_DATA", "level", "12");
		send("SET_CUSTOM_TAG", "vip");
		send("END_CUSTOM_DATA");
		send("SHOW_FAQ");
		String faqs = log("stub.helpshift");
		assertTrue(faqs.contains("enableContactUs=AFTER_VIEWING_FAQS") && faqs.contains("requireEmail=true"));
		assertTrue(faqs.contains("level=12") && faqs.contains("hs-tags=[vip]"));
		assertEquals(Arrays.asList("SendNativeMessage HELPSHIFT_SESSION_ENDED"), ShadowNativeBindings.calls);
	}

	@Test
	public void notificationCountAnswersTheUnreadCount() {
		// The unread count is set before start, and the answer is posted as the number 3.
		System.setProperty("stub.helpshift.unread", "3");
		start();
		send("GET_NOTIFICATION_COUNT");
		assertEquals(Arrays.asList("PostNativeResult 3"), ShadowNativeBindings.calls);
	}
}
