/*
 * Sends one JSON request line to a business server over the connection that SSLUtil builds from an
 * SM2 root certificate read from assets, and reports the outcome to a Handler. The constructor
 * resolves the server address and loads the certificate. The setters are chained before start().
 * run then sends the request, parses the reply with Gson and posts what 100001 with the typed
 * result on success, or 100000 with a SocketResponseData on an empty reply, a server error code or
 * any exception.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.utils.ssl.SSLUtil;

/**
 * Socket连接工具类
 *
 */
public class SocketRequestSSUtil extends Thread {
	
	/**
	 * Holds what SSLUtil.getAssetsFile returned for the asset; null marks a failed load and makes
	 * run fail before any network call.
	 */
	public String sm2_root_pem;// SM2根证书路径
    public final Context mContext;
    public Handler mHandler = null;
    /**
     * Type that Gson builds the whole reply into when the status is success; it comes from
     * setResultBean.
     */
    public Class mObject = null;
    public String mRequestJson = "";// 请求json串
    public String ip; // 服务器IP地址
	public int port; // 服务器端口号

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文对象
	 * */
	public SocketRequestSSUtil(Context context) {
		mContext = context;
		// Priority is the AddressConfig value, then the business_ip resource, then a fixed address
		// if the resource lookup throws.
		if (AddressConfig.business_ip != null) {
			ip = AddressConfig.business_ip;
		} else {
			try {
				ip = mContext.getResources().getString(R.string.business_ip);
			} catch (Exception e) {
				ip = "203.0.113.10";
			}
		}
		// A port of zero or below in AddressConfig counts as unset and falls through to the
		// resource.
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
			sm2_root_pem = SSLUtil.getAssetsFile(mContext,
					"sm2_root.pem");
		} catch (Exception e) {
			sm2_root_pem = null;
		}
	}

	/**
	 * 设置请求json串
	 * 
	 * @param requestJson
	 *            请求json串
	 * @return 本类对象
	 * */
	public SocketRequestSSUtil setRequestJson(String requestJson) {
		mRequestJson = requestJson;
		return this;
	}

	/**
	 * 设置handler
	 * 
	 * @param handler
	 *            handler对象
	 * @return 本类对象
	 * */
	public SocketRequestSSUtil setHandler(Handler handler) {
		mHandler = handler;
		return this;
	}

	/**
	 * 设置返回结果类型
	 * 
	 * @param obj
	 *            返回结果类型
	 * @return 本类对象
	 * */
	public SocketRequestSSUtil setResultBean(Class obj) {
		mObject = obj;
		return this;
	}

	/**
	 * 构造并发送消息
	 * 
	 * @param what
	 *            消息类型
	 * @param obj
	 *            消息参数
	 * */
	public void sendMessage(int what, Object obj) {
		// Without a handler the outcome is dropped and no message is sent.
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void run() {
		super.run();
		try {
			if (sm2_root_pem == null) {
				throw new IllegalStateException("sm2_root.pem");
			}
			SSLUtil sslUtil = SSLUtil.getInstance(sm2_root_pem);
			// Ends the request with CRLF so the payload sent is one terminated line.
			mRequestJson = new StringBuffer(mRequestJson).append("\r\n")
					.toString();
			byte[] resp = sslUtil.send(ip, port + "", mRequestJson.getBytes());
			String result = new String(resp);
			if (TextUtils.isEmpty(result)) {// 网络通讯异常
				SocketResponseForm.SocketResponseData r = new SocketResponseForm.SocketResponseData();
				r.msg = "网络通讯异常";
				r.result = "0X00100000";
				sendMessage(100000, r);
			} else {
				// Line breaks are stripped so Gson sees a single JSON value.
				result = result.replace("\r\n", "").replace("\n", "");
				Gson gson = new Gson();
				SocketResponseForm commonForm = gson.fromJson(result,
						SocketResponseForm.class);
				// The first parse only reads Data.result. Only the exact lowercase string
				// "0x00000000" counts as success, and then the reply is parsed again into mObject;
				// any other code forwards the server's own Data.
				if ("0x00000000".equals(commonForm.Data.result)) {
					sendMessage(100001, gson.fromJson(result, mObject));
				} else {
					sendMessage(100000, commonForm.Data);
				}
			}
		} catch (Exception e) {
			// Reached on a missing certificate, a send failure or malformed JSON, including a
			// reply without Data, where reading Data.result throws.
			SocketResponseForm.SocketResponseData r = new SocketResponseForm.SocketResponseData();
			r.msg = "网络数据异常";
			r.result = "0X00110000";
			sendMessage(100000, r);
		}

	}

}
