// Stand-in for LevelPlay's interstitial ad callbacks (not the real SDK): see FullscreenAdListener.
package com.unity3d.mediation.interstitial;

import com.unity3d.mediation.FullscreenAdListener;

public interface LevelPlayInterstitialAdListener extends FullscreenAdListener
{
}
