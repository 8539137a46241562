/*
 * Concrete ad bridge that uses AndroidSupersonicImpl's behaviour and adds nothing.
 */
package com.privera.android.horque.thirdparty;

public class AndroidSupersonic extends AndroidSupersonicImpl
{
}
