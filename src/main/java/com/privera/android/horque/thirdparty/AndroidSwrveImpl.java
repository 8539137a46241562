/*
 * Connects the Swrve SDK to the host activity for native code. OnCreate registers the object for
 * MRB messages, and RespondToMessage sends native requests on to InitSDK, IsAdAvailable or ShowAd.
 * The lifecycle callbacks reach SwrveSDK only after InitSDK has succeeded, which mSDKReady
 * records. IsAdAvailable caches a message for each lower-cased zone event, and ShowAd takes it out
 * and shows it, so each show needs a fresh check first. Results go back to native code through
 * NativeBindings.
 */
package com.privera.android.horque.thirdparty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueSwitches;
import com.privera.android.horque.MRBInterface;
import com.privera.android.horque.NativeBindings;
import com.swrve.sdk.SwrveSDK;
import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;
import com.swrve.sdk.messaging.SwrveMessage;
import com.swrve.sdk.messaging.SwrveOrientation;
import com.swrve.sdk.messaging.view.SwrveMessageView;
import com.swrve.sdk.messaging.view.SwrveMessageViewBuildException;
import com.swrve.sdk.messaging.view.SwrveMessageViewFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The Android Swrve SDK Implementation.
 */
public class AndroidSwrveImpl implements MRBInterface 
{
	private HorqueActivity mActivity = null;
	/**
	 * Set only after createInstance and onCreate succeed, and cleared in OnDestroy; it gates every
	 * SDK call and stops a second initialization.
	 */
	private boolean mSDKReady = false;

	public void OnCreate(HorqueActivity activity, Bundle savedInstanceState)
	{
		mActivity = activity;
		mActivity.RegisterForMRBMessages(this);
	}
	public void OnDestroy()
	{
		// Needs OnCreate to have run first, since mActivity is only assigned there; unregistering
		// happens whether or not the SDK was started.
		mActivity.UnregisterForMRBMessages(this);
		if (mSDKReady)
		{
			SwrveSDK.onDestroy(mActivity);
			mSDKReady = false;
		}
	}
	public void OnLowMemory()
	{
		if (mSDKReady)
		{
			SwrveSDK.onLowMemory();
		}
	}
	public void OnPause()
	{
		if (mSDKReady)
		{
			SwrveSDK.onPause();
		}
	}
	public void OnResume()
	{
		if (mSDKReady)
		{
			SwrveSDK.onResume(mActivity);
		}
	}
	public void OnNewIntent(Intent intent)
	{
		if (mSDKReady)
		{
			// Intents reach the push service only once the SDK exists.
			AndroidSwrveGcmIntentService.StaticProcessIntent(intent);
		}
	}
	
	//Init Swrve SDK
	public void InitSDK(String uniqueUserID)
	{
		SwrveConfig config = new SwrveConfig();
		// Only the first call that creates the SDK initializes; later calls do nothing until OnDestroy
		// clears the flag.
		if (!mSDKReady)
		{		
			final int swrveAppId;
			final String swrveApiKey;
			// The largest long makes the session-interval threshold unreachable.
			config.setNewSessionInterval(Long.MAX_VALUE);
			config.setTalkEnabled(true);
			AndroidSwrveGcmIntentService.StaticSetupGCM(config);
			if (NativeBindings.IsDevServer()) {
				swrveAppId = Integer.parseInt(HorqueSwitches.HORQUE_SWRVE_APPID_SANDBOX);
				swrveApiKey = HorqueSwitches.HORQUE_SWRVE_API_KEY_SANDBOX;
			} else {
				swrveAppId = Integer.parseInt(HorqueSwitches.HORQUE_SWRVE_APPID_PROD);
				swrveApiKey = HorqueSwitches.HORQUE_SWRVE_API_KEY_PROD;
			}
			
			config.setUserId(uniqueUserID);
			try
			{
				SwrveSDK.createInstance(mActivity, swrveAppId, swrveApiKey, config);				
			}
			catch(IllegalArgumentException ex)
			{
				Log.e(">>>SWRVE INIT", "Could not initialize the Swrve SDK!", ex);
				// Returning early leaves mSDKReady false, so a later InitSDK call tries again and
				// the lifecycle callbacks stay no-ops.
				return;
			}
			
			SwrveSDK.onCreate(mActivity);
			AndroidSwrveGcmIntentService.OnSwrveInit(mActivity);
			mSDKReady = true;
		}
	}
	
	/**
	 * Keys come from buildEventName; IsAdAvailable fills entries and ShowAd consumes them.
	 */
	private Map<String, SwrveMessage> mSwrveMessageMap = new HashMap<String, SwrveMessage>();
	
