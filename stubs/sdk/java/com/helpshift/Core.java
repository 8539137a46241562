// Stand-in for Helpshift's Core (not the real SDK, no support server behind it): install checks
// its keys and remembers the Application it was installed in.
package com.helpshift;

import android.app.Application;
import android.util.Log;

import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

import java.util.Map;

public class Core
{
    static final String TAG = "stub.helpshift";

    private static Application sInstalledIn = null;

    public static void init(Support provider)
    {
        Log.i(TAG, "init");
    }

    public static void install(Application application, String apiKey, String domain, String appId, Map config)
            throws InstallException
    {
        Log.i(TAG, "install apiKey=" + apiKey + " domain=" + domain + " appId=" + appId + " config=" + config);
        if (apiKey == null || apiKey.isEmpty() || domain == null || domain.isEmpty() || appId == null || appId.isEmpty())
        {
            throw new InstallException("apiKey, domain and appId must not be empty");
        }
        sInstalledIn = application;
        Log.i(TAG, "installed");
    }

    public static boolean isInstalledIn(Application application)
    {
        return application != null && application == sInstalledIn;
    }
}
