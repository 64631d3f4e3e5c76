/*
 * Builds certificate-operation requests for a socket server and sends them, one request per public
 * method. Most methods copy the caller's BaseMSInfo identity into a CertRequest with command
 * CertOperate and a method-specific certCommand, hash the PIN together with the user name, add the
 * device and app values cached at construction, wrap the result in BaseCertRequest.Data and pass
 * it to requestAndCallback. That method serializes the request to JSON, picks one of two socket
 * utilities from a boolean resource, and sends the reply through a new SocketHandler to the
 * listener's onSuccess or onError. The Hg and SXCA methods build other request shapes but use the
 * same send path.
 */
package quatetix.saas.mobileshield.sdk.cert.base.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.bouncycastle.crypto.digests.SM3Digest;

import java.lang.ref.WeakReference;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.business.utils.SocketRequestSSUtil;
import quatetix.saas.mobileshield.sdk.business.utils.SocketRequestUtil;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseCertRequest;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertRequest;
import quatetix.saas.mobileshield.sdk.cert.hg.bean.request.HgCertRequest;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request.DoOtherRequestData;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCABaseCertRequest;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertRequest;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseCert;

public class CertRequestPresenter {
	/**
	 * Read once in the constructor and reused for every later request from this instance, so a
	 * change in device or package values after construction is not picked up.
	 */
	private String udid;
	private String appId;
	private String phoneBrand;

	/**
	 * Held strongly for the presenter's lifetime; requestAndCallback reads the resource flag from
	 * it and passes it to the socket utility and handler.
	 */
	private Context mContext;

	/**
	 * Must run with a usable Context, because the three identity values are resolved here, before
	 * any request method can be called.
	 */
	public CertRequestPresenter(Context context) {
		this.mContext = context;
		this.udid = BusinessLocalPublicUtils.getId(mContext, null);
		this.appId = BusinessLocalPublicUtils.getPackageName(mContext);
		this.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
	}

	//生成P10请求证书
	public void generateCertWithP10(BaseMSInfo baseMSInfo, BaseRequestData certData, SocketResponseListener listener, Class modelClass) {
		BaseCertRequest baseCertRequest = new BaseCertRequest();
		CertRequest certRequest = new CertRequest();
		certRequest.companyId = baseMSInfo.companyId;
		certRequest.secretKey = baseMSInfo.secretKey;
		certRequest.keyLen = baseMSInfo.algLength;
		// Any keyType other than exactly SM2 is replaced by RSA plus the length, e.g. algLength
		// 2048 gives RSA2048 even if keyType said something else. A null keyType throws here
		// before anything is sent.
		if (baseMSInfo.keyType.equals("SM2")) {
			certRequest.keyType = baseMSInfo.keyType;
		} else {
			certRequest.keyType = "RSA" + baseMSInfo.algLength;
		}
		certRequest.userId = baseMSInfo.username;
		certRequest.username = baseMSInfo.username;
		// The server receives a digest of pin plus user name, not the PIN itself; see
		// pinForServer.
		certRequest.pin = pinForServer(baseMSInfo.pin, baseMSInfo.username);
		// The CertRequest-based methods below fill the same fields and differ only in this
		// certCommand value (and in certData's type for certValid); outData takes the value from
		// its caller.
		certRequest.command = "CertOperate";
		certRequest.certCommand = "GenerateCertThird";
		certRequest.appId = appId;
		certRequest.certData = certData;
		certRequest.udid = udid;
		certRequest.phoneBrand = phoneBrand;

		baseCertRequest.Data = certRequest;
		requestAndCallback(baseCertRequest,listener,modelClass);
	}

	//获取服务器随机数
	public void SXCAGetServerRandom(SocketResponseListener listener, Class modelClass) {
		// Only command is set, so no company, key, user, PIN or device fields go out with this
		// request.
		BaseCertRequest baseCertRequest = new BaseCertRequest();
		CertRequest certRequest = new CertRequest();
		certRequest.command = "RandomSXCA";
		baseCertRequest.Data = certRequest;
		requestAndCallback(baseCertRequest,listener,modelClass);
	}


