// Stand-in for LevelPlay's rewarded ad callbacks (not the real SDK): see FullscreenAdListener.
package com.unity3d.mediation.rewarded;

import com.unity3d.mediation.FullscreenAdListener;
import com.unity3d.mediation.LevelPlayAdInfo;

public interface LevelPlayRewardedAdListener extends FullscreenAdListener
{
    void onAdRewarded(LevelPlayReward reward, LevelPlayAdInfo adInfo);
}
