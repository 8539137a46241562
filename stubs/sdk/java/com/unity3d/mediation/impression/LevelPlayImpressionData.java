// Stand-in for LevelPlay's impression data (not the real SDK): the ad that was shown.
package com.unity3d.mediation.impression;

import com.unity3d.mediation.LevelPlayAdInfo;

public class LevelPlayImpressionData
{
    private final LevelPlayAdInfo mAdInfo;

    public LevelPlayImpressionData(LevelPlayAdInfo adInfo)
    {
        mAdInfo = adInfo;
    }

    @Override
    public String toString()
    {
        return "LevelPlayImpressionData{" + mAdInfo + "}";
    }
}
