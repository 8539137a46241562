// Stand-in for LevelPlay's ad error (not the real SDK): why an ad failed to load or show.
package com.unity3d.mediation;

public class LevelPlayAdError
{
    private final String mAdUnitId;
    private final String mMessage;

    LevelPlayAdError(String adUnitId, String message)
    {
        mAdUnitId = adUnitId;
        mMessage = message;
    }

    @Override
    public String toString()
    {
        return "LevelPlayAdError{adUnitId=" + mAdUnitId + ", " + mMessage + "}";
    }
}
