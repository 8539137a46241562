/*
 * Connects the activity to Play Billing, the advertising id, runtime permissions, the FCM token
 * and game services, and reports results to native code through NativeBindings messages. Native
 * commerce requests arrive as Bundles handled by SKUMessageHandler.SKUProcessBundle, which checks
 * BillingReady and then starts asynchronous billing calls. A product info request flows through
 * mInventoryQueryListener into UpdateIAPInventory, which fills the shared mProductDetailsMap,
 * replies to native code and then calls QueryPurchases. Purchases from those queries and from the
 * purchase flow both pass through ResolvePurchases, which uses mAcknowledgedPurchases to filter
 * repeats before sending COMMERCE_PURCHASE_COMPLETED; native code then sends the token back to
 * consume or acknowledge it. QueryPurchases does nothing until the product map has entries, so
 * product details must be fetched before owned purchases are reported.
 */
package com.privera.android.horque;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.privera.android.horque.thirdparty.AndroidGoogleGameServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements PurchasesResponseListener so that both the INAPP and the SUBS queries issued by
 * QueryPurchases report back to onQueryPurchasesResponse on this activity.
 */
public class HorqueSKUActivity extends BaseGameActivity implements PurchasesResponseListener {
	// The helper object
	private BillingClient billingClient;

	// The available products in the user's market, and their details, keyed by product id.
	private Map<String, ProductDetails> mProductDetailsMap = null;
	/**
	 * Maps a purchase token to the purchase time stored when ResolvePurchases last let that token
	 * through; entries are only added or overwritten, never removed.
	 */
	private Map<String, Long> mAcknowledgedPurchases = new HashMap<>();
	
	// Advertising Id, queried in the background
	private volatile String mAdvertisingId = "";
	/**
	 * Both fields are volatile because the worker thread started in QueryAdvertisingId writes them
	 * while other threads read them; the flag stays true until a lookup succeeds.
	 */
	private volatile boolean mLimitAdTracking = true;
	
	private Bundle mActivityUserData = null;	
	
	/**
	 * Set false when a product info request goes out, and set true by UpdateIAPInventory on the
	 * first INAPP detail; the change from false to true is what triggers the reply to native code.
	 */
	private volatile boolean mIAPInfoReceived = false;
    
	/**
	 * These are requested together at startup when the API-level switch is on, and their results
	 * come back in onRequestPermissionsResult under PERMISSION_RESPONSE_STARTUP.
	 */
	private List<String> mSKUPermissions = Arrays.asList(
				 android.Manifest.permission.GET_ACCOUNTS
		        ,android.Manifest.permission.ACCESS_COARSE_LOCATION
    		); 
	
	/**
	 * Passed to requestPermissions and matched in onRequestPermissionsResult; because it is a
	 * final int with a constant initializer, it can serve as a switch case label.
	 */
	private final int PERMISSION_RESPONSE_STARTUP = 200; 

	private AndroidGoogleGameServices mGoogleGameServices = new AndroidGoogleGameServices();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Billing setup runs before anything else so the client exists when native commerce
		// messages arrive; the listener fields it passes are instance initializers and are already
		// set when onCreate runs.
		SetupBilling();		    	    	   
		
		mGoogleGameServices.OnCreate(this);

