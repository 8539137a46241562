// Part of the LevelPlay stand-in (not the real SDK): what its rewarded and interstitial ads share.
// A load gives a blank ad unless the ad unit is empty or listed in stub.levelplay.nofill; a show
// of a loaded ad on a placement not listed in stub.levelplay.capped is displayed, reports its
// impression, completes and closes. Callbacks come on the main looper.
package com.unity3d.mediation;

import android.app.Activity;
import android.util.Log;

import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;

public abstract class FullscreenAd<L extends FullscreenAdListener>
{
    private final String mAdUnitId;
    private final String mAdFormat;
    private boolean mReady = false;
    protected L mListener;

    protected FullscreenAd(String adUnitId, String adFormat)
    {
        mAdUnitId = adUnitId;
        mAdFormat = adFormat;
    }

    public void setListener(L listener)
    {
        mListener = listener;
    }

    // A completed show; the rewarded ad rewards here.
    protected void onCompleted(String placementName, LevelPlayAdInfo adInfo)
    {
    }

    public static boolean isPlacementCapped(String placementName)
    {
        boolean capped = LevelPlay.listed("stub.levelplay.capped", placementName);
        Log.i(LevelPlay.TAG, "isPlacementCapped " + placementName + " -> " + capped);
        return capped;
    }

    public void loadAd()
    {
        Log.i(LevelPlay.TAG, "loadAd " + mAdFormat + " " + mAdUnitId);
        LevelPlay.post(() -> {
            if (mAdUnitId == null || mAdUnitId.isEmpty())
            {
                mListener.onAdLoadFailed(new LevelPlayAdError(mAdUnitId, "ad unit id is empty"));
            }
            else if (LevelPlay.listed("stub.levelplay.nofill", mAdUnitId))
            {
                Log.i(LevelPlay.TAG, "no fill for " + mAdUnitId);
                mListener.onAdLoadFailed(new LevelPlayAdError(mAdUnitId, "no fill"));
            }
            else
            {
                mReady = true;
                Log.i(LevelPlay.TAG, "loaded a blank " + mAdFormat + " ad for " + mAdUnitId);
                mListener.onAdLoaded(new LevelPlayAdInfo(mAdUnitId, mAdFormat, null));
            }
        });
    }

    public boolean isAdReady()
    {
        return mReady;
    }

    public void showAd(Activity activity)
    {
        showAd(activity, null);
    }

    public void showAd(Activity activity, String placementName)
    {
        Log.i(LevelPlay.TAG, "showAd " + mAdFormat + " " + mAdUnitId + " placement=" + placementName);
        LevelPlay.post(() -> {
            LevelPlayAdInfo adInfo = new LevelPlayAdInfo(mAdUnitId, mAdFormat, placementName);
            if (!mReady || isPlacementCapped(placementName))
            {
                mListener.onAdDisplayFailed(new LevelPlayAdError(mAdUnitId, mReady ? "placement capped" : "no ad loaded"), adInfo);
                return;
            }
            mReady = false;
            mListener.onAdDisplayed(adInfo);
            for (LevelPlayImpressionDataListener listener : LevelPlay.sImpressionListeners)
            {
                listener.onImpressionSuccess(new LevelPlayImpressionData(adInfo));
            }
            onCompleted(placementName, adInfo);
            Log.i(LevelPlay.TAG, "closed " + adInfo);
            mListener.onAdClosed(adInfo);
        });
    }
}
