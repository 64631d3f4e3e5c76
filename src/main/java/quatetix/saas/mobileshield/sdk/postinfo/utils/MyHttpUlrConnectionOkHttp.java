package quatetix.saas.mobileshield.sdk.postinfo.utils;

import android.content.Context;

import com.e.a.aa;
import com.e.a.u;
import com.e.a.w;
import com.e.a.y;
import com.e.a.z;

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
    private final w mOkHttpClient;
    private  InputStream cert;
    private static final u JSON = u.a("application/json; charset=utf-8");
    private Map<String,String> headers = null;
    private boolean configSelfSignedCert;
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

        mOkHttpClient = new w();

        int timeout = 20000;
        try{
            timeout = context.getResources().getInteger(R.integer.TIME_OUT);
        }catch (Exception e){}
        mOkHttpClient.a(timeout, TimeUnit.MILLISECONDS);
        mOkHttpClient.b(timeout, TimeUnit.MILLISECONDS);
        mOkHttpClient.c(timeout, TimeUnit.MILLISECONDS);

        boolean doNotVerify = false;
        try{
            doNotVerify = context.getResources().getBoolean(R.bool.do_not_verify_https_cert);
        }catch (Exception e){}
        if(doNotVerify){
            mOkHttpClient.a(DO_NOT_VERIFY);
        }
    }


    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
    String[] get(String url) {
        String result[] = new String[2];
        y request = new y.a_2()
                .a(url)
                .a()
                .d();
        if (request.k() && configSelfSignedCert){
            if (cert == null){
                return null;
            }
            setCertificates(cert);
        }
        aa response = null;
        try {
            response = mOkHttpClient.a(request).a();
        } catch (IOException ignored) {

        }
        if (response != null && response.d()) {
            try {
                result[0] = response.h().g();
            } catch (IOException ignored) {

            }
            result[1] = String.valueOf(response.c());
        }
        return result;
    }

    String[] post(String url, String json) {
        String result[] = new String[2];
        z body = z.a(JSON, json);
        // 构建Post请求
        y.a_2 builder = new y.a_2()
                .a(url)
                .a(body);
        if (headers!=null && headers.size()>0){
            for (Map.Entry<String, String> entry : headers.entrySet()){
                builder.b(entry.getKey(),entry.getValue());
            }
        }
        y request = builder.d();
        if (request.k() && configSelfSignedCert){
            if (cert == null){
                return null;
            }
            setCertificates(cert);
        }
        aa response = null;
        try {
            response = mOkHttpClient.a(request).a();
        } catch (IOException ignored ) {

        }
        if (response != null && response.d()) {
            try {
                result[0] = response.h().g();
            } catch (IOException e) {
                System.out.println(e.getMessage());
            }
            result[1] = String.valueOf(response.c());
        }
        return result;
    }

    /**
     * 设置证书
     */
    private void setCertificates(InputStream... certificates) {
        try{
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = null;
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));

                try {
                    if (certificate != null)
                        certificate.close();
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            mOkHttpClient.a(sslContext.getSocketFactory());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
