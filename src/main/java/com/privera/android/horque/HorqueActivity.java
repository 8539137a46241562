/*
 * Runs the game's single activity. It holds the engine's drawing surface, fills device facts into
 * NativeBindings fields before NativeBindings.OnCreate, builds the SDK wrappers that
 * HorqueSwitches enables and forwards each lifecycle callback to the engine and then to those
 * wrappers. Engine messages enter through SendMessage or PostMessage and are packed into a Bundle
 * with "what" and "arg0", "arg1" and so on. They are then offered first to the SKU base class,
 * next to the registered MRBInterface handlers in registration order, and last to the built-in
 * LAUNCH_WEB_IN_APP case. HTTP requests run on their own threads and report back through
 * NativeBindings. The static sActivity ties the static entry points to the live instance.
 */
package com.privera.android.horque;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.privera.android.horque.thirdparty.AndroidCrashlytics;
import com.privera.android.horque.thirdparty.AndroidFacebook;
import com.privera.android.horque.thirdparty.AndroidFyberImpl;
import com.privera.android.horque.thirdparty.AndroidHelpshift;
import com.privera.android.horque.thirdparty.AndroidKochavaImpl;
import com.privera.android.horque.thirdparty.AndroidSupersonic;
import com.privera.android.horque.thirdparty.AndroidSwrveImpl;
import com.privera.android.horque.thirdparty.AndroidTapjoy;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The game's activity: holds the engine's surface, passes the lifecycle on to the engine and the
 * SDK wrappers, and hands the engine's messages to the registered handlers.
 */
public class HorqueActivity extends HorqueSKUActivity implements SurfaceHolder.Callback
{
	/**
	 * Set as the first step of onCreate, before super.onCreate, so static calls made during setup
	 * already reach this instance. onDestroy clears it only while it still points at that
	 * instance, so a newer activity keeps its reference.
	 */
	private static HorqueActivity sActivity = null;

	/**
	 * The FrameLayout set as content view in onCreate, with the engine's SurfaceView as its first
	 * child; null before onCreate.
	 */
	public ViewGroup mViewGroup = null;

	/**
	 * Kept free of duplicates by RegisterForMRBMessages; earlier registrations are asked first and
	 * can stop the later ones from seeing a message.
	 */
	private final List<MRBInterface> mMessageHandlers = new ArrayList<MRBInterface>();
	/**
	 * One handler per activity; FlushMessageHandler and onDestroy drop whatever it still has
	 * queued, including delayed messages.
	 */
	private final HorqueMessageHandler mHandler = new HorqueMessageHandler();
	/**
	 * True from onPause until the next onResume; it is set before the super call in both, so it
	 * already holds its new value while the base class runs.
	 */
	private boolean mPaused = false;

	/**
	 * SDK wrappers, all null until onCreate. Only mCrashlytics and mKochava are always built; the
	 * rest stay null unless their HorqueSwitches flag is 1, which is why every lifecycle method
	 * null-checks them but calls mKochava directly.
	 */
	private AndroidCrashlytics mCrashlytics = null;
	private AndroidKochavaImpl mKochava = null;
	private AndroidFacebook mFacebook = null;
	private AndroidTapjoy mTapjoy = null;
	private AndroidFyberImpl mFyber = null;
	private AndroidSupersonic mSupersonic = null;
	private AndroidHelpshift mHelpshift = null;
	private AndroidSwrveImpl mSwrve = null;

	/**
	 * Null before the first onCreate and after the current instance's onDestroy.
	 */
	public static HorqueActivity GetActivity()
	{
		return sActivity;
	}

	// Messages from the engine and from the SDK wrappers all arrive here, on the main thread.
	class HorqueMessageHandler extends SKUMessageHandler
	{
		/**
		 * Each stage that claims the message ends the search, so a message the SKU side or a
		 * handler accepts never reaches the LAUNCH_WEB_IN_APP check.
		 */
		@Override
		public void handleMessage(Message msg)
		{
			Bundle data = msg.getData();

			if (SKUProcessBundle(data))
			{
				return;
			}

			// A copy, since a handler may register or unregister while it answers.
			for (MRBInterface iface : new ArrayList<MRBInterface>(mMessageHandlers))
			{
				if (iface.RespondToMessage(data))
				{
					return;
				}
			}

			// Comparing from the literal keeps a Bundle without "what" from throwing; for
			// LAUNCH_WEB_IN_APP arg0 is the URL and arg1 the selector returned on close.
			if ("LAUNCH_WEB_IN_APP".equals(data.getString("what")))
			{
				LaunchWebInApp(data.getString("arg0"), data.getString("arg1"));
			}
		}

