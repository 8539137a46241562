/*
 * Bridges the mediation framework's interstitial calls to Chartboost. It requests caching at one
 * fixed location, shows the cached ad or reports a validation error, and turns delegate callbacks
 * forwarded by the parent adapter into framework events. A click flag limits click events to one
 * per displayed ad.
 */
package com.sponsorpay.mediation.chartboost.interstitial;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.sponsorpay.utils.SPLogger;
import com.sponsorpay.mediation.chartboost.ChartboostMediationAdapter;
import com.sponsorpay.publisher.interstitial.mediation.AbstractInterstitialAdapter;

public class ChartboostInterstitialMediationAdapter extends
        AbstractInterstitialAdapter<ChartboostMediationAdapter> implements IFyberChartboostInterstitial {

    private static final String TAG = ChartboostInterstitialMediationAdapter.class.getSimpleName();

    public ChartboostInterstitialMediationAdapter(
            ChartboostMediationAdapter mediationAdapter) {
        super(mediationAdapter);

        // Caches right away only when the CacheInterstitials setting is true (it defaults to
        // false); otherwise caching waits for checkForAds.
        if (mAdapter.shouldCacheInterstitials()) {
            checkForInterstitial();
        }
    }

    @Override
    protected void checkForAds(Context context) {
        checkForInterstitial();
    }

    private void checkForInterstitial() {
        // Must use the same location that show checks with hasInterstitial, or a cached ad would
        // never be found.
        Chartboost.cacheInterstitial(ChartboostMediationAdapter.LOCATION_INTERSTITIAL_DEFAULT);
    }

    @Override
    protected boolean show(Activity parentActivity) {
        boolean retVal = true;
        // Returns false after firing a validation error when nothing is cached, so the caller
        // knows no ad was shown.
        if(Chartboost.hasInterstitial(ChartboostMediationAdapter.LOCATION_INTERSTITIAL_DEFAULT)) {
            Chartboost.showInterstitial(ChartboostMediationAdapter.LOCATION_INTERSTITIAL_DEFAULT);
        } else {
            SPLogger.info(TAG,"Chartboost.hasInterstitial("+ChartboostMediationAdapter.LOCATION_INTERSTITIAL_DEFAULT+") returned `false`;");
            fireValidationErrorEvent("Ad has not been cached yet.");
            retVal = false;
        }
        return retVal;
    }

    //get callbacks forwarded from delegate

    @Override
    public void fyberSetAdAvailable() {
        setAdAvailable();
    }

    @Override
    public void fyberFireShowErrorEvent(String message) {
        fireShowErrorEvent(message);
    }

    //reset mAdHasBeenClicked because impression event has happened (just to make sure for negative scenarios)
    @Override
    public void fyberFireImpressionEvent() {
        fireImpressionEvent();
        // Clearing the flag on each impression lets the next ad report its click again.
        mAdHasBeenClicked = false;
    }

    //mAdHasBeenClicked is here to avoid notifying twice (or even more) about click during ONE ad presentation but let's notify every click of DIFFERENT ad
    private boolean mAdHasBeenClicked = false;

    @Override
    public void fyberFireClickEvent() {
        // Two clicks on one displayed ad give one click event; the flag stays true until the next
        // impression.
        if(!mAdHasBeenClicked) fireClickEvent();
        mAdHasBeenClicked = true;
    }

    @Override
    public void fyberFireCloseEvent() {
        fireCloseEvent();
    }

    @Override
    public void fyberFireValidationErrorEvent(String message) {
        fireValidationErrorEvent(message);
    }
}
