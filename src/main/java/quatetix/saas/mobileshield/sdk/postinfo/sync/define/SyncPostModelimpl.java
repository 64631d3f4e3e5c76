/*
 * Synchronous client for the MobileShield service: each public call checks its inputs, fills one
 * RequestInfo.Data with the app package name, company id, secret key, a udid from
 * BusinessLocalPublicUtils.getId and the call's own fields, sets a command string, and blocks in
 * requestAndCallback until SyncDownLoadDataThreadOkHttp returns a parsed bean. Every request goes
 * to the URL chosen once in the constructor and carries whatever header map the instance holds at
 * that moment. Failures reach callers as thrown exceptions, either the plain Exception from local
 * checks or SyncMobileShieldException from the request. Methods that return nothing count a call
 * without an exception as success.
 */
package quatetix.saas.mobileshield.sdk.postinfo.sync.define;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.LoginReturnDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.SignInfoListDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody.RequestInfo;
import quatetix.saas.mobileshield.sdk.postinfo.utils.PostInfoLocalUtils;
import quatetix.saas.mobileshield.sdk.postinfo.utils.SyncDownLoadDataThreadOkHttp;

/**
 * Holds no per-request state besides the header map, so any call can be made without an earlier
 * one; deleteKey is the only method that also changes data on the device.
 */
public class SyncPostModelimpl implements SyncPostModel {

	/**
	 * Read from the context once at construction and sent as appId in every request.
	 */
	private final String packageName;

	private final String companyId;
	private final String secretKey;
	private final Context mContext;

	/**
	 * Not final but only written in the constructor, so a change to AddressConfig.post_url after
	 * construction does not reach this instance.
	 */
	private String mPostRequestIp;
	/**
	 * May be null; it is passed as it stands to setHeaders on the request builder each time.
	 */
	private Map<String, String> headers = null;
	public SyncPostModelimpl(@NonNull Context context, @NonNull
			String companyId, @NonNull String secretKey, Map<String, String> headers) {
		this.mContext = context;
		this.companyId = companyId;
		this.secretKey = secretKey;
		packageName = PostInfoLocalUtils.getPackageName(mContext);
		// The URL is picked in priority order: the static AddressConfig.post_url, then the
		// post_url string resource, then a fixed built-in address if the resource cannot be read.
		if (AddressConfig.post_url != null)
			this.mPostRequestIp = AddressConfig.post_url;
		else
			try {
				this.mPostRequestIp = mContext.getResources().getString(R.string.post_url);
			} catch (Exception e) {
				this.mPostRequestIp = "http://203.0.113.10:9080/MobileShield/mobileshield.do";
			}
		this.headers = headers;
	}

	public SyncPostModelimpl(@NonNull Context context, @NonNull
			String companyId, @NonNull String secretKey) {
		this(context, companyId, secretKey, null);
	}

	/**
	 * Creates the map lazily on first use. When a map came from the constructor or setHeaders, the
	 * entry is put straight into that caller's map, so the caller sees it too.
	 */
	public void addHeader(String key, String value) {
		if (headers == null) {
			headers = new HashMap<>();
		}
		headers.put(key, value);
	}

