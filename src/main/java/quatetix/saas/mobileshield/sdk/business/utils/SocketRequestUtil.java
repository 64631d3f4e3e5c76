/*
 * Sends one JSON request line to a business server over a socket that this class opens itself and
 * reports the outcome to a Handler. A boolean resource chooses between a plain Socket and a
 * TLSv1.2 socket that trusts a BKS store read from a raw resource. run calls startBus, which goes
 * through initSocket, connect, write, a single readLine and close, and returns the line or null.
 * run then posts what 100001 with the reply parsed into the result class, or 100000 with a
 * SocketResponseData. The address, port and timeout are fixed in the constructor, and the setters
 * must be called before start().
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;

/**
 * Socket连接工具类
 *
 */
public class SocketRequestUtil extends Thread {
	
	// 密钥库类型
	private static final String CLIENT_KEY_KEYSTORE = "BKS";
	//信任管理器算法
	private static final String CLIENT_KEY_MANAGER = "X509";
	//客户端协议
	private static final String CLIENT_AGREEMENT = "TLSv1.2";
	// 信任库类型
	private static final String CLIENT_TRUST_KEYSTORE = "BKS";

    //上下文对象
    private final Context mContext;
    //handler对象
    private Handler mHandler = null;
    //结果bean对象
    private Class mObject = null;
    //请求json串
    private String mRequestJson = "";
    // 服务器IP地址
    private String ip;
    // 服务器端口号
	private int port;	
	/**
	 * Milliseconds used both as the connect timeout and as the read timeout; a missing resource
	 * gives 14000, so each wait lasts at most 14 s.
	 */
	private int timeport;
	// 是否使用SSL连接
	private boolean withSSL;