	public void SXCAGetBusinessData(SXCACertResponseCert certData, SocketResponseListener listener, Class modelClass) {
		// Uses the SXCA request classes and sets command through a setter rather than a public
		// field; no identity or PIN data is attached, only the caller's certData.
		SXCABaseCertRequest sxcaBaseCertRequest = new SXCABaseCertRequest();
		SXCACertRequest sxcaCertRequest = new SXCACertRequest();
		sxcaCertRequest.certData = certData;
		sxcaCertRequest.setCommand("BusinesscodeSXCA");
		sxcaBaseCertRequest.Data = sxcaCertRequest;
		requestAndCallback(sxcaBaseCertRequest,listener,modelClass);
	}

	//更新P10证书
	public void updateCertWithP10(BaseMSInfo baseMSInfo, BaseRequestData certData, SocketResponseListener listener, Class modelClass) {

		// Same field mapping as generateCertWithP10, including the SM2/RSA keyType rule and hashed
		// PIN, but with certCommand UpdateCertThird.
		BaseCertRequest baseCertRequest = new BaseCertRequest();
		CertRequest certRequest = new CertRequest();
		certRequest.companyId = baseMSInfo.companyId;
		certRequest.secretKey = baseMSInfo.secretKey;
		certRequest.keyLen = baseMSInfo.algLength;
		if (baseMSInfo.keyType.equals("SM2")) {
			certRequest.keyType = baseMSInfo.keyType;
		} else {
			certRequest.keyType = "RSA" + baseMSInfo.algLength;
		}
		certRequest.userId = baseMSInfo.username;
		certRequest.username = baseMSInfo.username;
		certRequest.pin = pinForServer(baseMSInfo.pin, baseMSInfo.username);
		certRequest.command = "CertOperate";
		certRequest.certCommand = "UpdateCertThird";
		certRequest.appId = appId;
		certRequest.certData = certData;
		certRequest.udid = udid;
		certRequest.phoneBrand = phoneBrand;

		baseCertRequest.Data = certRequest;
		requestAndCallback(baseCertRequest,listener,modelClass);
	}

	public void freezeCert(BaseMSInfo baseMSInfo, BaseRequestData certData, SocketResponseListener listener, Class modelClass) {
		// Builds the same request as the other CertOperate methods, with certCommand
		// FreezeCertThird; thawCert differs only in its certCommand.
		BaseCertRequest baseCertRequest = new BaseCertRequest();
		CertRequest certRequest = new CertRequest();
		certRequest.companyId = baseMSInfo.companyId;
		certRequest.secretKey = baseMSInfo.secretKey;
		certRequest.keyLen = baseMSInfo.algLength;
		if (baseMSInfo.keyType.equals("SM2")) {
			certRequest.keyType = baseMSInfo.keyType;
		} else {
			certRequest.keyType = "RSA" + baseMSInfo.algLength;
		}
		certRequest.userId = baseMSInfo.username;
		certRequest.username = baseMSInfo.username;
		certRequest.pin = pinForServer(baseMSInfo.pin, baseMSInfo.username);
		certRequest.command = "CertOperate";
		certRequest.certCommand = "FreezeCertThird";
		certRequest.appId = appId;
		certRequest.certData = certData;
		certRequest.udid = udid;
		certRequest.phoneBrand = phoneBrand;

		baseCertRequest.Data = certRequest;
		requestAndCallback(baseCertRequest,listener,modelClass);
	}

