/*
 * Builds a TLS context whose trust manager accepts a server chain that is accepted either by a key
 * store of the given certificates or by the platform's default trust store. It then installs that
 * context as HttpsURLConnection's default socket factory. trustManager supplies both delegates
 * from a TrustManagerFactory.
 */
package cn.org.bjca.signet.component.core.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class CertUtil {

  private CertUtil() {
  }

  /**
   * For a signing server whose certificate is self-signed (useSelfSignCert "true"): HTTPS
   * connections then trust the given certificates besides the system's own.
   */
  public static void initTrustCerts(List<X509Certificate> certs) throws GeneralSecurityException {
    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
    try {
      // Loading with a null stream makes an empty key store, and its IOException is wrapped so
      // callers handle only GeneralSecurityException.
      keyStore.load(null, null);
    } catch (java.io.IOException e) {
      throw new GeneralSecurityException(e);
    }
    // Entries are named signet0, signet1 and so on, in list order.
    for (int i = 0; i < certs.size(); i++) {
      keyStore.setCertificateEntry("signet" + i, certs.get(i));
    }
    final X509TrustManager own = trustManager(keyStore);
    // A null key store makes the factory use the platform's default trust store.
    final X509TrustManager system = trustManager(null);
    SSLContext sslContext = SSLContext.getInstance("TLS");
    sslContext.init(null, new TrustManager[] { new X509TrustManager() {
      @Override
      public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        system.checkClientTrusted(chain, authType);
      }

      @Override
      public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // The given certificates are tried first; a chain they reject is then checked by the
        // system, and the system's exception is the one that reaches the caller.
        try {
          own.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
          system.checkServerTrusted(chain, authType);
        }
      }

      @Override
      public X509Certificate[] getAcceptedIssuers() {
        return system.getAcceptedIssuers();
      }
    } }, null);
    // This replaces the process-wide default, so it applies to HttpsURLConnections created after
    // this call.
    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
  }

  private static X509TrustManager trustManager(KeyStore keyStore) throws GeneralSecurityException {
    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    factory.init(keyStore);
    for (TrustManager manager : factory.getTrustManagers()) {
      if (manager instanceof X509TrustManager) {
        return (X509TrustManager) manager;
      }
    }
    throw new GeneralSecurityException("no X509TrustManager");
  }
}
