package com.privera.android.horque;

import android.os.Bundle;

/**
 * A handler of the engine's messages: the activity hands each message Bundle ("what", "arg0"..)
 * to its registered handlers in order until one answers true.
 */
public interface MRBInterface
{
	boolean RespondToMessage(Bundle data);
}
