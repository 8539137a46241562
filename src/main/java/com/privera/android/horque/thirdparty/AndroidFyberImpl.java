/*
 * Bridges string messages from the native game to the Fyber offer wall and to FairBid rewarded and
 * interstitial ads. OnCreate stores the activity and subscribes to messages, and
 * SET_SPONSORPAY_USERID then calls Init. Init picks dev or prod credentials, starts both SDKs,
 * builds the offer wall requester and installs the ad listeners. Later messages request, query and
 * show ads through static SDK calls. Yes/no answers return through PostNativeResult, and SDK
 * events go back as string messages through SendNativeMessage. The offer wall is launched with
 * request code 33333, which OnActivityResult matches to report that the wall has closed.
 */
package com.privera.android.horque.thirdparty;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.ads.AdSettings;
import com.fyber.FairBid;
import com.fyber.Fyber;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.ads.rewarded.RewardedOptions;
import com.fyber.fairbid.user.UserInfo;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.user.User;
import com.fyber.utils.FyberLogger;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueSwitches;
import com.privera.android.horque.MRBInterface;
import com.privera.android.horque.NativeBindings;

import java.util.HashMap;
import java.util.Map;

public class AndroidFyberImpl implements MRBInterface
{
	/**
	 * Set in OnCreate and used by Init, the listeners and every show call, so OnCreate must run
	 * before any message arrives.
	 */
	private HorqueActivity mActivity = null;

	private String mAppIdDev                = HorqueSwitches.HORQUE_SPONSORPAY_APPID_DEV;
	private String mSecurityTokenDev        = HorqueSwitches.HORQUE_SPONSORPAY_SECURITY_TOKEN_DEV;
	private String mAppIdProd               = HorqueSwitches.HORQUE_SPONSORPAY_APPID_PROD;
	private String mSecurityTokenProd       = HorqueSwitches.HORQUE_SPONSORPAY_SECURITY_TOKEN_PROD;
	private String mFairBidAppId            = HorqueSwitches.HORQUE_SPONSORPAY_FAIRBID_APPID;
	/**
	 * Holds the last id passed to Init; an empty value means Init has not yet set up the SDKs.
	 */
	private String mUserID                  = "";

	/**
	 * Stays null until Init runs, which is exactly what SPONSORPAY_IS_OFFERWALL_AVAILABLE reports.
	 */
	private OfferWallRequester mOfferWallRequester;

	public void OnCreate(HorqueActivity activity, Bundle savedInstanceState)
	{
		Log.d("Horque", "<<< FYBER >>> OnCreate()");

		mActivity = activity;

		// Without this registration RespondToMessage is never called.
		activity.RegisterForMRBMessages(this);
	}

	public void OnPause() {}
	public void OnDestroy() {}

	public void OnResume()
	{
		if(!mUserID.equals(""))
			Init(mUserID);
	}

	public void Init(String userId)
	{
		// A repeated id skips the whole setup, so the SDKs are not restarted and the listeners are
		// not reinstalled. Because mUserID starts empty, a first call with "" also returns here
		// and sets nothing up.
		if(mUserID.equals(userId))
			return;

		mUserID = userId;

		String appId;
		String securityToken;

		// The same dev check also turns on verbose logging for both SDKs below.
		if(NativeBindings.IsDevServer())
		{
			appId = mAppIdDev;
			securityToken = mSecurityTokenDev;
		}
		else
		{
			appId = mAppIdProd;
			securityToken = mSecurityTokenProd;
		}

		Log.d("Horque", "<<< FYBER >>> Init() appId=" + appId + ", fairbidId=" + mFairBidAppId);

		// Sets the Facebook Audience Network data processing options before any mediated ad SDK
		// starts.
		AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);

		if(NativeBindings.IsDevServer())
			FyberLogger.enableLogging(true);

		// The Fyber SDK, which serves the offer wall, is started with the chosen app id, the user
		// id and the security token.
		Fyber fyber = Fyber.with(appId, mActivity);
		fyber.withUserId(userId);
		fyber.withSecurityToken(securityToken);
		fyber.start();

