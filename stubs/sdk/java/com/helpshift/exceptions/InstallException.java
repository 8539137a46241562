// Stand-in for Helpshift's install failure (not the real SDK).
package com.helpshift.exceptions;

public class InstallException extends Exception
{
    public InstallException(String message)
    {
        super(message);
    }
}
