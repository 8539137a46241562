/*
 * Drives one game session from standard input under Robolectric. session applies each NAME=VALUE
 * setting, launches the manifest's launcher activity, reports a ready surface, then runs each
 * input line. A line can be a lifecycle or UI command (:pause, :resume, :back, :click and others),
 * a :call of a public static NativeBindings method, or a message that goes to SendJavaMessage.
 * settle drains the main looper after each step. At the end of input the activity is stopped and
 * destroyed.
 */
package engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.privera.android.horque.HorqueSwitches;
import com.privera.android.horque.NativeBindings;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start's console (stand-in for the engine's side of a session): applies NAME=VALUE settings,
 * starts the manifest's launcher activity under Robolectric and reads one line at a time from
 * standard input (see README). Not a Surefire test: ConsoleMain runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Console {
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    private boolean resumed;
    private boolean started;
    private static Surface surface;

    @Test
    @LazyApplication(LazyLoad.ON)
    public void session() throws Exception {
        ShadowLog.stream = System.out;
        // ConsoleMain joins the settings with newlines, so an empty property yields one empty
        // string, which is skipped.
        for (String setting : System.getProperty("horque.console.args", "").split("\n")) {
            if (!setting.isEmpty()) {
                apply(setting);
            }
        }
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(launcher, launch).setup();
        activity = controller.get();
        resumed = started = true;
        surfaceReady(activity.getWindow().getDecorView());
        settle(Duration.ofSeconds(2));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                run(line);
                settle(Duration.ofSeconds(2));
            } catch (Exception e) {
                System.out.println("console: " + line + " failed: " + e);
            }
        }
        stop();
        controller.destroy();
        if (surface != null) {
            surface.release();
        }
        settle(Duration.ZERO);
    }

    /** A HorqueSwitches field of that name is assigned; anything else is a system property. */
    private static void apply(String setting) throws Exception {
        int eq = setting.indexOf('=');
        String name = eq < 0 ? setting : setting.substring(0, eq);
        String value = eq < 0 ? "" : setting.substring(eq + 1);
        try {
            Field field = HorqueSwitches.class.getField(name);
            field.set(null, field.getType() == int.class ? (Object) Integer.parseInt(value) : value);
        } catch (NoSuchFieldException e) {
            System.setProperty(name, value);
        }
    }

    /** Robolectric makes no surface: tell the surface callbacks that one is ready. */
    private static void surfaceReady(View view) {
        if (view instanceof SurfaceView) {
            surface = new Surface(new SurfaceTexture(0));
            SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
                @Override
                public Surface getSurface() {
                    return surface;
                }
            };
            DisplayMetrics metrics = view.getResources().getDisplayMetrics();
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, metrics.widthPixels, metrics.heightPixels);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                surfaceReady(group.getChildAt(i));
            }
        }
    }

    /**
     * Runs the main looper through what falls due within the given clock time, then waits (at most
     * 5 s) for background work to post its results: until the looper stays idle for 300 ms.
     */
    private static void settle(Duration clock) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(clock);
        long deadline = System.currentTimeMillis() + 5000;
        long quietSince = System.currentTimeMillis();
        // The loop ends after 300 ms with no new work, or after 5 s in all; whenever the looper
        // was busy, idle() runs it and the quiet timer starts again.
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 300) {
            Thread.sleep(20);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
        }
    }

    private void run(String line) throws Exception {
        List<String> raw = split(line);
        String head = raw.remove(0);
        List<String> words = new ArrayList<>();
        raw.forEach(word -> words.add(text(word)));
        switch (head) {
            case ":call":
                call(words.remove(0), words);
                break;
            case ":pause":
                pause();
                break;
            case ":resume":
                // The activity is restarted only after :stop, so :resume after :pause alone just
                // resumes it.
                if (!started) {
                    controller.restart();
                    started = true;
                }
                if (!resumed) {
                    controller.resume();
                    resumed = true;
                }
                break;
            case ":stop":
                stop();
                break;
            case ":restart":
                stop();
                controller.restart().resume();
                resumed = started = true;
                break;
            case ":lowmemory":
                activity.onLowMemory();
                break;
            case ":intent":
                controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(words.get(0))));
                break;
            case ":result":
                result(Integer.parseInt(words.get(0)));
                break;
            case ":permissions":
                permissions("grant".equals(words.get(0)));
                break;
            case ":back":
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
                break;
            case ":click":
                click(String.join(" ", words));
                break;
            case ":wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words.get(0))));
                break;
            default:
                if (head.startsWith(":")) {
                    System.out.println("console: unknown command " + head);
                    return;
                }
                // Any other head is a message name; the raw words still carry their quotes, so
                // typed gives "12" as a String and 12 as an Integer.
                Object[] args = new Object[raw.size()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = typed(raw.get(i));
                }
                NativeBindings.SendJavaMessage(head, args);
        }
    }

    private void pause() {
        if (resumed) {
            controller.pause();
            resumed = false;
        }
    }

    private void stop() {
        pause();
        if (started) {
            controller.stop();
            started = false;
        }
    }

    /** Blank-separated words; "..." keeps blanks (the quotes stay in the word, see text). */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        // A quote toggles quoted mode and is kept, so for Go "a b" 3 the words are Go, "a b" and
        // 3.
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            }
            if (Character.isWhitespace(c) && !quoted) {
                if (word != null) {
                    words.add(word.toString());
                    word = null;
                }
            } else {
                (word == null ? word = new StringBuilder() : word).append(c);
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }

    static String text(String word) {
        return word.replace("\"", "");
    }

    /** A quoted word is a String; unquoted, true/false, 12 and 1.5 are Boolean, Integer, Float. */
    static Object typed(String word) {
        if (word.startsWith("\"")) {
            return text(word);
        }
        if (word.equals("true") || word.equals("false")) {
            return Boolean.valueOf(word);
        }
        if (word.matches("-?\\d+")) {
            return Integer.valueOf(word);
        }
        if (word.matches("-?\\d*\\.\\d+")) {
            return Float.valueOf(word);
        }
        return word;
    }

    /** The public static NativeBindings.METHOD, its arguments converted to the parameter types. */
    private static void call(String name, List<String> words) throws Exception {
        for (Method method : NativeBindings.class.getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String word = i < words.size() ? words.get(i) : "";
                Class<?> t = types[i];
                // A String[] or Object[] parameter takes every remaining word; a number parameter
                // with no word left parses an empty string and throws NumberFormatException.
                if (t == String[].class) {
                    args[i] = i < words.size() ? words.subList(i, words.size()).toArray(new String[0]) : new String[0];
                } else if (t == byte[].class) {
                    args[i] = word.getBytes(StandardCharsets.UTF_8);
                } else if (t == long.class || t == Long.class) {
                    args[i] = Long.parseLong(word);
                } else if (t == int.class || t == Integer.class) {
                    args[i] = Integer.parseInt(word);
                } else if (t == boolean.class || t == Boolean.class) {
                    args[i] = Boolean.parseBoolean(word);
                } else if (t == float.class || t == Float.class) {
                    args[i] = Float.parseFloat(word);
                } else if (t == Object[].class) {
                    args[i] = words.subList(Math.min(i, words.size()), words.size()).stream().map(Console::typed).toArray();
                } else {
                    args[i] = word;
                }
            }
            Object result = method.invoke(null, args);
            System.out.println("java: " + name + " -> " + ShadowNativeBindings.format(result));
            return;
        }
        System.out.println("console: no method NativeBindings." + name);
    }

    /** Answers the activity last started for a result; permission requests are answered by :permissions. */
    private void result(int resultCode) {
        ShadowActivity shadow = shadowOf(activity);
        // Robolectric hands out the newest first, and records permission requests here too.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        while (started != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
            started = shadow.getNextStartedActivityForResult();
        }
        if (started == null) {
            System.out.println("console: no activity was started for a result");
            return;
        }
        shadow.receiveResult(started.intent, resultCode, new Intent());
    }

    private void permissions(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            System.out.println("console: no permission request is pending");
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? 0 : -1);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** A tap on the shown view with that text: in the foremost dialog, else in the activity. */
    private void click(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = null;
        if (dialog != null && dialog.isShowing()) {
            found = find(dialog.getWindow().getDecorView(), text);
        }
        if (found == null) {
            found = find(activity.getWindow().getDecorView(), text);
        }
        if (found == null) {
            System.out.println("console: no view shows \"" + text + "\"");
        } else {
            found.performClick();
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
