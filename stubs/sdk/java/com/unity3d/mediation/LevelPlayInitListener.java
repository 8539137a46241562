// Stand-in for LevelPlay's init callback (not the real SDK).
package com.unity3d.mediation;

public interface LevelPlayInitListener
{
    void onInitFailed(LevelPlayInitError error);

    void onInitSuccess(LevelPlayConfiguration configuration);
}
