/*
 * Connects native messages to the Helpshift support SDK: a static Init installs the SDK for the
 * application, and each instance builds an FAQ configuration and shows it. The configuration comes
 * from a sequence of messages: HELPSHIFT_INIT_CUSTOM_DATA resets it, SET_CUSTOM_DATA,
 * SET_CUSTOM_TAG and SET_CUSTOM_CONTACTUS fill it, END_CUSTOM_DATA folds the metadata and tags in,
 * and SHOW_FAQ passes it to the SDK. Of the Support delegate callbacks, only the session-end
 * callback does any work, and it tells native code that the session is over.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;
import android.util.Log;

import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.delegate.AuthenticationFailureReason;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;
import com.helpshift.support.SupportInternal;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueApplication;
import com.privera.android.horque.HorqueSwitches;
import com.privera.android.horque.MRBInterface;
import com.privera.android.horque.NativeBindings;
import com.privera.android.horque.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class AndroidHelpshiftImpl implements MRBInterface, Support.Delegate
{
    private HorqueActivity mActivity = null;

    /**
     * Options passed to Support.showFAQs; each init message replaces this with a fresh map.
     */
    private HashMap<String, Object> mConfig = new HashMap<>();

    private HashMap<String, Object> mCustomMetadata = new HashMap<>();
    private ArrayList<String> mCustomTags = new ArrayList<>();

    /**
     * Must run before any instance shows FAQs. Core.init selects the Support module and has to
     * come before Core.install. Bad install credentials are only logged, and startup carries on.
     */
    public static void Init(HorqueApplication application)
    {
        HashMap<String, Object> hsConfig = new HashMap<String, Object>();
        hsConfig.put("notificationIcon", R.drawable.notification);
        Core.init(Support.getInstance());

        try
        {
            Core.install(application, HorqueSwitches.HORQUE_HELPSHIFT_API_KEY, HorqueSwitches.HORQUE_HELPSHIFT_DOMAIN,  HorqueSwitches.HORQUE_HELPSHIFT_APP_ID,  hsConfig);
        }
        catch (InstallException e)
        {
            Log.e("Horque", "invalid install credentials : ", e);
        }
    }

    public void OnCreate(HorqueActivity inActivity, Bundle savedInstanceState)
    {
        mActivity = inActivity;
        mActivity.RegisterForMRBMessages(this);
        // Makes this instance the receiver of the SDK's delegate callbacks, such as sessionEnded.
        Support.setDelegate(this);
    }

    public void OnDestroy()
    {
        mActivity.UnregisterForMRBMessages(this);
    }

    /**
     * Starts a new configuration: earlier metadata, tags and contact-us settings are discarded,
     * and email is required again.
     */
    private void InitCustomData()
    {
        mConfig = new HashMap<>();
        mCustomMetadata = new HashMap<>();
        mCustomTags = new ArrayList<>();
        mConfig.put("requireEmail", true);
    }

    private void SetCustomData(String key, String value)
    {
        mCustomMetadata.put(key, value);
    }

    private void SetCustomTag(String tag)
    {
        mCustomTags.add(tag);
    }

    /**
     * Any value other than "hide" or "show" leaves the current contact-us setting as it is.
     */
    private void SetCustomContactUs(String setting)
    {
        if(setting.equals("hide"))
        {
            mConfig.put("enableContactUs", SupportInternal.EnableContactUs.AFTER_VIEWING_FAQS);
        }
        else if(setting.equals("show"))
        {
            mConfig.put("enableContactUs", SupportInternal.EnableContactUs.ALWAYS);
        }
    }

    /**
     * Tags are copied into an array here, so tags added later are left out until this runs again.
     * The metadata map is stored by reference, so SET_CUSTOM_DATA entries added afterwards still
     * reach the config. After an init, SHOW_FAQ sends no metadata or tags until this has run.
     */
    private void EndCustomData()
    {
        String[] cTags = mCustomTags.toArray(new String[mCustomTags.size()]);
        mCustomMetadata.put("hs-tags", cTags);
        mConfig.put("hs-custom-metadata", mCustomMetadata);
    }

    @Override
    public void sessionBegan()
    {
    }
    @Override
    public void sessionEnded()
    {
        Log.e("Horque", "helpshiftSessionEnded");
        // This message is the only way native code learns that the session has ended.
        NativeBindings.SendNativeMessage("HELPSHIFT_SESSION_ENDED");
    }
    @Override
    public void newConversationStarted(String newConversationMessage)
    {
    }

    @Override
    public void userRepliedToConversation(String newMessage)
    {
    }

    @Override
    public void userCompletedCustomerSatisfactionSurvey( int rating, String feedbackText)
    {
    }

    @Override
    public void displayAttachmentFile(File downloadedFile)
    {
    }
    @Override
    public void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason)
    {
    }

    @Override
    public void conversationEnded()
    {
    }

    @Override
    public void didReceiveNotification(final int newMessageCount)
    {
    }

    /**
     * A null or unrecognised "what" returns false; every handled message returns true.
     */
    @Override
    public boolean RespondToMessage(Bundle bundle)
    {
        final String what = bundle.getString("what");
        if(what == null)
        {
            return false;
        }
        else if (what.equals("HELPSHIFT_INIT_CUSTOM_DATA"))
        {
            InitCustomData();

            return true;
        }
        else if (what.equals("HELPSHIFT_SET_CUSTOM_CONTACTUS"))
        {
            String contactUs = bundle.getString("arg0");
            SetCustomContactUs(contactUs);

            return true;
        }
        else if (what.equals("HELPSHIFT_SET_CUSTOM_DATA"))
        {
            String key = bundle.getString("arg0");
            String data = bundle.getString("arg1");
            SetCustomData(key, data);

            return true;
        }
        else if (what.equals("HELPSHIFT_SET_CUSTOM_TAG"))
        {
            String tag = bundle.getString("arg0");
            SetCustomTag(tag);

            return true;
        }
        else if (what.equals("HELPSHIFT_END_CUSTOM_DATA"))
        {
            EndCustomData();
            return true;
        }
        else if (what.equals("HELPSHIFT_SHOW_FAQ"))
        {
            // Uses whatever mConfig holds at this moment, which is an empty map if no init message
            // has arrived yet.
            Support.showFAQs(mActivity, mConfig);

            return true;
        }
        else if (what.equals("HELPSHIFT_GET_NOTIFICATION_COUNT"))
        {
            // Posts the SDK's pending notification count back as the answer to this query.
            NativeBindings.PostNativeResult(Support.getNotificationCount());

            return true;
        }

        return false;
    }
}
