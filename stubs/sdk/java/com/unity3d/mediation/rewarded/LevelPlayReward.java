// Stand-in for LevelPlay's reward (not the real SDK): one unit for the placement watched.
package com.unity3d.mediation.rewarded;

public class LevelPlayReward
{
    private final String mName;
    private final int mAmount;

    LevelPlayReward(String name, int amount)
    {
        mName = name;
        mAmount = amount;
    }

    @Override
    public String toString()
    {
        return "LevelPlayReward{" + mName + ", " + mAmount + "}";
    }
}
