package com.sponsorpay.mediation.chartboost;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.sponsorpay.SdkInfo;
import com.sponsorpay.utils.StringUtils;
import com.sponsorpay.utils.SPLogger;
import com.sponsorpay.mediation.SPMediationAdapter;
import com.sponsorpay.mediation.SPMediationConfigurator;
import com.sponsorpay.mediation.chartboost.interstitial.ChartboostInterstitialMediationAdapter;
import com.sponsorpay.mediation.chartboost.mbe.ChartboostVideoMediationAdapter;

import java.util.Set;

/**
 * Adapter for enabling Chartboost mediation.
 */
public class ChartboostMediationAdapter extends SPMediationAdapter {

	public static final String APP_ID_KEY = "AppId";

	public static final String APP_SIGNATURE_KEY = "AppSignature";

	public static final String RV_CACHE_KEY = "CacheRewardedVideo";

	public static final String LOG_LEVEL_KEY = "LogLevel";

	public static final String INT_CACHE_KEY = "CacheInterstitials";

    public static final String AUTOCACHE_ENABLED_KEY = "AutocacheEnabled";

	/**
	 * All rewarded-video caching and showing goes through this one fixed location.
	 */
	public static final String LOCATION_REWARDED_VIDEO_DEFAULT = "fyber_rewarded_video";

	/**
	 * All interstitial caching, checking and showing goes through this one fixed location.
	 */
	public static final String LOCATION_INTERSTITIAL_DEFAULT = "fyber_interstitial";

	private static final String TAG = "ChartboostAdapter";

	private static final String ADAPTER_NAME = "Chartboost";

	private static final String ADAPTER_VERSION = "5.5.3-r1";

	public class FyberChartboostDelegate extends ChartboostDelegate
	{
		private final String TAG = "FyberChartboostDelegate";

		/*
         * Chartboost delegate for handling required events.
         */

		// Decides whether an interstitial should be requested.
		@Override
		public boolean shouldRequestInterstitial(String location) {
			boolean shouldRequestInterstitial = super.shouldRequestInterstitial(location);
			logMessage("Should we request for an interstitial? " + shouldRequestInterstitial);
			return shouldRequestInterstitial;
		}

		// Decides whether an interstitial should be displayed.
		@Override
		public boolean shouldDisplayInterstitial(String location) {
			boolean shouldRequestInterstitial = super.shouldRequestInterstitial(location);
			logMessage("Should we display an interstitial? " + shouldRequestInterstitial);
			return shouldRequestInterstitial;
		}

		// Implement to be notified of interstitial loading events.
		@Override
		public void didCacheInterstitial(String location) {
			super.didCacheInterstitial(location);
			logMessage("Interstitial has been cached.");
			mInterstitialMediationAdapter.fyberSetAdAvailable();
		}

		// Implement to be notified of interstitial loading events.
		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			logMessage("Interstitial load failed.");
			super.didFailToLoadInterstitial(location, error);
			// NO_AD_FOUND and INTERNET_UNAVAILABLE are expected conditions and are only logged.
			// Any other error also fires a validation error event on the interstitial adapter.
			if (error.equals(CBError.CBImpressionError.NO_AD_FOUND) || error.equals(CBError.CBImpressionError.INTERNET_UNAVAILABLE)) {
				//Log it just as INFO level
				SPLogger.info(TAG, "Location: "+location);
				SPLogger.info(TAG, "Error: "+error);
			} else {
				//Log it as Validation error event as this one may be an issue worth investigating
				SPLogger.error(TAG, "Location: "+location);
				SPLogger.error(TAG, "Error: "+error);
				mInterstitialMediationAdapter.fyberFireValidationErrorEvent(error.toString());
			}
		}

		// Implement to learn when interstitials are dismissed.
		@Override
		public void didDismissInterstitial(String location) {
			logMessage("Interstitial has been dismissed.");
			super.didDismissInterstitial(location);
		}

		// Implement to handle when interstitials are closed.
		@Override
		public void didCloseInterstitial(String location) {
			logMessage("Interstitial has been closed.");
			super.didCloseInterstitial(location);
			// Only a close fires the close event. A dismiss just logs.
			mInterstitialMediationAdapter.fyberFireCloseEvent();
		}

		// Implement to learn when interstitials have been clicked.
		@Override
		public void didClickInterstitial(String location) {
			logMessage("Interstitial has been clicked.");
			super.didClickInterstitial(location);
			
			mInterstitialMediationAdapter.fyberFireClickEvent();
		}

		// Implement to learn when interstitials have been displayed.
		@Override
		public void didDisplayInterstitial(String location) {
			logMessage("Interstitial has been displayed.");
			super.didDisplayInterstitial(location);
			mInterstitialMediationAdapter.fyberFireImpressionEvent();
		}

