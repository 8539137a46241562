/*
 * Declares an empty subclass of HorqueSDKStub with no members.
 */
package com.privera.android.horque.thirdparty;

import com.privera.android.horque.HorqueSDKStub;

public class AndroidSwrveGcmIntentService extends HorqueSDKStub
{}
