// Stand-in for Swrve's install button callback (not the real SDK): messages here have no install
// buttons, so nothing calls it.
package com.swrve.sdk.messaging;

public interface ISwrveInstallButtonListener
{
}
