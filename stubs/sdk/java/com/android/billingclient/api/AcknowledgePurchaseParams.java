// Stand-in for Play Billing's AcknowledgePurchaseParams (not the real library): the token to
// acknowledge.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
	final String mToken;

	private AcknowledgePurchaseParams(String token) {
		mToken = token;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private String mToken;

		public Builder setPurchaseToken(String token) {
			mToken = token;
			return this;
		}

		public AcknowledgePurchaseParams build() {
			return new AcknowledgePurchaseParams(mToken);
		}
	}
}
