// Stand-in for LevelPlay's rewarded ad (not the real SDK): see FullscreenAd; a completed show
// rewards one unit for its placement.
package com.unity3d.mediation.rewarded;

import com.unity3d.mediation.FullscreenAd;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

public class LevelPlayRewardedAd extends FullscreenAd
{
    private LevelPlayRewardedAdListener mListener;

    public LevelPlayRewardedAd(String adUnitId)
    {
        super(adUnitId, "REWARDED");
    }

    public void setListener(LevelPlayRewardedAdListener listener)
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
        mListener.onAdRewarded(new LevelPlayReward(placementName == null ? "" : placementName, 1), adInfo);
    }

    @Override
    protected void onClosed(LevelPlayAdInfo adInfo)
    {
        mListener.onAdClosed(adInfo);
    }
}
