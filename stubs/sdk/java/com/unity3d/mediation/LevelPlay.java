// Stand-in for the LevelPlay mediation SDK's entry point (not the real SDK, no ad network behind
// it): stores consent, metadata and impression listeners, and starts with any non-empty app key.
// Callbacks come on the main looper.
package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LevelPlay
{
    static final String TAG = "stub.levelplay";

    private static boolean sConsent = false;
    private static final Map<String, String> sMetaData = new HashMap<String, String>();
    static final List<LevelPlayImpressionDataListener> sImpressionListeners =
            new ArrayList<LevelPlayImpressionDataListener>();

    public static void setConsent(boolean consent)
    {
        sConsent = consent;
        Log.i(TAG, "setConsent " + consent);
    }

    public static void setMetaData(String key, String value)
    {
        sMetaData.put(key, value);
        Log.i(TAG, "setMetaData " + key + "=" + value);
    }

    public static void addImpressionDataListener(LevelPlayImpressionDataListener listener)
    {
        sImpressionListeners.add(listener);
        Log.i(TAG, "addImpressionDataListener (" + sImpressionListeners.size() + " listening)");
    }

    public static void init(Context context, final LevelPlayInitRequest request, final LevelPlayInitListener listener)
    {
        Log.i(TAG, "init appKey=" + request.mAppKey + " userId=" + request.mUserId);
        // Unlike the real SDK, no server is contacted and any non-empty app key starts; consent
        // and metadata are read when this posted callback runs, so later main-thread setConsent
        // calls still count.
        post(() -> {
            if (request.mAppKey == null || request.mAppKey.isEmpty())
            {
                Log.e(TAG, "init failed: empty app key");
                listener.onInitFailed(new LevelPlayInitError("app key is empty"));
            }
            else
            {
                LevelPlayConfiguration configuration = new LevelPlayConfiguration(request.mAppKey,
                        request.mUserId, sConsent, new HashMap<String, String>(sMetaData));
                Log.i(TAG, "init succeeded: " + configuration);
                listener.onInitSuccess(configuration);
            }
        });
    }

    // test hook
    public static void reset()
    {
        sConsent = false;
        sMetaData.clear();
        sImpressionListeners.clear();
    }

    static void post(Runnable callback)
    {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    // Whether name is in the comma-separated list of the run property, read at each use.
    static boolean listed(String property, String name)
    {
        for (String entry : System.getProperty(property, "").split(","))
        {
            // Entries are trimmed and blank ones skipped, so "a, b" matches b; a null name never
            // matches.
            if (name != null && !entry.trim().isEmpty() && entry.trim().equals(name))
            {
                return true;
            }
        }
        return false;
    }
}