		/**
		 * Each argument is stored under "arg" plus its position, but only the five listed types
		 * are stored; any other value, null included, is skipped while still using up its index.
		 * Example: args ("a", 3, 2.5d, true) give arg0="a", arg1=3, arg3=true and no arg2. A null
		 * args array yields a Bundle holding only "what".
		 */
		@Override
		public void PostMessage(String what, long delayMs, Object... args)
		{
			Bundle data = new Bundle();
			data.putString("what", what);

			for (int i = 0; args != null && i < args.length; i++)
			{
				String key = "arg" + i;
				Object arg = args[i];

				if (arg instanceof String)
				{
					data.putString(key, (String)arg);
				}
				else if (arg instanceof Integer)
				{
					data.putInt(key, (Integer)arg);
				}
				else if (arg instanceof Float)
				{
					data.putFloat(key, (Float)arg);
				}
				else if (arg instanceof Boolean)
				{
					data.putBoolean(key, (Boolean)arg);
				}
				else if (arg instanceof Long)
				{
					data.putLong(key, (Long)arg);
				}
			}

			Message msg = obtainMessage();
			msg.setData(data);
			// A delay of 0 still queues behind messages already pending rather than running
			// inline.
			sendMessageDelayed(msg, delayMs);
		}
	}

	/**
	 * Reads sActivity once into a local, so an onDestroy clearing the field between the null check
	 * and the call cannot cause a NullPointerException. Messages sent with no live activity are
	 * logged and dropped.
	 */
	public static void SendMessage(String what, long delayMs, Object... args)
	{
		HorqueActivity activity = sActivity;

		if (activity == null)
		{
			Log.w("Horque", "No activity for message " + what);
			return;
		}

		activity.mHandler.PostMessage(what, delayMs, args);
	}

