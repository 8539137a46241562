package com.privera.android.horque.thirdparty;

/**
 * Concrete subclass so the abstract AndroidTapjoyImpl can be instantiated.
 */
public class AndroidTapjoy extends AndroidTapjoyImpl
{
}
