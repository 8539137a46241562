/*
 * Forwards log lines and custom keys from native messages to Firebase Crashlytics, and holds them
 * in an in-memory backlog until a CRASHLYTICS_INITIALIZE message arrives. OnCreate registers the
 * object for messages. RespondToMessage dispatches each "what" string to LogError, SetKey,
 * Initialize or a direct user id update. Initialize replays the backlog in arrival order, and
 * after it LogError and SetKey call Firebase directly.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.MRBInterface;

import java.util.ArrayList;
import java.util.List;

public abstract class AndroidCrashlyticsImpl implements MRBInterface {
	private HorqueActivity mActivity = null;

	/**
	 * False until Initialize runs; while false, LogError and SetKey only append to mBackLog.
	 */
	private Boolean mActive = false;
	// Entries queued until Crashlytics is initialized
	private List<ErrorLog> mBackLog = new ArrayList<>();

	public void OnCreate(HorqueActivity activity)
	{
		mActivity = activity;
		mActivity.RegisterForMRBMessages(this);
	}

	private void Initialize(String sUserID) {
		// Initialize Crashlytics, set the UserID and flush the backlog
		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

		// Set before the replay, so calls made from here on go straight to Firebase rather than
		// into the backlog.
		mActive = true;
		FirebaseCrashlytics.getInstance().setUserId(sUserID);

		for (ErrorLog err : mBackLog) {
			// keyval entries become custom keys; the rest become log lines in the same "tag: msg"
			// form LogError uses.
			if (err.keyval) {
				crashlytics.setCustomKey(err.tag, err.msg);
			}
			else {
				crashlytics.log(err.tag + ": " + err.msg);
			}
		}
		mBackLog.clear();
	}

	/**
	 * One queued call: keyval true marks a SetKey entry, false marks a LogError entry.
	 */
	class ErrorLog {
		public String tag = "";
		public String msg = "";
		public Boolean keyval = false;

		public ErrorLog(String aTag, String aMsg, boolean aKeyVal) {
			tag = aTag;
			msg = aMsg;
			keyval = aKeyVal;
		}
	}

	// Report individual errors; queued until Crashlytics is initialized
	public void LogError(String tag, String errorString) {
		try {
			if (!mActive) {
				mBackLog.add(new ErrorLog(tag, errorString, false));
			}
			else {
				FirebaseCrashlytics.getInstance().log(tag + ": " + errorString);
			}
		} catch (Exception e) {
			Log.e("Horque", "Crashlytics LOG error: " + ((e.getMessage() != null) ? e.getMessage() : "NULL MESSAGE"));
		}
	}

	// Set Firebase crashlytics keys and values from here:
	public void SetKey(String tag, String errorString) {
		try {
			if (!mActive) {
				mBackLog.add(new ErrorLog(tag, errorString, true));
			}
			else {
				FirebaseCrashlytics.getInstance().setCustomKey(tag, errorString);
			}
		} catch (Exception e) {
			Log.e("Horque", "Crashlytics SET KEY error: " + ((e.getMessage() != null) ? e.getMessage() : "NULL MESSAGE"));
		}
	}

	@Override
	public boolean RespondToMessage(Bundle data)
	{
		String whatToDo = data.getString("what");

		if (whatToDo == null)
		{
			return false;
		}

		// Stays true for every known message, even when its handler caught an error; only null or
		// unknown messages return false.
		boolean returnMessage = true;

		switch (whatToDo)
		{
			// Remote logging using Firebase
			case "CRASHLYTICS_LOG":
				// Log lines sent by message always carry the tag "Horque", with arg0 as the text.
				LogError("Horque", data.getString("arg0"));
				break;

			case "CRASHLYTICS_SETKEY":
				SetKey(data.getString("arg0"), data.getString("arg1"));
				break;

			case "CRASHLYTICS_INITIALIZE":
				try {
					Initialize(data.getString("arg0"));
				}
				catch (Exception e) {
					Log.e("Horque", "Crashlytics Initialize error");
				}
				break;

			case "SET_CRASHLYTICS_USERID":
				// Sets only the user id; it neither activates reporting nor flushes the backlog.
				try {
					String sUserID = data.getString("arg0");
					FirebaseCrashlytics.getInstance().setUserId(sUserID);
				}
				catch (Exception e) {
					Log.e("Horque", "Crashlytics SET USERID error");
				}
				break;

			default:
				returnMessage = false;
				break;
		}

		return returnMessage;
	}

}
