/*
 * Static bridge between the Java side and the native game code. The public static fields are
 * assigned from outside this class, and the Get methods hand them to C++ along with device,
 * memory, network, time zone and hashing queries. The native declarations carry data the other
 * way, delivering lifecycle events, HTTP data, surface changes and messages into the native
 * library. Memory, tablet and advertising queries ask the activity from HorqueActivity.GetActivity
 * and return a fixed default when there is none.
 */
package com.privera.android.horque;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Build;
import android.view.Surface;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeBindings 
{
	//
	//Statics to provide functions that can be accessed by c++ code.
	//
	
	public static Float GetDpiWidth()
	{
		// The Float, Integer, Boolean and Long getters autobox primitive values, so a number field
		// that was never assigned gives 0 rather than null. A String field that was never assigned
		// gives null.
		return dpiWidth;
	}
	
	public static Float GetDpiHeight()
	{
		return dpiHeight;
	}
	public static String GetDeviceId()
	{
		return deviceId;
	}
	
	public static Integer GetDisplayWidth()
	{
		return displayWidth;
	}
	
	public static Integer GetDisplayHeight()
	{
	    return displayHeight;
	}

	public static String GetDeviceMAC()
	{
		return deviceMAC;
	}
	
	public static String GetDeviceSerial()
	{
		return deviceSerial;
	}
	
	public static String GetAndroidID()
	{
		return androidID;
	}
	
	
	public static String GetIMEI()
	{
		return imei;
	}
	
	public static String GetInternalDir()
	{
		return internalDir;
	}
	
	public static String GetExternalDir()
	{
		return externalDir;
	}
	
	public static String GetExternalCacheDir()
	{
		return externalCacheDir;
	}
	
	public static String GetLanguage()
	{
		return language;
	}
	public static String GetAppVersion()
	{
		return appVersion;
	}
	
	public static String GetUserName()
	{
		return userName;
	}
	
	public static String GetFcmRegId()
	{
		return fcmRegId;
	}
		
	public static String GetOS()
	{
		// Read from Build on each call, not cached in a field like the other device values.
		return Build.VERSION.RELEASE;
	}
	
	public static String GetDeviceType()
	{
		return Build.MODEL;
	}
	/**
	 * Hashes the UTF-8 bytes of input with MD5 and returns lowercase hex, or "" only when MD5 is
	 * unavailable; a null input throws NullPointerException.
	 */
	public static String GetMD5(String input) 
	{
	    try 
	    {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        md.update(input.getBytes(StandardCharsets.UTF_8));

	        // BigInteger with signum 1 reads the 16 digest bytes as non-negative, and toString(16)
	        // drops leading zeros, so a digest starting with byte 0x0a yields 31 digits instead of
	        // 32.
	        return new BigInteger(1, md.digest()).toString(16);
	    } 
	    catch (NoSuchAlgorithmException e) 
	    {
	        e.printStackTrace();
	    }
	    
	    return "";
	}
	
	public static String GetUUID()
	{
		// A new random UUID on every call, in the 36-character hyphenated form.
		return UUID.randomUUID().toString();		
	}
	
	/**
	 * Read-and-clear: for "abc" it returns "abc" and removes just what it read, so each link is
	 * handed out once and one appended meanwhile stays for the next call.
	 */
	public static String GetScreenLinkString()
	{
	    String result = deepLinkString.toString();
	    deepLinkString.delete(0, result.length());
	    return result;
	}

	public static Boolean IsAvailableMemoryLow()
	{
		// Each activity-backed query returns a fixed value when GetActivity gives null: false here
		// and in IsTablet, 0 for the two memory sizes, "" for the advertising id and true for
		// IsAdTrackingLimited.
		HorqueActivity mainActivity = HorqueActivity.GetActivity();

		if (mainActivity != null)
		{
			return mainActivity.IsAvailableMemoryLow();
		}
		
		return false;
	}
	
	public static Long GetAvailableMemory()
	{
		HorqueActivity mainActivity = HorqueActivity.GetActivity();
		
		if (mainActivity != null)
		{
			return mainActivity.GetAvailableMemory();	
		}
		
		return 0L;
	}
	
	public static Long GetAllocatedMemory()
	{
		HorqueActivity mainActivity = HorqueActivity.GetActivity();

		if (mainActivity != null)
		{
			return mainActivity.GetAllocatedMemory();
		}
		
		return 0L;
	}
	
	public static Boolean IsTablet()
	{	
		HorqueActivity mainActivity = HorqueActivity.GetActivity();

		if (mainActivity != null)
		{
			return mainActivity.IsTablet();
		}
		
		return false;
	}
		
	public static String GetAdvertisingId()
	{
		HorqueActivity mainActivity = HorqueActivity.GetActivity();

		if (mainActivity != null)
		{
			return mainActivity.GetAdvertisingId();
		}

		return "";
	}

	public static Boolean IsAdTrackingLimited()
	{
		HorqueActivity mainActivity = HorqueActivity.GetActivity();

		if (mainActivity != null)
		{
			return mainActivity.IsAdTrackingLimited();
		}

		return true;
	}

	/**
	 * Synchronized on the class. It gives the short name in use now: daylight-saving or standard.
	 */
	public static synchronized String GetTimeZoneAbbreviation()
	{
		TimeZone tz = TimeZone.getDefault();
		// inDaylightTime is checked against the current moment, so the abbreviation returned
		// changes when a daylight-saving transition passes while the app runs.
		if(tz != null) return tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT);
		else return "";
	}
	

	public static void SendJavaMessage(String javaMessage, Object[] parameters)
	{
		HorqueActivity.SendMessage(javaMessage, 0, parameters);
	}
	
	public static void HTTPSendJSONRequest(long httpId, String url, String requestType, String userAgent, byte[] requestBody, String[] headers)
	{	
		HorqueActivity.HTTPSendJSONRequest(httpId, url, requestType, userAgent, requestBody, headers);
	}
	
	public static void FlushMessageHandler()
	{
		HorqueActivity.FlushMessageHandler();
	}
	
	/**
	 * True only when there is at least one qualifying IPv6 address and no qualifying IPv4 address.
	 * Interfaces that are down or loopback are skipped, as are link-local, loopback and multicast
	 * addresses. A device with a global IPv6 address and a 10.x IPv4 address gives false. One
	 * whose only IPv4 address is 192.0.0.x gives true. A SocketException, or no qualifying address
	 * at all, gives false.
	 */
	public static boolean IsIPv6()
	{
		boolean haveIPv6 = false;
		boolean haveIPv4 = false;
	    try 
	    {
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) 
	        {
	        	NetworkInterface intf = en.nextElement();
	            if(intf.isUp() && !intf.isLoopback())
	            {
					for (InterfaceAddress interfaceAddress : intf.getInterfaceAddresses()) 
					{
						InetAddress inetAddress = interfaceAddress.getAddress();
						
						if (!inetAddress.isLinkLocalAddress() && !inetAddress.isLoopbackAddress() && !inetAddress.isMulticastAddress())
						{
						    if(inetAddress instanceof Inet6Address)
						    {
						        haveIPv6 = true;
						    }
						    else
						    {
						        if(inetAddress instanceof Inet4Address)
						        {
						        	final String addrStr = inetAddress.getHostAddress();
							        
									if(!addrStr.startsWith("192.0.0.")) // Filter out handoff
									{
							            haveIPv4 = true;
									}
							    }
						    }
						}
					}
	            }
	        }
	        
	        if(haveIPv4 || haveIPv6)
	        {
	            return (haveIPv4 == false && haveIPv6 == true);
	        }
	    } 
	    catch (SocketException e) 
	    {
	    	e.printStackTrace();
	    }
	    
	    return false;
	}

	/**
	 * Lists addresses from every interface, including ones that are down, skipping loopback
	 * addresses only. forcev6 selects IPv6 addresses and false selects IPv4 ones, and the family
	 * is judged by a ':' in the address text.
	 */
	public static ArrayList<String> GetIPAddresses(boolean forcev6)
	{
        ArrayList<String> ips = new ArrayList<String>();
        
		try
		{
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface nif = en.nextElement();
                
                for (Enumeration<InetAddress> eips = nif.getInetAddresses(); eips.hasMoreElements();)
                {
                    InetAddress iNetAddr = eips.nextElement();
                    
                    if(!iNetAddr.isLoopbackAddress())
                    {
                    	String nxtIp = iNetAddr.getHostAddress();	// The string format of the ip
                    	boolean isv6Address = nxtIp.indexOf(':') >= 0;
                    	
                        if(forcev6)
                        {
                        	if(isv6Address)
                        	{
                        		// Need to strip off the scope of the address
                        		int addrEnd = nxtIp.indexOf('%');
                        		
                        		// For example "fe80::1%wlan0" becomes "FE80::1". IPv4 entries are
                        		// added with their text unchanged.
                        		if(addrEnd >= 0)
                        		{
                        			nxtIp = nxtIp.substring(0, addrEnd);
                        		}
                        		
                        		ips.add(nxtIp.toUpperCase());
                        	}
                        }
                        else
                        {
                        	if(!isv6Address)
                        	{	                        	
    	                        ips.add(nxtIp);
                        	}
                        }
                    }
                }
            }
		}
		catch(Exception ex)
		{
			
		}
		
		// Any exception stops the scan without a log and returns what was collected so far, which
		// may be an empty list.
		return ips;        
	}

	//
	//Natives that the bindings access.
	//	
	
	//For Message handling.
	public static native void PostNativeResult(Object result);
	
	//For Surface Creation/Destruction.
	public static native void OnSurfaceChanged(Surface newSurface, int width, int height);

	public static native boolean IsDevServer();
	
	public static native boolean IsConsumable(String sku);
	
	//For HTTP APIs.
	public static native boolean HTTPPostData(long httpId, byte[] bytes, int Length);
	public static native void HTTPPostComplete(long httpId, boolean success, int responseCode);	

	//For Lifecycle callbacks.
	public static native void OnCreate(Activity self);
	public static native void OnDestroy();
	public static native void OnStart();
	public static native void OnStop();
	public static native void OnRestart();
	public static native void OnPause();
	public static native void OnResume();
	
	//For Horque string table
	public static native void SetAssetManager(AssetManager manager);
	public static native String At(int position);

	public static native void GoogleGameServicesSignedIn(String accountID, String accountName);
    public static native void GoogleGameServicesSignedOut();
    
    /**
     * Varargs native entry for asynchronous results. ImageDownloader passes the message name, a
     * Boolean success flag, a path string and a String[] of object names.
     */
    public static native void SendNativeMessage(String szMessage, Object... in_params);
	
	//Device and app state
	public static String deviceId;
	public static String deviceMAC;
	public static String deviceSerial;
	public static String androidID;
	public static String imei;

	public static String internalDir;
	public static String externalDir;
	public static String externalCacheDir;

	public static String userName;
	public static String language;
	public static String fcmRegId;
	
	public static int displayWidth;
	public static int displayHeight;
	
	public static String appVersion;
	
	public static float dpiWidth;
	public static float dpiHeight;
	
	public static AtomicBoolean shouldPurge = new AtomicBoolean(false);	
	
	/**
	 * StringBuffer synchronizes each call; GetScreenLinkString reads it and removes what it read.
	 */
	public static StringBuffer deepLinkString = new StringBuffer();
}
