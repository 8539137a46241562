// Stand-in for Helpshift's authentication failure reason (not the real SDK): only named by a
// delegate callback.
package com.helpshift.delegate;

public enum AuthenticationFailureReason
{
}
