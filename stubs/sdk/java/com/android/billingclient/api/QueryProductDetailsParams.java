// Stand-in for Play Billing's QueryProductDetailsParams (not the real library): the products
// (id and type) to look up.
package com.android.billingclient.api;

import java.util.List;

/**
 * Builds here check nothing, while Play Billing throws on an empty product list, mixed types, or a
 * product missing its id or type.
 */
public final class QueryProductDetailsParams {
	final List<Product> mProducts;

	private QueryProductDetailsParams(List<Product> products) {
		mProducts = products;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private List<Product> mProducts;

		public Builder setProductList(List<Product> products) {
			mProducts = products;
			return this;
		}

		public QueryProductDetailsParams build() {
			return new QueryProductDetailsParams(mProducts);
		}
	}

	public static final class Product {
		final String mId;
		final String mType;

		private Product(String id, String type) {
			mId = id;
			mType = type;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private String mId;
			private String mType;

			public Builder setProductId(String id) {
				mId = id;
				return this;
			}

			public Builder setProductType(String type) {
				mType = type;
				return this;
			}

			public Product build() {
				return new Product(mId, mType);
			}
		}
	}
}
