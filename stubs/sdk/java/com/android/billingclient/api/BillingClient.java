// Stand-in for Play Billing's BillingClient (not the real library); the store is kept in this
// process. A client connects at once (OK). Product details come from run property
// stub.billing.catalog ("id|title|price;id|title|price", all in-app), read at each query; an entry
// that is not id|title|price makes the query fail (ERROR). The purchase flow answers unpaid
// (USER_CANCELED): only a test's own grantPurchase call pays one. Consume and acknowledge act on
// owned purchases (ITEM_NOT_OWNED otherwise). Callbacks come on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class BillingClient {
	private static final String TAG = "stub.billing";

	public static final class ProductType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";
	}

	public static final class BillingResponseCode {
		public static final int SERVICE_TIMEOUT = -3;
		public static final int FEATURE_NOT_SUPPORTED = -2;
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int SERVICE_UNAVAILABLE = 2;
		public static final int BILLING_UNAVAILABLE = 3;
		public static final int ITEM_UNAVAILABLE = 4;
		public static final int DEVELOPER_ERROR = 5;
		public static final int ERROR = 6;
		public static final int ITEM_ALREADY_OWNED = 7;
		public static final int ITEM_NOT_OWNED = 8;
	}

	// The store's side, shared by every client: owned purchases (their JSON) by token, the products
	// whose next purchase flow a test has paid for, and the key the store signs purchases with.
	private static final Map<String, JSONObject> sOwned = new LinkedHashMap<>();
	private static final Set<String> sPaid = new HashSet<>();
	private static KeyPair sStoreKey = null;

	private final Context mContext;
	private final PurchasesUpdatedListener mListener;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private boolean mReady = false;

	private BillingClient(Context context, PurchasesUpdatedListener listener) {
		mContext = context;
		mListener = listener;
	}

	// Test hook: forgets every owned purchase and every paid flow.
	public static void reset() {
		sOwned.clear();
		sPaid.clear();
	}

	// Test hook, and the only way to pay: the next purchase flow for productId is paid, so it ends
	// with an owned, unacknowledged purchase. No run property or console line reaches it.
	public static void grantPurchase(String productId) {
		sPaid.add(productId);
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public static final class Builder {
		private final Context mContext;
		private PurchasesUpdatedListener mListener;

		private Builder(Context context) {
			mContext = context;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			mListener = listener;
			return this;
		}

		public Builder enablePendingPurchases(PendingPurchasesParams params) {
			return this;
		}

		public Builder enableAutoServiceReconnection() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(mContext, mListener);
		}
	}

	public void startConnection(BillingClientStateListener listener) {
		Log.i(TAG, "startConnection: connected");
		mReady = true;
		mMain.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
	}

	public void endConnection() {
		Log.i(TAG, "endConnection");
		mReady = false;
	}

	public boolean isReady() {
		return mReady;
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
		List<ProductDetails> found = new ArrayList<>();
		int code = mReady ? lookUp(params.mProducts, found) : BillingResponseCode.SERVICE_DISCONNECTED;
		mMain.post(() -> listener.onProductDetailsResponse(new BillingResult(code), new QueryProductDetailsResult(found)));
	}

	// Reads the catalogue now and adds the asked in-app products it holds to found; unknown ids are
	// left out. The store answers each product as JSON text, as the real service does.
	private static int lookUp(List<QueryProductDetailsParams.Product> asked, List<ProductDetails> found) {
		String catalog = System.getProperty("stub.billing.catalog", "");
		try {
			for (String entry : catalog.isEmpty() ? new String[0] : catalog.split(";")) {
				String[] field = entry.split("\\|", -1);
				if (field.length != 3 || field[0].isEmpty()) {
					Log.w(TAG, "product details: catalogue entry not readable: " + entry);
					found.clear();
					return BillingResponseCode.ERROR;
				}
				for (QueryProductDetailsParams.Product product : asked) {
					if (field[0].equals(product.mId) && ProductType.INAPP.equals(product.mType)) {
						found.add(new ProductDetails(new JSONObject().put("productId", field[0])
								.put("type", ProductType.INAPP).put("title", field[1])
								.put("oneTimePurchaseOfferDetails", new JSONObject().put("formattedPrice", field[2]))
								.toString()));
					}
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "product details: " + e);
			found.clear();
			return BillingResponseCode.ERROR;
		}
		Log.i(TAG, "product details: " + asked.size() + " asked, " + found.size() + " found");
		return BillingResponseCode.OK;
	}

	// The store answers unpaid unless a test has paid for this product's next flow.
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		String productId = params.mProducts.get(0).mDetails.getProductId();
		if (!mReady) {
			return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
		}
		List<Purchase> bought = new ArrayList<>();
		int code = BillingResponseCode.USER_CANCELED;
		if (sPaid.remove(productId)) {
			try {
				JSONObject json = new JSONObject().put("productId", productId)
						.put("packageName", mContext.getPackageName())
						.put("purchaseToken", UUID.randomUUID().toString())
						.put("purchaseTime", System.currentTimeMillis())
						.put("purchaseState", 0).put("acknowledged", false);
				bought.add(signed(json));
				sOwned.put(json.getString("purchaseToken"), json);
				code = BillingResponseCode.OK;
			} catch (Exception e) {
				code = BillingResponseCode.ERROR;
			}
		}
		Log.i(TAG, "launchBillingFlow " + productId + ": " + (code == BillingResponseCode.OK ? "paid" : "not paid"));
		int answer = code;
		mMain.post(() -> mListener.onPurchasesUpdated(new BillingResult(answer), answer == BillingResponseCode.OK ? bought : null));
		return new BillingResult(BillingResponseCode.OK);
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
		List<Purchase> owned = new ArrayList<>();
		int code = mReady ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
		try {
			// Every product of the stand-in store is in-app, so no other type owns anything.
			if (code == BillingResponseCode.OK && ProductType.INAPP.equals(params.mType)) {
				for (JSONObject json : sOwned.values()) {
					owned.add(signed(json));
				}
			}
		} catch (Exception e) {
			owned.clear();
			code = BillingResponseCode.ERROR;
		}
		Log.i(TAG, "queryPurchasesAsync " + params.mType + ": " + owned.size() + " owned");
		int answer = code;
		mMain.post(() -> listener.onQueryPurchasesResponse(new BillingResult(answer), owned));
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
		int code = !mReady ? BillingResponseCode.SERVICE_DISCONNECTED
				: sOwned.remove(params.mToken) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
		Log.i(TAG, "consumeAsync " + params.mToken + ": " + code);
		mMain.post(() -> listener.onConsumeResponse(new BillingResult(code), params.mToken));
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
		JSONObject json = sOwned.get(params.mToken);
		int code = !mReady ? BillingResponseCode.SERVICE_DISCONNECTED
				: json != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
		try {
			if (code == BillingResponseCode.OK) {
				json.put("acknowledged", true);
			}
		} catch (Exception e) {
			code = BillingResponseCode.ERROR;
		}
		Log.i(TAG, "acknowledgePurchase " + params.mToken + ": " + code);
		int answer = code;
		mMain.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(answer)));
	}

	// A purchase as the store hands it out: its JSON text, signed with the store's key.
	private static Purchase signed(JSONObject json) throws Exception {
		if (sStoreKey == null) {
			sStoreKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		}
		String text = json.toString();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(sStoreKey.getPrivate());
		signer.update(text.getBytes(StandardCharsets.UTF_8));
		return new Purchase(text, Base64.getEncoder().encodeToString(signer.sign()));
	}
}
