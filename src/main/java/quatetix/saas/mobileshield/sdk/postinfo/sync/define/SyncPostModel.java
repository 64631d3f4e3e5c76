package quatetix.saas.mobileshield.sdk.postinfo.sync.define;

import androidx.annotation.NonNull;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.SignInfoListDataBean;

/**
 * 上传信息
 */
public interface SyncPostModel {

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
	 * @param loginid
	 * @param passwd
	 * @param comname
	 * @param phone
	 * @param email
	 * @throws Exception
	 */
	void register(@NonNull String loginid, @NonNull String passwd, @NonNull String comname, @NonNull String phone,
				  @NonNull String email) throws Exception;

	/**
	 * 终端注册是否成功
	 * @param loginid
	 * @throws Exception
	 */
	void canRegisterUser(@NonNull String loginid) throws Exception;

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
	void recordCert(@NonNull String loginid, int keyLength, @NonNull String algType,int operType, String encCert, String
			signCert, String encPrivate) throws Exception;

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
	CertInfoDataBean getCert(@NonNull String loginid, int keyLength, @NonNull String algType) throws Exception;

	/**
	 * 密钥对证书新增
	 * 
	 * @param loginid
	 *            用户id
	 * @param keyLength
	 *            算法长度 RSA :RSA_1024,RSA_2048 SM2: -1
	 * @param algType
	 *            算法类型
	 * @throws Exception
	 */
	CertBaseDataBean getCertInfo(@NonNull String loginid, int keyLength, @NonNull String algType) throws Exception;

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
    void deleteKey(@NonNull String loginid, int keyLength, @NonNull String algType) throws Exception;




	/**
	 * 密钥对签名备份列表获取
	 *
	 * @param loginid
	 *            用户id
	 * @return SignInfoListDataBean
	 * @throws Exception
	 */
	SignInfoListDataBean getSignInfoList(@NonNull String loginid) throws Exception;


}
