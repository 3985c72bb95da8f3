package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.kr.sdk.web.service.WebAidlService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Android host around the app: under Robolectric it starts the SDK server
 * stand-in, launches the launcher activity that the manifest names, starts each activity the app
 * asks for (as the system would), runs the main looper, clicks views and reads the screen. The
 * start command (Launcher) and the tests both drive the app through it.
 */
public class Host {
    private static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /** Activities started for a result: the started one → (caller, request intent). */
    private static final java.util.Map<Activity, Object[]> resultTo = new java.util.HashMap<>();
    /** Permission requests the system is asking the user about: (caller, request intent). */
    private static final List<Object[]> permissionRequests = new ArrayList<>();
    private static final String ACTION_REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The port of the "kr_sdk_server" setting in the shipped settings file.
     */
    public static int serverPort() {
        try (InputStream in = app().getAssets().open("kr_sdk_config.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            String url = new JSONObject(out.toString("UTF-8")).getString("kr_sdk_server");
            return Uri.parse(url).getPort();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("settings file unreadable", e);
        }
    }

    public static void startServer() throws IOException {
        SdkServer.start(serverPort());
    }

    /**
     * Launches the activity the manifest gives for the launcher (or, with a URI, for that
     * deep link), then follows every activity started until none is left.
     */
    public static Activity launch(Uri deepLink) {
        Intent intent;
        if (deepLink == null) {
            intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        } else {
            intent = new Intent(Intent.ACTION_VIEW, deepLink);
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new IllegalStateException("no activity takes " + deepLink);
            }
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        log("launch " + intent.getComponent().getClassName() + (deepLink == null ? "" : " with " + deepLink));
        // A new run: activities of an earlier run (an earlier test) are no longer followed.
        controllers.clear();
        // Robolectric creates no bound service: the web activity's bind gets WebAidlService's binder.
        ComponentName web = new ComponentName(app(), WebAidlService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(web,
                Robolectric.buildService(WebAidlService.class).create().get().onBind(new Intent().setComponent(web)));
        // Robolectric's media player plays only the media it is told of: the app's raw clips, each
        // printed when it starts playing.
        for (java.lang.reflect.Field clip : com.eltetix.wutheringwaves.global.R.raw.class.getFields()) {
            try {
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo();
                info.scheduleEventAtOffset(1, (player, shadow) -> log("playing raw/" + clip.getName()));
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName()
                        + "/" + clip.getInt(null)), info);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        start(intent);
        idle(1500);
        return top();
    }

    private static void start(Intent intent) {
        start(intent, null);
    }

    private static void start(Intent intent, Activity caller) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            // As on a device: the new activity's window takes the focus from the one it covers.
            Activity covered = top();
            for (ActivityController<? extends Activity> other : controllers) {
                if (other.get() == covered) {
                    other.windowFocusChanged(false);
                }
            }
            controllers.add(controller);
            if (caller != null) {
                resultTo.put(controller.get(), new Object[]{caller, intent});
            }
            controller.setup().windowFocusChanged(true);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the activities the app asked for since the last call; intents for other apps are
     * only printed, and a permission request waits for answerPermissions. An activity started
     * for a result hands its result to the caller when it finishes.
     */
    public static void followStarted() {
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            Activity caller = top();
            boolean forResult = caller != null && requestedForResult(caller, next);
            if (ACTION_REQUEST_PERMISSIONS.equals(next.getAction()) && forResult) {
                permissionRequests.add(new Object[]{caller, next});
                log("system asks for " + java.util.Arrays.toString(
                        next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
                continue;
            }
            ComponentName component = next.getComponent();
            if (component == null) {
                ResolveInfo info = app().getPackageManager().resolveActivity(next, 0);
                if (info != null && app().getPackageName().equals(info.activityInfo.packageName)) {
                    component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                }
            }
            if (component == null || !app().getPackageName().equals(component.getPackageName())) {
                log("intent for another app: " + next.getAction() + " " + next.getDataString()
                        + (next.getPackage() == null ? "" : " to " + next.getPackage()));
                continue;
            }
            next.setComponent(component);
            log("start " + component.getClassName() + extras(next));
            start(next, forResult ? caller : null);
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
                controllers.remove(controller);
                Object[] request = resultTo.remove(activity);
                if (request != null && !((Activity) request[0]).isDestroyed()) {
                    shadowOf((Activity) request[0]).receiveResult((Intent) request[1],
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                // As on a device: the activity now on top gets the window focus back.
                for (ActivityController<? extends Activity> other : controllers) {
                    if (other.get() == top()) {
                        other.windowFocusChanged(true);
                    }
                }
            }
        }
    }

    /**
     * Whether the intent was started with a request code (startActivityForResult); the record of
     * started-for-result intents is read up to this one.
     */
    private static boolean requestedForResult(Activity caller, Intent intent) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        while ((started = shadowOf(caller).getNextStartedActivityForResult()) != null) {
            if (started.intent == intent) {
                return started.requestCode >= 0;
            }
        }
        return false;
    }

    /**
     * The user's answer to the system's permission requests now waiting: grant gives the app every
     * permission asked for, otherwise each is refused. Each request's caller hears the answer.
     */
    public static void answerPermissions(boolean grant) {
        List<Object[]> requests = new ArrayList<>(permissionRequests);
        permissionRequests.clear();
        for (Object[] request : requests) {
            Activity caller = (Activity) request[0];
            Intent intent = (Intent) request[1];
            String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            int[] results = new int[names == null ? 0 : names.length];
            java.util.Arrays.fill(results, grant ? android.content.pm.PackageManager.PERMISSION_GRANTED
                    : android.content.pm.PackageManager.PERMISSION_DENIED);
            if (grant && names != null) {
                shadowOf(app()).grantPermissions(names);
            }
            log((grant ? "user allows " : "user denies ") + java.util.Arrays.toString(names));
            if (caller.isDestroyed()) {
                continue;
            }
            Intent answer = new Intent();
            answer.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names);
            answer.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
            shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, answer);
        }
        idle(50);
    }

    /**
     * Runs the main looper for ms of clock time, giving background threads the same real time,
     * and follows the activities started meanwhile.
     */
    public static void idle(long ms) {
        long steps = Math.max(1, ms / 10);
        for (long i = 0; i < steps; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            followStarted();
        }
    }

    /**
     * The resumed activity that was started last (in this application: each test has its own).
     */
    public static Activity top() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed() && activity.getApplication() == app()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * The dialog shown last of those still showing.
     */
    public static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * Clicks the view with that id name on the top dialog, or else on the top activity.
     */
    public static boolean click(String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        Dialog dialog = topDialog();
        View view = null;
        if (id != 0 && dialog != null && dialog.getWindow() != null) {
            view = dialog.getWindow().getDecorView().findViewById(id);
        }
        if (view == null && id != 0 && top() != null) {
            view = top().getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            log("click " + idName + ": no such view on screen");
            return false;
        }
        view.performClick();
        idle(50);
        return true;
    }

    /**
     * The top activity, the dialog over it if one shows, and the texts on screen.
     */
    public static String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = top();
        out.append("activity: ").append(activity == null ? "none" : activity.getClass().getName());
        Dialog dialog = topDialog();
        View root = null;
        if (dialog != null && dialog.getWindow() != null) {
            out.append("\ndialog: ").append(dialog.getClass().getName());
            root = dialog.getWindow().getDecorView();
        } else if (activity != null) {
            root = activity.getWindow().getDecorView();
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        out.append("\ntexts: ").append(texts);
        return out.toString();
    }

    private static void collectTexts(View view, List<String> into) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                into.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), into);
            }
        }
    }

    private static String extras(Intent intent) {
        if (intent.getExtras() == null || intent.getExtras().isEmpty()) {
            return "";
        }
        StringBuilder out = new StringBuilder(" extras {");
        for (String key : intent.getExtras().keySet()) {
            out.append(' ').append(key).append('=').append(intent.getExtras().get(key));
        }
        return out.append(" }").toString();
    }

    /**
     * Starts the Twitter OAuth stand-in for the app registered there with the settings file's
     * krTwitterAppKey and krTwitterAppSecret, and routes api.twitter.com to it: the SDK's shared
     * OkHttp client (ApiService.getOkHttpClient(), the one the OAuth client is given) gets an
     * interceptor sending https://api.twitter.com/... to http://127.0.0.1:port/..., as the device's
     * network would reach the real service. Nothing in the app changes.
     */
    public static void startTwitter() throws IOException {
        JSONObject settings;
        try (InputStream in = app().getAssets().open("kr_sdk_config.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            settings = new JSONObject(out.toString("UTF-8"));
        } catch (JSONException e) {
            throw new IllegalStateException("settings file unreadable", e);
        }
        TwitterServer.start(settings.optString("krTwitterAppKey"), settings.optString("krTwitterAppSecret"));
        okhttp3.OkHttpClient client = com.kr.libnetwork.ApiService.getOkHttpClient();
        if (client.interceptors().contains(TWITTER_ROUTE)) {
            return;
        }
        try {
            java.lang.reflect.Field shared = com.kr.libnetwork.ApiService.class.getDeclaredField("okHttpClient");
            shared.setAccessible(true);
            shared.set(null, client.newBuilder().addInterceptor(TWITTER_ROUTE).build());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final okhttp3.Interceptor TWITTER_ROUTE = chain -> {
        okhttp3.Request request = chain.request();
        if (!"api.twitter.com".equals(request.url().host())) {
            return chain.proceed(request);
        }
        okhttp3.HttpUrl url = request.url().newBuilder().scheme("http").host("127.0.0.1").port(TwitterServer.port()).build();
        return chain.proceed(request.newBuilder().url(url).build());
    };

    public static void log(String line) {
        System.out.println("host: " + line);
    }
}
