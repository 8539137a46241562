// Stand-in for Swrve's message view build failure (not the real SDK).
package com.swrve.sdk.messaging.view;

public class SwrveMessageViewBuildException extends Exception
{
    public SwrveMessageViewBuildException(String message)
    {
        super(message);
    }
}
