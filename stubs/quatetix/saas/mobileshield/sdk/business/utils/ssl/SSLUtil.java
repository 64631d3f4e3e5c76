/*
 * Stand-in, not the product's code: the mobile-shield SDK's GM-TLS (SM2 cipher suites) client.
 * Nothing served provides GM-TLS, so every connection fails with an IOException saying so. The
 * SDK reaches it only when its bool guomi_ssl is set, which this app leaves false.
 */
package quatetix.saas.mobileshield.sdk.business.utils.ssl;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SSLUtil {
    private final String rootCert;

    private SSLUtil(String rootCert) {
        this.rootCert = rootCert;
    }

    public static SSLUtil getInstance(String rootCert) {
        return new SSLUtil(rootCert);
    }

    /** Copies the app's asset to its files folder and gives that file's path. */
    public static String getAssetsFile(Context context, String name) throws IOException {
        File file = new File(context.getFilesDir(), name);
        try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file.getPath();
    }

    public byte[] send(String ip, String port, byte[] body) throws IOException {
        throw new IOException("GM-TLS is not available (root " + rootCert + "): cannot reach " + ip + ":" + port);
    }

    public byte[] curl(String url, byte[] body) throws IOException {
        throw new IOException("GM-TLS is not available (root " + rootCert + "): cannot reach " + url);
    }
}