		// Implement to handle any errors while recording clicks.
		@Override
		public void didFailToRecordClick(String uri, CBError.CBClickError error) {
			logMessage("Click failed to be recorded.");
			SPLogger.error(TAG, "URI: "+uri);
			SPLogger.error(TAG, "Error: "+error);
			super.didFailToRecordClick(uri, error);
		}

		/*
		 * Warns the implementer that a user click has passed a "Confirmation" pause.
		 */
		@Override
		public void didPauseClickForConfirmation() {
			logMessage("didPauseClickForConfirmation() has been invoked");
			super.didPauseClickForConfirmation();
		}

        /*
         * Return value determines whether to display the RV or not.
         */
        @Override
        public boolean shouldDisplayRewardedVideo(String location) {
			boolean shouldRequestInterstitial = super.shouldRequestInterstitial(location);
            logMessage("Should we display RV? " + shouldRequestInterstitial);
            return shouldRequestInterstitial;
        }

		/*
		 * Notifies the delegate that a RV has been loaded and cached.
		 */
		@Override
		public void didCacheRewardedVideo(String location) {
			logMessage("RV has been cached");
			super.didCacheRewardedVideo(location);
		}

		/*
		 * Notifies the delegate that a RV failed to be loaded.
		 */
		@Override
		public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
			logMessage("RV failed to be loaded.");
			SPLogger.error(TAG, "Location: "+location);
			SPLogger.error(TAG, "Error: "+error);
			super.didFailToLoadRewardedVideo(location, error);
		}

		/*
		 * Notifies the delegate that a RV has been dismissed.
		 * This is not treated as a close event.
		 */
		@Override
		public void didDismissRewardedVideo(String location) {
			logMessage("RV has been dismissed - let's DO NOT notify as closed");
			super.didDismissRewardedVideo(location);
		}

		/*
		 * Notifies the delegate that a RV has been closed.
		 */
		@Override
		public void didCloseRewardedVideo(String location) {
			logMessage("RV has been closed");
			// A rewarded-video close is reported from this callback only. didDismissRewardedVideo
			// reports nothing.
			mVideoMediationAdapter.fyberNotifyCloseEngagement();
			super.didCloseRewardedVideo(location);
		}

		/*
		 * Notifies the delegate that the RV has been clicked.
		 */
		@Override
		public void didClickRewardedVideo(String location) {
			logMessage("RV has been clicked");
			super.didClickRewardedVideo(location);
		}

		/*
		 * Tells the delegate the reward has been completed.
		 */
		@Override
		public void didCompleteRewardedVideo(String location, int reward) {
			logMessage("RV has been completed");
			super.didCompleteRewardedVideo(location, reward);
			// The video counts as played only on completion, not when it is displayed or closed.
			mVideoMediationAdapter.fyberSetVideoPlayed();
		}

		/*
		 * Notifies the delegate that a RV has just been shown.
		 */
		@Override
		public void didDisplayRewardedVideo(String location) {
			logMessage("RV has just been shown");
			super.didDisplayRewardedVideo(location);
			mVideoMediationAdapter.fyberNotifyVideoStarted();
		}

        /*
         * Notifies the delegate that a RV is about to be displayed.
         */
        @Override
        public void willDisplayVideo(String location) {
            logMessage("RV is about to be displayed");
            super.willDisplayVideo(location);
        }

		private void logMessage(final String message)
		{
			SPLogger.info(TAG, message);
		}
	}

	/**
	 * Handler to make sure the Chartboost SDK is invoked on the main thread
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	ChartboostInterstitialMediationAdapter mInterstitialMediationAdapter;

	ChartboostVideoMediationAdapter mVideoMediationAdapter;

	/**
	 * Whether this adapter should cache interstitials or not.
	 */
	boolean mCacheInterstitials;

	boolean mCacheRewardedVideo;

	@Override
	public boolean startAdapter(final Activity activity) {
		SPLogger.debug(TAG, "Starting " + ADAPTER_NAME + " adapter.");
		boolean didStart = false;

		final String stringParameter = getStringParameter(APP_ID_KEY);
		final String stringParameter2 = getStringParameter(APP_SIGNATURE_KEY);

		// Both App ID and App Signature are required. App ID is checked first, so only one missing
		// key is reported.
		if (StringUtils.nullOrEmpty(stringParameter)) {
			SPLogger.info(TAG, "Chartboost App ID is missing. Adapter won't start.");

		} else if (StringUtils.nullOrEmpty(stringParameter2)) {
			SPLogger.info(TAG, "Chartboost App Signature is missing. Adapter won't start.");

		} else {
			didStart = true;
			// Both caching flags default to false when the key is absent. They are read here, on
			// the calling thread, before the posted task runs.
			mCacheRewardedVideo = getBooleanParameter(RV_CACHE_KEY, false);
			mCacheInterstitials = getBooleanParameter(INT_CACHE_KEY, false);
			// The SDK is started on the main thread, so this method returns true before start-up
			// has finished. The sub-adapters, delegate and log level stay unset until the posted
			// task runs. If either key is missing, nothing is posted and the method returns false.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Chartboost.startWithAppId(activity, stringParameter,
							stringParameter2);

					/*
					 * With "true", Chartboost will take impressions as calls from the activity that made
                     * us initialize the stuff (Adapter and Chartboost).
					 */
					Chartboost.setImpressionsUseActivities(true);

					// The SDK is started after the activity already exists, so its create, start
					// and resume callbacks are replayed here in that order.
					Chartboost.onCreate(activity);
					Chartboost.onStart(activity);
					Chartboost.onResume(activity);

					Chartboost.setFramework(Chartboost.CBFramework.CBFrameworkFyber, SdkInfo.VERSION);
					Chartboost.setMediation(Chartboost.CBFramework.CBFrameworkFyber.toString(), SdkInfo.VERSION);
					Chartboost.setDelegate(new FyberChartboostDelegate());
					
					//Setting log level
					String logLevel = getStringParameter(LOG_LEVEL_KEY);
					// Every path leaves level set: valueOf succeeds, or a catch sets ALL, and the
					// finally block then applies it.
					CBLogging.Level level = null;
					try
					{
						// The value must match a CBLogging.Level constant name exactly, case
						// included. An unknown name throws IllegalArgumentException, and a missing
						// value (null) throws NullPointerException. Both fall back to ALL.
						level = CBLogging.Level.valueOf(logLevel);
					}
					catch(IllegalArgumentException e)
					{
						SPLogger.debug(TAG, "No or not proper value has been passed to '" + LOG_LEVEL_KEY + "' setting key, " +
								"setting ALL by default.");
						level = CBLogging.Level.ALL;
					}
					catch(NullPointerException e)
					{
						SPLogger.debug(TAG, "No or not proper value has been passed to '" + LOG_LEVEL_KEY + "' setting key, " +
								"setting ALL by default.");
						level = CBLogging.Level.ALL;
					}
					finally
					{
						Chartboost.setLoggingLevel(level);
					}

					//Auto caching is on when either interstitials or rewarded videos should be cached
					Chartboost.setAutoCacheAds(mCacheInterstitials || mCacheRewardedVideo);

                    //try to set custom user id
                    try
                    {
                        // Any RuntimeException from reading the credentials is logged and ignored.
                        // The SDK then keeps its own default user id, and start-up continues.
                        Chartboost.setCustomId(SdkInfo.getCredentials().getUserId());
                    }
                    catch(RuntimeException e)
                    {
                        SPLogger.info(TAG, e.getMessage());
                        SPLogger.info(TAG, "Default Chartboost UserID will be used");
                        e.printStackTrace();
                    }

					// The sub-adapters are built last, after startWithAppId and setDelegate. The
					// interstitial constructor may call Chartboost.cacheInterstitial at once, and
					// that needs the SDK to be started already.
					mInterstitialMediationAdapter = new ChartboostInterstitialMediationAdapter(ChartboostMediationAdapter.this);
					mVideoMediationAdapter = new ChartboostVideoMediationAdapter(ChartboostMediationAdapter.this);
				}
			});
		}
		return didStart;
	}

	@Override
	public String getName() {
		return ADAPTER_NAME;
	}

	@Override
	public String getVersion() {
		return ADAPTER_VERSION;
	}

	/**
	 * Returns null, and logs an error, if start-up failed or the posted start-up task has not run
	 * yet.
	 */
	@Override
	public ChartboostVideoMediationAdapter getVideoMediationAdapter() {
		if (mVideoMediationAdapter == null) {
			SPLogger.error(TAG, "RV adapter is null");
		}
		return mVideoMediationAdapter;
	}

	/**
	 * Returns null, and logs an error, if start-up failed or the posted start-up task has not run
	 * yet.
	 */
	@Override
	public ChartboostInterstitialMediationAdapter getInterstitialMediationAdapter() {
		if (mInterstitialMediationAdapter == null) {
			SPLogger.error(TAG, "Interstitial adapter is null");
		}
		return mInterstitialMediationAdapter;
	}

	public boolean shouldCacheInterstitials() {
		return mCacheInterstitials;
	}

	public boolean shouldCacheRewardedVideo() {
		return mCacheRewardedVideo;
	}

	/**
	 * Wrapper to get parameters' values.
	 * 
	 * @param key the configuration key
	 * @return Whatever value was set for the given {@code key}.
	 */
	final String getStringParameter(String key) {
		return SPMediationConfigurator.getConfiguration(ADAPTER_NAME, key,
				String.class);
	}

	/**
	 * defaultValue is used when the key has no configured value.
	 */
	private boolean getBooleanParameter(String key, boolean defaultValue) {
		return SPMediationConfigurator.getConfiguration(ADAPTER_NAME, key,
				Boolean.valueOf(defaultValue), Boolean.class).booleanValue();
	}

	@Override
	protected Set<?> getListeners() {
		return null;
	}
}
