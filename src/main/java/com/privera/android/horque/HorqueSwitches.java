package com.privera.android.horque;

/**
 * Build-wide feature switches and service keys, read as plain statics. Int switches use 1 for on
 * and 0 for off. The fields are not final, so they can be reassigned at runtime. Code that tests a
 * switch with "== 1" treats any other value as off.
 */
public abstract class HorqueSwitches {
    public static String HORQUE_APP_GAME_NAME = "Kill Shot";

	/**
	 * Stays "unknown" until it is assigned.
	 */
	public static String HORQUE_SKU = "unknown";

	public static int HORQUE_EXTERNAL_FILESYSTEM = 0;			//Whether to use external storage instead of 
																	//internal.
    public static int HORQUE_API_LEVEL_23 = 1;                                     //Whether api level 23 support 
                                                                //and higher should be enabled.
	
	public static int HORQUE_DOWNLOAD_WALLPAPER = 0;		 	// Turning on this switch will give the user the ability
																	// to download a wallpaper.
	
	public static int HORQUE_GOOGLE_GAME_SERVICES = 0;			//Whether to include google play game services

	public static String HORQUE_GOOGLE_GAME_SERVICES_CLIENT_ID_SKY = "";
	
	public static int HORQUE_GOOGLE_BILLING = 0;					//Whether to include google in-app billing
	
	public static String HORQUE_GOOGLE_BILLING_KEY = "";
	
	public static int HORQUE_GCM = 0;								// Turning on support for GCM
	
	public static String HORQUE_GCM_ID = "";				// sender id
	
	public static int HORQUE_AMAZON_BILLING = 0;					//Whether to include amazon billing
		
	public static int HORQUE_TAPJOY = 0;							//Whether to include Tapjoy 
	
	/**
	 * Only has meaning together with HORQUE_TAPJOY.
	 */
	public static int HORQUE_TAPJOY_ACTION = 0;                          //Whether to include Action API support when
	                                                                //Tapjoy is enabled.
	
	public static String HORQUE_TAPJOY_SDK_KEY_DEV = "";
	public static String HORQUE_TAPJOY_SDK_KEY_PROD = "";

    /**
     * Array contents can be changed in place, and the change is seen by every reader of this
     * field.
     */
    public static String[] HORQUE_TAPJOY_VIDEO_TYPES = new String[] { "Video", "VideoPVP", "VideoBounty", "VideoGlobalOp" };
	
	public static int HORQUE_SPONSORPAY = 0;				// Turning this on gives support for SponsorPay.
	
	public static String HORQUE_SPONSORPAY_APPID_DEV = "";
	
	public static String HORQUE_SPONSORPAY_SECURITY_TOKEN_DEV = "";
	  	
	public static String HORQUE_SPONSORPAY_APPID_PROD = "";
	
	public static String HORQUE_SPONSORPAY_SECURITY_TOKEN_PROD = "";
	
    public static String HORQUE_SPONSORPAY_FAIRBID_APPID = "";
    
    public static int HORQUE_SUPERSONIC = 0;              //Turning this on gives support for Supersonic.
    
    public static String HORQUE_SUPERSONIC_APPKEY_DEV = "";
    
    public static String HORQUE_SUPERSONIC_APPKEY_PROD = "";

    /**
     * LevelPlay unit ids come in dev/prod pairs like the other keys here, one pair per ad format.
     */
    public static String LEVELPLAY_REWARDED_UNIT_DEV = "";
    public static String LEVELPLAY_REWARDED_UNIT_PROD = "";
    public static String LEVELPLAY_INTERSTITIAL_UNIT_DEV = "";
    public static String LEVELPLAY_INTERSTITIAL_UNIT_PROD = "";

    
    public static int HORQUE_FACEBOOK = 0;
    
    public static String HORQUE_FACEBOOK_APP_ID = "";
    
    public static int HORQUE_HELPSHIFT = 0;
    
    public static String HORQUE_HELPSHIFT_API_KEY = "";
    
    public static String HORQUE_HELPSHIFT_DOMAIN = "";
    
    public static String HORQUE_HELPSHIFT_APP_ID = "";
    
    public static int HORQUE_ADCOLONY = 0;
    
    public static int HORQUE_CHARTBOOST = 0;
    
    public static String HORQUE_CHARTBOOST_APP_ID_PROD = "";
    
    public static String HORQUE_CHARTBOOST_SIGNATURE_PROD = "";
    
    public static String HORQUE_CHARTBOOST_APP_ID_DEV = "";
    
    public static String HORQUE_CHARTBOOST_SIGNATURE_DEV = "";
    
    public static int HORQUE_MOPUB = 0;
    
    public static String HORQUE_MOPUB_APP_ID_DEV = "";
    
    public static String HORQUE_MOPUB_APP_ID_PROD = "";

    public static String HORQUE_MOPUB_APP_ID_TABLET_PROD = "";

    public static String HORQUE_MOPUB_APP_ID_TABLET_DEV = "";
    
    /**
     * The three Flurry switches below are separate flags from this one.
     */
    public static int HORQUE_FLURRY = 0;
    
    public static int HORQUE_FLURRY_EVENTS = 0;
    
    public static int HORQUE_FLURRY_ADS = 0;
    
    public static int HORQUE_FLURRY_ADS_IMPLEMENTATION = 0;
    
    public static int HORQUE_KIIP = 0;
    
    public static String HORQUE_KIIP_KEY = "";
    
    public static String HORQUE_KIIP_SECRET = "";
    
    public static int HORQUE_KONTAGENT = 0;
    
    /**
     * 0 or 1, like the other switches.
     */
    public static int HORQUE_KONTAGENT_USE_PROD_SERVER = 0;
    
    public static int HORQUE_SWRVE = 0;
    
    /**
     * Swrve keys are split by sandbox and prod rather than dev and prod.
     */
    public static String HORQUE_SWRVE_APPID_SANDBOX = "";
    
    public static String HORQUE_SWRVE_API_KEY_SANDBOX = "";
    
    public static String HORQUE_SWRVE_APPID_PROD = "";
    
    public static String HORQUE_SWRVE_API_KEY_PROD = "";
    
    public static String HORQUE_KOCHAVA_APP_ID = "";
    
    public static int HORQUE_VUNGLE = 0;
    
    public static int HORQUE_HYPERMX = 0;		//Whether to include HyperMx
    
    public static int HORQUE_UNITY_ADS = 0;		//Whether to include Unity Ads
    
    public static int HORQUE_APPLOVIN = 0;		//Whether to include AppLovin
}
