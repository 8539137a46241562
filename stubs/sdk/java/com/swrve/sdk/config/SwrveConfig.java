// Stand-in for Swrve's SDK configuration (not the real SDK): the options the SDK is created with.
package com.swrve.sdk.config;

public class SwrveConfig
{
    private long mNewSessionInterval;
    private boolean mTalkEnabled;
    private String mUserId;

    public void setNewSessionInterval(long newSessionInterval)
    {
        mNewSessionInterval = newSessionInterval;
    }

    public void setTalkEnabled(boolean talkEnabled)
    {
        mTalkEnabled = talkEnabled;
    }

    public void setUserId(String userId)
    {
        mUserId = userId;
    }

    @Override
    public String toString()
    {
        return "SwrveConfig{userId=" + mUserId + ", newSessionInterval=" + mNewSessionInterval + ", talkEnabled="
                + mTalkEnabled + "}";
    }
}
