package com.gardevik.appproduct.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.melnorix.mobilesncaapi.util.SMNetUtil;
import quatetix.saas.mobileshield.sdk.AddressConfig;
import stubserver.AppBackendServer;
import stubserver.BusinessSocketServer;
import stubserver.CloudSignServer;
import stubserver.PostInfoServer;
import stubserver.SignetServer;

/**
 * The host the app runs on here, as Android would run it: the stand-in servers started and the app's
 * settings pointed at them, the launcher activity of the manifest launched, every activity the app starts
 * created in turn (the launch mode and CLEAR_TOP honoured), finished ones destroyed (a result handed to
 * the activity that asked for it), requests for results that no activity of the app answers (a file or
 * image pick, the camera) kept as pending, every service the app starts created and started, the storage
 * mounted. The start command and the tests of the app's jobs start the app through it.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public final AppBackendServer backend;
    public final SignetServer signet;
    public final BusinessSocketServer business;
    public final PostInfoServer postInfo;
    public final CloudSignServer cloudSign;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** When the app's clock last caught up with the real one: it moves as real time passes. */
    private long clockAt = System.currentTimeMillis();
    /** Requests for a result that no activity of the app answers: [the requesting activity, the intent]. */
    private final List<Object[]> pending = new ArrayList<>();
    /** Activities of the app started for a result: [the requesting activity, the intent]. */
    private final Map<Activity, Object[]> results = new HashMap<>();
    /** What Activity.requestPermissions starts (PackageManager.ACTION_REQUEST_PERMISSIONS, a system API). */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    /** The services the app started, by class name. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int serviceStarts;

    /** Starts the stand-ins and points the app's settings at them (the Application is already created). */
    public AppHost() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the device's storage has room (1 GB of 4 KB blocks free): a download checks before it writes
        ShadowStatFs.registerStats(app.getFilesDir(), 262144, 262144, 262144);
        backend = new AppBackendServer().start();
        backend.pointAppHere();
        signet = new SignetServer().start();
        signet.writeSdkConfig(app.getFilesDir(), "APP_XAHYZ_SIGNET");
        // the app's accounts at the SM CA API's hosts: its company (JavaScriptService's) and its cloud-sign app key
        business = new BusinessSocketServer(0).putCompany("100023", "YOUR_SECRET_KEY");
        AddressConfig.business_ip = "127.0.0.1";
        AddressConfig.business_port = business.getPort();
        postInfo = new PostInfoServer(business).putCompany("100023", "YOUR_SECRET_KEY");
        postInfo.start();
        AddressConfig.post_url = postInfo.url(PostInfoServer.PATH);
        cloudSign = new CloudSignServer().putApp("YOUR_APP_KEY", "YOUR_APP_SECRET");
        cloudSign.start();
        SMNetUtil.cloudSignDomain = cloudSign.getBaseUrl();
    }

    public void stop() throws IOException {
        backend.stop();
        signet.stop();
        business.close();
        postInfo.stop();
        cloudSign.stop();
    }

    /** Launches the activity the manifest names for MAIN / LAUNCHER and lets the app settle. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        intent.setComponent(new ComponentName(app, info.activityInfo.name));
        start(intent);
        settle();
        return top();
    }

    /** A first start as a person makes it: launches, agrees to the privacy protocol, waits for the home screen. */
    public Activity launchToHome() {
        launch();
        click("同意");
        waitFor(3000);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Moves the app's clock up to the real time, runs what is due on the main thread, then starts and
     * finishes activities until nothing changes.
     */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clockAt)));
            clockAt = now;
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                start(next);
                changed = true;
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                startService(next);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                if (controller.get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    if (wasTop) {
                        controller.pause();
                    }
                    controller.stop().destroy();
                    Object[] resultTo = results.remove(controller.get());
                    if (resultTo != null) {   // started for a result: its caller gets it
                        shadowOf((Activity) resultTo[0]).receiveResult((Intent) resultTo[1],
                                shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
                    }
                    if (wasTop && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume().topActivityResumed(true);
                    }
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    /** Waits while background work (the network, the app's delays) goes on, the app's clock moving with it. */
    public void waitFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        settle();
    }

    /** Answers the oldest pending request for a result with this data (RESULT_OK). */
    public void answerPending(Intent data) {
        if (pending.isEmpty()) {
            throw new IllegalStateException("no request is waiting for a file or an image");
        }
        Object[] request = pending.remove(0);
        shadowOf((Activity) request[0]).receiveResult((Intent) request[1], Activity.RESULT_OK, data);
        settle();
    }

    /**
     * The user's answer to the runtime permission request on the screen (the system's dialog, a pending request
     * of its requester): every permission asked granted, or every one denied.
     */
    public void answerPermissions(boolean allow) {
        for (int round = 0; round < 60; round++) {   // the request may still be on its way (asked from a thread)
            for (int i = 0; i < pending.size(); i++) {
                Activity requester = (Activity) pending.get(i)[0];
                ShadowActivity.PermissionsRequest request = shadowOf(requester).getLastRequestedPermission();
                if (REQUEST_PERMISSIONS.equals(((Intent) pending.get(i)[1]).getAction()) && request != null) {
                    pending.remove(i);
                    if (allow) {
                        shadowOf(app).grantPermissions(request.requestedPermissions);
                    }
                    int[] results = new int[request.requestedPermissions.length];
                    Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                    requester.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                    waitFor(300);
                    return;
                }
            }
            waitFor(50);
        }
        throw new IllegalStateException("no permission request is shown");
    }

    private void start(Intent intent) {
        ActivityInfo info = resolve(intent);
        Activity caller = top();
        boolean forResult = requestCodeOf(intent) >= 0;
        if (info == null) {
            pending.add(new Object[]{caller, intent});
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(info.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int existing = indexOf(type);
        boolean reuse = existing >= 0 && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && existing == stack.size() - 1));
        if (reuse) {
            while (stack.size() - 1 > existing) {
                ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
                above.get().finish();
                above.pause().stop().destroy();
            }
            ActivityController<? extends Activity> controller = stack.get(existing);
            controller.newIntent(intent);
            if (!controller.get().isFinishing()) {
                controller.restart().resume().topActivityResumed(true);
            }
            return;
        }
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null) {
            previous.pause();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        if (forResult && caller != null) {
            results.put(top(), new Object[]{caller, intent});
        }
        if (previous != null) {
            previous.stop();
        }
    }

    /** The request code the app started this intent with (-1: not for a result). */
    private int requestCodeOf(Intent intent) {
        Activity any = top();
        ShadowActivity.IntentForResult started;
        while (any != null && (started = shadowOf(any).getNextStartedActivityForResult()) != null) {
            if (started.intent == intent) {
                return started.requestCode;
            }
        }
        return -1;
    }

    /** Creates the service the first time it is started, then hands it each start, as Android does. */
    private void startService(Intent intent) {
        ServiceController<? extends Service> controller = services.get(intent.getComponent().getClassName());
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(intent.getComponent().getClassName(), controller);
        }
        controller.withIntent(intent).startCommand(0, ++serviceStarts);
    }

    private ActivityInfo resolve(Intent intent) {
        ComponentName component = intent.getComponent();
        try {
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                return app.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("not in the manifest: " + component.getClassName(), e);
        }
        return null;
    }

    private int indexOf(Class<? extends Activity> type) {
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get().getClass() == type) {
                return i;
            }
        }
        return -1;
    }

    // ---- what the screen shows ----

    /**
     * The windows on the screen, bottom first: the top activity's, then its dialogs and pop-ups (those of
     * activities under it are hidden with them, as Android hides them).
     */
    public List<View> windows() {
        List<View> result = new ArrayList<>();
        Activity top = top();
        if (top != null) {
            result.add(top.getWindow().getDecorView());
        }
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        for (View view : new ArrayList<>(views)) {
            if (!result.contains(view) && view.isShown() && view.getContext() != null && !(isActivityDecor(view))
                    && !isUnderTop(ownerOf(view.getContext()))) {
                result.add(view);
            }
        }
        return result;
    }

    /** The activity a window's context belongs to, or null (the application's). */
    private static Activity ownerOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** Whether the activity is one of the app's activities under the top one (stopped, its windows hidden). */
    private boolean isUnderTop(Activity activity) {
        for (int i = 0; i < stack.size() - 1; i++) {
            if (stack.get(i).get() == activity) {
                return true;
            }
        }
        return false;
    }

    private boolean isActivityDecor(View view) {
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get().getWindow().getDecorView() == view) {
                return true;
            }
        }
        return false;
    }

    /** The texts shown, window by window, in drawing order. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        for (View window : windows()) {
            collectTexts(window, texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = view instanceof EditText && ((EditText) view).length() == 0 ? ((EditText) view).getHint() : ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** The web view shown on top, or null. */
    public WebView webView() {
        for (View window : windows()) {
            WebView webView = findWebView(window);
            if (webView != null) {
                return webView;
            }
        }
        return null;
    }

    /** The URL the top activity's web view last loaded, or null. */
    public String webUrl() {
        WebView webView = webView();
        return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * The script native code last ran on the page shown (a bridge's answer: lib.<namespace>.<callback>(...)), else
     * on a page the top activity holds hidden (the home screen's page under another tab), or null.
     */
    public String webScript() {
        WebView webView = webView();
        if (webView == null && top() != null) {
            webView = findWebView(top().getWindow().getDecorView(), false);
        }
        return webView == null ? null : shadowOf(webView).getLastEvaluatedJavascript();
    }

    public static WebView findWebView(View view) {
        return findWebView(view, true);
    }

    private static WebView findWebView(View view, boolean shownOnly) {
        if (view instanceof WebView && (view.isShown() || !shownOnly)) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i), shownOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the screen (the activity, then each dialog at its gravity over a dimmed screen) into a PNG. */
    public File screenshot(File file) throws IOException {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            return null;
        }
        View base = windows.get(0);
        int width = Math.max(1, base.getWidth());
        int height = Math.max(1, base.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        base.draw(canvas);
        for (View window : windows.subList(1, windows.size())) {
            canvas.drawColor(0x66000000);
            int gravity = window.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? ((WindowManager.LayoutParams) window.getLayoutParams()).gravity : Gravity.CENTER;
            int x = (width - window.getWidth()) / 2;
            int y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? height - window.getHeight()
                    : (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? 0 : (height - window.getHeight()) / 2;
            canvas.save();
            canvas.translate(x, y);
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // ---- finding views as a person would ----

    /** The shown view with this id name, or else with this text (exact, then contained), top window first. */
    public View find(String idOrText) {
        int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
        List<View> windows = windows();
        for (int pass = 0; pass < 3; pass++) {
            for (int w = windows.size() - 1; w >= 0; w--) {
                View found = find(windows.get(w), idOrText, id, pass);
                if (found != null) {
                    return found;
                }
            }
        }
        throw new IllegalStateException("nothing shown has the id or text: " + idOrText);
    }

    private static View find(View view, String text, int id, int pass) {
        if (!view.isShown()) {
            return null;
        }
        if (pass == 0 && id != 0 && view.getId() == id
                || pass == 1 && view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())
                || pass == 2 && view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, id, pass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest clickable view that holds it, and lets the app settle. */
    public void click(String idOrText) {
        View view = find(idOrText);
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        (target.isClickable() ? target : view).performClick();
        settle();
    }
}