		// FairBid uses a single app id for dev and prod, unlike the Fyber credentials above.
		FairBid fairbid = FairBid.configureForAppId(mFairBidAppId);

		if(NativeBindings.IsDevServer())
			fairbid.enableLogs();

		fairbid.start(mActivity);

		// Gives FairBid the same user id as the Fyber SDK.
		UserInfo.setUserId(userId);

		// Creating the requester fetches nothing. SPONSORPAY_SHOW_OFFERWALL later calls request,
		// and the callback then either opens the wall or reports SPONSORPAY_ERROR.
		OfferWallRequester requester = OfferWallRequester.create(new RequestCallback()
		{
			@Override
			public void onAdAvailable(Intent intent)
			{
				Log.d("Horque", "<<< FYBER >>> Offer Wall cached.");
				// OnActivityResult matches 33333 to send SPONSORPAY_OFFERWALL_FINISHED when the
				// wall closes.
				mActivity.startActivityForResult(intent, 33333);
			}

			@Override
			public void onRequestError(RequestError requestError)
			{
				Log.e("Horque", "<<< FYBER >>> Offer Wall request error.");
				NativeBindings.SendNativeMessage("SPONSORPAY_ERROR");
			}
		});
		// Tags offer wall requests with pub0, the same custom key that carries the transaction id
		// on rewarded shows.
		requester.addParameter("pub0", "offerwall");
		mOfferWallRequester = requester;

		/*************************** Rewarded ***************************/
		Rewarded.setRewardedListener(new RewardedListener()
		{
			// These rewarded events tell the native side whether a placement is cached; a request
			// leads to either SPONSORPAY_CACHED or SPONSORPAY_FAILED_TO_CACHE.
			@Override
			public void onAvailable(final String placementId)
			{
				Log.d("Horque", "<<< FYBER >>> onAvailable placement: " + placementId);
				NativeBindings.SendNativeMessage("SPONSORPAY_CACHED");
			}

			@Override
			public void onUnavailable(final String placementId)
			{
				Log.d("Horque", "<<< FYBER >>> onUnavailable placement: " + placementId);
				NativeBindings.SendNativeMessage("SPONSORPAY_FAILED_TO_CACHE");
			}

			@Override
			public void onRequestStart(final String placementId)
			{
				//Ad downloading started from the network
			}

			@Override
			public void onShow(final String placementId, final ImpressionData impressionData)
			{
				Log.d("Horque", "<<< FYBER >>> onShow placement: " + placementId);
			}

			@Override
			public void onShowFailure(final String placementId, final ImpressionData impressionData)
			{
				Log.d("Horque", "<<< FYBER >>> onShowFailure placement: " + placementId);
				NativeBindings.SendNativeMessage("SPONSORPAY_ERROR");
			}

			@Override
			public void onClick(final String placementId)
			{
			}

			@Override
			public void onHide(final String placementId)
			{
			}

			@Override
				public void onCompletion(final String placementId, final boolean userRewarded)
			{
				//Show finished
				Log.d("Horque", "<<< FYBER >>> onCompletion placement: " + placementId + "userRewarded: " + userRewarded);
				// Each completion sends one of two messages: FINISHED when the user earned the
				// reward, otherwise ABORTED.
				if(userRewarded)
					NativeBindings.SendNativeMessage("SPONSORPAY_FINISHED");
				else
					NativeBindings.SendNativeMessage("SPONSORPAY_ABORTED");
			}
		});

