// Stand-in for a Swrve in-app message (not the real SDK): the event that triggers it and the
// actions of its custom buttons.
package com.swrve.sdk.messaging;

import java.util.List;

public class SwrveMessage
{
    private final String mEventName;
    private final List<String> mActions;

    public SwrveMessage(String eventName, List<String> actions)
    {
        mEventName = eventName;
        mActions = actions;
    }

    public List<String> getActions()
    {
        return mActions;
    }

    @Override
    public String toString()
    {
        return "SwrveMessage{" + mEventName + ", " + mActions + "}";
    }
}
