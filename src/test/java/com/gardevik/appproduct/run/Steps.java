package com.gardevik.appproduct.run;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.valvofen.lib.push.PushNode;
import devicecontacts.DeviceContactsProvider;

/**
 * The kinds of step the start command performs, by name: this table is the one place where a kind is
 * added (the live page, the QR scanner, push and contacts add theirs here). A step is written
 * "kind:argument"; the start command takes them separated by ";;".
 */
public final class Steps {

    /** One kind of step: what it does to the running app. */
    public interface Step {
        void perform(AppHost host, String argument) throws Exception;
    }

    public static final Map<String, Step> KINDS = new LinkedHashMap<>();

    private static MiPushMessage lastPush;

    static {
        // click:<id name or text>
        KINDS.put("click", (host, argument) -> host.click(argument));
        // type:<id name or text>=<text>
        KINDS.put("type", (host, argument) -> {
            int eq = argument.indexOf('=');
            ((TextView) host.find(argument.substring(0, eq))).setText(argument.substring(eq + 1));
            host.settle();
        });
        // open:<url, or a path of the H5 site>
        KINDS.put("open", (host, argument) -> {
            WebLauncher.getInstance().open(host.top(), argument.contains("://") ? argument : DomainManager.getH5Url(argument));
            host.settle();
        });
        // js:<bridge name>.<method> <json>: as a page calls window.<name>.<method>(json), on the bridge's thread;
        // ${api} / ${h5} in the JSON stand for the backend's API address (e.g. for a file to download) / the H5
        // site's address (as the page knows its own, e.g. the live page's path), the stand-in's
        KINDS.put("js", (host, argument) -> {
            argument = argument.replace("${api}", DomainManager.getApiUrl("")).replace("${h5}", DomainManager.getH5Url(""));
            int space = argument.indexOf(' ');
            String call = space < 0 ? argument : argument.substring(0, space);
            callBridge(host, call.substring(0, call.indexOf('.')), call.substring(call.indexOf('.') + 1),
                    space < 0 ? null : argument.substring(space + 1));
        });
        // login:<user name>/<password>: what the H5 login page does: sign in at the backend, hand the answer to "auth"
        KINDS.put("login", (host, argument) -> {
            String[] account = argument.split("/", 2);
            JSONObject answer = host.backend.signIn(account[0], account[1], AuthStorage.getDeviceId(), "本机");
            if (answer == null) {
                throw new IllegalArgumentException("the backend knows no such account: " + argument);
            }
            callBridge(host, "auth", "login", answer.toJSONString());
        });
        // pick:<file>: answers the pending request for a file or an image with a copy of this file
        KINDS.put("pick", (host, argument) -> {
            File source = new File(argument);
            File copy = new File(host.app.getCacheDir(), source.getName());
            Files.copy(source.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            host.answerPending(new Intent().setData(Uri.fromFile(copy)));
        });
        // allow / deny: the user's answer to the runtime permission request the top screen made (the system's dialog)
        KINDS.put("allow", (host, argument) -> host.answerPermissions(true));
        KINDS.put("deny", (host, argument) -> host.answerPermissions(false));
        // showqr:<text>: holds a QR code of the text before the scanner's camera (saved as target/start-command/qr.png, to pick)
        KINDS.put("showqr", (host, argument) -> {
            File file = new File("target/start-command/qr.png");
            file.getParentFile().mkdirs();
            ImageIO.write(qrPicture(argument), "png", file);
            showToCamera(host, file);
        });
        // camera:<picture file>: holds the picture before the scanner's camera
        KINDS.put("camera", (host, argument) -> showToCamera(host, new File(argument)));
        // store:<file>: puts a copy of the file on the device's storage (its Download folder), as a user would
        KINDS.put("store", (host, argument) -> {
            File source = new File(argument);
            File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
            dir.mkdirs();
            Files.copy(source.toPath(), new File(dir, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        });
        // back
        KINDS.put("back", (host, argument) -> {
            host.top().onBackPressed();
            host.settle();
        });
        // wait:<milliseconds, 1000 if none>
        KINDS.put("wait", (host, argument) -> host.waitFor(argument == null || argument.isEmpty() ? 1000 : Long.parseLong(argument)));
        // push-register: what the next start of the app does for push once the user has consented: PushNode's start
        KINDS.put("push-register", (host, argument) -> {
            new PushNode().onCreate(host.app, host.app.getPackageName(), true);
            host.waitFor(1000);
        });
        // push:<json {"content", "extra": {...}, "passThrough": 1 for no notification}>: the push service sends it
        KINDS.put("push", (host, argument) -> {
            lastPush = JSON.parseObject(argument, MiPushMessage.class);
            System.out.println("push " + (MiPushClient.pushMessage(host.app, lastPush) ? "sent" : "not sent: not registered, or push off"));
            host.waitFor(1000);
        });
        // push-click: the user taps the notification of the last message pushed
        KINDS.put("push-click", (host, argument) -> {
            MiPushClient.clickMessage(host.app, lastPush);
            host.waitFor(1000);
        });
        // contact:<name>=<number>[,<number>...]: a contact stored on the device
        KINDS.put("contact", (host, argument) -> {
            if (host.app.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY) == null) {
                Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
            }
            int eq = argument.indexOf('=');
            DeviceContactsProvider.addContact(host.app, argument.substring(0, eq), argument.substring(eq + 1).split(","));
        });
        // grant:<permission>[,<permission>...]: the user allows the app these permissions (READ_CONTACTS: android.permission.READ_CONTACTS)
        KINDS.put("grant", (host, argument) -> {
            for (String permission : argument.split(",")) {
                shadowOf(host.app).grantPermissions(permission.contains(".") ? permission : "android.permission." + permission);
            }
        });
        // the two signing SDKs' steps: pin, signet, signjob, signetqr, snca
        SigningSteps.addTo(KINDS);
    }

    private Steps() {
    }

    public static void perform(AppHost host, String step) throws Exception {
        int colon = step.indexOf(':');
        String kind = colon < 0 ? step.trim() : step.substring(0, colon).trim();
        Step handler = KINDS.get(kind);
        if (handler == null) {
            throw new IllegalArgumentException("no step kind '" + kind + "'; the kinds are " + KINDS.keySet());
        }
        handler.perform(host, colon < 0 ? null : step.substring(colon + 1));
    }

    /** The picture the scanner's camera sees (the stand-in camera yields no frames of its own). */
    public static void showToCamera(AppHost host, File file) throws IOException {
        QRCodeView.showToCamera(bitmap(ImageIO.read(file)));
        host.settle();
    }

    public static Bitmap bitmap(BufferedImage picture) {
        int[] pixels = picture.getRGB(0, 0, picture.getWidth(), picture.getHeight(), null, 0, picture.getWidth());
        return Bitmap.createBitmap(pixels, picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /** A QR code of the text, black on white (ZXing). */
    public static BufferedImage qrPicture(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "utf-8"));
        BufferedImage picture = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                picture.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return picture;
    }

    /** Calls a method of the JS bridge object the page's web view holds under this name, on a bridge thread; returns its result. */
    public static Object callBridge(AppHost host, String name, String method, String json) throws Exception {
        WebView webView = host.webView();
        if (webView == null) {
            throw new IllegalStateException("no web view is shown");
        }
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        if (bridge == null) {
            throw new IllegalStateException("the page has no bridge named " + name);
        }
        Method target = null;
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == (json == null ? 0 : 1)) {
                target = m;
            }
        }
        if (target == null) {
            throw new IllegalStateException(name + " has no method " + method);
        }
        final Method call = target;
        final Object[] failure = new Object[1];
        final Object[] result = new Object[1];
        Thread thread = new Thread(() -> {
            try {
                // a page passes a boolean as such (window.appPush.setPushEnabled(false))
                Object argument = json != null && call.getParameterTypes()[0] == boolean.class ? Boolean.valueOf(json) : json;
                result[0] = call.invoke(bridge, json == null ? new Object[0] : new Object[]{argument});
                if (result[0] != null) {
                    System.out.println(name + "." + method + " returned: " + result[0]);
                }
            } catch (Exception e) {
                failure[0] = e;
            }
        }, "JavaBridge");
        thread.start();
        thread.join();
        if (failure[0] != null) {
            throw (Exception) failure[0];
        }
        host.settle();
        return result[0];
    }
}
