// Stand-in for LevelPlay's impression callback (not the real SDK).
package com.unity3d.mediation.impression;

public interface LevelPlayImpressionDataListener
{
    void onImpressionSuccess(LevelPlayImpressionData impressionData);
}