	public void thawCert(BaseMSInfo baseMSInfo, BaseRequestData certData, SocketResponseListener listener, Class modelClass) {
		BaseCertRequest baseCertRequest = new BaseCertRequest();
		CertRequest certRequest = new CertRequest();
		certRequest.companyId = baseMSInfo.companyId;
		certRequest.secretKey = baseMSInfo.secretKey;
		// keyType is set before keyLen here, unlike the other methods; the order of these
		// assignments does not change the request sent.
		if (baseMSInfo.keyType.equals("SM2")) {
			certRequest.keyType = baseMSInfo.keyType;
		} else {
			certRequest.keyType = "RSA" + baseMSInfo.algLength;
		}
		certRequest.keyLen = baseMSInfo.algLength;
		certRequest.userId = baseMSInfo.username;
		certRequest.username = baseMSInfo.username;
		certRequest.pin = pinForServer(baseMSInfo.pin, baseMSInfo.username);
		certRequest.command = "CertOperate";
		certRequest.certCommand = "ThawCertThird";
		certRequest.appId = appId;
		certRequest.certData = certData;
		certRequest.udid = udid;
		certRequest.phoneBrand = phoneBrand;

		baseCertRequest.Data = certRequest;
		requestAndCallback(baseCertRequest,listener,modelClass);
	}

	//撤销请求
	public void revokeCert(BaseMSInfo baseMSInfo, BaseRequestData certData, SocketResponseListener listener, Class modelClass) {

		BaseCertRequest baseCertRequest = new BaseCertRequest();
		CertRequest certRequest = new CertRequest();
		certRequest.companyId = baseMSInfo.companyId;
		certRequest.secretKey = baseMSInfo.secretKey;
		certRequest.keyLen = baseMSInfo.algLength;
		if (baseMSInfo.keyType.equals("SM2")) {
			certRequest.keyType = baseMSInfo.keyType;
		} else {
			certRequest.keyType = "RSA" + baseMSInfo.algLength;
		}
		certRequest.userId = baseMSInfo.username;
		certRequest.username = baseMSInfo.username;
		certRequest.pin = pinForServer(baseMSInfo.pin, baseMSInfo.username);
		certRequest.command = "CertOperate";
		certRequest.certCommand = "RevokeCertThird";
		certRequest.appId = appId;
		certRequest.certData = certData;
		certRequest.udid = udid;
		certRequest.phoneBrand = phoneBrand;

		baseCertRequest.Data = certRequest;
		requestAndCallback(baseCertRequest,listener,modelClass);
	}

	//Hg撤销请求
	public void revokeCertHg(BaseMSInfo baseMSInfo, CertBusData certData, SocketResponseListener listener, Class modelClass) {

		BaseCertRequest baseCertRequest = new BaseCertRequest();
		// Builds an HgCertRequest whose fields come from both BaseMSInfo and the caller's
		// CertBusData; appId and phoneBrand are not set, and clientType is fixed to android.
		HgCertRequest hgCertRequest = new HgCertRequest();
		hgCertRequest.udid = udid;
		hgCertRequest.seqNumber = certData.seqNumber;
		hgCertRequest.idNumber = certData.idNumber;
		hgCertRequest.unitedNo = certData.unitedNo;
		hgCertRequest.clientType = "android";
		hgCertRequest.appType = certData.appType;
		hgCertRequest.userId = baseMSInfo.username;
		hgCertRequest.keyLen = baseMSInfo.algLength;
		hgCertRequest.cardType = certData.cardType;
		// Same rule as the other methods: only the exact string SM2 is kept, anything else becomes
		// RSA plus algLength.
		if (baseMSInfo.keyType.equals("SM2")) {
			hgCertRequest.keyType = baseMSInfo.keyType;
		} else {
			hgCertRequest.keyType = "RSA" + baseMSInfo.algLength;
		}
		hgCertRequest.opName = certData.opName;
		hgCertRequest.secretKey = baseMSInfo.secretKey;
		hgCertRequest.command = "RevokeCertHg";
		// Unlike the CertOperate requests, the pin goes into this request as given and is not
		// passed through pinForServer.
		hgCertRequest.pin = baseMSInfo.pin;
		hgCertRequest.companyId = baseMSInfo.companyId;
		hgCertRequest.depType = certData.depType;
		hgCertRequest.idType = certData.idType;
		hgCertRequest.depInCode = certData.depInCode;
		hgCertRequest.operType = certData.operType;

		baseCertRequest.Data = hgCertRequest;
		requestAndCallback(baseCertRequest,listener,modelClass);
	}

