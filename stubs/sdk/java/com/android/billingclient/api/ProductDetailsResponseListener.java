// Stand-in for Play Billing's ProductDetailsResponseListener (not the real library).
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
	void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult details);
}
