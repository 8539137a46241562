package com.privera.android.horque.thirdparty;

/**
 * Concrete subclass so the abstract AndroidHelpshiftImpl can be instantiated.
 */
public class AndroidHelpshift extends AndroidHelpshiftImpl
{
}
