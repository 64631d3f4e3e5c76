package cn.org.bjca.signet.component.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.org.bjca.signet.component.core.adapter.SignetWebReqAdapter;
import cn.org.bjca.signet.component.core.base.SignetException;
import cn.org.bjca.signet.component.core.config.SignetConfigLoader;
import cn.org.bjca.signet.component.core.session.SessionData;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * How the SDK's steps report: each one ends in a message to the signing screen's handler, and an
 * error ends the request (message 2110) with its code and message in SessionData.
 */
public final class ResultDispatcher {

  private ResultDispatcher() {
  }

  public static void sendMessage(int what, Object obj, Handler handler) {
    handler.obtainMessage(what, obj).sendToTarget();
  }

  public static void sendError(SignetException e, Handler handler) {
    SessionData.resultMap.put("ERR_CODE", e.getErrCode());
    SessionData.resultMap.put("ERR_MSG", e.getMessage());
    sendMessage(2110, null, handler);
  }

  /**
   * A page's request arrives on the WebView's bridge thread; the adapter handles it on the main
   * thread.
   */
  public static void dispatchWebRequest(final SignetWebReqAdapter adapter, final String data, final String callbackId) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        adapter.handleRequest(data, callbackId);
      }
    });
  }

  /**
   * The SDK's pages are local files with scripts that talk to the "signet" bridge.
   */
  @SuppressLint("SetJavaScriptEnabled")
  public static void initWebView(WebView webView, Context context) {
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setAllowFileAccess(true);
    settings.setDomStorageEnabled(true);
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    webView.setWebChromeClient(new WebChromeClient());
  }

  /**
   * The trusted certificates of a self-signed signing server: the .cer / .crt / .pem files at the
   * top of the assets.
   */
  public static List<X509Certificate> loadCerts(Context context) throws SignetException, IOException, CertificateException {
    List<X509Certificate> certs = new ArrayList<>();
    CertificateFactory factory = CertificateFactory.getInstance("X.509");
    for (String name : context.getAssets().list("")) {
      if (name.endsWith(".cer") || name.endsWith(".crt") || name.endsWith(".pem")) {
        try (InputStream in = context.getAssets().open(name)) {
          certs.add((X509Certificate) factory.generateCertificate(in));
        }
      }
    }
    if (certs.isEmpty()) {
      throw new SignetException(SignetConfigLoader.errorMessages.get(2002));
    }
    return certs;
  }
}
