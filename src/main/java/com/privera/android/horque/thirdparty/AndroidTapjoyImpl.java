/*
 * Connects the Tapjoy SDK to the activity's string-message system. OnCreate registers for messages
 * and connects with the dev or prod key. onConnectSuccess then creates the Video and OfferWall
 * placements, which stay null until then, so each use checks for null. RespondToMessage dispatches
 * on the Bundle's "what" value, calling the SDK and answering native code either at once or
 * through delayed messages that come back through this same handler. Video caching also waits
 * until a user id has been set.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;
import android.util.Log;

import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueSwitches;
import com.privera.android.horque.MRBInterface;
import com.privera.android.horque.NativeBindings;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.TJStatus;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyConnectFlag;

public abstract class AndroidTapjoyImpl extends TJConnectListener
	implements MRBInterface, TJSetUserIDListener, TJPlacementListener
{
	/**
	 * Set in OnCreate and used by OnDestroy, OnStart, OnStop and the placements, so OnCreate must
	 * run first.
	 */
	private HorqueActivity	mActivity				= null;
	/**
	 * Gates CacheVideoAd; set as soon as the id is passed to the SDK, whether or not the SDK later
	 * reports success.
	 */
	private boolean			mUserIDSet				= false;
	private String			mSdkKey					= "";
	private TJPlacement 	mVideoPlacement 		= null;
	private TJPlacement 	mOfferWallPlacement		= null;
	
	public AndroidTapjoyImpl()
	{

	}

	public void OnCreate(HorqueActivity activity, Bundle savedInstanceState)
	{
		mActivity = activity;
		mActivity.RegisterForMRBMessages(this);

		// A dev server gets the dev key and, after connecting, SDK debug logging.
		if (!NativeBindings.IsDevServer())
			mSdkKey = HorqueSwitches.HORQUE_TAPJOY_SDK_KEY_PROD;
		else
			mSdkKey = HorqueSwitches.HORQUE_TAPJOY_SDK_KEY_DEV;

		Tapjoy.connect(mActivity, mSdkKey, TapjoyConnectFlag.CONNECT_FLAG_DEFAULTS, this);

		if (NativeBindings.IsDevServer())
			Tapjoy.setDebugEnabled(true);
	}

	public void OnDestroy()
	{
		mActivity.UnregisterForMRBMessages(this);
	}

	public void OnStart()
	{
		Tapjoy.onActivityStart(mActivity);
	}

	public void OnStop()
	{
		Tapjoy.onActivityStop(mActivity);
	}

	public void OnPause()
	{
		
	}
	
	public void OnResume()
	{
		//	Attempt to cache video ads
		CacheVideoAd();
	}
	
	public void ShowOfferWall()
	{
		if (mOfferWallPlacement != null) 
		{
			mOfferWallPlacement.requestContent();
		}
	}
		
    @Override
	public boolean RespondToMessage(Bundle keyValuePairs)
	{
		// Each branch handles one command name; unmatched names leave handled false.
		String 	message 	= keyValuePairs.getString("what");
		boolean handled	 	= false;
		
		if (message.equals("SET_TAPJOY_USERID"))
		{
			String user_id = keyValuePairs.getString("arg0");
			Tapjoy.setUserID(user_id, this);
			mUserIDSet = true;
			handled = true;
		}
		else if (message.equals("SHOW_TAPJOY_OFFERWALL"))
		{
			ShowOfferWall();
			// With no placement to request, this queues a message back to this handler with a
			// delay of 500. The SHOW_TAPJOY_OFFERWALL_FINISHED branch then forwards it to native
			// code. Otherwise the request's outcome queues it, once.
			if (mOfferWallPlacement == null)
				HorqueActivity.SendMessage("SHOW_TAPJOY_OFFERWALL_FINISHED", 500);
			handled = true;
		}
		else if (message.equals("SHOW_TAPJOY_ACTION_COMPLETE"))
		{
			String to_hook = keyValuePairs.getString("arg0");
			Tapjoy.actionComplete(to_hook);
			Log.d("Horque-Tapjoy", "PPE Hook -- " + to_hook);
			handled = true;
		}
		else if (message.equals("SHOW_TAPJOY_OFFERWALL_FINISHED"))
		{
			NativeBindings.SendNativeMessage("SHOW_TAPJOY_OFFERWALL_FINISHED");
			handled = true;
		}
		else if (message.equals("TAPJOY_DO_CACHE_VIDEO"))
		{
			CacheVideoAd();
			handled = true;
		}
		else if (message.equals("IS_TAPJOY_VIDEO_AD_AVAILABLE"))
		{
			// Without a placement this reports false with no retry; a placement whose video isn't
			// ready also queues TAPJOY_DO_CACHE_VIDEO after 1000, which runs CacheVideoAd.
			boolean is_available = false;
			if (mVideoPlacement != null) 
			{
				is_available = mVideoPlacement.isContentReady();
				if (!is_available)
				{
					HorqueActivity.SendMessage("TAPJOY_DO_CACHE_VIDEO", 1000);
				}
			}
			NativeBindings.PostNativeResult(is_available);
			handled = true;
		}
		else if (message.equals("SHOW_TAPJOY_VIDEO_AD"))
		{
			handled = true;
			ShowVideoAd();
			// Queued whether or not ShowVideoAd actually showed anything; the branch below
			// forwards it to native code.
			HorqueActivity.SendMessage("SHOW_TAPJOY_VIDEO_AD_FINISHED", 500);
		}
		else if (message.equals("SHOW_TAPJOY_VIDEO_AD_FINISHED"))
		{
			NativeBindings.SendNativeMessage("SHOW_TAPJOY_VIDEO_AD_FINISHED");
			handled = true;
		}
		else if (message.equals("TAPJOY_GDPR_CONSENT"))
		{
			// Consent is always set true; the message carries no argument.
			TJPrivacyPolicy.getInstance().setUserConsent(TJStatus.TRUE);
			handled = true;
		}
		
		// The handled result is logged only on a dev server.
		if (NativeBindings.IsDevServer())
			Log.w("AndroidTapjoy", "RespondToMessage: " + message + " consumed: " + handled);

		return handled;
	}

	@Override
	public void onSetUserIDSuccess()
	{
		Log.d("Horque-Tapjoy", "onSetUserIDSuccess");
	}

	@Override
	public void onSetUserIDFailure(int i, String s)
	{
		Log.d("Horque-Tapjoy", "onSetUserIDFailure: " + s);
	}

	@Override
	public void onConnectSuccess()
	{
		Log.e("Horque", "success");
		
		// The null checks keep a repeated connect success from replacing existing placements.
		if (mVideoPlacement == null) 
		{
			mVideoPlacement = new TJPlacement(mActivity, "Video", this);
		}
		if (mOfferWallPlacement == null) 
		{
			mOfferWallPlacement = new TJPlacement(mActivity, "OfferWall", this);
		}
	}

	@Override
	public void onConnectWarning(int i, String s)
	{
		Log.e("Horque", "onConnectWarning: " + s);
	}

	@Override
	public void onRequestSuccess(TJPlacement placement)
	{
		// An offer wall with no content will not be shown, so it is finished now.
		if (placement == mOfferWallPlacement && !placement.isContentAvailable())
			HorqueActivity.SendMessage("SHOW_TAPJOY_OFFERWALL_FINISHED", 500);
	}

	@Override
	public void onRequestFailure(TJPlacement placement, TJError tjError)
	{
		// A failed offer-wall request still queues the finished message, ending the offer-wall
		// flow.
		if (placement == mOfferWallPlacement)
			HorqueActivity.SendMessage("SHOW_TAPJOY_OFFERWALL_FINISHED", 500);
	}

	@Override
	public void onContentReady(TJPlacement placement)
	{
		// Video readiness triggers nothing here; playback waits for SHOW_TAPJOY_VIDEO_AD.
		if (placement == mVideoPlacement) {
			//	Only play a Tapjoy video ad if one is available
		} else if (placement == mOfferWallPlacement) {
			// The wall is shown and then its finish is queued after 500.
			placement.showContent();
			HorqueActivity.SendMessage("SHOW_TAPJOY_OFFERWALL_FINISHED", 500);
		}
	}

	@Override
	public void onContentShow(TJPlacement placement)
	{
	}

	@Override
	public void onContentDismiss(TJPlacement placement)
	{
	}

	@Override
	public void onPurchaseRequest(TJPlacement placement, TJActionRequest tjActionRequest, String s)
	{
	}

	@Override
	public void onRewardRequest(TJPlacement placement, TJActionRequest tjActionRequest, String s, int i)
	{
	}
	
	public void CacheVideoAd()
	{
		// Checks run in order: user id set, placement created, not already ready, SDK connected;
		// content is requested only when all pass.
		if (!mUserIDSet) 
		{
			Log.e("Horque-Tapjoy", "AndroidTapjoy::CacheVideoAd -- attempting to cache ad before user id set");
			return;
		}
		
		if (mVideoPlacement == null) {
			return;
		}

		if (mVideoPlacement.isContentReady()) {
			return;
		}
		if (Tapjoy.isConnected()) {
			mVideoPlacement.requestContent();
		} else {
			Log.d("Horque-Tapjoy", "Tapjoy SDK must finish connecting before requesting content.");
		}
	}
	
	public void ShowVideoAd()
	{
		if (mVideoPlacement == null) {
			return;
		}

		// A placement without ready content is only logged and never shown.
		if (!mVideoPlacement.isContentReady()) {
			Log.d("Horque-Tapjoy", "AndroidTapjoy::ShowVideoAd -- video ad not available");
			return;
		}

		mVideoPlacement.showContent();
	}
}
