package com.privera.android.horque;

import android.app.Application;

import com.privera.android.horque.thirdparty.AndroidHelpshiftImpl;

public class HorqueApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();

		// Helpshift is installed once per process, before any activity exists.
		if (HorqueSwitches.HORQUE_HELPSHIFT == 1)
		{
			AndroidHelpshiftImpl.Init(this);
		}
	}
}
