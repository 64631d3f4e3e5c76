/*
 * Builds the matching SSLSocketFactory and X509TrustManager pair for an HTTPS client. Server
 * certificates, when given, go into an in-memory keystore that becomes the only source of trust;
 * otherwise the platform's default trust store is used. A client keystore, when given, supplies
 * key managers so the client can present its own certificate. Any GeneralSecurityException or
 * IOException becomes an IllegalStateException, so callers get a config or an unchecked failure.
 */
package cn.talrolor.lib.network.net.security;

import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Https 客户端的证书配置
 */
public class ClientConfigFactory {

    /**
     * create() fills both fields. The trust manager is the same object the SSL context was built
     * with, so a client can be given both and they agree.
     */
    public static class TrustConfig {
        public SSLSocketFactory sslSocketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * @param certificates 信任的服务端证书; 为 null 时信任系统证书
     * @param keyStoreFile 客户端证书库 (可为 null), 以 password 打开
     */
    public static TrustConfig create(@Nullable InputStream[] certificates, @Nullable InputStream keyStoreFile,
                                     @Nullable String password) {
        try {
            KeyStore trusted = null;
            if (certificates != null) {
                trusted = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with a null stream makes an empty keystore. This is required before any
                // entry can be set.
                trusted.load(null, null);
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                for (int i = 0; i < certificates.length; i++) {
                    // Stores the certificates under the aliases certificate0, certificate1, and so
                    // on, one X.509 certificate per stream. An empty array leaves the keystore
                    // empty, so no server certificate is trusted.
                    trusted.setCertificateEntry("certificate" + i, factory.generateCertificate(certificates[i]));
                }
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // When trusted is null, the factory falls back to the system default trust store.
            tmf.init(trusted);

            KeyManager[] keyManagers = null;
            if (keyStoreFile != null) {
                // A null password becomes an empty char array. The same array both opens the
                // keystore and unlocks its keys.
                char[] secret = password != null ? password.toCharArray() : new char[0];
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(keyStoreFile, secret);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, secret);
                keyManagers = kmf.getKeyManagers();
            }

            TrustConfig config = new TrustConfig();
            // Takes the first trust manager the factory returns and casts it to X509TrustManager.
            config.trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            SSLContext context = SSLContext.getInstance("TLS");
            // A null SecureRandom lets the platform choose its default source.
            context.init(keyManagers, new TrustManager[]{config.trustManager}, null);
            config.sslSocketFactory = context.getSocketFactory();
            return config;
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Https 证书配置失败", e);
        }
    }
}
