// Stand-in for the Swrve SDK (not the real SDK, no Swrve server behind it): one instance made by
// createInstance, which refuses a bad app id or empty key; in-app campaigns come from the run
// property stub.swrve.campaigns (event|action[|action...];...), events are queued and "sent" to
// the log. Every call is logged, calls before a successful createInstance are ignored.
package com.swrve.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.messaging.ISwrveInstallButtonListener;
import com.swrve.sdk.messaging.SwrveMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SwrveSDK
{
    private static final String TAG = "stub.swrve";
    private static SwrveSDK sInstance = null;

    private final List<String> mQueuedEvents = new ArrayList<String>();

    public static void createInstance(Context context, int appId, String apiKey, SwrveConfig config)
    {
        Log.i(TAG, "createInstance appId=" + appId + " apiKey=" + apiKey + " " + config);
        if (appId <= 0)
        {
            throw new IllegalArgumentException("Swrve app id must be positive: " + appId);
        }
        if (apiKey == null || apiKey.isEmpty())
        {
            throw new IllegalArgumentException("Swrve api key must not be empty");
        }
        sInstance = new SwrveSDK();
    }

    // test hook
    public static void reset()
    {
        sInstance = null;
    }

    private static boolean called(String call)
    {
        Log.i(TAG, call + (sInstance == null ? " ignored: no instance" : ""));
        return sInstance != null;
    }

    public static void onCreate(Activity activity)
    {
        called("onCreate");
    }

    public static void onPause()
    {
        called("onPause");
    }

    public static void onResume(Activity activity)
    {
        called("onResume");
    }

    public static void onLowMemory()
    {
        called("onLowMemory");
    }

    public static void onDestroy(Activity activity)
    {
        called("onDestroy");
    }

    public static SwrveMessage getMessageForEvent(String eventName)
    {
        if (!called("getMessageForEvent " + eventName))
        {
            return null;
        }
        for (String campaign : System.getProperty("stub.swrve.campaigns", "").split(";"))
        {
            String[] parts = campaign.trim().split("\\|");
            if (parts[0].equalsIgnoreCase(eventName))
            {
                List<String> actions = new ArrayList<String>(Arrays.asList(parts).subList(1, parts.length));
                actions.removeIf(String::isEmpty);
                Log.i(TAG, "campaign message for " + eventName + ": " + actions);
                return new SwrveMessage(eventName, actions);
            }
        }
        return null;
    }

    public static void event(String name, Map<String, String> payload)
    {
        if (called("event " + name + (payload == null ? "" : " " + payload)))
        {
            sInstance.mQueuedEvents.add(name);
        }
    }

    public static void sendQueuedEvents()
    {
        if (called("sendQueuedEvents"))
        {
            Log.i(TAG, "sent " + sInstance.mQueuedEvents);
            sInstance.mQueuedEvents.clear();
        }
    }

    // No install button listener is set in this build.
    public static ISwrveInstallButtonListener getInstallButtonListener()
    {
        return null;
    }
}
