// Stand-in for the Tapjoy SDK's TJActionRequest (not the real SDK): the project reads nothing from it.
package com.tapjoy;

public interface TJActionRequest {
}
