// Stand-in for the Tapjoy SDK's TJStatus (not the real SDK): the consent value the project gives.
package com.tapjoy;

public enum TJStatus {
	TRUE
}
