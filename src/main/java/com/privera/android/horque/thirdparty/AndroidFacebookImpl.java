/*
 * Bridges native messages to the Facebook SDK. RespondToMessage maps each "what" string to a
 * login, permission, friend request, share, page, profile picture or friends-list action. It
 * answers either at once through NativeBindings.PostNativeResult or later through
 * NativeBindings.SendNativeMessage from SDK callbacks. OnCreate must run first: it sets the app
 * id, initializes the SDK, registers the login callback and creates an access token tracker, and
 * OnActivityResult must forward results to the CallbackManager. Static fields carry a pending
 * friend request and a pending permission selector from a message to the code that consumes it. A
 * successful login fetches "/me" into mAboutMe for the user field queries.
 */
package com.privera.android.horque.thirdparty;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueSwitches;
import com.privera.android.horque.ImageDownloader;
import com.privera.android.horque.MRBInterface;
import com.privera.android.horque.NativeBindings;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AndroidFacebookImpl implements MRBInterface
{
	/**
	 * Host activity, set by OnCreate; used to launch logins, dialogs and page intents.
	 */
	private HorqueActivity mActivity = null;
	/**
	 * Last successful "/me" response; null until LearnAboutMe succeeds, and while it is null the
	 * user id, name, gender and birthday queries answer "".
	 */
	private GraphResponse mAboutMe = null;
	private ImageDownloader mImageDownloader = new ImageDownloader();
	/**
	 * Receives login results through OnActivityResult; the login callback registered in OnCreate
	 * fires only after that forwarding.
	 */
	private CallbackManager mCallbackManager = null;
	/**
	 * Maps a page id to "Unknown", "Liked" or "Unliked"; VerifyPageLike fills it, and it is
	 * cleared on login success and whenever a page is opened.
	 */
	private Map<String, String> mFacebookLikes = new HashMap<>();
	private static final String[] sPermissionsRead = {
		"public_profile",
		"user_friends"
	};

	/**
	 * App request web dialog currently built or shown.
	 */
	private WebDialog dialog = null;

	/**
	 * Static so that values written while handling one message survive until SendFriendRequests
	 * reads them; sDialogMessageText and sData work the same way.
	 */
	private static List<String> sFriendListSuggestion;
	private static String sDialogMessageText;

	private static String sPermissionsCallback = null;		// The selector to call once the result of a permission grant request is found
	/**
	 * Returned once by FACEBOOK_GET_NOTIFICATION_DATA, as "" when null, and then reset to null.
	 */
	private static String sNotificationData;
	/**
	 * Optional "data" value for the app request dialog; null means the key is left out.
	 */
	private static String sData;

	private String appKey = "";
	private ShareDialog shareDialog = null;
	private AccessTokenTracker mAccessTokenTracker = null;

	public void OnCreate(HorqueActivity activity, Bundle savedInstanceState)
	{
		mActivity = activity;
		mActivity.RegisterForMRBMessages(this);

		appKey = HorqueSwitches.HORQUE_FACEBOOK_APP_ID;
		// The app id is set before sdkInitialize so the SDK starts with it.
		FacebookSdk.setApplicationId(appKey);
		FacebookSdk.sdkInitialize(activity.getApplicationContext());

		shareDialog = new ShareDialog(activity);

		mCallbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>()
		{
			@Override
			public void onSuccess(LoginResult loginResult)
			{
				// The "/me" request is asynchronous, so FACEBOOK_LOGGED_IN below reaches native
				// code before mAboutMe is filled; FACEBOOK_ABOUT_ME_UPDATED follows later.
				LearnAboutMe();

				mFacebookLikes.clear();

				// The second flag is true only for a cancel: success sends (true, false), cancel
				// (false, true), error (false, false).
				NativeBindings.SendNativeMessage("FACEBOOK_LOGGED_IN", true, false);
			}

			@Override
			public void onCancel()
			{
				NativeBindings.SendNativeMessage("FACEBOOK_LOGGED_IN", false, true);
				// A cancelled login leaves the token unchanged, so the tracker would not deliver
				// the pending selector; it is sent here instead, and the same holds for errors
				// below.
				SendPendingPermissionsCallback();
			}

			@Override
			public void onError(FacebookException exception)
			{
				Log.d("Horque", "<<< FACEBOOK >>> ERROR: " + exception.toString());
				NativeBindings.SendNativeMessage("FACEBOOK_LOGGED_IN", false, false);
				SendPendingPermissionsCallback();
			}
		});

		mAccessTokenTracker = new AccessTokenTracker()
		{
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
			{
				// Any token change, such as a login, renewal or logout, delivers and clears the
				// pending permission selector; successful logins rely on this path.
				if (sPermissionsCallback != null)
				{
					NativeBindings.SendNativeMessage("FACEBOOK_PERMISSION_CALLBACK", sPermissionsCallback);
					sPermissionsCallback = null;
				}
			}
		};
	}

	public void OnRestart()
	{ }

	public void OnStop()
	{ }

	public void OnPause()
	{ }

	public void OnResume()
	{ }

	public void OnDestroy()
	{
		// After this, no further messages arrive here and token changes no longer report the
		// pending selector.
		mActivity.UnregisterForMRBMessages(this);
		mAccessTokenTracker.stopTracking();
	}

	@Override
	public boolean RespondToMessage(Bundle data)
	{
		String whatToDo = data.getString("what");

		if (whatToDo == null)
		{
			return false;
		}

		switch (whatToDo)
		{
			case "FACEBOOK_INVITE_FRIENDS":
				showRequestsDialog(data.getString("arg0"), data.getString("arg1"));
				break;

			case "FACEBOOK_SEND_FRIEND_REQUEST":
			{
				sDialogMessageText = data.getString("arg0");
				sData = data.getString("arg1");
				// An empty or missing arg1 is normalized to null so SendFriendRequests leaves out
				// the "data" key.
				if ((sData == null) || (sData.equals(""))) {
					sData = null;
				}

				// arg2 holds the id count and the ids follow from arg3 on; for arg2 = 2 the loop
				// reads arg3 and arg4. A missing count reads as 0, which gives an empty list.
				int listLength = data.getInt("arg2");

				sFriendListSuggestion = new ArrayList<>(listLength);

				for (int i = 3; i < (listLength + 3); i++)
				{
					String idItem = data.getString("arg" + i);

					// Missing ids are skipped, so the list can be shorter than the count.
					if (idItem!= null)
					{
						sFriendListSuggestion.add(idItem);
					}
				}

				// Both friend request messages pass true, which puts the ids in the "to"
				// parameter.
				SendFriendRequests(true);
			}
				break;

			case "FACEBOOK_POPULATE_FRIEND_REQUEST":
			{
				sDialogMessageText = data.getString("arg0");
				sData = null;

				// Same layout shifted by one: the count is in arg1 and the ids start at arg2, with
				// no data payload.
				int listLength = data.getInt("arg1");

				sFriendListSuggestion = new ArrayList<>(listLength);

				for (int i = 2; i < (listLength + 2); i++)
				{
					String idItem = data.getString("arg" + i);

					if (idItem!= null)
					{
						sFriendListSuggestion.add(idItem);
					}
				}

				SendFriendRequests(true);
			}
				break;

			case "FACEBOOK_GET_NOTIFICATION_DATA":
				String result = (sNotificationData != null) ? sNotificationData : "";
				NativeBindings.PostNativeResult(result);
				sNotificationData = null;
				break;

			case "FACEBOOK_REQUEST_READ_PERMISSIONS":
				// arg0 is a space-separated list, so "email user_friends" asks for two
				// permissions.
				String permissionsString = data.getString("arg0");
				// Stored before login so the token tracker can report it once the permissions
				// change, or the login's cancel or error, or at once when nothing is missing.
				sPermissionsCallback = data.getString("arg1");

				// With no permission list no login starts, and the selector stays pending until a
				// later token change, a cancelled or failed login, or a satisfied request sends
				// it.
				if (permissionsString != null)
				{
					List<String> readPermissions = Arrays.asList(permissionsString.split(" "));
					LoginOrRenewPermissions(readPermissions);
				}
				break;

			case "FACEBOOK_LOGIN":
				// Uses the default permissions and stores no selector of its own, though one left
				// by an earlier request can still be sent.
				LoginOrRenewPermissions(Arrays.asList(sPermissionsRead));
				break;

			case "FACEBOOK_REVOKE_OAUTH":
				Logout();
				break;

			case "FACEBOOK_IS_LOGGED_IN":
				NativeBindings.PostNativeResult(IsLoggedIn());
				break;

			case "FACEBOOK_HAS_PERMISSION":
				NativeBindings.PostNativeResult(HasPermission(data.getString("arg0")));
				break;

			case "FACEBOOK_GET_OAUTH":
				NativeBindings.PostNativeResult(IsLoggedIn() ? AccessToken.getCurrentAccessToken().getToken() : "");
				break;

			case "FACEBOOK_GET_ATTRIBUTION_ID":
				NativeBindings.PostNativeResult("");
				break;

			case "FACEBOOK_GET_USER_ID":
			{
				// result is the variable declared in the notification case; all cases share the
				// switch's scope, so that declaration must stay above these uses.
				result = "";
				if (mAboutMe != null) {
					try {
						// A missing "id" throws JSONException, which is ignored, so "" is posted;
						// the name, gender and birthday cases below work the same way.
						result = mAboutMe.getJSONObject().getString("id");
					}
					catch (JSONException e) {
					}
				}

				NativeBindings.PostNativeResult(result);
			}
				break;

			case "FACEBOOK_SHARE":
				Share(data.getString("arg0"), data.getString("arg1"), data.getString("arg2"),
				      data.getString("arg3"), data.getString("arg4"));
				break;

			case "FACEBOOK_LIKE_PAGE":
				// Clearing the cache makes the next FACEBOOK_IS_ID_LIKED query the server again
				// instead of returning a status from before the visit.
				mFacebookLikes.clear();
				try {
					// Throws when the Facebook app is not installed, which sends control to the
					// in-app web view fallback below.
					mActivity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("fb://page/" + data.getString("arg0")));
					// Request code 1 makes OnActivityResult report IN_APP_WEB_CLOSED with the same
					// "FacebookWebViewClosed" name that the web fallback uses, so native code sees
					// one kind of close event either way.
					mActivity.startActivityForResult(intent, 1);
				} catch (Exception e) {
					HorqueActivity.SendMessage("LAUNCH_WEB_IN_APP", 2L, "https://www.facebook.com/" + data.getString("arg0"),
							"FacebookWebViewClosed");
				}
				break;

			case "FACEBOOK_VISIT_PAGE":
				mFacebookLikes.clear();
				try {
					mActivity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("fb://page/" + data.getString("arg0")));
					mActivity.startActivityForResult(intent, 1);
				} catch (Exception e) {
					HorqueActivity.SendMessage("LAUNCH_WEB_IN_APP", 2L, "https://www.facebook.com/" + data.getString("arg0"),
							"FacebookWebViewClosed");
				}
				break;

			case "FACEBOOK_IS_ID_LIKED":
				// arg1 true forces a new lookup; the posted value is the cached status or
				// "Unknown", and the server's answer arrives later as FACEBOOK_LIKES_UPDATED.
				NativeBindings.PostNativeResult(VerifyPageLike(data.getString("arg0"), data.getBoolean("arg1")));
				break;

			case "FACEBOOK_GET_USER_NAME":
			{
				result = "";
				if (mAboutMe != null) {
					try {
						result = mAboutMe.getJSONObject().getString("name");
					}
					catch (JSONException e) {
					}
				}

				NativeBindings.PostNativeResult(result);
			}
				break;

			case "FACEBOOK_GET_USER_GENDER":
			{
				result = "";
				if (mAboutMe != null) {
					try {
						result = mAboutMe.getJSONObject().getString("gender");
					}
					catch (JSONException e) {
					}
				}

				NativeBindings.PostNativeResult(result);
			}
				break;

			case "FACEBOOK_GET_USER_BDAY":
			{
				result = "";
				if (mAboutMe != null) {
					try {
						result = mAboutMe.getJSONObject().getString("birthday");
					}
					catch (JSONException e) {
					}
				}

				NativeBindings.PostNativeResult(result);
			}
				break;

			case "FACEBOOK_GET_PROFILE_PICTURE":
				SendProfilePictureRequest(data.getString("arg0"), data.getString("arg1"), data.getString("arg2"));
				break;

			case "FACEBOOK_LOAD_SOCIAL_FRIENDS":
				LoadSocialFriends();
				break;

			case "FACEBOOK_POST_IMAGE":
				break;

			default:
				return false;
		}

		return true;
	}

	public void OnActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
	{
		if (requestCode == 1)
		{
			NativeBindings.SendNativeMessage("IN_APP_WEB_CLOSED", "FacebookWebViewClosed", true);
		}

		mCallbackManager.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	}

	// Log out of Facebook
	public void Logout()
	{
		// Clearing the token counts as a token change for the tracker, and IsLoggedIn returns
		// false afterwards.
		LoginManager.getInstance().logOut();
	}

	// Check if logged in
	public Boolean IsLoggedIn()
	{
		AccessToken token = AccessToken.getCurrentAccessToken();
		return (token != null);
	}

	/**
	 * Starts a login only when logged out or when any requested permission is missing from the
	 * current token, compared by exact name. Otherwise it only answers a pending permission selector.
	 */
	public void LoginOrRenewPermissions(List<String> permissions)
	{
		Boolean needToRenew = false;

		if (IsLoggedIn())
		{
			needToRenew = false;
			AccessToken token = AccessToken.getCurrentAccessToken();
			Set<String> existingPermissions = token.getPermissions();

			// Example: with a token holding public_profile and user_friends, a request for
			// public_profile and email stops at email and sets needToRenew.
			for (String permission : permissions)
			{
				Boolean existingPermissionFound = false;

				for (String existingPermission : existingPermissions)
				{
					// compareTo returning 0 means exact, case-sensitive equality.
					if (permission.compareTo(existingPermission) == 0)
					{
						existingPermissionFound = true;
						break;
					}
				}

				if (existingPermissionFound == false)
				{
					needToRenew = true;
					break;
				}
			}
		}

		if (needToRenew == true)
		{
			LoginManager.getInstance().logInWithReadPermissions(mActivity, permissions);
		}
		else if (IsLoggedIn() == true)
		{
			// All permissions are present, so no login and no token change will follow; the
			// selector is therefore sent directly.
			SendPendingPermissionsCallback();
		}
		else
		{
			// Only set default permissions if nothing has been created before.
			LoginManager.getInstance().logInWithReadPermissions(mActivity,permissions);
		}
	}

	// Sends the pending permission selector, if any, for a request that ends with no token change.
	private void SendPendingPermissionsCallback()
	{
		// Each stored selector is sent at most once because it is cleared right after.
		if (sPermissionsCallback != null)
		{
			NativeBindings.SendNativeMessage("FACEBOOK_PERMISSION_CALLBACK", sPermissionsCallback);
			sPermissionsCallback = null;
		}
	}

	/**
	 * Populate message recipient(s) list
	 * @param isNotification true to send the recipients as "to", false as "suggestions"
	 */
	private void SendFriendRequests(boolean isNotification)
	{
		Bundle params = new Bundle();
		params.putString("message", sDialogMessageText);

		// Copies the ids without duplicates, keeping first-seen order: [a, b, a] becomes "a,b".
		List<String> sentList = new ArrayList<>();
		for (int i = 0; i < sFriendListSuggestion.size(); i++)
		{
			String facebookId = sFriendListSuggestion.get(i);
			if (sentList.contains(facebookId) == false) {
				sentList.add(facebookId);
			}
		}
		if (sData != null) {
			params.putString("data", sData);
		}
		if (sentList.isEmpty() == false) {
			params.putString((isNotification ? "to" : "suggestions"), TextUtils.join(",", sentList.toArray()));
		}
		showDialogWithoutNotificationBar("apprequests", params);
	}

	private void showDialogWithoutNotificationBar(String action, Bundle params)
	{
		// Uses the SDK's app id, so no access token is needed. The field is cleared when the dialog
		// completes, whatever the outcome.
		dialog = new WebDialog.Builder(mActivity,
				FacebookSdk.getApplicationId(), action, params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (error != null) {
							if (error instanceof FacebookOperationCanceledException) {
							} else {
							}
						} else {
						}
						dialog = null;
					}
				})
				.build();

		// Hide the status bar while the dialog is shown
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.show();

	}

	private void showRequestsDialog(String title, String message)
	{
		GameRequestContent.Builder builder = new GameRequestContent.Builder();
		builder.setMessage(message);
		// Limits the request picker to people who do not yet use the app.
		builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
		builder.setTitle(title);

		GameRequestContent content = builder.build();
		GameRequestDialog.show(mActivity, content);
	}


	/**
	 * Answers from a recent, readable cached picture when possible, and otherwise downloads into
	 * the same file.
	 */
	private void SendProfilePictureRequest(String uid, String localRoot, String SelectorMethod)
	{
		// Square picture URL for uid; the cached copy is named per uid, so uid 42 maps to
		// profilePic42.png.
		String imageLoc = "http://graph.facebook.com/" + uid + "/picture?type=square";
		String localFilename = "profilePic" + uid + ".png";

		File dir = new File (localRoot);

		// mkdirs returns false when the folder already exists, hence the isDirectory check; if
		// neither holds, nothing is downloaded and no message is sent.
		if (dir.mkdirs() || dir.isDirectory()) {
			File file = new File(dir, localFilename);

			if (file.exists()) {
				// The cutoff is one day before now: a cached file is reused only if it was
				// modified after the cutoff and it decodes as a bitmap.
				Calendar compareDate = Calendar.getInstance();
				compareDate.add(Calendar.DAY_OF_YEAR, -1);
				// try-with-resources closes the stream on every path, including the early return.
				try (FileInputStream cached = new FileInputStream(file)) {
					if ((compareDate.getTimeInMillis() < file.lastModified()) &&
					    (BitmapFactory.decodeStream(cached) != null)) {
						// Avoids loading Facebook servers if possible
						NativeBindings.SendNativeMessage("DOWNLOAD_IMAGE_FINISHED", true, file.getPath(), SelectorMethod);
						return;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Cached picture is stale or unreadable
				file.delete();
			}

			mImageDownloader.download(imageLoc, file, SelectorMethod);
		}
	}

	private boolean HasPermission(String permission)
	{
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token == null)
		{
			return false;
		}

		// Exact name match against the current token's granted set; false when logged out.
		Set<String> permissions = token.getPermissions();
		return permissions.contains(permission);
	}

	private void LoadSocialFriends()
	{
		// When logged out it returns without sending anything, so native code gets no completion
		// message.
		if (IsLoggedIn() == false)
		{
			return;
		}

		GraphRequest request = GraphRequest.newMyFriendsRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONArrayCallback()
				{
					@Override
					public void onCompleted(
							JSONArray jsonArray,
							GraphResponse response)
					{
						// Each friend is sent as id, name and mobile flag, all null-terminated
						if (response.getError() == null)
						{
							JSONObject rootJson= response.getJSONObject();
							JSONArray dataArray;

							try
							{
								dataArray = rootJson.getJSONArray("data");
								String returnString = "";

								// A friend without a name or id throws and is skipped; the rest
								// are still sent.
								for (int i=0; i < dataArray.length(); i++)
								{
									try
									{
										JSONObject friendObject = dataArray.getJSONObject(i);
										String name = friendObject.getString("name");
										String id = friendObject.getString("id");
										JSONArray devices = friendObject.optJSONArray("devices");

										boolean isMobileUser = false;
										if (devices != null) {
											for (int d = 0; d < devices.length(); d++) {
												String os = devices.getJSONObject(d).getString("os");
												// Only an os of exactly "iOS" or "Android" sets the
												// flag. Example: id 5, name Ann and devices [{os:
												// iOS}] append 5, Ann and 1, each ended by a null
												// character.
												if (os.equals("iOS") || os.equals("Android")) {
													isMobileUser = true;
													break;
												}
											}
										}

										returnString += id + "\0" + name + "\0" + (isMobileUser ? "1" : "0") + "\0";
									}
									catch (JSONException parsingException)
									{
										parsingException.printStackTrace();
									}
								}

								// Sent as bytes in the platform default charset; an error response
								// or a missing "data" array sends nothing.
								NativeBindings.SendNativeMessage("FACEBOOK_LOAD_SOCIAL_FRIENDS_COMPLETE", returnString.getBytes());
							}
							catch (JSONException e1)
							{
								e1.printStackTrace();
							}
						}
					}
				}
		);


		Bundle parameters = new Bundle();
		parameters.putString("fields", "name,devices");
		request.setParameters(parameters);
		request.executeAsync();
	}

	public void Share(String targetUrl, String titleText, String body, String booshURL, String targetLabel)
	{
		if (ShareDialog.canShow(ShareLinkContent.class))
		{
			ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(targetUrl)).build();
			shareDialog.show(linkContent);
		}
	}

	//
	// Handles about me settings
	//
	private void LearnAboutMe()
	{
		if (IsLoggedIn() == false)
		{
			return;
		}

		// Get basic Facebook user data
		AccessToken token = AccessToken.getCurrentAccessToken();
		GraphRequest request = new GraphRequest(token, "/me", null, HttpMethod.GET,
		new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				if (response.getError() != null)
				{
					NativeBindings.SendNativeMessage("FACEBOOK_SERVER_ERROR");
				}
				else
				{
					// The whole response is kept, and each user field query parses its JSON again.
					mAboutMe = response;
					NativeBindings.SendNativeMessage("FACEBOOK_ABOUT_ME_UPDATED");
				}
			}
		});

		request.executeAsync();
	}

	private String VerifyPageLike(String pageID, boolean invalidate)
	{
		if ((invalidate == false) && (mFacebookLikes.containsKey(pageID) == true))
		{
			return mFacebookLikes.get(pageID);
		}

		// Marked before the request, so queries made while it is in flight return "Unknown" from
		// the cache instead of starting another request; the value stays "Unknown" when logged
		// out.
		mFacebookLikes.put(pageID, "Unknown");

		if (IsLoggedIn() == true)
		{
			GraphRequest request = new GraphRequest(
					AccessToken.getCurrentAccessToken(),
					"me/likes/",
					null,
					HttpMethod.GET,
					new GraphRequest.Callback()
					{
						@Override
						public void onCompleted(GraphResponse response)
						{
							if (response.getError() != null)
							{
								NativeBindings.SendNativeMessage("FACEBOOK_SERVER_ERROR");
							}
							else
							{
								JSONObject json = response.getJSONObject();
								JSONArray jsonArray;

								// Starts as "Unliked"; only the entries in this response's data
								// array are scanned for the page id.
								String friendStatus = "Unliked";

								try
								{
									jsonArray = json.getJSONArray("data");
									int likeSize = jsonArray.length();
									for (int i = 0; i < likeSize; i++)
									{
										JSONObject likeJson = jsonArray.getJSONObject(i);

										if ((likeJson.has("id") == true) && (likeJson.getString("id").equals(pageID)))
										{
											friendStatus = "Liked";
											break;
										}
									}
								}
								catch (JSONException e)
								{
									// After a parse error, the status recorded is "Unliked" unless
									// a match was found first.
									e.printStackTrace();
								}

								mFacebookLikes.put(pageID, friendStatus);

								NativeBindings.SendNativeMessage("FACEBOOK_LIKES_UPDATED", pageID, friendStatus);
							}
						}
					}
			);

			request.executeAsync();
		}

		// Always "Unknown" on this path; the real status arrives only through
		// FACEBOOK_LIKES_UPDATED.
		return "Unknown";
	}
}
