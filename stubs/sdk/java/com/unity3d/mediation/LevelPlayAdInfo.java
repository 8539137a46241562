// Stand-in for LevelPlay's ad info (not the real SDK): the ad unit, format and placement of an ad.
package com.unity3d.mediation;

public class LevelPlayAdInfo
{
    private final String mAdUnitId;
    private final String mAdFormat;
    private final String mPlacementName;

    LevelPlayAdInfo(String adUnitId, String adFormat, String placementName)
    {
        mAdUnitId = adUnitId;
        mAdFormat = adFormat;
        mPlacementName = placementName;
    }

    @Override
    public String toString()
    {
        return "LevelPlayAdInfo{adUnitId=" + mAdUnitId + ", format=" + mAdFormat + ", placement=" + mPlacementName + "}";
    }
}
