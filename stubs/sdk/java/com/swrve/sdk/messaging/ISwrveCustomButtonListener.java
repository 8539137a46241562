// Stand-in for Swrve's custom button callback (not the real SDK).
package com.swrve.sdk.messaging;

public interface ISwrveCustomButtonListener
{
    void onAction(String action);
}
