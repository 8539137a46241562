// Stand-in for Play Billing's ConsumeParams (not the real library): the token to consume.
package com.android.billingclient.api;

public final class ConsumeParams {
	final String mToken;

	private ConsumeParams(String token) {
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

		public ConsumeParams build() {
			return new ConsumeParams(mToken);
		}
	}
}
