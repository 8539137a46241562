// Stand-in for the FairBid SDK's ImpressionData (not the real SDK): what a shown ad reports about
// itself; the project reads nothing from it.
package com.fyber.fairbid.ads;

public final class ImpressionData {
	ImpressionData() {
	}
}
