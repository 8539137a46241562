/*
 * Adds to the SDK stub an OnNewIntent hook that ignores every intent.
 */
package com.privera.android.horque.thirdparty;

import android.content.Intent;

import com.privera.android.horque.HorqueSDKStub;

public class AndroidSwrve extends HorqueSDKStub
{
    public void OnNewIntent(Intent intent)
    {
    }
}