	/**
	 * 密钥对证书新增
	 * @param loginid
	 *            用户id
	 * @param keyLength
	 *            算法长度 RSA :RSA_1024,RSA_2048 SM2: -1
	 * @param algType
	 *            算法类型
	 * @return CertBaseDataBean
	 * @throws Exception
	 */
	@Override
	public CertBaseDataBean getCertInfo(@NonNull String loginid, int keyLength, @NonNull String algType) throws Exception {
		// Checks run in a fixed order (empty fields, then algorithm name, then RSA length), so the
		// first failing rule decides the message. For example ("RSA", 512) passes the first two
		// and throws "algorithm length:512 and algType:RSA does not match.".
		if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId)
				|| PostInfoLocalUtils.parameterIsEmptyOrNull(loginid)
				|| PostInfoLocalUtils.parameterIsEmptyOrNull(algType)) {
					throw new Exception("parameterIsEmptyOrNull");
		}
		if (!"RSA".equals(algType) && !"SM2".equals(algType)) {
			throw new Exception(" algType :" + algType + " does not support.");
		}
		// Only RSA lengths are checked; for SM2 any keyLength, including -1, is accepted and then
		// ignored.
		if ("RSA".equals(algType) && keyLength != 1024 && keyLength != 2048) {
			throw new Exception("algorithm length:" + keyLength + " and algType:" + algType + " does not match.");
		}
		RequestInfo info = new RequestInfo();

		final RequestInfo.Data data = info.new Data();
		data.appId = packageName;
		data.secretKey = secretKey;
		data.udid = BusinessLocalPublicUtils.getId(mContext, loginid);
		data.companyId = companyId;
		data.loginid = loginid;
		// The wire type joins name and length for RSA, e.g. "RSA" with 2048 gives "RSA2048", while
		// SM2 is sent as plain "SM2".
		if ("SM2".equals(algType)) {
			data.type = algType;
		} else {
			data.type = "" + algType + keyLength;
		}
		info.command = "certinfo";
		info.data = data;
		// The cast relies on requestAndCallback handing back an object of the class passed to it;
		// a different type would fail here with ClassCastException.
		return (CertBaseDataBean) requestAndCallback(info,  CertBaseDataBean.class);
	}

	/**
	 * 密钥对签名备份列表获取
	 * @param loginid
	 *            用户id
	 * @return SignInfoListDataBean
	 * @throws Exception
	 */
	@Override
	public SignInfoListDataBean getSignInfoList(@NonNull String loginid ) throws Exception {
		// Takes no algorithm, so only the company id and login id are checked, and data.type is
		// never set.
		if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) ||PostInfoLocalUtils.parameterIsEmptyOrNull(loginid)){
			throw new Exception("parameterIsEmptyOrNull");
		}
		RequestInfo info = new RequestInfo();
		final RequestInfo.Data data = info.new Data();
		data.appId = packageName;
		data.secretKey = secretKey;
		data.loginid = loginid;
		data.udid = BusinessLocalPublicUtils.getId(mContext, loginid);
		data.companyId = companyId;
		info.command = "signinfo";
		info.data = data;
		return (SignInfoListDataBean)requestAndCallback(info,  SignInfoListDataBean.class);
	}

	/**
	 * 终端注册
	 * @param loginid
	 * @param passwd
	 * @param comname
	 * @param phone
	 * @param email
	 * @throws Exception
	 */
	@Override
	public void register(@NonNull String loginid, @NonNull String passwd, @NonNull String comname, @NonNull String phone,
						 @NonNull String email) throws Exception {
		// All six inputs must be non-empty; one empty value stops the request before any network
		// call.
		if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) || PostInfoLocalUtils.parameterIsEmptyOrNull(loginid)
				|| PostInfoLocalUtils.parameterIsEmptyOrNull(passwd) || PostInfoLocalUtils.parameterIsEmptyOrNull(comname)
				|| PostInfoLocalUtils.parameterIsEmptyOrNull(phone) || PostInfoLocalUtils.parameterIsEmptyOrNull(email)) {
					throw new Exception("parameterIsEmptyOrNull");
		}
		RequestInfo info = new RequestInfo();
		final RequestInfo.Data data = info.new Data();
		data.appId = packageName;
		data.secretKey = secretKey;
		data.udid = BusinessLocalPublicUtils.getId(mContext, loginid);
		data.companyId = companyId;
		data.comname = comname;
		data.phone = phone;
		data.email = email;
		data.loginid = loginid;
		data.passwd = passwd;
		info.command = "register";
		info.data = data;
		// The parsed LoginReturnDataBean is dropped, so a caller learns the outcome only from
		// whether an exception was thrown.
		requestAndCallback(info,  LoginReturnDataBean.class);
	}
	/**
	 * 终端注册是否成功
	 * @param loginid
	 * @throws Exception
	 */
	@Override
	public void canRegisterUser(@NonNull String loginid) throws Exception {
		if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) || PostInfoLocalUtils.parameterIsEmptyOrNull(loginid)){
			throw new Exception("parameterIsEmptyOrNull");
		}
		RequestInfo info = new RequestInfo();
		final RequestInfo.Data data = info.new Data();
		data.appId = packageName;
		data.secretKey = secretKey;
		data.loginid = loginid;
		data.companyId = companyId;
		data.udid = BusinessLocalPublicUtils.getId(mContext, loginid);
		// The command sent is "verifyUser", which does not match the method name, so search for
		// this string when tracing server logs.
		info.command = "verifyUser";
		info.data = data;
		requestAndCallback(info,  LoginReturnDataBean.class);
	}

	/**
	 * 密钥对存证
	 *
	 * @param loginid
	 *            用户id
	 * @param keyLength
	 *            算法长度 RSA :RSA_1024,RSA_2048 SM2: -1
	 * @param algType
	 *            算法类型
	 * @param operType
	 *            存证场景: OPERATE_TYPE_C33 = 0;
	 *            OPERATE_TYPE_C31_SIGN_CERT = 1;// 31签名证书
	 *            OPERATE_TYPE_C31_ENC_CERT = 2;// 31加密证书
	 *            OPERATE_TYPE_C31_ENC_PRIVATE = 3;
	 *            OPERATE_TYPE_C32_SIGN_CERT__ENC_CERT = 4;
	 *            OPERATE_TYPE_C32_SIGN_CERT__ENC_PRIVATE = 5;
	 *            OPERATE_TYPE_C32_ENC_CERT__ENC_PRIVATE = 6;
	 * @param encCert
	 *            加密证书
	 * @param signCert
	 *            签名证书
	 * @param encPrivate
	 *            加密私钥
	 * @throws Exception
	 */
	@Override
	public void recordCert(@NonNull String loginid, int keyLength, @NonNull String algType, int operType, String encCert, String
			signCert, String encPrivate) throws Exception {
		if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) || PostInfoLocalUtils.parameterIsEmptyOrNull(loginid)
				|| PostInfoLocalUtils.parameterIsEmptyOrNull(algType)) {
			throw new Exception("parameterIsEmptyOrNull");
		}
		if (!"RSA".equals(algType) && !"SM2".equals(algType)) {
			throw new Exception(" algType :" + algType + " does not support.");
		}
		if ("RSA".equals(algType) && keyLength != 1024 && keyLength != 2048) {
			throw new Exception("algorithm length:" + keyLength + " and algType:" + algType + " does not match.");
		}
		RequestInfo info = new RequestInfo();
		final RequestInfo.Data data = info.new Data();
		data.appId = packageName;
		data.secretKey = secretKey;
		data.loginid = loginid;
		data.companyId = companyId;
		data.udid = BusinessLocalPublicUtils.getId(mContext, loginid);
		if ("SM2".equals(algType)) {
			data.type = algType;
		} else {
			data.type = "" + algType + keyLength;
		}
		// A null certificate or key field is never assigned, leaving that Data field as the Data
		// constructor set it; the strings are not checked for being empty.
		if (encCert != null) {
			data.encCert = encCert;

		}
		if (encPrivate != null) {
			data.encPrivate = encPrivate;

		}
		if (signCert != null) {
			data.signCert = signCert;

		}
		// operType is sent as its decimal text, e.g. OPERATE_TYPE_C32_SIGN_CERT__ENC_CERT becomes
		// "4"; nothing here checks that it falls in the 0 to 6 range.
		data.operType = "" + operType;
		info.command = "updateCert";
		info.data = data;
		requestAndCallback(info,  LoginReturnDataBean.class);
	}

	/**
	 * 密钥对获取
	 *
	 * @param loginid
	 *            用户id
	 * @param keyLength
	 *            算法长度 RSA :RSA_1024,RSA_2048 SM2: -1
	 * @param algType
	 *            算法类型
	 * @throws Exception
	 */
	@Override
	public CertInfoDataBean getCert(@NonNull String loginid, int keyLength, @NonNull String algType) throws Exception {
		if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) || PostInfoLocalUtils.parameterIsEmptyOrNull(loginid)
				|| PostInfoLocalUtils.parameterIsEmptyOrNull(algType)) {
			throw new Exception("parameterIsEmptyOrNull");
		}
		if (!"RSA".equals(algType) && !"SM2".equals(algType)) {
			throw new Exception(" algType :" + algType + " does not support.");
		}
		if ("RSA".equals(algType) && keyLength != 1024 && keyLength != 2048) {
			throw new Exception("algorithm length:" + keyLength + " and algType:" + algType + " does not match.");
		}
		RequestInfo info = new RequestInfo();
		final RequestInfo.Data data = info.new Data();
		data.appId = packageName;
		data.secretKey = secretKey;
		data.loginid = loginid;
		data.companyId = companyId;
		data.udid = BusinessLocalPublicUtils.getId(mContext, loginid);
		if ("SM2".equals(algType)) {
			data.type = algType;
		} else {
			data.type = "" + algType + keyLength;
		}
		info.command = "getCert";
		info.data = data;
		return (CertInfoDataBean) requestAndCallback(info,  CertInfoDataBean.class);
	}
	/**
     * 删除密钥对
     *
     * @param loginid
     *            用户id
     * @param keyLength
     *            算法长度 RSA :RSA_1024,RSA_2048 SM2: 256
     * @param algType
     *            算法类型
     * @throws Exception
     */
    @Override
    public void deleteKey(@NonNull String loginid, int keyLength, @NonNull String algType) throws Exception {
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) || PostInfoLocalUtils.parameterIsEmptyOrNull(loginid)
                || PostInfoLocalUtils.parameterIsEmptyOrNull(algType)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!"RSA".equals(algType) && !"SM2".equals(algType)) {
            throw new Exception(" algType :" + algType + " does not support.");
        }
        if ("RSA".equals(algType) && keyLength != 1024 && keyLength != 2048) {
            throw new Exception("algorithm length:" + keyLength + " and algType:" + algType + " does not match.");
        }
        RequestInfo info = new RequestInfo();
        final RequestInfo.Data data = info.new Data();
        data.appId = packageName;
        data.secretKey = secretKey;
        data.loginid = loginid;
        data.companyId = companyId;
        data.udid = BusinessLocalPublicUtils.getId(mContext, loginid);
        if ("SM2".equals(algType)) {
            // For SM2 the given keyLength is replaced by 256 before the local delete below, so
            // ("SM2", -1) removes the local entry stored under 256.
            keyLength = 256;
            data.type = algType;
        } else {
            data.type = "" + algType + keyLength;
        }
        info.command = "delKey";
        info.data = data;
        requestAndCallback(info,  LoginReturnDataBean.class);
        // Runs only after the server call returns without throwing, so a failed delKey leaves the
        // local serialized data in place.
        PostInfoLocalUtils.deleteSerializeData(mContext,loginid,algType,keyLength);
    }
    /**
     * 密钥信息获取
     *
     * @param loginid
     *            用户id
     * @param keyLength
     *            算法长度 RSA :RSA_1024,RSA_2048 SM2: -1
     * @param algType
     *            算法类型
     * @throws Exception
     */
    public InfoBaseDataBean getPubKey(@NonNull String loginid, int keyLength, @NonNull String algType) throws Exception {
        // Same checks and type building as getCert; it differs only in the "getInfo" command and
        // the InfoBaseDataBean result. It is public but not part of SyncPostModel, so it is
        // reached only through this class.
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) || PostInfoLocalUtils.parameterIsEmptyOrNull(loginid)
                || PostInfoLocalUtils.parameterIsEmptyOrNull(algType)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!"RSA".equals(algType) && !"SM2".equals(algType)) {
            throw new Exception(" algType :" + algType + " does not support.");
        }
        if ("RSA".equals(algType) && keyLength != 1024 && keyLength != 2048) {
            throw new Exception("algorithm length:" + keyLength + " and algType:" + algType + " does not match.");
        }
        RequestInfo info = new RequestInfo();
        final RequestInfo.Data data = info.new Data();
        data.appId = packageName;
        data.secretKey = secretKey;
        data.loginid = loginid;
        data.companyId = companyId;
        data.udid = BusinessLocalPublicUtils.getId(mContext, loginid);
        if ("SM2".equals(algType)) {
            data.type = algType;
        } else {
            data.type = "" + algType + keyLength;
        }
        info.command = "getInfo";
        info.data = data;
        return (InfoBaseDataBean) requestAndCallback(info,  InfoBaseDataBean.class);
    }

	private Object requestAndCallback(Object object, Class obj) throws  SyncMobileShieldException{
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		// The whole RequestInfo, with the secret key and any password in its Data, becomes the
		// JSON body posted to mPostRequestIp. The call blocks the current thread until
		// startBusiness returns, so it should not run on the main thread.
		Object result = new SyncDownLoadDataThreadOkHttp(mContext, "post",obj).setUrl(mPostRequestIp)
				.addParams(gson.toJson(object))
				.setHeaders(headers)
				.startBusiness();
		return result;
	}

	/**
	 * Replaces the whole map, dropping any headers added earlier with addHeader; passing null
	 * makes later requests send no extra headers until addHeader creates a new map.
	 */
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}
}
