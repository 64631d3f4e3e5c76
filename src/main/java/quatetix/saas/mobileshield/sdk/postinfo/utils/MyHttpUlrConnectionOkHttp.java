/*
 * Wraps one OkHttpClient whose timeouts, custom trust certificate and hostname handling are
 * configured from app resources in the constructor. get and post build a request with the stored
 * headers and run it synchronously on the caller's thread. They return a two-element array of body
 * text and status code. When self_signed_cert is true and the URL is https, the certificate asset
 * is loaded into the client's trust store on first use; if that fails, both methods return null
 * instead of an array. Headers given through setHeaders stay on the object for every later
 * request.
 */
package quatetix.saas.mobileshield.sdk.postinfo.utils;

import android.content.Context;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import quatetix.saas.R;

/**
 * 网络请求
 */
class MyHttpUlrConnectionOkHttp {
    private final OkHttpClient mOkHttpClient;
    /**
     * Asset stream for the trust certificate. It stays null when self-signed mode is off or the
     * asset cannot be opened, and setCertificates closes it after reading it.
     */
    private  InputStream cert;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private Map<String,String> headers = null;
    /**
     * Read once from resources; a missing resource means false.
     */
    private boolean configSelfSignedCert;
    /**
     * Set only after the whole trust setup in setCertificates succeeds, so the setup runs on the
     * first https request and is then skipped.
     */
    private boolean certificatesSet = false;
    private static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    MyHttpUlrConnectionOkHttp(Context context) {
        try{
            configSelfSignedCert =  context.getResources().getBoolean(R.bool.self_signed_cert);
        }catch (Exception e){
            configSelfSignedCert = false;
        }

        if(configSelfSignedCert){
            // Fallback name used when the string resource is missing.
            String fileName = "xxx.cer";
            try{
                fileName =  context.getResources().getString(R.string.sdk_trust_cert_filename);
            }catch (Exception e){fileName = "xxx.cer";}

            try {
                cert = context.getAssets().open(fileName);
            }catch(IOException e){
                e.printStackTrace();
            }
        }

        mOkHttpClient = new OkHttpClient();

        // The default of 20000 ms applies when the TIME_OUT resource is missing, and the same
        // value is used for connect, read and write.
        int timeout = 20000;
        try{
            timeout = context.getResources().getInteger(R.integer.TIME_OUT);
        }catch (Exception e){}
        mOkHttpClient.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
        mOkHttpClient.setReadTimeout(timeout, TimeUnit.MILLISECONDS);
        mOkHttpClient.setWriteTimeout(timeout, TimeUnit.MILLISECONDS);

        boolean doNotVerify = false;
        try{
            doNotVerify = context.getResources().getBoolean(R.bool.do_not_verify_https_cert);
        }catch (Exception e){}
        if(doNotVerify){
            mOkHttpClient.setHostnameVerifier(DO_NOT_VERIFY);
        }
    }


    /**
     * Kept by reference and reused by every later get and post until it is replaced.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
    String[] get(String url) {
        // Index 0 holds the body and index 1 the status code. Both stay null when the call throws
        // or returns a non-2xx status.
        String result[] = new String[2];
        Request.Builder builder = new Request.Builder()
                .url(url)
                .get();
        if (headers!=null && headers.size()>0){
            for (Map.Entry<String, String> entry : headers.entrySet()){
                builder.addHeader(entry.getKey(),entry.getValue());
            }
        }
        Request request = builder.build();
        // Plain http requests skip the certificate step entirely.
        if (request.isHttps() && configSelfSignedCert){
            if (cert == null){
                // Null, not an array, signals that the certificate could not be installed; the
                // thread classes treat both the same as a failure.
                return null;
            }
            if (!certificatesSet){
                setCertificates(cert);
                if (!certificatesSet){
                    return null;
                }
            }
        }
        Response response = null;
        try {
            // Blocks the current thread, and IOExceptions such as timeouts leave response null.
            response = mOkHttpClient.newCall(request).execute();
        } catch (IOException ignored) {

        }
        // isSuccessful covers 200 to 299, so the stored code may be, for example, 204 rather than
        // 200.
        if (response != null && response.isSuccessful()) {
            try {
                // string() reads the whole body and closes it. A read failure leaves result[0]
                // null while result[1] is still set.
                result[0] = response.body().string();
            } catch (IOException ignored) {

            }
            result[1] = String.valueOf(response.code());
        } else if (response != null) {
            try {
                // Closes the unread body of a non-2xx response so the connection is released.
                response.body().close();
            } catch (IOException ignored) {

            }
        }
        return result;
    }

    String[] post(String url, String json) {
        String result[] = new String[2];
        // The body is labelled application/json with UTF-8, whatever its actual content.
        RequestBody body = RequestBody.create(JSON, json);
        // 构建Post请求
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(body);
        if (headers!=null && headers.size()>0){
            for (Map.Entry<String, String> entry : headers.entrySet()){
                builder.addHeader(entry.getKey(),entry.getValue());
            }
        }
        Request request = builder.build();
        if (request.isHttps() && configSelfSignedCert){
            if (cert == null){
                return null;
            }
            if (!certificatesSet){
                setCertificates(cert);
                if (!certificatesSet){
                    return null;
                }
            }
        }
        Response response = null;
        try {
            response = mOkHttpClient.newCall(request).execute();
        } catch (IOException ignored ) {

        }
        if (response != null && response.isSuccessful()) {
            try {
                // A read failure is printed and leaves result[0] null, which the thread classes
                // report as an error.
                result[0] = response.body().string();
            } catch (IOException e) {
                System.out.println(e.getMessage());
            }
            result[1] = String.valueOf(response.code());
        } else if (response != null) {
            try {
                response.body().close();
            } catch (IOException ignored) {

            }
        }
        return result;
    }

    /**
     * 设置证书
     */
    private void setCertificates(InputStream... certificates) {
        try{
            // Each stream is parsed as an X.509 certificate and stored in an empty in-memory
            // KeyStore under the aliases "0", "1" and so on, in argument order.
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = null;
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) initialises an empty store; entries cannot be added before this call.
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));

                try {
                    // The stream is closed after parsing, so it cannot be read again on a later
                    // call.
                    if (certificate != null)
                        certificate.close();
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Trust managers built from this store accept only chains anchored at the loaded
            // certificates, in place of the platform's default roots for this client.
            trustManagerFactory.init(keyStore);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            mOkHttpClient.setSslSocketFactory(sslContext.getSocketFactory());
            // Reached only when every step above succeeded. Any exception leaves the flag false,
            // so get and post return null.
            certificatesSet = true;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