	public static void FlushMessageHandler()
	{
		HorqueActivity activity = sActivity;

		if (activity != null)
		{
			activity.mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Same path as SendMessage but bound to this instance, so it still posts after sActivity has
	 * moved on or been cleared.
	 */
	@Override
	protected void PostMessage(String what, long delayMs, Object... args)
	{
		mHandler.PostMessage(what, delayMs, args);
	}

	/**
	 * Registering the same handler twice leaves one entry at its first position.
	 */
	@Override
	public void RegisterForMRBMessages(MRBInterface iface)
	{
		if (!mMessageHandlers.contains(iface))
		{
			mMessageHandlers.add(iface);
		}
	}

	/**
	 * Removes by equals; an unregistered handler is ignored.
	 */
	@Override
	public void UnregisterForMRBMessages(MRBInterface iface)
	{
		mMessageHandlers.remove(iface);
	}

	/**
	 * Runs the request on its own thread. The body of the answer, or of the error for 4xx and 5xx,
	 * goes to the engine in chunks until it declines one; then the request is completed. A request
	 * that fails to connect completes with success false.
	 */
	public static void HTTPSendJSONRequest(final long httpId, final String url, final String requestType, final String userAgent, final byte[] requestBody, final String[] headers)
	{
		// A new thread per request, so the engine call returns at once and the results arrive from
		// this worker thread, not the main thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean success = false;
				int responseCode = 0;
				HttpURLConnection connection = null;

				try
				{
					// Any exception from opening, writing or reading lands in the catch.
					// responseCode stays 0 if the failure comes before getResponseCode, otherwise
					// it keeps the code already read.
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod(requestType);
					connection.setRequestProperty("User-Agent", userAgent);
					connection.setRequestProperty("Content-Type", "application/json");

					// headers is a flat name/value array; a trailing odd entry is ignored, e.g.
					// {"A","1","B"} sets only A: 1. These are set after User-Agent and
					// Content-Type, so a pair with either name replaces it.
					for (int i = 0; headers != null && i + 1 < headers.length; i += 2)
					{
						connection.setRequestProperty(headers[i], headers[i + 1]);
					}

					if (requestBody != null && requestBody.length > 0)
					{
						// setDoOutput must precede getOutputStream, and is only turned on when
						// there is a non-empty body to send.
						connection.setDoOutput(true);
						OutputStream out = connection.getOutputStream();
						out.write(requestBody);
						out.close();
					}

					responseCode = connection.getResponseCode();
					// HttpURLConnection throws from getInputStream on error codes, so 4xx and 5xx
					// bodies are read from the error stream instead; that stream can be null, in
					// which case no data is posted.
					InputStream in = (responseCode >= 400) ? connection.getErrorStream() : connection.getInputStream();

					if (in != null)
					{
						byte[] buffer = new byte[4096];
						int length;

						// The body is read in chunks of up to 4096 bytes, passing length because
						// the last chunk is usually partial. The loop ends when read reports no
						// more bytes or when HTTPPostData returns false.
						while ((length = in.read(buffer)) > 0 && NativeBindings.HTTPPostData(httpId, buffer, length))
						{
						}

						in.close();
					}

					// Success means the exchange finished, not that the status was 2xx: a 404
					// response completes with success true and responseCode 404.
					success = true;
				}
				catch (Exception e)
				{
					Log.e("Horque", "HTTP request failed: " + url + " " + e);
				}
				finally
				{
					if (connection != null)
					{
						connection.disconnect();
					}
				}

				// Reached once per request, after disconnect, on both the success and the failure
				// path.
				NativeBindings.HTTPPostComplete(httpId, success, responseCode);
			}
		}).start();
	}

	/**
	 * Queries the system afresh on each call, so IsAvailableMemoryLow and GetAvailableMemory may
	 * see different snapshots.
	 */
	private ActivityManager.MemoryInfo GetMemoryInfo()
	{
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
		return memoryInfo;
	}

	public boolean IsAvailableMemoryLow()
	{
		return GetMemoryInfo().lowMemory;
	}

	public long GetAvailableMemory()
	{
		return GetMemoryInfo().availMem;
	}

	public long GetAllocatedMemory()
	{
		// Counts native heap bytes only, not the Java heap.
		return Debug.getNativeHeapAllocatedSize();
	}

	public boolean IsTablet()
	{
		// Uses the smallest width, so rotation does not change the answer; e.g. a 411dp-wide phone
		// gives false and an 800dp tablet gives true.
		return getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/**
	 * Shows url in a full-screen web view; closing it tells the engine through selector.
	 */
	private void LaunchWebInApp(String url, final String selector)
	{
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);

		Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(webView);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface d)
			{
				NativeBindings.SendNativeMessage("IN_APP_WEB_CLOSED", selector, true);
			}
		});
		dialog.show();
	}

	@Override
	public boolean IsPaused()
	{
		return mPaused;
	}

	@Override
	public void LogError(int severity, String tag, String msg)
	{
		// Before onCreate builds mCrashlytics, errors reach logcat only.
		Log.e(tag, msg);

		if (mCrashlytics != null)
		{
			mCrashlytics.LogError(tag, msg);
		}
	}

	@Override
	public void LogKeyValue(String key, String value)
	{
		Log.i("Horque", key + " = " + value);

		if (mCrashlytics != null)
		{
			mCrashlytics.SetKey(key, value);
		}
	}

	@Override
	public void Complain(String tag, String message, boolean fatal, boolean halt)
	{
		Log.e(tag, message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must come before super.onCreate so that static entry points reached during the base
		// class setup find this instance.
		sActivity = this;

		super.onCreate(savedInstanceState);

		SurfaceView surfaceView = new SurfaceView(this);
		surfaceView.getHolder().addCallback(this);
		mViewGroup = new FrameLayout(this);
		mViewGroup.addView(surfaceView);
		setContentView(mViewGroup);

		// Device facts and any launch deep link are stored in NativeBindings fields before
		// NativeBindings.OnCreate is called.
		FillDeviceInfo();
		AppendDeepLink(getIntent());

		StaticInit();
		NativeBindings.OnCreate(this);
		NativeBindings.SetAssetManager(getAssets());

		mCrashlytics = new AndroidCrashlytics();
		mCrashlytics.OnCreate(this);

		mKochava = new AndroidKochavaImpl();
		mKochava.OnCreate(this, savedInstanceState);

		// Each flag enables its wrapper only when it equals 1; any other value leaves the field
		// null and the wrapper is skipped by every later lifecycle call.
		if (HorqueSwitches.HORQUE_FACEBOOK == 1)
		{
			mFacebook = new AndroidFacebook();
			mFacebook.OnCreate(this, savedInstanceState);
		}

		if (HorqueSwitches.HORQUE_TAPJOY == 1)
		{
			mTapjoy = new AndroidTapjoy();
			mTapjoy.OnCreate(this, savedInstanceState);
		}

		if (HorqueSwitches.HORQUE_SPONSORPAY == 1)
		{
			mFyber = new AndroidFyberImpl();
			mFyber.OnCreate(this, savedInstanceState);
		}

		if (HorqueSwitches.HORQUE_SUPERSONIC == 1)
		{
			mSupersonic = new AndroidSupersonic();
			mSupersonic.OnCreate(this, savedInstanceState);
		}

		if (HorqueSwitches.HORQUE_HELPSHIFT == 1)
		{
			mHelpshift = new AndroidHelpshift();
			mHelpshift.OnCreate(this, savedInstanceState);
		}

		if (HorqueSwitches.HORQUE_SWRVE == 1)
		{
			mSwrve = new AndroidSwrveImpl();
			mSwrve.OnCreate(this, savedInstanceState);
		}
	}

	private void FillDeviceInfo()
	{
		// Null results are replaced by "" throughout, so every string field gets a value.
		// deviceMAC is always "".
		NativeBindings.deviceId = BuildDeviceId();
		NativeBindings.imei = GetIMEI();

		String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		NativeBindings.androidID = (androidID != null) ? androidID : "";
		NativeBindings.deviceSerial = android.os.Build.SERIAL;
		NativeBindings.deviceMAC = "";

		File externalDir = getExternalFilesDir(null);
		File externalCacheDir = getExternalCacheDir();
		NativeBindings.externalDir = (externalDir != null) ? externalDir.getAbsolutePath() : "";
		NativeBindings.externalCacheDir = (externalCacheDir != null) ? externalCacheDir.getAbsolutePath() : "";
		// With HORQUE_EXTERNAL_FILESYSTEM set to 1, internalDir takes externalDir, which is ""
		// when external storage is unavailable.
		NativeBindings.internalDir = (HorqueSwitches.HORQUE_EXTERNAL_FILESYSTEM == 1) ? NativeBindings.externalDir : getFilesDir().getAbsolutePath();

		Account[] accounts = AccountManager.get(this).getAccounts();
		// The name of the first account the AccountManager lists, or "" when there are none.
		NativeBindings.userName = (accounts.length > 0) ? accounts[0].name : "";
		NativeBindings.language = Locale.getDefault().getLanguage();

		try
		{
			NativeBindings.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			NativeBindings.appVersion = "";
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		NativeBindings.displayWidth = metrics.widthPixels;
		NativeBindings.displayHeight = metrics.heightPixels;
		// xdpi and ydpi are physical dots per inch along each axis, while the width and height are
		// in pixels.
		NativeBindings.dpiWidth = metrics.xdpi;
		NativeBindings.dpiHeight = metrics.ydpi;
	}

	/**
	 * Appends to deepLinkString with no separator, and is called from both onCreate and
	 * onNewIntent; this class never clears it, so two links in a row end up joined.
	 */
	private void AppendDeepLink(Intent intent)
	{
		if (intent != null && intent.getData() != null)
		{
			NativeBindings.deepLinkString.append(intent.getData().toString());
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		NativeBindings.OnStart();

		if (mTapjoy != null) mTapjoy.OnStart();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		NativeBindings.OnRestart();

		if (mFacebook != null) mFacebook.OnRestart();
	}

	@Override
	protected void onResume()
	{
		mPaused = false;
		super.onResume();
		NativeBindings.OnResume();

		// mKochava is called without a null check, relying on onCreate having built it.
		mKochava.OnResume();
		if (mFacebook != null) mFacebook.OnResume();
		if (mTapjoy != null) mTapjoy.OnResume();
		if (mFyber != null) mFyber.OnResume();
		if (mSupersonic != null) mSupersonic.OnResume();
		if (mSwrve != null) mSwrve.OnResume();
	}

	@Override
	protected void onPause()
	{
		mPaused = true;
		super.onPause();
		NativeBindings.OnPause();

		mKochava.OnPause();
		if (mFacebook != null) mFacebook.OnPause();
		if (mTapjoy != null) mTapjoy.OnPause();
		if (mFyber != null) mFyber.OnPause();
		if (mSupersonic != null) mSupersonic.OnPause();
		if (mSwrve != null) mSwrve.OnPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		NativeBindings.OnStop();

		if (mFacebook != null) mFacebook.OnStop();
		if (mTapjoy != null) mTapjoy.OnStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		NativeBindings.OnDestroy();

		mKochava.OnDestroy();
		if (mFacebook != null) mFacebook.OnDestroy();
		if (mTapjoy != null) mTapjoy.OnDestroy();
		if (mFyber != null) mFyber.OnDestroy();
		if (mSupersonic != null) mSupersonic.OnDestroy();
		if (mHelpshift != null) mHelpshift.OnDestroy();
		if (mSwrve != null) mSwrve.OnDestroy();

		// Dropping queued messages here stops this activity's handler from running anything after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);

		// An older instance being destroyed after a newer one was created must not clear the newer
		// reference.
		if (sActivity == this)
		{
			sActivity = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Every result goes to billing, Facebook and Fyber regardless of requestCode; each decides
		// for itself whether the result is its own.
		onSKUActivityResult(requestCode, resultCode, data);
		if (mFacebook != null) mFacebook.OnActivityResult(requestCode, resultCode, data);
		if (mFyber != null) mFyber.OnActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Without setIntent, later getIntent calls would still return the launch intent.
		setIntent(intent);

		if (mSwrve != null) mSwrve.OnNewIntent(intent);
		AppendDeepLink(intent);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		// Only raises the shared flag; the purge itself is not done here.
		NativeBindings.shouldPurge.set(true);

		if (mSwrve != null) mSwrve.OnLowMemory();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// Called after creation and on every size or format change; with surfaceCreated and
		// surfaceDestroyed empty, this is how the engine learns of the surface.
		NativeBindings.OnSurfaceChanged(holder.getSurface(), width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}
}