		if (HorqueSwitches.HORQUE_API_LEVEL_23 == 1) {
			// Only this request code is handled in onRequestPermissionsResult; any other code is
			// logged there as an error.
			requestPermissions(mSKUPermissions.toArray(new String[0]), PERMISSION_RESPONSE_STARTUP);
		}
    }
    
    /**
     * Clears the cached FCM id before refetching, so native code sees an empty id until the
     * asynchronous token callback fills it in, and keeps seeing it empty if the fetch fails.
     */
    protected void StaticInit() {
    	if (HorqueSwitches.HORQUE_GCM == 1) {
    		// clear for force a recache.
    		NativeBindings.fcmRegId = "";
    		this.initFcmRegId();
    	}
    }    	        
    
    @Override
    protected void onResume() {
        super.onResume();

		// validate billing.
		if (HorqueSwitches.HORQUE_GOOGLE_BILLING == 1) {
			// Billing is checked again one second after each resume: the VERIFY_GOOGLE_BILLING
			// handler reconnects if the client is not ready, or refreshes purchases if it is.
			PostMessage("VERIFY_GOOGLE_BILLING", 1000);
		}
    }

    @Override
    protected void onStart() {
        super.onStart();

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

		if (billingClient != null) {
			// Ending the connection and nulling the field makes BillingReady return false, so
			// later commerce messages take their bad-state branches instead of using a closed
			// client.
			billingClient.endConnection();
			billingClient = null;
		}

		mGoogleGameServices.OnDestroy();
    }
    
    /**
     * Forwards the activity result to the game services helper and returns false in every case,
     * whatever the helper did with it.
     */
    public boolean onSKUActivityResult(int requestCode, int resultCode, Intent data) {
    	this.mGoogleGameServices.onActivityResult(requestCode, resultCode, data);

    	return false;
    }
    
	/**
	 * Returns the cached id without waiting. The first call starts a background lookup and returns
	 * the empty string, and later calls see the id once the worker has stored it. Every call made
	 * while the id is still empty starts another lookup thread.
	 */
	protected String GetAdvertisingId() {
		if (mAdvertisingId.isEmpty()) {
			QueryAdvertisingId();
		}

		return mAdvertisingId;
	}

	/**
	 * Uses the same non-blocking lookup as GetAdvertisingId, so the default of true is returned
	 * until a lookup succeeds.
	 */
	protected Boolean IsAdTrackingLimited() {
		if (mAdvertisingId.isEmpty()) {
			QueryAdvertisingId();
		}

		return mLimitAdTracking;
	}

	/**
	 * The lookup runs on a new thread because getAdvertisingIdInfo blocks and must not run on the
	 * main thread. Any exception leaves info null, so both fields keep their previous values and a
	 * later getter call tries again.
	 */
	protected void QueryAdvertisingId() {

		Runnable query = new Runnable() {
			@Override
			public void run() {
                AdvertisingIdClient.Info info = null;
				try {
					info = AdvertisingIdClient.getAdvertisingIdInfo(HorqueSKUActivity.this);
				} catch (Exception e) {
				}

				if (info != null) {
					mAdvertisingId = info.getId();
					mLimitAdTracking = info.isLimitAdTrackingEnabled();
				}
			}
		};
		
		new Thread(query).start();
	}
    
    /** Called when sign-in succeeds. */
    @Override
    public void onSignInSucceeded() {
    	// Passes the signed-in player's id and name, read from the base game activity, to native
    	// code.
    	NativeBindings.GoogleGameServicesSignedIn(this.gmsGetPlayerId(), this.gmsGetPlayerName());
    }

    /** Called when sign-in fails. */
    @Override
    public void onSignInFailed() {
        // Nothing to do...
    }
    
    /** Called when sign-out completes. */
    @Override
    public void onSignOutCompleted() {
    	NativeBindings.GoogleGameServicesSignedOut();
    }
    
    @Override
    public void onRequestPermissionsResult (int requestCode,
                    String[] permissions,
                    int[] grantResults) {
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	
    	// An empty result array ends handling here, before the switch, so nothing is logged for
    	// that request.
    	if (permissions.length == 0) {
    		return;
    	}
    	
    	switch (requestCode) {
	    	case PERMISSION_RESPONSE_STARTUP:
	    		// Log each permission result; the phone permission also refreshes the device ids.
	    		for (int i = 0; i < permissions.length; i += 1) {
	    			String s = permissions[i];
	    			
		    		if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
		    			LogKeyValue(s + "_permission", "granted");
		    			
		    			if (s.equals(android.Manifest.permission.READ_PHONE_STATE)) {
		    				NativeBindings.deviceId = this.BuildDeviceId();
		    				NativeBindings.imei = this.GetIMEI();
		    			}
		    		} else {
		    			LogError(1, "Horque", "User Denied permission: " + s);
		    			LogKeyValue(s + "_permission", "denied");
		    		}
	    		}
	    		break;
	    		
	    	default:
	    		Log.e("Horque", "ERROR: Uncaught permission callback response code!");
	    } 
    }

    public boolean IsNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, and the null check turns
        // that into false.
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
    
	public boolean BillingReady() {
		// The null check covers the time before SetupBilling and after onDestroy; isReady reflects
		// whether the service connection is currently up.
		return (billingClient != null && billingClient.isReady());
	}

	// Handler for SKU specific messages.
	abstract protected class SKUMessageHandler extends Handler {
        // Handle a bundle for system messages
		// returns true here when the bundle was handled.
		protected boolean SKUProcessBundle(Bundle data) {
        	// Dispatches on the "what" string, with arguments taken from "arg0", "arg1" and so on
        	// in the same bundle. Every recognized action returns true at the end, and a missing
        	// or unrecognized "what" returns false.
        	String what = data.getString("what");
        	if (what == null) {
        		return false;
        	}
        	        		        
        	if (what.equals("VERIFY_GOOGLE_BILLING")) {
         		// it's ok if it's still initializing, that's fine.
        		if (IsPaused()) {
        			return true;
        		}
        		
        		Trace("VERIFY_GOOGLE_BILLING");

        		// A client that is not ready is replaced by a fresh one from SetupBilling. A ready
        		// client refreshes owned purchases, which QueryPurchases skips until product
        		// details have been cached.
        		if (!BillingReady()) {
    				SetupBilling();
    			}
        		else {
        			QueryPurchases();
        		}
        	} else if (what.equals("COMMERCE_CHECK_AVAILABLE")) {
        		Trace("COMMERCE_CHECK_AVAILABLE");
        		
        		// Replies at once with the current readiness; no connection attempt is made here.
        		NativeBindings.SendNativeMessage("COMMERCE_CHECK_AVAILABLE_COMPLETED", BillingReady());

            } else if (what.equals("COMMERCE_PRODUCT_INFO_REQUEST")) {
                Trace("COMMERCE_PRODUCT_INFO_REQUEST");
            	
				if (BillingReady()) {
					// arg0 holds the count and arg1 to argN hold the product ids, and a missing id
					// is skipped. For example, arg0=3 with arg1="a", arg2 absent and arg3="c"
					// yields the list a, c.
					int argCount = data.getInt("arg0");
					List<String> skuList = new ArrayList<>(argCount);
					
					for (int argIndex = 1; argIndex <= argCount; argIndex++) {
						String sku = data.getString("arg" + argIndex);

						if (sku != null) {
                            skuList.add(sku);
						}
					}
					
					// Resetting the flag lets the coming response send
					// COMMERCE_PRODUCT_INFO_REQUEST_COMPLETED again, because UpdateIAPInventory
					// replies only when the flag changes from false to true.
					mIAPInfoReceived = false;


					List<QueryProductDetailsParams.Product> products = new ArrayList<>();
					for (String sku : skuList) {
						QueryProductDetailsParams.Product.Builder p = QueryProductDetailsParams.Product
								.newBuilder();

						p.setProductId(sku);
						// Every requested id is queried as a one-time in-app product; subscription
						// details are not requested here.
						p.setProductType(BillingClient.ProductType.INAPP);

						products.add(p.build());
					}

					QueryProductDetailsParams.Builder getProductDetailsQuery =
							QueryProductDetailsParams.newBuilder();

					getProductDetailsQuery.setProductList(products);

					// Results arrive asynchronously in mInventoryQueryListener, which caches them
					// and answers native code.
					billingClient.queryProductDetailsAsync(getProductDetailsQuery.build(), mInventoryQueryListener);
				}
				else {
				    // re-establish billing availability
				    PostMessage("VERIFY_GOOGLE_BILLING", 1000);

                    // In this branch native code receives only the analytic event and no product
                    // info reply, while a billing check is scheduled for one second later.
                    Trace("In-app billing interface in bad state.");
			    	NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "product_request_bad_state");
                }
        	} else if (what.equals("COMMERCE_PURCHASE")) {
        		String sku = data.getString("arg0");
        		
            	if (BillingReady()) {
            		// Purchase first fetches the details for this one id and only then launches
            		// the flow; the outcome arrives later through mPurchaseUpdatedListener.
            		Purchase(sku);
            	}
            	else {
                    NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "purchase_bad_state");
                    Complain("Horque-IabHelper", "In-app billing inteface in bad state.", true, false);
                    // The cancel is sent with its first flag true, the same form used for billing
                    // errors; a cancel by the user sends false.
                    NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", true, false);
            	}
            } else if (what.equals("COMMERCE_CONSUME_PURCHASE")) {
        		Trace("COMMERCE_CONSUME_PURCHASE");
        		        		
        		// arg0 carries the purchase token that native code received in
        		// COMMERCE_PURCHASE_COMPLETED.
        		String token = data.getString("arg0");

				if (BillingReady()) {
					ConsumeParams consumeParams =
							ConsumeParams.newBuilder()
									.setPurchaseToken(token)
									.build();

					// mConsumeResponseListener only traces the result and reports failures as an
					// analytic event; native code gets no completion message.
					billingClient.consumeAsync(consumeParams, mConsumeResponseListener);
				}
            	else {
                    NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "consume_bad_state");

                    Trace("can not consume - not connected");
            	}
        	} else if (what.equals("COMMERCE_ACKNOWLEDGE_PURCHASE")) {
        		Trace("COMMERCE_ACKNOWLEDGE_PURCHASE");
        		        		
        		String token = data.getString("arg0");

				if (BillingReady()) {
					AcknowledgePurchaseParams acknowledgePurchaseParams =
							AcknowledgePurchaseParams.newBuilder()
									.setPurchaseToken(token)
									.build();

					// mAcknowledgePurchaseResponseListener only traces the result of the
					// acknowledgement.
					billingClient.acknowledgePurchase(acknowledgePurchaseParams, mAcknowledgePurchaseResponseListener);
				}
            	else {
                    NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "acknowledge_bad_state");
					Trace("can not consume - not connected");
            	}
        	} else {
        		return false;
        	}
        	
        	return true;
        }
        
        /**
         * Because this abstract method shadows the activity's PostMessage, the call in
         * SKUProcessBundle goes to the concrete handler, not to the activity.
         */
        public abstract void PostMessage(String what, long delayMs, Object... args);		
	}


	/**
	 * VERIFY_GOOGLE_BILLING is skipped, yet still counted as handled, whenever this returns true.
	 */
	public boolean IsPaused() {
		return false;
	}
	
	public void RegisterForMRBMessages( MRBInterface iface ) {
	}

	public void UnregisterForMRBMessages( MRBInterface iface ) {
	}
	
	private void Trace(String s) {
	}
	
	public void LogError( int severity, String tag, String msg )
	{
	}
	
	public void Complain( String tag, String message, boolean fatal, boolean halt ) {
	}
	
	public void LogKeyValue( String key, String value )
	{
	}

	/**
	 * This is the activity's own poster, used by onResume; it is separate from the handler's
	 * abstract PostMessage.
	 */
	protected void PostMessage(String what, long delayMs, Object... args) {
	}

	/**
	 * The product map is created only once, so details cached earlier survive a reconnect, but a
	 * new client is built and connected on every call.
	 */
	public void SetupBilling() {
		// Create the product lookup table
		if (mProductDetailsMap == null)
			mProductDetailsMap = new HashMap<>();
		
		// Purchase-flow results go to mPurchaseUpdatedListener, pending one-time purchases are
		// allowed, and the client reconnects by itself if the service drops.
		billingClient = BillingClient.newBuilder(this)
				.setListener(mPurchaseUpdatedListener)
				.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
				.enableAutoServiceReconnection()
				.build();

		// Start connecting to the billing service; the result arrives in onBillingSetupFinished().
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingServiceDisconnected() {
			}

			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// The numeric response code is sent as an analytic event for every setup result,
				// OK included; the name from GetPurchaseError is only traced.
				NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "billing_initialization_error",
						"code", Integer.toString(billingResult.getResponseCode()));

				Trace("In-app billing initialization result: " + GetPurchaseError(billingResult));
			}
		});
	}
	
	ProductDetailsResponseListener mInventoryQueryListener = new ProductDetailsResponseListener() {
		public void onProductDetailsResponse(BillingResult result, final QueryProductDetailsResult prodDetailsResult) {
			// A failed query leaves the cache and mIAPInfoReceived unchanged, so native code gets
			// no product info reply; the analytic event is sent only while a network is available.
			if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				Trace("Query inventory failed");
				
				if (IsNetworkAvailable()) {
					String error = GetPurchaseError(result);
					Trace("In-app billing inventory query error: " + error);
					NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "inventory_query_error", "code", error);
				}
			}
			else {
				Trace("Query inventory was successful.");
				
				UpdateIAPInventory(prodDetailsResult.getProductDetailsList());
			}
		}
	};

	public void Purchase(String sku) {
		Trace("launching purchase flow");

		// Details are fetched again for each purchase rather than read from mProductDetailsMap.
		List<QueryProductDetailsParams.Product> products = new ArrayList<>();
		QueryProductDetailsParams.Product.Builder p = QueryProductDetailsParams.Product
				.newBuilder();

		p.setProductId(sku);
		p.setProductType(BillingClient.ProductType.INAPP);

		products.add(p.build());

		QueryProductDetailsParams.Builder getProductDetailsQuery =
				QueryProductDetailsParams.newBuilder();

		getProductDetailsQuery.setProductList(products);

		billingClient.queryProductDetailsAsync(getProductDetailsQuery.build(), new ProductDetailsResponseListener() {
			public void onProductDetailsResponse(BillingResult result, final QueryProductDetailsResult prodDetailsResult) {

				String error = GetPurchaseError(result);
				Trace("pre purchase sky fetch status: " + error);

				// A failed fetch and an empty list both answer native code with
				// COMMERCE_PURCHASE_CANCELED (true, false), each with its own analytic type.
				if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					Trace("can not purchase - billing not ready or callback failed");

					NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "purchase_bad_state");
					NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", true, false);

					return;
				}
				else {
					final List<ProductDetails> sd = prodDetailsResult.getProductDetailsList();

					if (sd.isEmpty()) {
						Trace("empty sku details list");

						NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "purchase_bad_state2");
						NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", true, false);

						return;
					}

					ProductDetails product = sd.get(0);

					// Caching the product lets ResolvePurchases look up its type when the purchase
					// comes back.
					mProductDetailsMap.put(product.getProductId(), product);

					List<BillingFlowParams.ProductDetailsParams> productParams =
							new ArrayList<>();

					// Every returned detail goes into the flow parameters, though only the first
					// is cached and traced.
					for (ProductDetails productDetails : sd) {
						BillingFlowParams.ProductDetailsParams.Builder p =
								BillingFlowParams.ProductDetailsParams.newBuilder();

						p.setProductDetails(productDetails);

						productParams.add(p.build());
					}

					BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
							.setProductDetailsParamsList(productParams)
							.build();

					Trace("Purchase: " + product.getProductId() + " price:" + product.getOneTimePurchaseOfferDetails().getFormattedPrice());

					// Launch the billing flow
					billingClient.launchBillingFlow(HorqueSKUActivity.this, billingFlowParams);
				}
			};
		});

	}
	
	public void UpdateIAPInventory(List<ProductDetails> details) {
		// Only INAPP details set the flag, while every detail of any type is cached by id and
		// overwrites an older entry.
		List<String> skuInfo = new ArrayList<>();
        // Product info is sent to native code only when mIAPInfoReceived changes from false to
        // true. A later response with the flag already set only updates the map.
        boolean prevReceived = mIAPInfoReceived;

		for (ProductDetails d : details) {

			Trace("Sku Detail: " + d.getProductId() + " price:" + d.getOneTimePurchaseOfferDetails().getFormattedPrice());

			if (d.getProductType().equals(BillingClient.ProductType.INAPP)) {
				if (!mIAPInfoReceived) {
					Trace("received purchase inventory");
				}
				mIAPInfoReceived = true;
			}

			mProductDetailsMap.put(d.getProductId(), d);
		}
        
		// On the first change of the flag, sends id, title and price for every cached product,
		// including those cached earlier by Purchase, as one flat array. For example, two products
		// give idA, titleA, priceA, idB, titleB, priceB.
		if (mIAPInfoReceived && ! prevReceived) {
			for (ProductDetails d : mProductDetailsMap.values()) {
				skuInfo.add(d.getProductId());
				skuInfo.add(d.getTitle());
				skuInfo.add(d.getOneTimePurchaseOfferDetails().getFormattedPrice());
			}
		
			NativeBindings.SendNativeMessage("COMMERCE_PRODUCT_INFO_REQUEST_COMPLETED", skuInfo.toArray(new String[skuInfo.size()]));

			// now that the product details are known, query the purchases for processing
			this.QueryPurchases();

			Trace("Initial inventory query finished; enabling main UI.");
		}
	}

	/**
	 * Returns while no product details are cached, so ResolvePurchases can always look up a
	 * product's type. Each of the two queries answers asynchronously with its own call to
	 * onQueryPurchasesResponse, and the code does not depend on which arrives first.
	 */
	void QueryPurchases() {
		if (mProductDetailsMap.size() == 0) {
			return;
		}

		Trace("Querying purchases");

		QueryPurchasesParams.Builder inAppPurchaseQueryBuilder =
				QueryPurchasesParams.newBuilder();

		inAppPurchaseQueryBuilder.setProductType(BillingClient.ProductType.INAPP);

		billingClient.queryPurchasesAsync(inAppPurchaseQueryBuilder.build(), this);

		QueryPurchasesParams.Builder subsPurchaseQueryBuilder =
				QueryPurchasesParams.newBuilder();

		subsPurchaseQueryBuilder.setProductType(BillingClient.ProductType.SUBS);

		billingClient.queryPurchasesAsync(subsPurchaseQueryBuilder.build(), this);
	}


	@Override
	public void onQueryPurchasesResponse (BillingResult billingResult,
										  List<Purchase> purchases) {

		// A failed query is dropped without telling native code; the next VERIFY_GOOGLE_BILLING
		// tries again.
		if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			return;
		}

		// Setting fromQuery to true lets already-acknowledged INAPP purchases be sent to native
		// code again.
		ResolvePurchases(purchases, true);
	}

	PurchasesUpdatedListener mPurchaseUpdatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
			String errorString = GetPurchaseError(result);
			Trace("error:" + errorString);

			// check for detactable errors

			if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
				Trace(errorString);

				// The first flag is false here, which tells native code this was a cancel by the
				// user and not the error cancel below.
				NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", false, false);

				NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "purchasing_cancelled", "response", "nope");

			}
			else if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				Trace(errorString);

				NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", true, false);
				NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "billing_purchasing_error", "result", errorString);

			} else {
				// pass back the purchase info
				ResolvePurchases(purchases, false);
			}
		}
	};

	/**
	 * Walks every product of every purchase. Only PURCHASED entries can produce
	 * COMMERCE_PURCHASE_COMPLETED; PENDING ones are traced and left for a later update or query.
	 */
	void ResolvePurchases(List<Purchase> purchases, boolean fromQuery) {
		for (Purchase purchase : purchases) {
			for (String productId : purchase.getProducts()) {
				Trace("Purchase: " + purchase + ", sku: " + productId + ", state: " + purchase.getPurchaseState());

				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
					Trace("PURCHASED");

					ProductDetails d = mProductDetailsMap.get(productId);

					// needAck is true only for query results whose product is cached as INAPP; a
					// product missing from the map, or a SUBS product, gives false.
					final boolean needAck = fromQuery && d != null && BillingClient.ProductType.INAPP.equals(d.getProductType());

					String purchaseToken = purchase.getPurchaseToken();
					long purchaseTime = purchase.getPurchaseTime();

					// The check compares purchase times, not the current clock. A token is skipped
					// when this purchase's time is at most 2000 ms after the stored time, a
					// negative gap included; otherwise the entry is stored or overwritten. For
					// example, stored 5000 and new 6500 give 1500, so it is skipped; new 7500
					// gives 2500, so it is sent and the entry becomes 7500. A repeat with the same
					// time gives 0 and is skipped.
					boolean processedRecently = false;

					// a token seen within the last 2 seconds counts as already handled
					if (mAcknowledgedPurchases.containsKey(purchaseToken)
							&& (purchaseTime - mAcknowledgedPurchases.get(purchaseToken)) <= 2000) {
						processedRecently = true;
					} else {
						mAcknowledgedPurchases.put(purchaseToken, purchaseTime);
					}

					// An acknowledged INAPP purchase found by a query has needAck true and is sent
					// on first sight, but the same purchase coming from the purchase flow is
					// ignored.
					if ((!purchase.isAcknowledged() || needAck) && !processedRecently) {
						NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_COMPLETED", productId, purchaseToken, purchase.getOriginalJson(), purchase.getSignature());
					} else {
						Trace("ignoring");
					}
				} else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
					Trace("PENDING");
				}
			}
		}
	}

	// Listener that's called when a purchase acknowledgement finishes.
	AcknowledgePurchaseResponseListener mAcknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
		public void onAcknowledgePurchaseResponse(BillingResult result) {
			String errorString = GetPurchaseError(result);

			Trace("Acknowledged finished. result: " + errorString);
		}
	};

	ConsumeResponseListener mConsumeResponseListener = new ConsumeResponseListener() {
		@Override
		public void onConsumeResponse(BillingResult result, String purchaseToken) {
			String errorString = GetPurchaseError(result);

			Trace("Consumption finished. Purchase: " + purchaseToken + ", result: " + errorString);

			// Only failures reach native code, as an analytic event carrying the numeric response
			// code.
			if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "billing_consuming_error",
						"code", Integer.toString(result.getResponseCode()));
			}
		}
    };

	/**
	 * Maps a response code to the name of its constant, with "Ok" for success and "Unknown" for
	 * any other value; the result is used in traces and in the inventory error analytic.
	 */
	public String GetPurchaseError(BillingResult result) {
		String errorString;

		switch (result.getResponseCode()) {
			case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
				errorString = "SERVICE_TIMEOUT";
				break;

			case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
				errorString = "FEATURE_NOT_SUPPORTED";
				break;

			case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
				errorString = "SERVICE_DISCONNECTED";
				break;

			case BillingClient.BillingResponseCode.OK:
				errorString = "Ok";
				break;

			case BillingClient.BillingResponseCode.USER_CANCELED:
				errorString = "USER_CANCELED";
				break;

			case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
				errorString = "SERVICE_UNAVAILABLE";
				break;

			case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
				errorString = "BILLING_UNAVAILABLE";
				break;

			case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
				errorString = "ITEM_UNAVAILABLE";
				break;

			case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
				errorString = "DEVELOPER_ERROR";
				break;

			case BillingClient.BillingResponseCode.ERROR:
				errorString = "ERROR";
				break;

			case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
				errorString = "ITEM_ALREADY_OWNED";
				break;

			case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
				errorString = "ITEM_NOT_OWNED";
				break;

			default:
				errorString = "Unknown";
		}

		return errorString;
	}

	/**
	 * @return an empty device id.
	 */
	public String BuildDeviceId()
	{	
		return "";
	}
	
	/**
	 * @return an empty IMEI.
	 */
	public String GetIMEI()
	{	
		return "";
	}
	
	private void initFcmRegId() {
		// The token arrives asynchronously. On failure only a warning is logged, and fcmRegId
		// keeps whatever value it held.
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
		    @Override
		    public void onComplete(Task<String> task) {
		        if (!task.isSuccessful()) {
		            Log.w("Horque", "Fetching FCM registration token failed", task.getException());
		            return;
		        }

		        // Get new FCM registration token
		        NativeBindings.fcmRegId = task.getResult();

		        Log.d("Horque", "<<< FIREBASE >>> TOKEN received");
		    }
		});
	}
}