	//证书延期接口
	public void delayCert(BaseMSInfo baseMSInfo, BaseRequestData certData, SocketResponseListener listener, Class modelClass) {
		// Differs from the other CertOperate methods only in certCommand DelayCertThird;
		// recoverCertThird, reissueCert and changeCertUserInfo follow the same pattern with their
		// own command names.
		BaseCertRequest baseCertRequest = new BaseCertRequest();
		CertRequest certRequest = new CertRequest();
		certRequest.companyId = baseMSInfo.companyId;
		certRequest.secretKey = baseMSInfo.secretKey;
		certRequest.keyLen = baseMSInfo.algLength;
		if (baseMSInfo.keyType.equals("SM2")) {
			certRequest.keyType = baseMSInfo.keyType;
		} else {
			certRequest.keyType = "RSA" + baseMSInfo.algLength;
		}
		certRequest.userId = baseMSInfo.username;
		certRequest.username = baseMSInfo.username;
		certRequest.pin = pinForServer(baseMSInfo.pin, baseMSInfo.username);
		certRequest.command = "CertOperate";
		certRequest.certCommand = "DelayCertThird";
		certRequest.appId = appId;
		certRequest.certData = certData;
		certRequest.udid = udid;
		certRequest.phoneBrand = phoneBrand;

		baseCertRequest.Data = certRequest;
		requestAndCallback(baseCertRequest,listener,modelClass);
	}

	public void recoverCertThird(BaseMSInfo baseMSInfo, BaseRequestData certData, SocketResponseListener listener, Class modelClass) {
		BaseCertRequest baseCertRequest = new BaseCertRequest();
		CertRequest certRequest = new CertRequest();
		certRequest.companyId = baseMSInfo.companyId;
		certRequest.secretKey = baseMSInfo.secretKey;

		certRequest.keyLen = baseMSInfo.algLength;
		if (baseMSInfo.keyType.equals("SM2")) {
			certRequest.keyType = baseMSInfo.keyType;
		} else {
			certRequest.keyType = "RSA" + baseMSInfo.algLength;
		}
		certRequest.userId = baseMSInfo.username;
		certRequest.username = baseMSInfo.username;
		certRequest.pin = pinForServer(baseMSInfo.pin, baseMSInfo.username);
		certRequest.command = "CertOperate";
		certRequest.certCommand = "RecoverCertThird";
		certRequest.appId = appId;
		certRequest.certData = certData;
		certRequest.udid = udid;
		certRequest.phoneBrand = phoneBrand;

		baseCertRequest.Data = certRequest;
		requestAndCallback(baseCertRequest,listener,modelClass);
	}

	//证书重新申请接口
	public void reissueCert(BaseMSInfo baseMSInfo, BaseRequestData certData, SocketResponseListener listener, Class modelClass) {
		BaseCertRequest baseCertRequest = new BaseCertRequest();
		CertRequest certRequest = new CertRequest();
		certRequest.companyId = baseMSInfo.companyId;
		certRequest.secretKey = baseMSInfo.secretKey;

		certRequest.keyLen = baseMSInfo.algLength;
		if (baseMSInfo.keyType.equals("SM2")) {
			certRequest.keyType = baseMSInfo.keyType;
		} else {
			certRequest.keyType = "RSA" + baseMSInfo.algLength;
		}
		certRequest.userId = baseMSInfo.username;
		certRequest.username = baseMSInfo.username;
		certRequest.pin = pinForServer(baseMSInfo.pin, baseMSInfo.username);
		certRequest.command = "CertOperate";
		certRequest.certCommand = "ReapplyCertThird";
		certRequest.appId = appId;
		certRequest.certData = certData;
		certRequest.udid = udid;
		certRequest.phoneBrand = phoneBrand;

		baseCertRequest.Data = certRequest;
		requestAndCallback(baseCertRequest,listener,modelClass);
	}

