/*
 * Sends one JSON request line to a business server over a plain or TLS socket and maps the single
 * reply line onto a bean class the caller chooses. Callers set the request with setRequestJson and
 * the target class with setResultBean, then call startBusiness, which calls startBus, which opens
 * the connection through initSocket. The server address and port come from AddressConfig when set,
 * otherwise from app resources, otherwise from fixed fallbacks. Every connection or I/O failure
 * becomes a null reply, which startBusiness reports as error code 0X00100000.
 */
package quatetix.saas.mobileshield.sdk.business.sync.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;

public class SyncSocketRequestUtil {
    private final Context mContext;
    /**
     * Target class for the second Gson parse of the reply; it must be set before startBusiness.
     */
    private Class mObject = null;
    private String ip;
    private int port;
    /**
     * Read timeout in milliseconds; it falls back to 20 * 1000 = 20000 ms when the TIME_OUT
     * resource cannot be read.
     */
    private int timeport;
    /**
     * When true, initSocket builds a TLSv1.2 socket. The value is read from the without_safe_flag
     * resource and is false if that read fails.
     */
    private boolean withSSL;
    /**
     * 信任证书库类型
     */
    private final static String CLIENT_TRUST_KEYSTORE = "BKS";

    /**
     * 指定安全协议等级为TLSv1.2
     */
    private final static String CLIENT_AGREEMENT = "TLSv1.2";


    /**
     * X509
     */
    private final static String CLIENT_KEY_MANAGER = "X509";

    /**
     * 密钥库类型
     */
    private final static String CLIENT_KEY_KEYSTORE = "BKS";
    /**
     * Sent exactly as given on one line; while it is still empty, println sends only a line
     * terminator.
     */
    private String mRequestJson = "";

    public SyncSocketRequestUtil(Context context) {
        mContext = context;

        // AddressConfig takes precedence only when business_ip is non-null; otherwise the resource
        // value is used, then the fallback.
        if (AddressConfig.business_ip != null) {
            ip = AddressConfig.business_ip;
        } else {
            try {
                ip = mContext.getResources().getString(R.string.business_ip);
            } catch (Exception e) {
                ip = "203.0.113.42";
            }
        }

        try {
            timeport = mContext.getResources().getInteger(R.integer.TIME_OUT);
        } catch (Exception e) {
            timeport = 20 * 1000;
        }

        // A port of 0 or below in AddressConfig counts as unset, so the resource value is used,
        // then 14000.
        if (AddressConfig.business_port > 0) {
            port = AddressConfig.business_port;
        } else {
            try {
                port = mContext.getResources().getInteger(R.integer.business_port);
            } catch (Exception e) {
                port = 14000;
            }
        }

        try {
            withSSL = mContext.getResources().getBoolean(R.bool.without_safe_flag);
        } catch (Exception e) {
            withSSL = false;
        }
    }


    /**
     * Returns this so the setters can be chained before startBusiness.
     */
    public SyncSocketRequestUtil setRequestJson(String json) {
        mRequestJson = json;
        return this;
    }

    public SyncSocketRequestUtil setResultBean(Class resultClass) {
        mObject = resultClass;
        return this;
    }

    /**
     * Parses the reply twice: first as SocketResponseForm, to require that Data.result equals
     * exactly "0x00000000", then as mObject for the caller. Any other result is thrown with the
     * server's own code and message.
     */
    public Object startBusiness() throws SyncMobileShieldException {
        try {
            String responseJson = startBus();
            // startBus returns null whenever socket setup or I/O fails, or when the server sends
            // an empty line.
            if (TextUtils.isEmpty(responseJson)) {
                SocketResponseForm.SocketResponseData responseData = new SocketResponseForm.SocketResponseData();
                responseData.msg = "网络通讯异常";
                responseData.result = "0X00100000";
                throw new SyncMobileShieldException(responseData.result, responseData.msg);
            } else {
                Gson gson = new Gson();
                SocketResponseForm form = gson.fromJson(responseJson, SocketResponseForm.class);
                if (!"0x00000000".equals(form.Data.result)) {
                    throw new SyncMobileShieldException(form.Data.result, form.Data.msg);
                }
                return gson.fromJson(responseJson, mObject);
            }
        } catch (Exception e) {
            // Server errors from the check above pass through unchanged. Anything else, such as
            // malformed JSON or a reply without Data (a NullPointerException), is wrapped as
            // 0X00110000, keeping the cause.
            if (e instanceof SyncMobileShieldException) {
                throw e;
            } else {
                SocketResponseForm.SocketResponseData responseData = new SocketResponseForm.SocketResponseData();
                responseData.msg = "网络数据异常";
                responseData.result = "0X00110000";
                throw new SyncMobileShieldException(responseData.result, responseData.msg, e);
            }
        }
    }


