package com.privera.android.horque;

import android.app.Activity;
import android.content.Intent;

import com.swrve.sdk.config.SwrveConfig;

/**
 * Base of the SDK classes that this build leaves empty. Each call does nothing.
 */
public class HorqueSDKStub
{
	public static void StaticSetupGCM(SwrveConfig config)
	{
	}

	public static void OnSwrveInit(Activity activity)
	{
	}

	public static void StaticProcessIntent(Intent intent)
	{
	}
}
