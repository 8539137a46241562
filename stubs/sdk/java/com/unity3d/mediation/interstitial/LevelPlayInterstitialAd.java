// Stand-in for LevelPlay's interstitial ad (not the real SDK): see FullscreenAd.
package com.unity3d.mediation.interstitial;

import com.unity3d.mediation.FullscreenAd;

public class LevelPlayInterstitialAd extends FullscreenAd<LevelPlayInterstitialAdListener>
{
    public LevelPlayInterstitialAd(String adUnitId)
    {
        super(adUnitId, "INTERSTITIAL");
    }
}