    /**
     * Returns a connected socket, or null if any step fails; each failing step returns the
     * still-null serverSocket instead of throwing.
     */
    private Socket initSocket() {
        Socket serverSocket = null;
        if (withSSL) {
            SSLContext sslContext = null;
            TrustManagerFactory trustManagerFactory = null;
            try {
                sslContext = SSLContext.getInstance(CLIENT_AGREEMENT);
                trustManagerFactory = TrustManagerFactory.getInstance(CLIENT_KEY_MANAGER);
            } catch (Exception e) {
                return serverSocket;
            }

            KeyStore keyStore = null;
            try {
                keyStore = KeyStore.getInstance(CLIENT_TRUST_KEYSTORE);
            } catch (Exception e) {
                return serverSocket;
            }
            // Trust material comes only from the raw resource rootrsa, loaded as a BKS store; the
            // stream is closed by try-with-resources.
            try (InputStream certStream = mContext.getResources().openRawResource(R.raw.rootrsa)) {
                keyStore.load(certStream, "KEYSTORE_PASSWORD".toCharArray());// 加载本地服务器证书
            } catch (Exception e) {
                return serverSocket;
            }

            try {
                trustManagerFactory.init(keyStore);
            } catch (Exception e) {
                return serverSocket;
            }

            try {
                // Null key managers mean the client presents no certificate of its own; null
                // SecureRandom selects the default source.
                sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            } catch (Exception e) {
                return serverSocket;
            }

            SSLSocket sslSocket = null;
            try {
                sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(ip, port);
                sslSocket.setSoTimeout(timeport);
                // The handshake runs first so that the session holds the server certificate the
                // hostname check needs.
                sslSocket.startHandshake();
                // Matches the server certificate against ip using the platform default verifier;
                // on a mismatch the socket is closed and null is returned.
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(ip, sslSocket.getSession())) {
                    closeQuietly(sslSocket);
                    return serverSocket;
                }
                serverSocket = sslSocket;
            } catch (Exception e) {
                closeQuietly(sslSocket);
                return serverSocket;
            }


        } else {
            try {
                serverSocket = new Socket(ip, port);
            } catch (Exception e) {
                return serverSocket;
            }

        }
        return serverSocket;
    }

    /**
     * Accepts null so that the catch blocks can call it before a socket exists.
     */
    private static void closeQuietly(Socket socket) {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }


    /**
     * Returns the first reply line, or null on any failure.
     */
    private String startBus() {
        String socketResponseJson = "";
        //依照端口创建套接字
        Socket serverSocket = initSocket();
        if (serverSocket == null) return null;
        StringBuilder sb = new StringBuilder("");
        //从套接字获取输入输出流
        BufferedReader socketIn;
        PrintStream socketOut;
        try {
            // Also applies to the plain socket; a read that takes longer than timeport throws
            // SocketTimeoutException, which the readLine catch handles.
            serverSocket.setSoTimeout(timeport);
        } catch (SocketException e) {
            System.out.println("--------setSoTimeout(timeport);-----" + e.getMessage());
            return null;
        }
        try {
            socketIn = new BufferedReader(new InputStreamReader(serverSocket.getInputStream()));
        } catch (IOException e) {
            System.out.println("-----socketIn = new BufferedReader(new InputStreamReader(serverSocket.getInputStream()));--------" + e.getMessage());
            return null;
        }
        try {
            socketOut = new PrintStream(serverSocket.getOutputStream());
        } catch (IOException e) {
            System.out.println("-----socketIn = new BufferedReader(new InputStreamReader(serverSocket.getInputStream()));--------" + e.getMessage());
            return null;
        }

        // println ends the request with a line separator. Only the first reply line is read, so
        // any further lines are dropped.
        socketOut.println(mRequestJson);
        try {
            socketResponseJson = socketIn.readLine();
        } catch (IOException e) {
            System.out.println("-------socketIn.readLine()------" + e.getMessage());
            closeQuietly(serverSocket);
            return null;
        }
        // Null means the server closed the stream before sending a line; an empty line is treated
        // the same way.
        if (socketResponseJson == null || socketResponseJson.isEmpty()) {
            closeQuietly(serverSocket);
            return null;
        }
        sb.append(socketResponseJson);
        try {
            // Closing the socket's input stream also closes the socket itself, so the later close
            // calls act on an already closed socket.
            socketIn.close();
        } catch (IOException e) {
            System.out.println("---------  socketIn.close()----" + e.getMessage());
            return null;
        }

        socketOut.close();

        try {
            serverSocket.close();
        } catch (IOException e) {
            System.out.println("------ serverSocket.close()-------" + e.getMessage());
            return null;
        }

        return sb.toString();
    }
}
