/*
 * Bridges string-keyed messages from native code to Google Play Games sign-in, achievements,
 * leaderboards and an ID token. OnCreate stores the activity and registers this object for
 * messages, so it must run before any message or activity result arrives, because every path goes
 * through that activity; OnDestroy unregisters it. RespondToMessage dispatches on the bundle's
 * "what" value and sends query answers back through NativeBindings.PostNativeResult. The three
 * popup screens share one request code, so onActivityResult can catch a sign-out made inside any
 * of them.
 */
package com.privera.android.horque.thirdparty;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.Games;
import com.privera.android.horque.HorqueSKUActivity;
import com.privera.android.horque.MRBInterface;
import com.privera.android.horque.NativeBindings;

public abstract class AndroidGoogleGameServicesImpl implements MRBInterface
{
    /**
     * Result code that onActivityResult compares against to detect a sign-out made inside a Games
     * popup.
     */
    private static final int RESULT_RECONNECT_REQUIRED = 10001;
    /**
     * Request code shared by the achievements and leaderboard screens; onActivityResult reacts
     * only to this code.
     */
    private static final int RC_GOOGLE_GAME_SERVICES_POPUPS = 666;

    private HorqueSKUActivity mActivity = null;

    public void OnCreate(HorqueSKUActivity inActivity)
    {
        mActivity = inActivity;
        mActivity.RegisterForMRBMessages(this);
    }

    public void OnDestroy()
    {
        mActivity.UnregisterForMRBMessages(this);
    }

    /**
     * Does nothing for any other request code, or for this code with any other result code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        debugLog("********ONACTIVITYRESULT: " + requestCode + ", " + resultCode);

        switch (requestCode)
        {
            case RC_GOOGLE_GAME_SERVICES_POPUPS:
                // The user signed out from within one of the Games popups
                if (resultCode == RESULT_RECONNECT_REQUIRED)
                {
                    debugLog("********DISCONNECTING");
                    // Passes the sign-out to the activity, which owns the Games connection calls.
                    mActivity.gmsOnUserSignedOut();
                }

                break;
        }
    }

    private String GetIdToken()
    {
        return mActivity.gmsGetClientToken();
    }

    /**
     * Returns true for every recognised "what" value, even when the action is skipped because the
     * player is not signed in, and false for unrecognised values.
     */
    @Override
    public boolean RespondToMessage(Bundle bundle)
    {
        String what = bundle.getString("what");
        if (what.equals("GOOGLE_GAME_SERVICES_SIGN_IN"))
        {
            debugLog("SIGN IN");
            mActivity.gmsSignIn();

            return true;
        }
        else if (what.equals("GOOGLE_GAME_SERVICES_SIGN_OUT"))
        {
            debugLog("SIGN OUT");
            mActivity.gmsSignOut();

            return true;
        }
        else if (what.equals("GOOGLE_GAME_SERVICES_IS_SIGNED_IN"))
        {
            debugLog("IS SIGNED IN");
            boolean signedIn = mActivity.gmsIsSignedIn();
            if (signedIn)
            {
                debugLog("SIGNED IN");
            }

            // Only this branch and GET_ID_TOKEN post a result; sign-in, sign-out and the other
            // actions return nothing to native code.
            NativeBindings.PostNativeResult(signedIn);

            return true;
        }
        else if (what.equals("GOOGLE_GAME_SERVICES_UPDATE_ACHIEVEMENT"))
        {
            debugLog("UPDATE ACHIEVEMENT");
            if (mActivity.gmsIsSignedIn() == true)
            {
                debugLog("CONNECTED");

                // Only full completion counts: an arg1 of 1.0 or more unlocks arg0, while a value
                // such as 0.5 is ignored and is not reported as progress.
                float achievementPercent = bundle.getFloat("arg1");
                if (achievementPercent >= 1.0f)
                {
                    String achievementId = bundle.getString("arg0");
                    Games.Achievements.unlock(mActivity.gmsGetApiClient(), achievementId);

                    debugLog(achievementId + " UNLOCKED");
                }
            }

            return true;
        }
        else if (what.equals("GOOGLE_GAME_SERVICES_SUBMIT_SCORE"))
        {
            debugLog("UPDATE SCORE");
            if (mActivity.gmsIsSignedIn() == true)
            {
                debugLog("CONNECTED");

                // Scores under 1 are dropped, and the float is truncated before submission, so
                // 12.7 is submitted as 12.
                float score = bundle.getFloat("arg1");
                if (score >= 1.0f)
                {
                    String leaderboardId = bundle.getString("arg0");
                    Games.Leaderboards.submitScore(mActivity.gmsGetApiClient(), leaderboardId, (int) score);

                    debugLog(leaderboardId + ": " + score + " SUBMITTED");
                }
            }

            return true;
        }
        else if (what.equals("GOOGLE_GAME_SERVICES_SHOW_ACHIEVEMENTS"))
        {
            debugLog("SHOW ACHIEVEMENTS");
            if (mActivity.gmsIsSignedIn() == true)
            {
                debugLog("CONNECTED");

                // Started for a result with the shared popup code, so a sign-out inside this
                // screen reaches onActivityResult.
                mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mActivity.gmsGetApiClient()), RC_GOOGLE_GAME_SERVICES_POPUPS);
            }

            return true;
        }
        else if (what.equals("GOOGLE_GAME_SERVICES_SHOW_LEADERBOARDS"))
        {
            debugLog("SHOW LEADERBOARDS");
            if (mActivity.gmsIsSignedIn() == true)
            {
                debugLog("CONNECTED");

                mActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mActivity.gmsGetApiClient()), RC_GOOGLE_GAME_SERVICES_POPUPS);
            }

            return true;
        }
        else if (what.equals("GOOGLE_GAME_SERVICES_SHOW_LEADERBOARD"))
        {
            debugLog("SHOW LEADERBOARD");
            if (mActivity.gmsIsSignedIn() == true)
            {
                debugLog("CONNECTED");

                String leaderboardId = bundle.getString("arg0");
                mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mActivity.gmsGetApiClient(), leaderboardId), RC_GOOGLE_GAME_SERVICES_POPUPS);
            }

            return true;
        }
        else if (what.equals("GET_ID_TOKEN"))
        {
            // Takes the token straight from the activity, with no sign-in check first.
            NativeBindings.PostNativeResult(GetIdToken());

            return true;
        }

        return false;
    }

    /**
     * The body is empty, so every debug message in this class is discarded.
     */
    void debugLog(String string)
    {

    }
}
