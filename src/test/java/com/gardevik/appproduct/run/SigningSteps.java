package com.gardevik.appproduct.run;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnorix.mobilesncaapi.MobileSNCAApi;
import com.melnorix.mobilesncaapi.UserInfo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.org.bjca.livecheckplugin.LiveCheckApi;
import cn.org.bjca.signet.component.core.listener.JsBridgeListener;
import cn.org.bjca.signet.component.ocr.activity.SignetOcrApi;
import cn.org.bjca.signet.component.qr.activity.SignetQrApi;
import cn.org.bjca.signet.component.seal.activity.SignetSealApi;

/**
 * The start command's steps of the two signing SDKs (entries of Steps.KINDS): the user's PIN, the signing
 * screen's pages and QR scanner, the signing service's sign jobs, the SM CA API's certificate requests.
 */
final class SigningSteps {

    /** The callback ids the signing screen's page numbers its requests with (signet.js). */
    private static int pageRequests;
    /** The sign jobs opened, by the request code of their QR links: their sign ids. */
    private static final Map<String, String> jobs = new HashMap<>();

    private SigningSteps() {
    }

    static void addTo(Map<String, Steps.Step> kinds) {
        // pin:<PIN>: the user types the PIN into the PIN dialog shown (the SM CA API's or the signing screen's) and taps 确定
        kinds.put("pin", SigningSteps::enterPin);
        // signet:<type> <json>: what the signing screen's page sends (signet.js: window.signet.transmit(type, json, n));
        // ${sms:<phone>} in the JSON is the code of the last SMS the signing service sent to that phone
        kinds.put("signet", (host, argument) -> {
            int space = argument.indexOf(' ');
            Matcher sms = Pattern.compile("\\$\\{sms:(\\d+)}").matcher(argument.substring(space + 1));
            StringBuffer json = new StringBuffer();
            while (sms.find()) {
                sms.appendReplacement(json, String.valueOf(host.signet.smsCode(sms.group(1))));
            }
            JSONObject data = JSON.parseObject(sms.appendTail(json).toString());
            data.put("type", argument.substring(0, space));
            ((JsBridgeListener) shadowOf(host.webView()).getJavascriptInterface("signet"))
                    .transmit(data.getString("type"), data.toJSONString(), String.valueOf(++pageRequests));
            host.waitFor(500);
        });
        // signjob:<request code>=<text>: the business system opens a sign job of the text for whoever scans it first,
        // its QR link https://demo-system.isignet.cn/weixin/sign?longSignData=<request code (32 characters)>;
        // signjob:<request code>: what the signing service now holds of that job. Both print the job.
        kinds.put("signjob", (host, argument) -> {
            int eq = argument.indexOf('=');
            String code = eq < 0 ? argument : argument.substring(0, eq);
            if (eq > 0) {
                jobs.put(code, host.signet.openJob(code, null, argument.substring(eq + 1), "SIGN", argument.substring(eq + 1)));
            }
            String signId = jobs.get(code);
            System.out.println("sign job " + signId + " (" + host.signet.signLink(signId) + "): " + host.signet.jobStatus(signId)
                    + (host.signet.jobSignatureValid(signId) ? ", its signature valid" : ""));
        });
        // signetqr:<text>: the signing screen's QR scanner (its plug-in's camera) reads this text (signetqr:cancel backs out)
        kinds.put("signetqr", plugIn(SignetQrApi::cancel, SignetQrApi::scan));
        // signetocr:<name>/<ID number>: the OCR plug-in's camera reads an identity card of that name and number;
        // signetseal:<image file>: the user draws on the seal plug-in's pad the signature that file holds;
        // signetface:<image file>: the live-check plug-in's camera takes that picture as the face; :cancel backs out of each
        kinds.put("signetocr", plugIn(SignetOcrApi::cancel, argument -> SignetOcrApi.read(argument.substring(0, argument.indexOf('/')),
                argument.substring(argument.indexOf('/') + 1))));
        kinds.put("signetseal", plugIn(SignetSealApi::cancel, argument -> SignetSealApi.draw(base64Of(argument))));
        kinds.put("signetface", plugIn(LiveCheckApi::cancel, argument -> LiveCheckApi.capture(base64Of(argument))));
        // snca:<request code> <UserInfo JSON>: a certificate request to the SM CA API as its callers make it (the app
        // itself asks 0x3E9, apply, only): 0x3EB delay, 0x3EC update, 0x3EE revoke, 0x3EF change PIN; its answer printed
        kinds.put("snca", (host, argument) -> {
            int space = argument.indexOf(' ');
            String code = argument.substring(0, space);
            String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
            MobileSNCAApi.mobileCertRequestToSNCA(host.top(), host.top(), JSON.parseObject(argument.substring(space + 1), UserInfo.class),
                    Integer.decode(code), now, now, "xggzy",
                    result -> System.out.println("snca " + code + " answered: " + result.getCodeStr() + " " + result.getMsg()));
            host.waitFor(500);
        });
    }

    /** A step for a device plug-in of the signing screen: "cancel" backs out, anything else is what it answers. */
    private static Steps.Step plugIn(Runnable cancel, Consumer<String> answer) {
        return (host, argument) -> {
            if ("cancel".equals(argument)) {
                cancel.run();
            } else {
                answer.accept(argument);
            }
            host.waitFor(500);
        };
    }

    /** The file's bytes in Base64, as the plug-ins hand an image on. */
    private static String base64Of(String file) {
        try {
            return Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(file)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Types the PIN into the PIN dialog on top (its text field), waited for up to 10 s, and taps its 确定. */
    private static void enterPin(AppHost host, String pin) {
        long end = System.currentTimeMillis() + 10000;
        List<View> windows;
        while ((windows = host.windows()).size() < 2 || viewIn(windows.get(windows.size() - 1), v -> v instanceof EditText) == null) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no PIN dialog is shown");
            }
            host.waitFor(100);
        }
        View dialog = windows.get(windows.size() - 1);
        ((EditText) viewIn(dialog, v -> v instanceof EditText)).setText(pin);
        viewIn(dialog, v -> v instanceof TextView && "确定".contentEquals(((TextView) v).getText())).performClick();
        host.settle();
    }

    /** The first shown view under the root that matches, or null. */
    private static View viewIn(View root, Predicate<View> match) {
        if (!root.isShown() || match.test(root)) {
            return root.isShown() ? root : null;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = viewIn(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