	/**
	 * 构造函数
	 * 
	 * @param context 上下文对象
	 */
	public SocketRequestUtil(Context context) {
		mContext=context;
		if (AddressConfig.business_ip != null) {
			ip = AddressConfig.business_ip;
		} else {
			try {
				ip = mContext.getResources().getString(R.string.business_ip);
			} catch (Exception e) {
				ip = "203.0.113.10";
			}
		}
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
			timeport = mContext.getResources().getInteger(R.integer.TIME_OUT);
		} catch (Exception e) {
			timeport = 14000;
		}
		try {
			// true selects the TLS branch of initSocket; a missing resource gives a plain socket.
			withSSL=mContext.getResources().getBoolean(R.bool.without_safe_flag);
		} catch (Exception e) {
			withSSL=false;
		}
	}

    /**
     * 设置请求json串
     * @param requestJson 请求json串
     * @return 本类对象
     * */
    public SocketRequestUtil setRequestJson(String requestJson){
        mRequestJson=requestJson;
       return this;
    }

    /**
     * 设置handler
     * @param handler handler对象
     * @return 本类对象
     * */
    public SocketRequestUtil setHandler(Handler handler){
        mHandler=handler;
        return this;
    }

    /**
     * 设置返回结果类型
     * @param obj 返回结果类型
     * @return 本类对象
     * */
    public SocketRequestUtil setResultBean(Class obj){
        mObject=obj;
        return this;
    }

    /**
     * 构造并发送消息
     * @param what 消息类型
     * @param obj 消息参数
     * */
    private void sendMessage(int what,Object obj){
        // Without a handler the outcome is dropped and no message is sent.
        if(mHandler!=null){
            Message msg=new Message();
            msg.what=what;
            msg.obj=obj;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void run() {
        super.run();
        try {
            // startBus returns null or "" on setup, connect or read failures instead of throwing,
            // so those cases land in the communication-error branch below.
            String result = startBus();
            if (TextUtils.isEmpty(result)) {//网络通讯异常
                SocketResponseForm.SocketResponseData r = new SocketResponseForm.SocketResponseData();
                r.msg = "网络通讯异常";
                r.result = "0X00100000";
                sendMessage(100000, r);
            } else {
                Gson gson = new Gson();
                SocketResponseForm commonForm = gson.fromJson(result, SocketResponseForm.class);
                // Success needs the exact lowercase code "0x00000000"; any other code forwards the
                // server's own Data with 100000.
                if ("0x00000000".equals(commonForm.Data.result)) {
                    sendMessage(100001, gson.fromJson(result, mObject));
                    // Parses the reply a third time just for console output.
                    System.out.println("--------LocalErrorCode;-----" + gson.fromJson(result, mObject));
                } else {
                    sendMessage(100000, commonForm.Data);
                }
            }
        } catch (Exception e) {
            System.out.println("--------e;-----" + e.getMessage());
            // Reached mainly on malformed JSON or a reply without Data, where reading Data.result
            // throws.
            SocketResponseForm.SocketResponseData r = new SocketResponseForm.SocketResponseData();
            r.msg = "网络数据异常";
            r.result = "0X00110000";
            sendMessage(100000, r);
        }

    }

    /**
     * Returns an unconnected socket, or null if any TLS setup step throws. Each step has its own
     * try, so a failure returns null instead of propagating.
     */
    private Socket initSocket() {
    	Socket socket = null;
        //选用加密连接
        if (withSSL) {
    		SSLContext context = null;
            TrustManagerFactory trustManagerFactory=null;
    		try {
    			// 创建SSL上下文和信任管理器工厂，并选择协议版本、算法（X509）
    			context = SSLContext.getInstance(CLIENT_AGREEMENT);
                // The factory uses the "X509" algorithm to build trust managers from the key store
                // loaded below.
                trustManagerFactory = TrustManagerFactory.getInstance(CLIENT_KEY_MANAGER);
    		} catch (Exception e) {
    			return null;
    		}
    		// 信任证书库
    		KeyStore keys;
    		try {
    			keys = KeyStore.getInstance(CLIENT_KEY_KEYSTORE);
    		} catch (Exception e) {
    			return null;
    		}
    		// try-with-resources closes the raw resource stream whether or not the load succeeds.
    		try (InputStream rootIn = mContext.getResources().openRawResource(R.raw.rootrsa)) {
    			keys.load(rootIn, "KEYSTORE_PASSWORD".toCharArray());
    		} catch (Exception e) {
    			return null;
    		}
    		try {
    			trustManagerFactory.init(keys);
    		} catch (Exception e) {
    			return null;
    		}
    		try {
    			// Null key managers mean no client certificate is offered; a null SecureRandom
    			// leaves the default source in place.
    			context.init(null, trustManagerFactory.getTrustManagers(), null);
    		} catch (Exception e) {
    			return null;
    		}
    		try {
    			// The socket is created unconnected so startBus can connect it with an explicit
    			// timeout.
    			socket = context.getSocketFactory().createSocket();
    		} catch (Exception e) {
    			return null;
    		}
        } else {
        	try{
            socket = new Socket();
        	}catch(Exception e){
        		return null;
        	}
        }
		return socket;
    }
    
    /**
     * Runs one request: builds the socket, sets the timeouts, connects, writes the request with
     * println and reads a single reply line. It returns that line, or null or "" when anything
     * fails.
     */
    private String startBus() {
    	Socket socket = initSocket();
    	// A setup failure returns null, which run treats as a communication error.
    	if(socket == null)
    	{
    		try {
				if(socket != null)
					socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
    		return null;
    	}

    	StringBuilder sb = new StringBuilder("");
		BufferedReader socketIn = null;
		PrintStream socketOut = null;
    	try
		{
			//设置超时时间
			try {
				// A failure here is only logged, so the connect is still tried without a read
				// timeout.
				socket.setSoTimeout(timeport);
			} catch (SocketException e1) {
				System.out.println("--------SocketException;-----" + e1.getMessage());
			}
			socket.connect(new InetSocketAddress(ip, port), timeport);

			socketIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// println appends the line separator that ends the request line.
			socketOut = new PrintStream(socket.getOutputStream());
			//向服务端发消息
			socketOut.println(mRequestJson);
			//从服务端读消息
            String cardBin = null;
            try {
                // Blocks until a newline, end of stream or the read timeout. A read error is only
                // logged and leaves cardBin null.
                cardBin = socketIn.readLine();
            } catch (IOException e) {
                System.out.println("--------socketIn.readLine();-----" + e.getMessage());
            }
			// Only the first reply line is used; a null or empty line becomes null.
			if (cardBin != null && !cardBin.isEmpty()) {
				sb.append(cardBin);
                return sb.toString();
			} else {
				return null;
			}
		}
		catch (IOException e) {
			System.out.println("--------IOException;-----" + e.getMessage());
			return null;
		}
		catch (Exception e) {
			// Non-IO exceptions are logged and fall through to the final return.
			System.out.println(e.getMessage());
		}
		finally
		{
			// The reader, writer and socket are closed in that order, each in its own try so one
			// failure does not skip the rest; this also runs after the returns above.
			if (socketIn != null){
				try {
					socketIn.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (socketOut != null){
				try {
					socketOut.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Only reached after a non-IO exception. sb is still empty then, so "" is returned, and
		// run's isEmpty check treats it like null.
		return sb.toString();
	}
	
}
