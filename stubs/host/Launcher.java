package host;

import android.app.Activity;
import android.net.Uri;
import android.view.InputDevice;

import com.epicgames.ue4.GameActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInputDevice;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command's host (README): under Robolectric it starts the SDK server stand-in (unless
 * -Dserver=off), launches the app through its manifest (with -Ddeeplink=URI as the launch
 * intent's data), follows it to GameActivity and plays the engine's calls from the script file
 * given as -Dscript (default: init, then login). Every native callback prints as it happens.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static final String[] STATIC_PACKAGES = {
            "com.eltetix.getui.", "com.eltetix.tinker.", "com.eltetix.tinker.protocol.", "com.eltetix.utility.",
            "com.eltetix.kurogamescreenshot.", "com.eltetix.bgdownload.", "com.eltetix.wutheringwaves.global.",
            "com.kr.libcommon.activity.", "com.kr.libcommon.tools.", "com.epicgames.ue4.", ""};

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(failure -> {
            System.out.println("host: stopped: " + failure.getMessage());
            failure.getException().printStackTrace(System.out);
        });
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        if (!"off".equals(System.getProperty("server"))) {
            Host.startServer();
            Host.log("SDK server stand-in on 127.0.0.1:" + Host.serverPort());
        }
        String deepLink = System.getProperty("deeplink", "");
        Activity top = Host.launch(deepLink.isEmpty() ? null : Uri.parse(deepLink));
        Host.log("on screen: " + (top == null ? "nothing" : top.getClass().getName()));
        String script = System.getProperty("script", "");
        List<String> lines = script.isEmpty() ? Arrays.asList("init", "wait 2000", "login", "wait 2000", "screen")
                : Files.readAllLines(Path.of(script), StandardCharsets.UTF_8);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            Host.log("> " + line);
            play(line);
        }
        SdkServer.stop();
    }

    private static void play(String line) throws Exception {
        int space = line.indexOf(' ');
        String command = space < 0 ? line : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1).trim();
        switch (command) {
            case "wait":
                Host.idle(Long.parseLong(rest));
                return;
            case "click":
                Host.click(rest);
                return;
            case "screen":
                System.out.println(Host.screen());
                return;
            default:
                break;
        }
        List<String> args = new ArrayList<>();
        if (!rest.isEmpty()) {
            for (String arg : rest.split("\\|", -1)) {
                args.add(arg.trim().replace("{files}", Host.app().getFilesDir().getPath()));
            }
        }
        Object target;
        Class<?> type;
        String name;
        int dot = command.lastIndexOf('.');
        if (dot < 0) {
            target = GameActivity.Get();
            if (target == null) {
                throw new IllegalStateException("GameActivity is not running");
            }
            type = target.getClass();
            name = command;
        } else {
            target = null;
            type = findClass(command.substring(0, dot));
            name = command.substring(dot + 1);
        }
        Method method = findMethod(type, name, args.size(), target == null);
        Object[] values = new Object[args.size()];
        Class<?>[] params = method.getParameterTypes();
        for (int i = 0; i < values.length; i++) {
            values[i] = convert(args.get(i), params[i]);
        }
        method.setAccessible(true);
        try {
            Object answer = method.invoke(target, values);
            if (method.getReturnType() != void.class) {
                Host.log("returned " + answer);
            }
        } catch (InvocationTargetException e) {
            Host.log("threw " + e.getCause());
        }
        Host.idle(100);
    }

    private static Class<?> findClass(String name) throws ClassNotFoundException {
        for (String prefix : STATIC_PACKAGES) {
            try {
                return Class.forName(prefix + name);
            } catch (ClassNotFoundException ignored) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    private static Method findMethod(Class<?> type, String name, int count, boolean isStatic) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == count
                        && Modifier.isStatic(method.getModifiers()) == isStatic) {
                    return method;
                }
            }
        }
        throw new IllegalArgumentException("no method " + type.getName() + "." + name + " taking " + count);
    }

    private static Object convert(String arg, Class<?> type) throws Exception {
        if (type == String.class) {
            return arg;
        } else if (type == int.class || type == Integer.class) {
            return Integer.parseInt(arg);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(arg);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(arg);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(arg);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(arg);
        } else if (type == byte[].class) {
            return arg.startsWith("@") ? Files.readAllBytes(Path.of(arg.substring(1))) : arg.getBytes(StandardCharsets.UTF_8);
        } else if (type == android.os.Bundle.class && arg.isEmpty()) {
            return new android.os.Bundle();
        } else if (android.content.Context.class.isAssignableFrom(type)) {
            return GameActivity.Get();
        } else if (type == InputDevice.class) {
            // an input device whose sources are the given mask, e.g. 1025 for a gamepad
            InputDevice device = ShadowInputDevice.makeInputDeviceNamed("script device " + arg);
            Field sources = InputDevice.class.getDeclaredField("mSources");
            sources.setAccessible(true);
            sources.setInt(device, Integer.decode(arg));
            return device;
        } else if (type.isInterface()) {
            // the engine's own listener of that type (a public static field of GameActivity)
            for (Field field : GameActivity.class.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && type.isAssignableFrom(field.getType())) {
                    return field.get(null);
                }
            }
        }
        throw new IllegalArgumentException("can't pass \"" + arg + "\" as " + type.getName());
    }
}
