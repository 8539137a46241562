package com.privera.android.horque.thirdparty;

/**
 * Concrete subclass so the abstract AndroidGoogleGameServicesImpl can be instantiated.
 */
public class AndroidGoogleGameServices extends AndroidGoogleGameServicesImpl
{
}
