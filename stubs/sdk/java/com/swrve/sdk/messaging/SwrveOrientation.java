// Stand-in for Swrve's message orientation (not the real SDK).
package com.swrve.sdk.messaging;

public enum SwrveOrientation
{
    Landscape
}
