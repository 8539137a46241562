package com.privera.android.horque.thirdparty;

/**
 * Concrete subclass so the abstract AndroidFacebookImpl can be instantiated.
 */
public class AndroidFacebook extends AndroidFacebookImpl
{
}
