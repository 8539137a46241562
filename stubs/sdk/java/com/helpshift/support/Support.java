// Stand-in for Helpshift's Support (not the real SDK, no support server behind it): showFAQs logs
// the config it is given, then a support session begins and ends at once (delegate callbacks on
// the main looper); the unread count comes from the run property stub.helpshift.unread.
package com.helpshift.support;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.delegate.AuthenticationFailureReason;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

public class Support
{
    private static final String TAG = "stub.helpshift";
    private static final Support sInstance = new Support();
    private static Delegate sDelegate = null;

    public interface Delegate
    {
        void sessionBegan();

        void sessionEnded();

        void newConversationStarted(String newConversationMessage);

        void userRepliedToConversation(String newMessage);

        void userCompletedCustomerSatisfactionSurvey(int rating, String feedbackText);

        void displayAttachmentFile(File downloadedFile);

        void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason);

        void conversationEnded();

        void didReceiveNotification(int newMessageCount);
    }

    public static Support getInstance()
    {
        return sInstance;
    }

    public static void setDelegate(Delegate delegate)
    {
        sDelegate = delegate;
        Log.i(TAG, "setDelegate");
    }

    public static void showFAQs(Activity activity, Map config)
    {
        Log.i(TAG, "showFAQs " + describe(config));
        // Unless Core was installed into this Application, the call only logs and returns, and no
        // delegate callback follows.
        if (!Core.isInstalledIn(activity.getApplication()))
        {
            Log.e(TAG, "showFAQs: Helpshift is not installed");
            return;
        }
        final Delegate delegate = sDelegate;
        // No FAQ screen opens here, unlike Helpshift's; the delegate is the one set when showFAQs
        // ran.
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i(TAG, "session began");
            if (delegate != null) delegate.sessionBegan();
            Log.i(TAG, "session ended");
            if (delegate != null) delegate.sessionEnded();
        });
    }

    public static Integer getNotificationCount()
    {
        // Surrounding spaces are trimmed; a value that is not a whole number throws
        // NumberFormatException here.
        int count = Integer.parseInt(System.getProperty("stub.helpshift.unread", "0").trim());
        Log.i(TAG, "getNotificationCount -> " + count);
        return count;
    }

    // The config as text, with arrays and nested maps spelled out.
    private static String describe(Object value)
    {
        if (value instanceof Object[])
        {
            return Arrays.toString((Object[]) value);
        }
        if (!(value instanceof Map))
        {
            return String.valueOf(value);
        }
        StringBuilder text = new StringBuilder("{");
        for (Object entry : ((Map) value).entrySet())
        {
            Map.Entry e = (Map.Entry) entry;
            text.append(text.length() > 1 ? ", " : "").append(e.getKey()).append('=').append(describe(e.getValue()));
        }
        return text.append('}').toString();
    }
}
