// Stand-in for the Facebook SDK's HttpMethod (com.facebook), not the real SDK.
package com.facebook;

public enum HttpMethod
{
	GET
}
