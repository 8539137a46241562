// Stand-in for the Facebook SDK's LoginResult (com.facebook.login), not the real SDK: the token a
// login gave.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult
{
	private final AccessToken mAccessToken;

	public LoginResult(AccessToken accessToken)
	{
		mAccessToken = accessToken;
	}
}
