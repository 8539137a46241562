/*
 * Replaces NativeBindings' native methods under Robolectric; format renders values the same way
 * for record and for Console's :call results.
 */
package engine;

import android.app.Activity;
import android.content.res.AssetManager;
import android.view.Surface;
import com.privera.android.horque.NativeBindings;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine (not in this repository): answers each native method of
 * NativeBindings that the Java side calls, prints each call as one line "native: NAME args" and
 * keeps the lines in {@link #calls} for tests (clear it in @Before). Arguments are joined with
 * ", "; arrays show as [a, b]; byte arrays as text with \0 for NUL.
 */
@Implements(NativeBindings.class)
public class ShadowNativeBindings {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private static final Map<Long, ByteArrayOutputStream> httpBodies = new HashMap<>();

    public static void clear() {
        calls.clear();
        synchronized (httpBodies) {
            httpBodies.clear();
        }
    }

    static void record(String name, Object... args) {
        StringBuilder line = new StringBuilder(name);
        for (int i = 0; i < args.length; i++) {
            line.append(i == 0 ? " " : ", ").append(format(args[i]));
        }
        calls.add(line.toString());
        System.out.println("native: " + line);
    }

    static String format(Object o) {
        if (o instanceof byte[]) {
            return new String((byte[]) o).replace("\0", "\\0");
        }
        if (o instanceof Object[]) {
            StringBuilder b = new StringBuilder("[");
            Object[] a = (Object[]) o;
            for (int i = 0; i < a.length; i++) {
                b.append(i == 0 ? "" : ", ").append(format(a[i]));
            }
            return b.append(']').toString();
        }
        if (o instanceof Activity) {
            return o.getClass().getSimpleName();
        }
        return String.valueOf(o);
    }

    @Implementation
    protected static void PostNativeResult(Object result) {
        record("PostNativeResult", result);
    }

    @Implementation
    protected static void OnSurfaceChanged(Surface newSurface, int width, int height) {
        record("OnSurfaceChanged", newSurface == null ? null : "surface", width, height);
    }

    @Implementation
    protected static boolean IsDevServer() {
        // IsDevServer reads the run property horque.devServer, which gives false when unset.
        return Boolean.getBoolean("horque.devServer");
    }

    /**
     * Bytes are buffered per request id and success is always returned; HTTPPostComplete prints
     * the collected body and discards it.
     */
    @Implementation
    protected static boolean HTTPPostData(long httpId, byte[] bytes, int length) {
        record("HTTPPostData", httpId, length);
        synchronized (httpBodies) {
            httpBodies.computeIfAbsent(httpId, k -> new ByteArrayOutputStream()).write(bytes, 0, length);
        }
        return true;
    }

    @Implementation
    protected static void HTTPPostComplete(long httpId, boolean success, int responseCode) {
        ByteArrayOutputStream body;
        synchronized (httpBodies) {
            body = httpBodies.remove(httpId);
        }
        record("HTTPPostComplete", httpId, success, responseCode, body == null ? "" : body.toByteArray());
    }

    @Implementation
    protected static void OnCreate(Activity self) {
        record("OnCreate", self);
    }

    @Implementation
    protected static void OnDestroy() {
        record("OnDestroy");
    }

    @Implementation
    protected static void OnStart() {
        record("OnStart");
    }

    @Implementation
    protected static void OnStop() {
        record("OnStop");
    }

    @Implementation
    protected static void OnRestart() {
        record("OnRestart");
    }

    @Implementation
    protected static void OnPause() {
        record("OnPause");
    }

    @Implementation
    protected static void OnResume() {
        record("OnResume");
    }

    @Implementation
    protected static void SetAssetManager(AssetManager manager) {
        record("SetAssetManager", manager == null ? null : "assets");
    }

    @Implementation
    protected static void GoogleGameServicesSignedIn(String accountID, String accountName) {
        record("GoogleGameServicesSignedIn", accountID, accountName);
    }

    @Implementation
    protected static void GoogleGameServicesSignedOut() {
        record("GoogleGameServicesSignedOut");
    }

    @Implementation
    protected static void SendNativeMessage(String szMessage, Object... in_params) {
        record("SendNativeMessage " + szMessage, in_params == null ? new Object[0] : in_params);
    }
}