	//证书信息变更
	public void changeCertUserInfo(BaseMSInfo baseMSInfo, BaseRequestData certData, SocketResponseListener listener, Class modelClass) {
		BaseCertRequest baseCertRequest = new BaseCertRequest();
		CertRequest certRequest = new CertRequest();
		certRequest.companyId = baseMSInfo.companyId;
		certRequest.secretKey = baseMSInfo.secretKey;

		certRequest.keyLen = baseMSInfo.algLength;
		if (baseMSInfo.keyType.equals("SM2")) {
			certRequest.keyType = baseMSInfo.keyType;
		} else {
			certRequest.keyType = "RSA" + baseMSInfo.algLength;
		}
		certRequest.userId = baseMSInfo.username;
		certRequest.username = baseMSInfo.username;
		certRequest.pin = pinForServer(baseMSInfo.pin, baseMSInfo.username);
		certRequest.command = "CertOperate";
		certRequest.certCommand = "UpdateCertUserInfoThird";
		certRequest.appId = appId;
		certRequest.certData = certData;
		certRequest.udid = udid;
		certRequest.phoneBrand = phoneBrand;

		baseCertRequest.Data = certRequest;
		requestAndCallback(baseCertRequest,listener,modelClass);
	}

	//PIN与用户名拼接后取摘要
	private String pinForServer(String pin, String userName) {
		// Plain concatenation with no separator, e.g. pin 1234 and user alice hash the text
		// 1234alice. A null pin or name is concatenated as the text null rather than failing.
		String ciphertext = pin + userName;
		return hashText(ciphertext);
	}

	private void requestAndCallback(Object form, SocketResponseListener listener, Class modelClass) {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.disableHtmlEscaping().create();
		// Defaults to false, so if the guomi_ssl resource cannot be read the exception is
		// swallowed and the request goes through SocketRequestUtil.
		boolean isGuoMi = false;
		try {
			isGuoMi = mContext.getResources().getBoolean(R.bool.guomi_ssl);
		} catch (Exception ex) {
		}
		// When the flag is true the request goes over GM-TLS instead.
		if (!isGuoMi) {
			// Both branches serialize the same form and attach a fresh SocketHandler. Each call
			// therefore has its own handler bound to its own listener, and concurrent requests do
			// not share callbacks.
			new SocketRequestUtil(mContext)
					.setRequestJson(gson.toJson(form))
					.setResultBean(modelClass)
					.setHandler(new SocketHandler(mContext,listener))
					.start();
		} else {
			new SocketRequestSSUtil(mContext)
					.setRequestJson(gson.toJson(form))
					.setResultBean(modelClass)
					.setHandler(new SocketHandler(mContext,listener))
					.start();
		}
	}

	//检测证书有效性通知服务器
	public void certValid(BaseMSInfo baseMSInfo, DoOtherRequestData certData, SocketResponseListener listener, Class modelClass) {
		BaseCertRequest baseCertRequest = new BaseCertRequest();
		CertRequest certRequest = new CertRequest();
		certRequest.companyId = baseMSInfo.companyId;
		certRequest.secretKey = baseMSInfo.secretKey;
		certRequest.keyLen = baseMSInfo.algLength;
		if (baseMSInfo.keyType.equals("SM2")) {
			certRequest.keyType = baseMSInfo.keyType;
		} else {
			certRequest.keyType = "RSA" + baseMSInfo.algLength;
		}
		certRequest.userId = baseMSInfo.username;
		certRequest.username = baseMSInfo.username;
		certRequest.pin = pinForServer(baseMSInfo.pin, baseMSInfo.username);
		certRequest.command = "CertOperate";
		certRequest.certCommand = "CertLegal";
		certRequest.appId = appId;
		certRequest.certData = certData;
		certRequest.udid = udid;
		certRequest.phoneBrand = phoneBrand;

		baseCertRequest.Data = certRequest;
		requestAndCallback(baseCertRequest,listener,modelClass);
	}

