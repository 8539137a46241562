// Stand-in for LevelPlay's rewarded ad (not the real SDK): see FullscreenAd; a completed show
// rewards one unit for its placement.
package com.unity3d.mediation.rewarded;

import com.unity3d.mediation.FullscreenAd;
import com.unity3d.mediation.LevelPlayAdInfo;

public class LevelPlayRewardedAd extends FullscreenAd<LevelPlayRewardedAdListener>
{
    public LevelPlayRewardedAd(String adUnitId)
    {
        super(adUnitId, "REWARDED");
    }

    @Override
    protected void onCompleted(String placementName, LevelPlayAdInfo adInfo)
    {
        mListener.onAdRewarded(new LevelPlayReward(placementName == null ? "" : placementName, 1), adInfo);
    }
}
