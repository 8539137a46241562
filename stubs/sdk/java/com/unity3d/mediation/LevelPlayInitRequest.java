// Stand-in for LevelPlay's init request (not the real SDK): the app key and user id to start with.
package com.unity3d.mediation;

public class LevelPlayInitRequest
{
    final String mAppKey;
    final String mUserId;

    private LevelPlayInitRequest(String appKey, String userId)
    {
        mAppKey = appKey;
        mUserId = userId;
    }

    public static class Builder
    {
        private final String mAppKey;
        private String mUserId = null;

        public Builder(String appKey)
        {
            mAppKey = appKey;
        }

        public Builder withUserId(String userId)
        {
            mUserId = userId;
            return this;
        }

        public LevelPlayInitRequest build()
        {
            return new LevelPlayInitRequest(mAppKey, mUserId);
        }
    }
}