	/**
	 * Generic CertOperate request for commands without a dedicated method: the caller supplies
	 * certCommand, and every other field is filled exactly as in the named methods.
	 */
	public void outData(BaseMSInfo baseMSInfo, String certCommand, BaseRequestData certData, SocketResponseListener listener, Class modelClass) {
		BaseCertRequest baseCertRequest = new BaseCertRequest();
		CertRequest certRequest = new CertRequest();
		certRequest.companyId = baseMSInfo.companyId;
		certRequest.secretKey = baseMSInfo.secretKey;
		certRequest.keyLen = baseMSInfo.algLength;
		if (baseMSInfo.keyType.equals("SM2")) {
			certRequest.keyType = baseMSInfo.keyType;
		} else {
			certRequest.keyType = "RSA" + baseMSInfo.algLength;
		}
		certRequest.userId = baseMSInfo.username;
		certRequest.username = baseMSInfo.username;
		certRequest.pin = pinForServer(baseMSInfo.pin, baseMSInfo.username);
		certRequest.command = "CertOperate";
		certRequest.certCommand = certCommand;
		certRequest.appId = appId;
		certRequest.certData = certData;
		certRequest.udid = udid;
		certRequest.phoneBrand=phoneBrand;

		baseCertRequest.Data = certRequest;
		requestAndCallback(baseCertRequest, listener, modelClass);
	}

	//摘要哈希
	private String hashText(String plaintext) {
		// getBytes() uses the platform default charset, so the digest depends on that encoding for
		// non-ASCII PINs or user names.
		byte[] btInput = plaintext.getBytes();
		// SM3 always produces a 32-byte digest, which doFinal writes into this buffer starting at
		// offset 0.
		byte[] digest = new byte[32];
		SM3Digest digest1 = new SM3Digest();
		digest1.update(btInput, 0, btInput.length);
		digest1.doFinal(digest, 0);
		// The server receives the Base64 text of the digest, so both sides must hash the same
		// concatenation in the same encoding for the values to match.
		return BusinessLocalPublicUtils.base64encode(digest);
	}


	/**
	 * Static nested class so the handler holds no implicit reference to the presenter; the Context
	 * is held weakly, while the listener is held strongly until the handler itself is released.
	 */
	private static class SocketHandler extends Handler {
		private final WeakReference<Context> mContextWeakReference;
		private final SocketResponseListener listener;

		/**
		 * Uses the no-Looper Handler constructor, which binds to the calling thread's Looper.
		 * requestAndCallback must therefore run on a thread that has one, such as the main thread,
		 * or construction throws.
		 */
		SocketHandler(Context context, SocketResponseListener listener) {
			mContextWeakReference = new WeakReference<>(context);
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			// If the Context has been garbage collected by the time the reply arrives, the message
			// is dropped and the listener is never called.
			Context context = mContextWeakReference.get();

			if (context != null) {
				switch (msg.what) {
					// Code 100000 is treated as failure, and msg.obj must then be a
					// SocketResponseForm.SocketResponseData or the cast throws.
					case 100000:
						listener.onError((SocketResponseForm.SocketResponseData) msg.obj);
						break;
					// Code 100001 passes msg.obj to onSuccess without a cast; other codes are
					// ignored, so the listener receives no callback for them.
					case 100001:
						listener.onSuccess(msg.obj);
						break;
					default:
						break;
				}
			}
		}
	}
}
