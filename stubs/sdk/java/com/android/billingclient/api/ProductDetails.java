// Stand-in for Play Billing's ProductDetails (not the real library): read from the JSON text the
// stand-in store answers with, so its fields are strings read from that text.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductDetails {
	private final JSONObject mJson;

	ProductDetails(String json) throws JSONException {
		mJson = new JSONObject(json);
	}

	public String getProductId() {
		return mJson.optString("productId");
	}

	public String getProductType() {
		return mJson.optString("type");
	}

	public String getTitle() {
		return mJson.optString("title");
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		JSONObject offer = mJson.optJSONObject("oneTimePurchaseOfferDetails");
		return offer == null ? null : new OneTimePurchaseOfferDetails(offer);
	}

	public static final class OneTimePurchaseOfferDetails {
		private final JSONObject mJson;

		OneTimePurchaseOfferDetails(JSONObject json) {
			mJson = json;
		}

		public String getFormattedPrice() {
			return mJson.optString("formattedPrice");
		}
	}
}
