// Stand-in for LevelPlay's interstitial ad (not the real SDK): see FullscreenAd.
package com.unity3d.mediation.interstitial;

import com.unity3d.mediation.FullscreenAd;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

public class LevelPlayInterstitialAd extends FullscreenAd
{
    private LevelPlayInterstitialAdListener mListener;

    public LevelPlayInterstitialAd(String adUnitId)
    {
        super(adUnitId, "INTERSTITIAL");
    }

    public void setListener(LevelPlayInterstitialAdListener listener)
    {
        mListener = listener;
    }

    @Override
    protected void onLoaded(LevelPlayAdInfo adInfo)
    {
        mListener.onAdLoaded(adInfo);
    }

    @Override
    protected void onLoadFailed(LevelPlayAdError error)
    {
        mListener.onAdLoadFailed(error);
    }

    @Override
    protected void onDisplayed(LevelPlayAdInfo adInfo)
    {
        mListener.onAdDisplayed(adInfo);
    }

    @Override
    protected void onDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo adInfo)
    {
        mListener.onAdDisplayFailed(error, adInfo);
    }

    @Override
    protected void onCompleted(String placementName, LevelPlayAdInfo adInfo)
    {
    }

    @Override
    protected void onClosed(LevelPlayAdInfo adInfo)
    {
        mListener.onAdClosed(adInfo);
    }
}
