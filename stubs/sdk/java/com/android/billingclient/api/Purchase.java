// Stand-in for Play Billing's Purchase (not the real library): read from the purchase's JSON text
// as the stand-in store signed it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public final class Purchase {
	public static final class PurchaseState {
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}

	private final String mOriginalJson;
	private final String mSignature;
	private final JSONObject mJson;

	Purchase(String originalJson, String signature) throws JSONException {
		mOriginalJson = originalJson;
		mSignature = signature;
		mJson = new JSONObject(originalJson);
	}

	public List<String> getProducts() {
		return Collections.singletonList(mJson.optString("productId"));
	}

	// The JSON's purchaseState is 0 for a purchase that is paid; the stand-in store makes no other.
	public int getPurchaseState() {
		return mJson.optInt("purchaseState") == 0 ? PurchaseState.PURCHASED : PurchaseState.PENDING;
	}

	public String getPurchaseToken() {
		return mJson.optString("purchaseToken");
	}

	public long getPurchaseTime() {
		return mJson.optLong("purchaseTime");
	}

	public boolean isAcknowledged() {
		return mJson.optBoolean("acknowledged");
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
