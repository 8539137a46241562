// Stand-in for LevelPlay's init error (not the real SDK): why a start failed.
package com.unity3d.mediation;

public class LevelPlayInitError
{
    private final String mMessage;

    LevelPlayInitError(String message)
    {
        mMessage = message;
    }

    @Override
    public String toString()
    {
        return "LevelPlayInitError{" + mMessage + "}";
    }
}
