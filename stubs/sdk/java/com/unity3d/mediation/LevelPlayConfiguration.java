// Stand-in for LevelPlay's configuration after a start (not the real SDK): what it started with.
package com.unity3d.mediation;

import java.util.Map;

public class LevelPlayConfiguration
{
    private final String mAppKey;
    private final String mUserId;
    private final boolean mConsent;
    private final Map<String, String> mMetaData;

    LevelPlayConfiguration(String appKey, String userId, boolean consent, Map<String, String> metaData)
    {
        mAppKey = appKey;
        mUserId = userId;
        mConsent = consent;
        mMetaData = metaData;
    }

    @Override
    public String toString()
    {
        return "LevelPlayConfiguration{appKey=" + mAppKey + ", userId=" + mUserId + ", consent=" + mConsent
                + ", metaData=" + mMetaData + "}";
    }
}
