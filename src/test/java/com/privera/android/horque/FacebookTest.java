/*
 * Tests the Facebook message handling. Each message is sent with a "FACEBOOK_" prefix, and the
 * account and graph answers come from "stub.facebook." system properties. Results are checked as
 * the exact ordered list of ShadowNativeBindings.calls, or as log lines under the tag
 * "stub.facebook". setUp enables the switch with app id 123, account 42 and a profile for that
 * user; tearDown clears all of it.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import engine.ShadowNativeBindings;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	/**
	 * The property suffixes tearDown clears, so an answer set by one test never reaches the next.
	 */
	private static final String[] PROPERTIES = {"account", "graph.me", "graph.me/likes", "graph.me/friends"};
	private HorqueActivity activity;

	@Before
	public void setUp() {
		FacebookSdk.reset();
		HorqueSwitches.HORQUE_FACEBOOK = 1;
		HorqueSwitches.HORQUE_FACEBOOK_APP_ID = "123";
		System.setProperty("stub.facebook.account", "42");
		System.setProperty("stub.facebook.graph.me", "{\"id\":\"42\",\"name\":\"Pat\",\"gender\":\"f\"}");
		activity = Game.start().get();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowNativeBindings.clear();
	}

	@After
	public void tearDown() {
		Game.end();
		HorqueSwitches.HORQUE_FACEBOOK = 0;
		HorqueSwitches.HORQUE_FACEBOOK_APP_ID = "";
		for (String name : PROPERTIES) {
			System.clearProperty("stub.facebook." + name);
		}
	}

	private void send(String what, Object... args) {
		NativeBindings.SendJavaMessage("FACEBOOK_" + what, args);
		// Runs work due within 10 ms, not only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/**
	 * Clears the recorded calls so assertions see only what follows the login.
	 */
	private void login() {
		send("LOGIN");
		ShadowNativeBindings.clear();
	}

	private List<String> calls(String... expected) {
		return Arrays.asList(expected);
	}

	private List<String> stubLog(String prefix) {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("stub.facebook")) {
			if (item.msg.startsWith(prefix)) {
				lines.add(item.msg);
			}
		}
		return lines;
	}

	@Test
	public void loginLearnsAboutMeAndRevokeLogsOut() {
		send("LOGIN");
		send("IS_LOGGED_IN");
		send("REVOKE_OAUTH");
		send("IS_LOGGED_IN");
		// Login reports "true, false" and then the profile update; IS_LOGGED_IN answers as a
		// direct result, true before the revoke and false after it.
		assertEquals(calls("SendNativeMessage FACEBOOK_LOGGED_IN true, false", "SendNativeMessage FACEBOOK_ABOUT_ME_UPDATED",
				"PostNativeResult true", "PostNativeResult false"), ShadowNativeBindings.calls);
	}

	@Test
	public void loginWithoutAccountIsCancelledAndWithoutAppIdFails() {
		System.clearProperty("stub.facebook.account");
		send("LOGIN");
		// With no account the login ends cancelled ("false, true"); after a fresh start with an
		// empty app id it fails with "false, false".
		assertEquals(calls("SendNativeMessage FACEBOOK_LOGGED_IN false, true"), ShadowNativeBindings.calls);
		System.setProperty("stub.facebook.account", "42");
		HorqueSwitches.HORQUE_FACEBOOK_APP_ID = "";
		Game.start();
		ShadowNativeBindings.clear();
		send("LOGIN");
		assertEquals(calls("SendNativeMessage FACEBOOK_LOGGED_IN false, false"), ShadowNativeBindings.calls);
	}

	@Test
	public void readPermissionsLogInOnlyForMissingOnesAndCallBackOnce() {
		login();
		// s0 asks only for permissions the login already holds, so it calls back at once without
		// logging in; s1 adds user_likes and logs in first. Each request gets exactly one
		// callback, including s2, whose login is cancelled.
		send("REQUEST_READ_PERMISSIONS", "public_profile user_friends", "s0");
		send("REQUEST_READ_PERMISSIONS", "public_profile user_likes", "s1");
		send("HAS_PERMISSION", "user_likes");
		send("HAS_PERMISSION", "user_photos");
		System.clearProperty("stub.facebook.account");
		send("REQUEST_READ_PERMISSIONS", "user_photos", "s2");
		send("REVOKE_OAUTH");
		assertEquals(calls("SendNativeMessage FACEBOOK_PERMISSION_CALLBACK s0", "SendNativeMessage FACEBOOK_LOGGED_IN true, false",
				"SendNativeMessage FACEBOOK_PERMISSION_CALLBACK s1", "SendNativeMessage FACEBOOK_ABOUT_ME_UPDATED",
				"PostNativeResult true", "PostNativeResult false", "SendNativeMessage FACEBOOK_LOGGED_IN false, true",
				"SendNativeMessage FACEBOOK_PERMISSION_CALLBACK s2"), ShadowNativeBindings.calls);
	}

	@Test
	public void userFactsComeFromMeAndAreEmptyWhenAbsent() {
		send("GET_USER_NAME");
		// Before login the name is answered as an empty string.
		assertEquals(calls("PostNativeResult "), ShadowNativeBindings.calls);
		login();
		for (String what : new String[] {"OAUTH", "ATTRIBUTION_ID", "USER_ID", "USER_NAME", "USER_GENDER", "USER_BDAY"}) {
			send("GET_" + what);
		}
		// The token comes from the access token and the id, name and gender from the profile; the
		// attribution id and the birthday, absent from the profile, are empty.
		assertEquals(calls("PostNativeResult " + AccessToken.getCurrentAccessToken().getToken(),
				"PostNativeResult ", "PostNativeResult 42", "PostNativeResult Pat", "PostNativeResult f", "PostNativeResult "),
				ShadowNativeBindings.calls);
	}

	@Test
	public void friendRequestsOpenTheRequestsDialogAndInvitesTheGameRequestDialog() {
		// Works before login too. The count 3 covers the listed recipients, and the repeated "a"
		// appears once in "to=a,b".
		send("SEND_FRIEND_REQUEST", "Hi", "d1", 3, "a", "b", "a");
		login();
		send("POPULATE_FRIEND_REQUEST", "Yo", 1, "c");
		send("SEND_FRIEND_REQUEST", "Zz", "", 2, "e", "f");
		send("INVITE_FRIENDS", "T", "M");
		List<String> dialogs = stubLog("web dialog apprequests app 123 ");
		assertEquals(3, dialogs.size());
		assertTrue(dialogs.get(0).contains("message=Hi") && dialogs.get(0).contains("data=d1") && dialogs.get(0).contains("to=a,b"));
		// An empty data argument, or none at all, leaves data= out of the dialog.
		assertTrue(dialogs.get(1).contains("message=Yo") && !dialogs.get(1).contains("data=") && dialogs.get(1).contains("to=c"));
		assertTrue(dialogs.get(2).contains("message=Zz") && !dialogs.get(2).contains("data=") && dialogs.get(2).contains("to=e,f"));
		// Invites use the game request dialog filtered to people who do not use the app.
		assertEquals(calls("game request dialog title=T, message=M, filters=APP_NON_USERS: sent"), stubLog("game request"));
	}

	@Test
	public void shareOpensTheShareDialogWithTheLink() {
		send("SHARE", "https://example.com/a", "title", "body", "image", "label");
		assertEquals(calls("share dialog link https://example.com/a: shared"), stubLog("share"));
	}

	@Test
	public void pagesOpenInTheWebViewOrTheAppAndClosingIsReported() {
		send("LIKE_PAGE", "77");
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://www.facebook.com/77", shadowOf(page).getLastLoadedUrl());
		dialog.dismiss();
		PackageInfo app = new PackageInfo();
		app.packageName = "com.facebook.katana";
		shadowOf(activity.getPackageManager()).installPackage(app);
		send("VISIT_PAGE", "77");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("fb://page/77", started.intent.getDataString());
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(calls("SendNativeMessage IN_APP_WEB_CLOSED FacebookWebViewClosed, true",
				"SendNativeMessage IN_APP_WEB_CLOSED FacebookWebViewClosed, true"), ShadowNativeBindings.calls);
	}

	@Test
	public void pageLikesAreAskedOnInvalidateCachedOtherwiseAndErrorsReported() {
		login();
		System.setProperty("stub.facebook.graph.me/likes", "{\"data\":[{\"name\":\"x\"},{\"id\":\"77\"}]}");
		// The first ask with invalidate true answers Unknown and then reports Liked once the likes
		// arrive, skipping the entry without an id. The cached ask answers Liked directly, 88 is
		// missing and so Unliked, and a missing likes answer gives Unknown plus a server error.
		send("IS_ID_LIKED", "77", true);
		send("IS_ID_LIKED", "77", false);
		send("IS_ID_LIKED", "88", true);
		System.clearProperty("stub.facebook.graph.me/likes");
		send("IS_ID_LIKED", "77", true);
		assertEquals(calls("PostNativeResult Unknown", "SendNativeMessage FACEBOOK_LIKES_UPDATED 77, Liked", "PostNativeResult Liked",
				"PostNativeResult Unknown", "SendNativeMessage FACEBOOK_LIKES_UPDATED 88, Unliked",
				"PostNativeResult Unknown", "SendNativeMessage FACEBOOK_SERVER_ERROR"), ShadowNativeBindings.calls);
	}

	@Test
	public void profilePictureFreshInCacheAnswersAtOnceStaleIsFetchedAgain() throws Exception {
		File dir = new File(activity.getFilesDir(), "pics");
		dir.mkdirs();
		// The cached picture is named "profilePic" plus the user id plus ".png" inside the given
		// directory.
		File file = new File(dir, "profilePic42.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		send("GET_PROFILE_PICTURE", "42", dir.getPath(), "sel");
		assertEquals(calls("SendNativeMessage DOWNLOAD_IMAGE_FINISHED true, " + file.getPath() + ", sel"), ShadowNativeBindings.calls);
		// The fetch is queued, not run: no test reaches graph.facebook.com.
		List<Runnable> fetches = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		// Ages the file by 2 days (172,800,000 ms); the stale file is deleted and a fetch queued,
		// with nothing reported until it runs.
		file.setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
		ShadowNativeBindings.clear();
		send("GET_PROFILE_PICTURE", "42", dir.getPath(), "sel");
		assertFalse(file.exists());
		assertEquals(1, fetches.size());
		assertTrue(ShadowNativeBindings.calls.isEmpty());
	}

	@Test
	public void socialFriendsSkipEntriesThatFailToParse() {
		login();
		System.setProperty("stub.facebook.graph.me/friends", "{\"data\":[{\"id\":\"7\",\"name\":\"A\",\"devices\":[{\"os\":\"Android\"}]},"
				+ "{\"id\":\"8\"},{\"id\":\"9\",\"name\":\"B\",\"devices\":[{\"os\":\"Windows\"}]}]}");
		send("LOAD_SOCIAL_FRIENDS");
		// Friend 8 has no name and is dropped. Each kept friend gives id, name and a device flag,
		// each followed by "\0": 7, A, 1 for the Android device and 9, B, 0 for the Windows one.
		assertEquals(calls("SendNativeMessage FACEBOOK_LOAD_SOCIAL_FRIENDS_COMPLETE 7\\0A\\01\\09\\0B\\00\\0"), ShadowNativeBindings.calls);
	}

	@Test
	public void notificationDataIsEmpty() {
		send("GET_NOTIFICATION_DATA");
		// Answered as an empty string.
		assertEquals(calls("PostNativeResult "), ShadowNativeBindings.calls);
	}
}