	//Show ad when available
	public void ShowAd(String adZone)
	{
		String eventName = buildEventName(adZone);
		// Removing makes each cached message show once; a second ShowAd with no IsAdAvailable call
		// in between finds null and reports SWRVE_AD_FAIL.
		SwrveMessage message = mSwrveMessageMap.remove(eventName);
		if (message == null || 
				(showSwrveMessage(message, true) == false))
		{
			//Ad Not Available or failed to show
			NativeBindings.SendNativeMessage("SWRVE_AD_FAIL");
		}
	}
	
	
	/**
	 * Holds the display rotation from the last successful save; if the lookup throws, the earlier
	 * value stays.
	 */
	protected int previousOrientation;

	protected void saveCurrentOrientation(Context c) 
	{
	    if (c != null) 
	    {
	    	try
	    	{
		    	WindowManager windowManager = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE));
		        previousOrientation = windowManager.getDefaultDisplay().getRotation();
	    	}
	    	catch(Exception e)
	    	{
	    		Log.e("Horque", "Could not obtain device orientation", e);
	    	}
	    }
	}
	
	public boolean showSwrveMessage(SwrveMessage message, boolean isLandscape)
	{
		SwrveMessageView view = null;
		try 
		{
			// A custom button first tells native code that the ad was dismissed, then passes on
			// the button's action string.
			ISwrveCustomButtonListener customButtonListener = new ISwrveCustomButtonListener() {
				@Override
				public void onAction(String action) {
					NativeBindings.SendNativeMessage("SWRVE_AD_DISMISSED");
					Log.d("Horque", "<<< SWRVE >>> AndroidSwrve.CustomAction " + action);
					NativeBindings.SendNativeMessage("SWRVE_CUSTOM_ACTION", action);
				}
			};
			
			
			final Context applicationContext = mActivity.getApplicationContext();
			saveCurrentOrientation(mActivity);
			// Landscape is requested whatever isLandscape says; that flag only decides the fade
			// animation below.
			view = SwrveMessageViewFactory.getInstance().buildLayout(applicationContext, message,
					SwrveOrientation.Landscape,
					previousOrientation, SwrveSDK.getInstallButtonListener(), customButtonListener, true, 1);
			
		} catch (SwrveMessageViewBuildException exp) {
			Log.d("Horque", "<<< SWRVE >>> AndroidSwrve.Exception: " + exp);
		}
		if (view == null)
		{
			return false;
		}
		else
		{
			ViewGroup viewGroup = mActivity.mViewGroup;
			if (isLandscape)
			{
				//Fade the message in and out
				view.setShowAnimation(android.R.anim.fade_in);
				view.setDismissAnimation(android.R.anim.fade_out);
				view.startAnimation();
			}
			// Reaching this line means the view was built and added, so the method reports true.
			viewGroup.addView(view);
		}
		return true;
	}
	
	
	//Check if an Ad is available for this specific Ad Zone only
	public boolean IsAdAvailable(String adZone)
	{	
		String eventName = buildEventName(adZone);		
		boolean hasAd = mSwrveMessageMap.containsKey(eventName);
		if(hasAd == false)
		{				
			// If an ad is available for the given event name a message will be returned, null otherwise.
			SwrveMessage swrveMessage = SwrveSDK.getMessageForEvent(eventName);
			hasAd = (swrveMessage != null);
			if (hasAd)
			{
				mSwrveMessageMap.put(eventName, swrveMessage); //save for later
			}
			else
			{
				// With no message ready, the zone event is recorded and the queue flushed, and
				// this call reports false; a later check may then find a message and cache it.
				SwrveSDK.event(eventName, null); //trigger event
				SwrveSDK.sendQueuedEvents();
			}
		}
		return hasAd;
	}
	
	private String buildEventName(String adZone)
	{
		// Lower-casing makes zones case-insensitive, so "Main" and "MAIN" both become
		// "client.adzone.main".
		return ("Client.AdZone." + adZone).toLowerCase();
	}
	
	//MRBInterface
	@Override
	public boolean RespondToMessage(Bundle messageBundle)
	{
		final String what = messageBundle.getString("what");
		// A bundle without "what" is reported as unhandled.
		if (what == null) return false;
		
		boolean respondedToMessage = true;
		
		switch(what)
		{
		case "IS_SWRVE_AD_AVAILABLE":
			{
				String adZone = messageBundle.getString("arg0");
				boolean isAdReady = IsAdAvailable(adZone);
				// The availability answer goes back to native code straight away; SHOW_SWRVE_AD
				// replies only through the messages that ShowAd and the button listener send.
				NativeBindings.PostNativeResult(isAdReady);
			}
			break;
		case "SHOW_SWRVE_AD":
			{
				String adZone = messageBundle.getString("arg0");
				ShowAd(adZone);
			}
			break;
		case "INIT_SWRVE_SDK":
			{
				String uniqueUserID = messageBundle.getString("arg0");
				InitSDK(uniqueUserID);
			}
			break;
		default:
			// Unknown requests return false so the caller knows this handler ignored them.
			respondedToMessage = false;
		}
		
		return respondedToMessage;
	}
}