		/*************************** Interstitial ***************************/
		Interstitial.setInterstitialListener(new InterstitialListener()
		{
			@Override
				public void onAvailable(final String placementId)
			{
				// Placement is available to show (cached)
			}

			@Override
				public void onUnavailable(final String placementId)
			{
			}

			@Override
				public void onRequestStart(final String placementId)
			{
			}

			@Override
				public void onShow(final String placementId, final ImpressionData impressionData)
			{
			}

			// A failed interstitial also sends INTERSTITIAL_FINISHED, so the native side gets the
			// same closing message as after a normal hide.
			@Override
				public void onShowFailure(final String placementId, final ImpressionData impressionData)
			{
				NativeBindings.SendNativeMessage("SPONSORPAY_ERROR");
				NativeBindings.SendNativeMessage("SPONSORPAY_INTERSTITIAL_FINISHED");
			}

			@Override
				public void onClick(final String placementId)
			{
			}

			@Override
				public void onHide(final String placementId)
			{
				NativeBindings.SendNativeMessage("SPONSORPAY_INTERSTITIAL_FINISHED");
			}
		});


	}

	@Override
	public boolean RespondToMessage(Bundle bundle)
	{
		boolean consumed = false;

		// A bundle without "what" is left unconsumed and returns false.
		String messageName = bundle.getString("what");
		if(messageName == null)
			return consumed;

		// Either argument is null when its key is absent from the bundle.
		String arg0 = bundle.getString("arg0");
		String arg1 = bundle.getString("arg1");

		Log.d("Horque", "<<< FYBER >>> RespondToMessage: " + messageName + " arg0=" + arg0 + ", arg1=" + arg1);

		switch(messageName)
		{
			case "SET_SPONSORPAY_USERID":
				Init(arg0);
				consumed = true;
				break;

			case "SPONSORPAY_CACHE_AD":
				// arg0 is the placement id, and the result arrives later through the rewarded
				// listener.
				Rewarded.request(arg0);
				consumed = true;
				break;

			case "SPONSORPAY_IS_AD_AVAILABLE":
				// Answers synchronously with a boolean for the placement in arg0.
				NativeBindings.PostNativeResult(Rewarded.isAvailable(arg0));
				consumed = true;
				break;

			case "SPONSORPAY_SHOW_AD":
				String placementId = arg0;
				String transactionID = arg1;
				// When the placement is not cached, nothing is shown and no message is sent, but
				// the message still counts as consumed.
				if(Rewarded.isAvailable(arg0))
				{
					Map<String, String> params = new HashMap<>();
					// For example, a message with arg1 "tx42" is shown with pub0 set to "tx42" and
					// the fixed pub1 tag.
					params.put("pub0", transactionID);
					params.put("pub1", "GooglePlayFairbid");

					RewardedOptions rewardedOptions = new RewardedOptions();
					rewardedOptions.setCustomParameters(params);
					Rewarded.show(placementId, rewardedOptions, mActivity);
				}
				consumed = true;
				break;

			case "SPONSORPAY_UPDATE_INTERSTITIALS":
				Interstitial.request(arg0);
				consumed = true;
				break;

			case "SPONSORPAY_HAS_INTERSTITIAL":
				NativeBindings.PostNativeResult(Interstitial.isAvailable(arg0));
				consumed = true;
				break;

			case "SPONSORPAY_SHOW_INTERSTITIAL":
				placementId = arg0;
				if(Interstitial.isAvailable(arg0))
				{
					Interstitial.show(placementId, mActivity);
				}
				consumed = true;
				break;

			case "SPONSORPAY_IS_OFFERWALL_AVAILABLE":
				// True once Init has run, whether or not any offer is actually cached.
				NativeBindings.PostNativeResult(mOfferWallRequester != null);
				consumed = true;
				break;

			case "SPONSORPAY_SHOW_OFFERWALL":
				// Starts the offer wall request; the callback in Init opens the wall or sends an
				// error.
				mOfferWallRequester.request(mActivity);
				consumed = true;
				break;

			case "SPONSORPAY_GDPR_CONSENT":
				// A single message grants consent to both the Fyber and FairBid SDKs, and no
				// message here revokes it.
				User.setGdprConsent(true, mActivity.getApplicationContext());
				UserInfo.setGdprConsent(true, mActivity.getApplicationContext());

				consumed = true;
				break;

			case "SPONSORPAY_SHOW_TEST_SUITE":
				FairBid.showTestSuite(mActivity);
				consumed = true;
				break;
		}

		return consumed;
	}

	public void OnActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Ignores resultCode and data, so any return from the wall is reported as finished.
		if(requestCode == 33333)
			NativeBindings.SendNativeMessage("SPONSORPAY_OFFERWALL_FINISHED");
	}
}
