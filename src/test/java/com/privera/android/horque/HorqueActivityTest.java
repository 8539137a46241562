/*
 * Tests the game activity, its message hub and the static NativeBindings bridge the engine calls,
 * with ShadowNativeBindings recording each engine-bound call as a string. Activities start through
 * Game so restore() can close them. restore() also resets the static switches and stops any local
 * HTTP server a test opened. HTTP requests, image downloads and the advertising id finish on other
 * threads, so await() idles the main looper and polls the recorded calls until a prefix appears.
 * serve() runs a loopback HttpServer that returns either a fixed body or an echo of the request.
 */
package com.privera.android.horque;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceView;
import android.webkit.WebView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sun.net.httpserver.HttpServer;
import engine.ShadowNativeBindings;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

/** The activity, the message hub and the engine bridge. */
@RunWith(RobolectricTestRunner.class)
public class HorqueActivityTest {
    private HttpServer server;

    @Before
    public void clear() {
        ShadowNativeBindings.clear();
        // Deep links sit in a static buffer that survives between tests, so it is emptied along
        // with the call list.
        NativeBindings.deepLinkString.setLength(0);
    }

    @After
    public void restore() {
        Game.end();
        HorqueSwitches.HORQUE_EXTERNAL_FILESYSTEM = 0;
        HorqueSwitches.HORQUE_GCM = 0;
        // server is set only by serve(); a test that stops its server itself nulls the field so it
        // is not stopped twice.
        if (server != null) {
            server.stop(0);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (bounded) for background work to post a line that starts with prefix. */
    private static String await(String prefix) throws InterruptedException {
        // 500 rounds of 10 ms bound the wait to about five seconds plus idling time before the
        // test fails.
        for (int i = 0; i < 500; i++) {
            idle();
            // Iterates over a copy because background threads may append to the call list while it
            // is read.
            for (String call : new ArrayList<>(ShadowNativeBindings.calls)) {
                if (call.startsWith(prefix)) {
                    return call;
                }
            }
            Thread.sleep(10);
        }
        fail("no " + prefix + " in " + ShadowNativeBindings.calls);
        return null;
    }

    private int serve(String path, int status, byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, which serve() returns.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            // With no fixed body the reply is method, User-Agent, X-Game, Content-Type and body
            // joined by spaces, e.g. "PUT agent/1 horque application/json {"a":1}"; a missing
            // header prints as null.
            byte[] answer = body != null ? body : (exchange.getRequestMethod() + " "
                    + exchange.getRequestHeaders().getFirst("User-Agent") + " "
                    + exchange.getRequestHeaders().getFirst("X-Game") + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes();
            // For the JDK HttpServer, a length of 0 here means chunked encoding rather than no
            // body.
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    @Test
    public void startAndLifecycleReachTheEngine() {
        ActivityController<HorqueActivity> controller = Game.start();
        SurfaceView surface = (SurfaceView) controller.get().mViewGroup.getChildAt(0);
        // The surface callbacks are invoked directly with a 320x480 size; the recorded call shows
        // the holder as null.
        shadowOf(surface).getFakeSurfaceHolder().getCallbacks()
                .forEach(c -> c.surfaceChanged(surface.getHolder(), 0, 320, 480));
        controller.pause().stop().restart().resume().pause().stop().destroy();

        List<String> calls = ShadowNativeBindings.calls;
        // SetAssetManager must come directly after OnCreate.
        assertEquals("SetAssetManager assets", calls.get(calls.indexOf("OnCreate HorqueActivity") + 1));
        assertTrue(calls.contains("OnSurfaceChanged null, 320, 480"));
        // The regex keeps lifecycle calls such as "OnStart" or "OnCreate HorqueActivity" and drops
        // the OnSurface ones, so the exact lifecycle order is compared.
        assertEquals(List.of("OnCreate HorqueActivity", "OnStart", "OnResume", "OnPause", "OnStop", "OnRestart",
                "OnStart", "OnResume", "OnPause", "OnStop", "OnDestroy"),
                calls.stream().filter(c -> c.matches("On[A-Z][a-z]+( .*)?") && !c.startsWith("OnSurface")).toList());
        // After destroy the static activity reference is gone.
        assertNull(HorqueActivity.GetActivity());
    }

    @Test
    public void deviceFactsAreFilledAtStart() {
        HorqueActivity activity = Game.start().get();
        for (Object fact : new Object[] {NativeBindings.GetDeviceId(), NativeBindings.GetIMEI(),
                NativeBindings.GetAndroidID(), NativeBindings.GetDeviceSerial(), NativeBindings.GetDeviceMAC(),
                NativeBindings.GetExternalDir(), NativeBindings.GetExternalCacheDir(), NativeBindings.GetLanguage(),
                NativeBindings.GetAppVersion(), NativeBindings.GetUserName()}) {
            assertNotNull(fact);
        }
        assertEquals(activity.getFilesDir().getAbsolutePath(), NativeBindings.GetInternalDir());
        assertEquals("1.0", NativeBindings.GetAppVersion());
        assertTrue(NativeBindings.GetDisplayWidth() > 0 && NativeBindings.GetDisplayHeight() > 0);
        assertTrue(NativeBindings.GetDpiWidth() > 0 && NativeBindings.GetDpiHeight() > 0);

        // With the external-filesystem switch on, a second start makes the internal directory
        // equal the external one.
        HorqueSwitches.HORQUE_EXTERNAL_FILESYSTEM = 1;
        Game.start();
        assertEquals(NativeBindings.GetExternalDir(), NativeBindings.GetInternalDir());
    }

    @Test
    public void messagesReachTheFirstHandlerThatTakesThem() {
        HorqueActivity activity = Game.start().get();
        List<String> seen = new ArrayList<>();
        List<Bundle> taken = new ArrayList<>();
        // The first handler records and returns false, so the message moves on. The second takes
        // it, because List.add returns true, so the third never sees it.
        activity.RegisterForMRBMessages(data -> seen.add("first " + data.getString("what")) && false);
        activity.RegisterForMRBMessages(data -> taken.add(data));
        activity.RegisterForMRBMessages(data -> seen.add("third"));

        // Typed arguments arrive in the Bundle as arg0 to arg4, each keeping its type.
        NativeBindings.SendJavaMessage("TYPED", new Object[] {"s", 2, 1.5f, true, 7L});
        // COMMERCE_CHECK_AVAILABLE never reaches the three handlers here, since seen holds only
        // the TYPED entry and taken holds one bundle, so a handler ahead of them answers it.
        NativeBindings.SendJavaMessage("COMMERCE_CHECK_AVAILABLE", new Object[0]);
        idle();
        assertEquals(List.of("first TYPED"), seen);
        Bundle data = taken.get(0);
        assertEquals("s", data.getString("arg0"));
        assertEquals(2, data.getInt("arg1"));
        assertEquals(1.5f, data.getFloat("arg2"), 0);
        assertTrue(data.getBoolean("arg3"));
        assertEquals(7L, data.getLong("arg4"));
        assertTrue(ShadowNativeBindings.calls.contains("SendNativeMessage COMMERCE_CHECK_AVAILABLE_COMPLETED true"));

        // A message delayed by 500 ms is not delivered at 400 ms, but is after another 100 ms.
        HorqueActivity.SendMessage("LATER", 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1, taken.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("LATER", taken.get(1).getString("what"));

        // FlushMessageHandler drops the pending delayed message, so nothing more arrives even a
        // second later.
        HorqueActivity.SendMessage("FLUSHED", 100);
        NativeBindings.FlushMessageHandler();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, taken.size());
    }

    @Test
    public void unknownMessageIsDroppedQuietly() {
        Game.start();
        ShadowNativeBindings.clear();
        NativeBindings.SendJavaMessage("NO_SUCH_MESSAGE", new Object[] {1});
        idle();
        // A message no handler takes produces no engine call.
        assertEquals(List.of(), ShadowNativeBindings.calls);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void deviceStateAnswersFromTheActivity() {
        // With no activity, IsTablet answers false and available memory 0. The sw600dp qualifier
        // makes the device a tablet once the activity runs.
        assertFalse(NativeBindings.IsTablet());
        assertEquals(0L, (long) NativeBindings.GetAvailableMemory());
        HorqueActivity activity = Game.start().get();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 12345;
        info.lowMemory = true;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertTrue(NativeBindings.IsTablet());
        assertTrue(NativeBindings.IsAvailableMemoryLow());
        assertEquals(12345L, (long) NativeBindings.GetAvailableMemory());
    }

    @Test
    public void utilities() {
        assertEquals("cc175b9c0f1b6a831c399e269772661", NativeBindings.GetMD5("a"));
        // The input is a non-ASCII character, so the digest depends on the bytes the string is
        // encoded to.
        assertEquals("66ddcd97cfdeabb2f6fb8a999b4bc76f", NativeBindings.GetMD5("\u00e9"));
        assertNotEquals(NativeBindings.GetUUID(), NativeBindings.GetUUID());
        // The default zone is set to New York, and the answer is checked against whichever of EDT
        // or EST applies now.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        assertEquals(TimeZone.getDefault().inDaylightTime(new Date()) ? "EDT" : "EST", NativeBindings.GetTimeZoneAbbreviation());
        // IPv6 addresses come without a % zone suffix and in upper case, while IPv4 ones exclude
        // loopback 127.x.
        for (String v6 : NativeBindings.GetIPAddresses(true)) {
            assertTrue(v6.contains(":") && !v6.contains("%") && v6.equals(v6.toUpperCase()));
        }
        for (String v4 : NativeBindings.GetIPAddresses(false)) {
            assertFalse(v4.contains(":") || v4.startsWith("127."));
        }
    }

    @Test
    public void deepLinksAreHandedOutOnce() {
        // Links from the launch intent and from a later new intent are concatenated, and reading
        // them empties the buffer, so the second read is empty.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open/1"));
        ActivityController<HorqueActivity> controller = Game.start(launch);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open/2")));
        assertEquals("game://open/1game://open/2", NativeBindings.GetScreenLinkString());
        assertEquals("", NativeBindings.GetScreenLinkString());
    }

    @Test
    public void httpRequestPostsTheAnswerThenCompletes() throws Exception {
        int port = serve("/", 201, null);
        // Request id 7 ties the data and completion calls together, and the header array
        // alternates name and value.
        NativeBindings.HTTPSendJSONRequest(7, "http://127.0.0.1:" + port + "/x", "PUT", "agent/1",
                "{\"a\":1}".getBytes(), new String[] {"X-Game", "horque"});
        assertEquals("HTTPPostComplete 7, true, 201, PUT agent/1 horque application/json {\"a\":1}",
                await("HTTPPostComplete 7"));
        // HTTPPostData reports the body length. The echoed "PUT agent/1 horque application/json
        // {"a":1}" is 3+1+7+1+6+1+16+1+7 = 43 bytes.
        assertTrue(ShadowNativeBindings.calls.contains("HTTPPostData 7, 43"));
    }

    @Test
    public void httpErrorsAndUnreachableServers() throws Exception {
        int port = serve("/", 404, "missing".getBytes());
        // A 404 still completes with true and the body. Only an unreachable server gives false,
        // status 0 and an empty body.
        NativeBindings.HTTPSendJSONRequest(8, "http://127.0.0.1:" + port + "/", "GET", "a", null, null);
        assertEquals("HTTPPostComplete 8, true, 404, missing", await("HTTPPostComplete 8"));
        // The server is stopped and nulled, so restore() does not stop it again and the same port
        // now has no listener.
        server.stop(0);
        server = null;
        NativeBindings.HTTPSendJSONRequest(9, "http://127.0.0.1:" + port + "/", "GET", "a", new byte[0], new String[0]);
        assertEquals("HTTPPostComplete 9, false, 0, ", await("HTTPPostComplete 9"));
    }

    @Test
    public void webPageInAppTellsTheEngineWhenClosed() {
        Game.start();
        NativeBindings.SendJavaMessage("LAUNCH_WEB_IN_APP", new Object[] {"https://example.com/page", "Closed"});
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("https://example.com/page", shadowOf(findWebView(dialog)).getLastLoadedUrl());
        // Pressing back closes the dialog, which must send IN_APP_WEB_CLOSED with the tag passed
        // at launch and true.
        dialog.onBackPressed();
        idle();
        assertTrue(ShadowNativeBindings.calls.contains("SendNativeMessage IN_APP_WEB_CLOSED Closed, true"));
    }

    private static WebView findWebView(Dialog dialog) {
        android.view.ViewGroup content = dialog.findViewById(android.R.id.content);
        // The WebView is expected to be the first child of the dialog's content view.
        return (WebView) content.getChildAt(0);
    }

    @Test
    public void imageDownloadsJoinPerFileAndReportFailures() throws Exception {
        Game.start();
        // A real 4x4 PNG is served so that decoding succeeds.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        int port = serve("/pic.png", 200, png.toByteArray());
        File target = File.createTempFile("pic", ".png");
        ImageDownloader downloader = new ImageDownloader();
        downloader.download("http://127.0.0.1:" + port + "/pic.png", target, "a");
        // The second request targets the same file and is not reported on its own. One FINISHED
        // message carries both tags, [a, b], and the path.
        downloader.download("http://127.0.0.1:" + port + "/other.png", target, "b");
        String finished = await("SendNativeMessage DOWNLOAD_IMAGE_FINISHED");
        assertEquals("SendNativeMessage DOWNLOAD_IMAGE_FINISHED true, " + target.getPath() + ", [a, b]", finished);
        assertEquals(1, ShadowNativeBindings.calls.stream().filter(c -> c.contains("DOWNLOAD_IMAGE")).count());
        assertTrue(target.length() > 0);

        ShadowNativeBindings.clear();
        downloader.download("http://127.0.0.1:" + port + "/missing.png", new File(target.getParent(), "none.png"), "second");
        // A failed download reports false with an empty path and only its own tag.
        assertEquals("SendNativeMessage DOWNLOAD_IMAGE_FINISHED false, , [second]", await("SendNativeMessage DOWNLOAD_IMAGE_FINISHED"));

        ShadowNativeBindings.clear();
        // Refusing invalid image data makes the text body fail to decode, so the download reports
        // false.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        server.createContext("/note.txt", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("text".getBytes());
            }
        });
        downloader.download("http://127.0.0.1:" + port + "/note.txt", new File(target.getParent(), "note.png"), "text");
        assertEquals("SendNativeMessage DOWNLOAD_IMAGE_FINISHED false, , [text]", await("SendNativeMessage DOWNLOAD_IMAGE_FINISHED"));

        ShadowNativeBindings.clear();
        // A target inside a missing directory cannot be written, so the download reports false.
        downloader.download("http://127.0.0.1:" + port + "/pic.png", new File(target.getParent(), "no/such/dir.png"), "unwritten");
        assertEquals("SendNativeMessage DOWNLOAD_IMAGE_FINISHED false, , [unwritten]", await("SendNativeMessage DOWNLOAD_IMAGE_FINISHED"));

        ShadowNativeBindings.clear();
        // With a null tag the download reports true with an empty path and an empty tag list, and
        // the file is not left behind.
        downloader.download("http://127.0.0.1:" + port + "/pic.png", new File(target.getParent(), "scan.png"), null);
        assertEquals("SendNativeMessage DOWNLOAD_IMAGE_FINISHED true, , []", await("SendNativeMessage DOWNLOAD_IMAGE_FINISHED"));
        assertFalse(new File(target.getParent(), "scan.png").exists());
    }

    @Test
    public void startupPermissionAnswersAreLoggedAsCrashlyticsKeys() {
        FirebaseCrashlytics.reset();
        HorqueActivity activity = Game.start().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_COARSE_LOCATION},
                asked.requestedPermissions);
        // Empty arrays, as Android passes for an interrupted request, add no record. Recording
        // order is user, granted key, denial log, then denied key.
        activity.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        NativeBindings.SendJavaMessage("CRASHLYTICS_INITIALIZE", new Object[] {"u1"});
        idle();
        assertEquals(List.of("user u1", "key " + Manifest.permission.GET_ACCOUNTS + "_permission=granted",
                "log Horque: User Denied permission: " + Manifest.permission.ACCESS_COARSE_LOCATION,
                "key " + Manifest.permission.ACCESS_COARSE_LOCATION + "_permission=denied"),
                FirebaseCrashlytics.getInstance().records);
    }

    @Test
    public void lowMemorySetsThePurgeFlag() {
        // shouldPurge is static, so it is reset before onLowMemory is checked.
        NativeBindings.shouldPurge.set(false);
        Game.start().get().onLowMemory();
        assertTrue(NativeBindings.shouldPurge.get());
    }

    @Test
    public void advertisingIdAnswersOnceTheLookUpEnds() throws Exception {
        // Before any lookup the id is empty and tracking counts as limited.
        assertEquals("", NativeBindings.GetAdvertisingId());
        assertTrue(NativeBindings.IsAdTrackingLimited());
        Game.start();
        // The lookup completes off the main thread, so the test polls for up to about five
        // seconds.
        for (int i = 0; i < 500 && NativeBindings.GetAdvertisingId().isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertFalse(NativeBindings.GetAdvertisingId().isEmpty());
        assertFalse(NativeBindings.IsAdTrackingLimited());
    }

    @Test
    public void pushTokenIsFetchedAtStart() {
        // The push token fetch is checked with the GCM switch on; restore() sets it back to 0.
        HorqueSwitches.HORQUE_GCM = 1;
        Game.start();
        idle();
        assertFalse(NativeBindings.GetFcmRegId().isEmpty());
    }
}
