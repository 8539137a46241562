// Stand-in for Play Billing's QueryPurchasesParams (not the real library): the product type to
// list owned purchases of.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
	final String mType;

	private QueryPurchasesParams(String type) {
		mType = type;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private String mType;

		public Builder setProductType(String type) {
			mType = type;
			return this;
		}

		public QueryPurchasesParams build() {
			return new QueryPurchasesParams(mType);
		}
	}
}
