/*
 * Stand-in, not the product's code: the mobile-shield SDK's GM-TLS (SM2 cipher suites) client.
 * Nothing served provides GM-TLS, so every call fails with an IOException saying so. The SDK
 * reaches it only when its bool guomi_ssl is set, which this app leaves false.
 */
package quatetix.saas.mobileshield.sdk.business.utils.ssl;

import java.io.IOException;

public class SSLUtil {
    private final String rootCert;

    private SSLUtil(String rootCert) {
        this.rootCert = rootCert;
    }

    public static SSLUtil getInstance(String rootCert) {
        return new SSLUtil(rootCert);
    }

    public byte[] curl(String url, byte[] body) throws IOException {
        throw new IOException("GM-TLS is not available (root " + rootCert + "): cannot reach " + url);
    }
}
