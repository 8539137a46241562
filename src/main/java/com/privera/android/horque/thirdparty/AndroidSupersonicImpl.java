/*
 * Drives LevelPlay rewarded video and interstitial ads for native code through string messages.
 * OnCreate registers for messages; SUPERSONIC_INIT then sets the compliance flags, picks dev or
 * production keys and starts SDK initialisation, and the success listener creates and loads both
 * ads. Until that succeeds, both ad fields stay null and the availability queries report false.
 * Listener callbacks report load, display and close events back as native messages, while queries
 * answer through PostNativeResult. Rewarded videos reload themselves after closing; interstitials
 * reload only when a SUPERSONIC_LOAD_INTERSTITIAL message arrives.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;
import android.util.Log;

import com.facebook.ads.AdSettings;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueSwitches;
import com.privera.android.horque.MRBInterface;
import com.privera.android.horque.NativeBindings;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

public abstract class AndroidSupersonicImpl implements
        MRBInterface
{
    private final String LOG_TAG = "HHSUPERSONIC";
    /**
     * This is the constant false, so LogD drops every message, while LogE always logs.
     */
    private final boolean LOG_DEBUG = false;

    private HorqueActivity mActivity = null;
    /**
     * User ID of the last accepted Init; its empty starting value also marks that no init has been
     * accepted.
     */
    private String mUserID = "";
    private String mAppKey = "";
    private String mRewardedAdUnit = "";
    private String mInterstitialAdUnit = "";

    /**
     * Both ad fields are set only after a successful init, then reused for every later load and
     * show.
     */
    private LevelPlayRewardedAd mRewardedAd = null;
    private LevelPlayInterstitialAd mInterstitialAd = null;

    private void LogE( String message )
    {
        android.util.Log.e(LOG_TAG, message);
    }

    public void OnCreate( HorqueActivity activity, Bundle savedInstanceState )
    {
        LogD("AndroidSupersonic.OnCreate()");
        mActivity = activity;

        // Register for messages from Native
        mActivity.RegisterForMRBMessages(this);
    }

    public void OnDestroy()
    {
        mActivity.UnregisterForMRBMessages(this);
    }

    public void OnResume()
    {
    }

    public void OnPause()
    {
    }

    /**
     * Calling again with the current user ID returns early, so repeated messages are harmless; a
     * different ID starts initialisation again with that ID. An empty ID equals the starting
     * value, so it also returns early and nothing is initialised.
     */
    public void Init( String userID )
    {
        LogD("AndroidSupersonic.Init()");
        if(mActivity == null)
        {
            LogD("AndroidSupersonic.Init() - FAILED mActivity == null");
            return;
        }

        if(mUserID.equals (userID))
        {
            // already initialized
            LogD("Already initialized");
            return;
        }
        else
        {
            mUserID = userID;
        }

        // Set compliance flags before initialization
        LevelPlay.setConsent(true);
        LevelPlay.setMetaData("do_not_sell", "true");
        LevelPlay.setMetaData("is_child_directed", "false");

        // Facebook Audience Network data processing options
        AdSettings.setDataProcessingOptions(new String[] { "LDU" }, 0, 0);

        // The dev/prod choice sets the app key and both ad unit IDs together, so all three always
        // come from the same environment.
        if( NativeBindings.IsDevServer() )
        {
            mAppKey = HorqueSwitches.HORQUE_SUPERSONIC_APPKEY_DEV;
            mRewardedAdUnit = HorqueSwitches.LEVELPLAY_REWARDED_UNIT_DEV;
            mInterstitialAdUnit = HorqueSwitches.LEVELPLAY_INTERSTITIAL_UNIT_DEV;
        }
        else
        {
            mAppKey = HorqueSwitches.HORQUE_SUPERSONIC_APPKEY_PROD;
            mRewardedAdUnit = HorqueSwitches.LEVELPLAY_REWARDED_UNIT_PROD;
            mInterstitialAdUnit = HorqueSwitches.LEVELPLAY_INTERSTITIAL_UNIT_PROD;
        }

        // Add listener for impression data
        LevelPlay.addImpressionDataListener(impressionDataListener);

        // Start initializing LevelPlay SDK
        InitializeLevelPlay();
    }

    /**
     * Reads mAppKey and mUserID, so Init must set them first; the init listener also calls this
     * again to retry.
     */
    private void InitializeLevelPlay()
    {
        LevelPlayInitRequest initRequest = new LevelPlayInitRequest.Builder(mAppKey)
                .withUserId(mUserID)
                .build();

        LevelPlay.init( mActivity, initRequest, initListener );
    }

    /**
     * Replaces any earlier rewarded ad object and starts loading it; the listener reports the
     * outcome.
     */
    private void CreateRewardedAd()
    {
        mRewardedAd = new LevelPlayRewardedAd(mRewardedAdUnit);
        mRewardedAd.setListener(rewardedAdListener);
        mRewardedAd.loadAd();
    }

    private void createInterstitialAd()
    {
        mInterstitialAd = new LevelPlayInterstitialAd(mInterstitialAdUnit);
        mInterstitialAd.setListener(interstitialAdListener);
        mInterstitialAd.loadAd();
    }

    private void LogD( String message )
    {
        if(LOG_DEBUG)
        {
            android.util.Log.d(LOG_TAG, message);
        }
    }

    //INITIALIZATION LISTENER
    private LevelPlayInitListener initListener = new LevelPlayInitListener() {
        // Counts failures for the whole life of this listener. The first failure sets it to 1 and
        // the second to 2, both under 3, so each retries; the third sets it to 3 and stops, giving
        // three attempts in all.
        private int mRetries = 0;

        @Override
        public void onInitFailed(LevelPlayInitError error) {
            LogE("LevelPlay initialization failed: " + error.toString());

            if(++mRetries < 3)
            {
                InitializeLevelPlay();
            }
        }

        @Override
        public void onInitSuccess(LevelPlayConfiguration configuration) {
            LogD("LevelPlay initialized successfully: " + configuration);

            // The ads can only be created once the SDK is ready, which is why the availability
            // checks treat a null ad as not available. Because the rewarded ad also reloads after
            // every close, SUPERSONIC_CACHE_VIDEO needs no work.
            CreateRewardedAd();
            createInterstitialAd();
        }
    };

    //VIDEO LISTENER
    private LevelPlayRewardedAdListener rewardedAdListener = new LevelPlayRewardedAdListener()
    {
        @Override
        public void onAdLoaded(LevelPlayAdInfo adInfo)
        {
            LogD("onAdLoaded:"+adInfo);
            // Tells native code that a video can now be shown; a failed load is only logged, so
            // native code is told nothing in that case.
            NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CACHED");
        }

        @Override
        public void onAdLoadFailed(LevelPlayAdError adError)
        {
            LogE("onAdLoadFailed:"+adError);
        }

        // Ad displayed events:
        @Override
        public void onAdDisplayed(LevelPlayAdInfo adInfo)
        {
            LogD("onAdDisplayed:" + adInfo);
            NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_BEGIN");
        }

        @Override
        public void onAdRewarded(LevelPlayReward reward, LevelPlayAdInfo adInfo)
        {
            // Only logged: no reward message goes to native code, which hears only BEGIN, FINISHED
            // or ERROR for a video.
            LogD("onAdRewarded:" + reward);
        }

        @Override
        public void onAdDisplayFailed(LevelPlayAdError adError, LevelPlayAdInfo adInfo)
        {
            LogE("onAdDisplayFailed:"+adError);
            NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_ERROR");
        }

        @Override
        public void onAdClicked(LevelPlayAdInfo adInfo)
        {
            LogD("onAdClicked:"+adInfo);
        }

        @Override
        public void onAdClosed(LevelPlayAdInfo adInfo)
        {
            LogD("onAdClosed:" + adInfo);
            NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_FINISHED");

            // Pre-fetch next video
            mRewardedAd.loadAd();
        }

        @Override
        public void onAdInfoChanged(LevelPlayAdInfo adInfo)
        {
            LogD("onAdInfoChanged:" + adInfo);
        }
    };

    //INTERSTITIAL LISTENER
    private LevelPlayInterstitialAdListener interstitialAdListener = new LevelPlayInterstitialAdListener()
    {
        @Override
        public void onAdLoaded(LevelPlayAdInfo adInfo)
        {
            LogD("onAdLoaded: " + adInfo);
            NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_LOADED");
        }

        @Override
        public void onAdLoadFailed(LevelPlayAdError error)
        {
            LogD("onAdLoadFailed: " + error);
            // Unlike a failed rewarded load, a failed interstitial load is reported to native
            // code.
            NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_LOAD_FAILED");
        }

        // Ad displayed events:
        @Override
        public void onAdDisplayed(LevelPlayAdInfo adInfo)
        {
            LogD("onAdDisplayed: " + adInfo);
        }

        @Override
        public void onAdDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo adInfo)
        {
            LogD("onAdDisplayFailed: " + error);
            // Like a show when not ready, a failed display is reported as CLOSED.
            NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_CLOSED");
        }

        @Override
        public void onAdClicked(LevelPlayAdInfo adInfo)
        {
            LogD("onAdClicked: " + adInfo);
        }

        @Override
        public void onAdClosed(LevelPlayAdInfo adInfo)
        {
            // Nothing reloads after a close; the next interstitial loads only when native code
            // sends SUPERSONIC_LOAD_INTERSTITIAL.
            NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_CLOSED");
            LogD("onAdClosed: " + adInfo);
        }

        @Override
        public void onAdInfoChanged(LevelPlayAdInfo adInfo)
        {
            LogD("onAdInfoChanged: " + adInfo);
        }
    };

    /**
     * Every handled branch falls through to the shared tail, which returns true; a null or unknown
     * "what" returns false before reaching it. On a dev server, each consumed message is also
     * logged as a warning.
     */
    @Override
    public boolean RespondToMessage( Bundle bundle )
    {
        final String what = bundle.getString("what");

        if ( what == null )
        {
            return false;
        }
        else if ( what.equals("SUPERSONIC_INIT") )
        {
            LogD("Init");
            Init(bundle.getString("arg0"));
        }
        else if ( what.equals("SUPERSONIC_GDPR_CONSENT") )
        {
            LogD("GDPR_CONSENT");
            // Sets consent to true, the same value Init sets.
            LevelPlay.setConsent(true);
        }
        else if ( what.equals("SUPERSONIC_CACHE_VIDEO") )
        {
            // no-op
        }
        else if ( what.equals("SUPERSONIC_IS_VIDEO_AVAILABLE") )
        {
            final String placementName = bundle.getString("arg0");
            final boolean result = IsVideoAvailable(placementName);
            LogD("Is Video Available: " + placementName + ", available=" + result);
            NativeBindings.PostNativeResult(result);
            
        }
        else if ( what.equals("SUPERSONIC_IS_INTERSTITIAL_AVAILABLE") )
        {
            final String placementName = bundle.getString("arg0");
            
            // Here, available only means the interstitial object exists after init; readiness is
            // checked only in SUPERSONIC_SHOW_INTERSTITIAL. With no object, the placement counts
            // as capped, so the answer is false.
            final boolean available = (mInterstitialAd != null);
            
            final boolean capped = available ? LevelPlayInterstitialAd.isPlacementCapped(placementName) : true;
            
            LogD("Is Interstitial Available: ready=" + available + ", capped=" + capped);
            
            NativeBindings.PostNativeResult( available && !capped );
        }    
        else if ( what.equals("SUPERSONIC_SHOW_VIDEO") )
        {
            final String placementName = bundle.getString("arg0");
            LogD("Show Video: " + placementName);
            
            // A null placement skips the cap check and uses the showAd overload without a
            // placement.
            if( IsVideoAvailable( placementName ) )
            {
                if( placementName == null )
                {
                    mRewardedAd.showAd( mActivity );
                }
                else
                {
                    mRewardedAd.showAd( mActivity, placementName );
                }
            }
            else
            {
                LogE("Tried to show Video when not available!");
                // A show request that cannot be met gets the same message as a failed display.
                NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_ERROR");
            }
        }
        else if ( what.equals("SUPERSONIC_LOAD_INTERSTITIAL") )
        {
            LogD("Load Interstitial");
            // Skips the load when init has not yet created the ad, or when an ad is already loaded
            // and ready.
            if ((mInterstitialAd != null) && !mInterstitialAd.isAdReady())
            {
                mInterstitialAd.loadAd();
            }

        }
     
        else if ( what.equals("SUPERSONIC_SHOW_INTERSTITIAL") )
        {
            final String placementName = bundle.getString("arg0");
            LogD("Show Interstitial: " + placementName);

            if((mInterstitialAd != null) && mInterstitialAd.isAdReady())
            {
                if( placementName == null )
                {
                    mInterstitialAd.showAd(mActivity); 
                }
                else
                {
                    mInterstitialAd.showAd(mActivity, placementName);
                }
            }
            else
            {
                LogE("Tried to show Interstitial when not available!");
                // Answered with CLOSED, the same message that a failed display sends.
                NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_CLOSED");
            }
         }
         else
         {
             return false;
         }
         
         if( NativeBindings.IsDevServer() )
         {
            Log.w("AndroidSupersonic","RespondToMessage: " + what + " consumed: " + true );
         }
         
         return true;
    }
    
    /**
     * Checks if the video is available for the given placement
     */
    private boolean IsVideoAvailable( String placementName )
    {
        // For example, a ready ad on a capped placement gives false, a ready ad with a null
        // placement gives true because no cap is checked, and a missing ad object gives false.
        boolean isAvailable = false;
        boolean isCapped = false;
        
        if( mRewardedAd != null )
        {
            isAvailable = mRewardedAd.isAdReady();
            
            if( placementName != null )
            { 
                isCapped = LevelPlayRewardedAd.isPlacementCapped(placementName);
            }
        }
        
        LogD("Is Video Available: available=" + isAvailable + ", capped=" + isCapped);
        
        return isAvailable && !isCapped;
    }

    //IMPRESSION DATA LISTENER
    private LevelPlayImpressionDataListener impressionDataListener = new LevelPlayImpressionDataListener() {
        @Override
        public void onImpressionSuccess(LevelPlayImpressionData impressionData) {
            // Impression data is only passed to LogD, which is switched off.
            LogD("onImpressionSuccess: " + impressionData);
        }
    };
}
