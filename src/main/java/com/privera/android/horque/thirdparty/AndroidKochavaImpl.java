/*
 * Configures the Kochava tracker with the app GUID when the activity is created. It answers two
 * native messages: one posts back the Kochava device id, the other grants tracking consent.
 * OnDestroy removes the subscription made in OnCreate.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;
import android.util.Log;

import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueSwitches;
import com.privera.android.horque.MRBInterface;
import com.privera.android.horque.NativeBindings;
import com.kochava.base.Tracker;

public class AndroidKochavaImpl implements MRBInterface
{
	private HorqueActivity mActivity = null;

	public void OnCreate(HorqueActivity activity, Bundle savedInstanceState)
	{
		mActivity = activity;

		activity.RegisterForMRBMessages(this);

		Tracker.Configuration configuration = new Tracker.Configuration(mActivity)

				//Add the app Guid.
				.setAppGuid(HorqueSwitches.HORQUE_KOCHAVA_APP_ID)

				.setLogLevel(3);

		// Must run before any device id is read through GetKochavaDeviceId.
		Tracker.configure(configuration);
	}

	public void OnDestroy()
	{
		// Relies on OnCreate having stored mActivity.
		mActivity.UnregisterForMRBMessages(this);
	}

	public void OnPause() {}
	public void OnResume() {}

	public String GetKochavaDeviceId()
	{
		return Tracker.getDeviceId();
	}

	@Override
	public boolean RespondToMessage(Bundle bundle)
	{
		boolean consumed = false;

		String messageName = bundle.getString("what");
		if(messageName == null)
			return consumed;

		switch(messageName)
		{
			case "KOCHAVA_GET_DEVICE_ID":
				NativeBindings.PostNativeResult(GetKochavaDeviceId());
				consumed = true;
				break;

			case "KOCHAVA_GDPR_CONSENT":
				Tracker.setConsentGranted(true);
				consumed = true;
				break;
		}

		// On the dev server, logs every message name along with whether it was consumed.
		if(NativeBindings.IsDevServer())
			Log.w("AndroidKochava", "RespondToMessage: " + messageName + " consumed: " + consumed);

		return consumed;
	}
}
