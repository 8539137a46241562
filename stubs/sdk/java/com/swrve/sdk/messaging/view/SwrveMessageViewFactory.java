// Stand-in for Swrve's message view factory (not the real SDK): builds a SwrveMessageView for a
// message with at least one button.
package com.swrve.sdk.messaging.view;

import android.content.Context;
import android.util.Log;

import com.swrve.sdk.messaging.ISwrveCustomButtonListener;
import com.swrve.sdk.messaging.ISwrveInstallButtonListener;
import com.swrve.sdk.messaging.SwrveMessage;
import com.swrve.sdk.messaging.SwrveOrientation;

/**
 * This stub ignores orientation, the install listener and sample size, which Swrve uses, and only
 * rejects a message with no actions.
 */
public class SwrveMessageViewFactory
{
    private static final SwrveMessageViewFactory sInstance = new SwrveMessageViewFactory();

    public static SwrveMessageViewFactory getInstance()
    {
        return sInstance;
    }

    public SwrveMessageView buildLayout(Context context, SwrveMessage message, SwrveOrientation orientation,
            int previousOrientation, ISwrveInstallButtonListener installButtonListener,
            ISwrveCustomButtonListener customButtonListener, boolean firstTime, int minSampleSize)
            throws SwrveMessageViewBuildException
    {
        Log.i("stub.swrve", "buildLayout " + message + " " + orientation);
        if (message.getActions().isEmpty())
        {
            throw new SwrveMessageViewBuildException("message has no buttons: " + message);
        }
        return new SwrveMessageView(context, message, customButtonListener);
    }
}
