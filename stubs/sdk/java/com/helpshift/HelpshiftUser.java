// Stand-in for Helpshift's user type (not the real SDK): only named by a delegate callback.
package com.helpshift;

public class HelpshiftUser
{
}
