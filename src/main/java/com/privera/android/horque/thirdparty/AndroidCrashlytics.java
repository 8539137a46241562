/*
 * Concrete, empty subclass that makes the abstract Crashlytics message handler instantiable.
 */
package com.privera.android.horque.thirdparty;

public class AndroidCrashlytics extends AndroidCrashlyticsImpl
{
}
