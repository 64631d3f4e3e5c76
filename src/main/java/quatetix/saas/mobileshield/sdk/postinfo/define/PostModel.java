package quatetix.saas.mobileshield.sdk.postinfo.define;

import androidx.annotation.NonNull;

import quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody.BusRegisterBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnYSListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ISecretKeyListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ISignInfoListReturnListener;

public interface PostModel {

	String ALGORITHM_TYPE_SM2 = "SM2";
	String ALGORITHM_TYPE_RSA = "RSA";
	int RSA_1024 = 1024;
	int RSA_2048 = 2048;

	int OPERATE_TYPE_C33 = 0;
	int OPERATE_TYPE_C31_SIGN_CERT = 1;// 31签名证书
	int OPERATE_TYPE_C31_ENC_CERT = 2;// 31加密证书
	int OPERATE_TYPE_C31_ENC_PRIVATE = 3;
	int OPERATE_TYPE_C32_SIGN_CERT__ENC_CERT = 4;
	int OPERATE_TYPE_C32_SIGN_CERT__ENC_PRIVATE = 5;
	int OPERATE_TYPE_C32_ENC_CERT__ENC_PRIVATE = 6;

	/**
	 * 终端注册
	 * 
	 * @param loginid
	 * @param passwd
	 * @param comname
	 * @param phone
	 * @param email
	 * @param listener
	 * @throws Exception
	 */
	void register(@NonNull String loginid, @NonNull String passwd, @NonNull String comname, @NonNull String phone, @NonNull
			String email, @NonNull ILoginReturnListener listener) throws Exception;

	void register(@NonNull BusRegisterBean loginid, @NonNull ILoginReturnListener listener) throws Exception;

	void register(@NonNull String loginid, @NonNull String passwd, @NonNull String comname, @NonNull String phone, @NonNull
			String email, @NonNull ISecretKeyListener signInfoReturnListener) throws Exception;

	void login(@NonNull String loginid, @NonNull String passwd, @NonNull ILoginReturnListener listener) throws Exception;

	void loginYS(@NonNull String loginid, @NonNull String passwd, @NonNull ILoginReturnYSListener  listener) throws Exception;
	/**
	 * 终端注册是否成功
	 * 
	 * @param loginid
	 * @param listener
	 */
	void canRegisterUser(@NonNull String loginid, @NonNull ILoginReturnListener listener) throws Exception;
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
	 * @param listener
	 *            请求结果
	 * @throws Exception
	 */
	void recordCert(@NonNull String loginid, int keyLength, @NonNull String algType,int operType, String encCert, String
			signCert, String encPrivate, @NonNull ILoginReturnListener listener) throws Exception;

	/**
	 * 密钥对签名备份
	 * 
	 * @param loginid
	 *            用户id
	 * @param signName
	 *            签名命名
	 * @param signInfo
	 *            签名值
	 * @param algType
	 *            算法类型
	 * @param listener
	 *            请求返回结果
	 * @throws Exception
	 */
	void saveSignInfo(@NonNull String loginid, String signName, String signInfo,
			int algType, @NonNull ISecretKeyListener listener) throws Exception;

	/**
	 * 密钥对签名备份列表获取
	 * 
	 * @param loginid
	 *            用户id
	 * @param listener
	 *            回调结果
	 * @throws Exception
	 */
	void getSignInfoList(@NonNull String loginid, @NonNull ISignInfoListReturnListener listener) throws Exception;

	/**
	 * 密钥对获取
	 * 
	 * @param loginid
	 *            用户id
	 * @param keyLength
	 *            算法长度 RSA :RSA_1024,RSA_2048 SM2: -1
	 * @param algType
	 *            算法类型
	 * @param listener
	 *            回调结果
	 * @throws Exception
	 */
	void getCert(@NonNull String loginid, int keyLength, @NonNull String algType, @NonNull ICertInfoReturnListener
			listener) throws Exception;

	/**
     * 删除密钥对
     *
     * @param loginid
     *            用户id
     * @param keyLength
     *            算法长度 RSA :RSA_1024,RSA_2048 SM2: -1
     * @param algType
     *            算法类型
     * @param listener
     *            请求返回结果
     * @throws Exception
     */
    void deleteKey(@NonNull String loginid, int keyLength, @NonNull String algType, @NonNull ILoginReturnListener
            listener) throws Exception;
	/**
	 * 密钥对证书新增
	 * 
	 * @param loginid
	 *            用户id
	 * @param keyLength
	 *            算法长度 RSA :RSA_1024,RSA_2048 SM2: -1
	 * @param algType
	 *            算法类型
	 * @param listener
	 *            回调结果
	 * @throws Exception
	 */
	void getCertInfo(@NonNull String loginid, int keyLength, @NonNull String algType, @NonNull
			ICertListReturnListener listener) throws Exception;



	/**
	 * 修改用户密码
	 * 
	 * @param deviceid
	 *            签名band id
	 * @param appid
	 *            包名
	 * @param newpassword
	 *            新密码
	 * @param listener
	 *            请求结果
	 * @throws Exception
	 */
	void changePassword(@NonNull String deviceid, @NonNull String appid, @NonNull String newpassword, @NonNull
			ISecretKeyListener listener) throws Exception;

	/**
	 * 密钥方案二第一次获取密钥
	 * 
	 * @param deviceid
	 *            用户签名band id
	 * @param appid
	 *            用户包名标识
	 * @param listener
	 *            请求结果
	 * @throws Exception
	 */
	void getSecretKey1(@NonNull String deviceid, @NonNull String appid, @NonNull ISecretKeyListener
			listener) throws Exception;

}
