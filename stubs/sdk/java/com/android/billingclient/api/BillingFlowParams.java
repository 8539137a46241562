// Stand-in for Play Billing's BillingFlowParams (not the real library): the products to buy.
package com.android.billingclient.api;

import java.util.List;

/**
 * Builds here check nothing, while Play Billing's build throws when product details are missing or
 * the list is empty.
 */
public final class BillingFlowParams {
	final List<ProductDetailsParams> mProducts;

	private BillingFlowParams(List<ProductDetailsParams> products) {
		mProducts = products;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private List<ProductDetailsParams> mProducts;

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> products) {
			mProducts = products;
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams(mProducts);
		}
	}

	public static final class ProductDetailsParams {
		final ProductDetails mDetails;

		private ProductDetailsParams(ProductDetails details) {
			mDetails = details;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private ProductDetails mDetails;

			public Builder setProductDetails(ProductDetails details) {
				mDetails = details;
				return this;
			}

			public ProductDetailsParams build() {
				return new ProductDetailsParams(mDetails);
			}
		}
	}
}
