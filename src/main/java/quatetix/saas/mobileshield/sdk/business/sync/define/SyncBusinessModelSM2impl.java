package quatetix.saas.mobileshield.sdk.business.sync.define;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.business.utils.RequestMethodSM2;

/**
 * SM2 implementation. KeyType is accepted to match the base signatures, but no method in this
 * class forwards it.
 */
public class SyncBusinessModelSM2impl extends SyncBusinessModel {

    private final RequestMethodSM2 mRequestMethodSM2;
    private final String companyId;
    private final String secretKey;
    private final String packageName;
    /**
     * 自定义 head 信息
     */
    private Map<String, String> headers = null;

    public SyncBusinessModelSM2impl(@NonNull Context mCtx, @NonNull String companyId,
                                    @NonNull String secretKey, Map<String, String> headers) {
        this.mRequestMethodSM2 = new RequestMethodSM2(mCtx);
        this.companyId = companyId;
        this.secretKey = secretKey;
        // Read once at construction, so all calls report the package of the context given here.
        this.packageName = BusinessLocalPublicUtils.getPackageName(mCtx);
        this.headers = headers;
    }

    public SyncBusinessModelSM2impl(@NonNull Context mCtx, @NonNull String companyId,
                                    @NonNull String secretKey) {
        this(mCtx, companyId, secretKey, null);
    }


    /**
     * 生成证书密钥对，公钥以及自签名证书以 base64 的样式返回。
     *
     * @param alias     密钥别名
     * @param pin     pin
     * @return 注册结果。 如果注册成功，返回注册的证书 id， 如果注册失败，返回带有错误描述的注册结果。
     * @throws Exception 异常
     */
    @Override
    public String generateKey(int KeyType,@NonNull String alias, @NonNull String pin,
                              @Nullable String label) throws Exception {

        // label goes before alias and pin, as in the RSA version, but without KeyType.
        return mRequestMethodSM2.generateKeySM2(companyId, packageName, secretKey, label, alias, pin);
    }

    /**
     * 获取 PFX 证书请求 CSR，base64 样式返回。
     *
     * @param alias     证书别名
     * @param pin        pin
     * @param label      alias
     * @param _dn    证书主题
     * @return 返回申请好的 pfx 证书。base64 格式。
     * @throws Exception 异常
     */
    @Override
    public String generateCSR(int KeyType,@NonNull String alias, @NonNull String pin, @NonNull String label,@NonNull String _dn)
        throws Exception {

        return mRequestMethodSM2.generateCSRSM2(companyId, packageName, secretKey, label, alias, pin, _dn);

    }

    /**
     * 生成签名值
     * @param alias               证书别名
     * @param signatureAlgorithm  签名算法 SM2-SM3 or RSA-SHA256
     * @param data                 待签名的数据
     * @return base64 格式的签名值
     */
    @Override
    public String sign(int KeyType, @NonNull String alias, @NonNull String signatureAlgorithm, @NonNull byte[] data) throws Exception {

        // Returned unchanged from signSM2Sync; the documented form is base64.
        String strSignature = mRequestMethodSM2.signSM2Sync(companyId, packageName, secretKey, alias, signatureAlgorithm, data);

        return strSignature;

    }


    /**
     * 本地端验证 base64 格式签名值验证
     *
     * @param KeyType
     * @param alias         证书别名
     * @param data              待签名的数据
     * @param publicKey         公钥------具体形式三个特征
     * @return 返回验证结果
     */
    @Override
    public boolean localVerify(int KeyType, @NonNull String alias,
                               @NonNull byte[] data, @NonNull String publicKey) throws Exception {
        
        // publicKey arrives as base64 text and is decoded before the call. The second argument is
        // forwarded as the alias.
        return mRequestMethodSM2.localVerifySM2(alias, data, BusinessLocalPublicUtils.base64decode(publicKey));
    }

    /**
     * 服务器端验证 base64 格式签名值验证
     *
     * @param alias         证书别名
     * @param data              待签名的数据
     * @param signature         签名值
     * @return 返回验证结果
     */
    @Override
    public boolean serverVerify(int KeyType, @NonNull String alias, @NonNull byte[] data,
                                @NonNull String signature) throws Exception {
        // The signature is base64-decoded here, so callers pass the encoded text.
        return mRequestMethodSM2.serverVerifySM2(companyId, packageName, secretKey, alias, data, BusinessLocalPublicUtils.base64decode(signature));
    }


    /**
     * 验证密钥别名，在本地存在密钥时，获取公钥信息
     *
     * @param  alias 密钥别名
     * @return 本地不存在密钥时返回null，存在密钥且有公钥信息时，获取公钥信息
     */
    @Override
    public String keyExist(int KeyType, @NonNull String alias) throws Exception {

        // keyExist and changePin are the only calls that go through setHeaders. keyExist takes no
        // package name.
        return mRequestMethodSM2.setHeaders(headers).keyExist(alias, companyId, secretKey);
    }

    /**
     * 加密内容
     * @param alias   密钥别名
     * @param data    内容
     * @return 返回结果
     */
    @Override
    public byte[] encData(int KeyType, @NonNull String alias, byte[] data) throws Exception {

        // Encryption uses only the alias, with no PIN or server credentials.
        return mRequestMethodSM2.encData(alias,data);

    }

    /**
     * 解密内容
     *
     * @param alias                密钥别名
     * @param pin                  pin
     * @param data                 密文
     * @return 解密结果
     */
    @Override
    public byte[] decData(int KeyType, @NonNull String alias, @NonNull String pin,
                          @NonNull byte[] data) throws Exception {

        return mRequestMethodSM2.decData(companyId, packageName, secretKey, alias, pin, data);
    }


    /**
     * 证书形式用公钥验签
     *
     * @param cert          证书
     * @param content       内容
     * @param signatureText 签名
     * @return 验签结果
     * @throws Exception 异常
     */
    @Override
    public boolean certVerifySignature(byte[] cert, byte[] content, byte[] signatureText,int paddingMode) throws Exception {
        // A static call that never receives paddingMode, so the padding argument has no effect for
        // SM2.
        return RequestMethodSM2.certVerifySignature(cert, content, signatureText);
    }


    /**
     * 修改 pin
     *
     * @param alias      用户标识
     * @param oldPin     旧口令
     * @param newPin     新口令
     * @return 修改结果
     */
    @Override
    public boolean changePin(int KeyType, @NonNull String alias, @NonNull String oldPin,
                             @NonNull String newPin) throws Exception {
        return mRequestMethodSM2.setHeaders(headers).changePin(companyId, packageName, secretKey, alias, oldPin, newPin);

    }


    /**
     * 检测 pin
     * @param alias     证书别名
     * @param pin     证书密码
     * @return 是否成功
     */
    @Override
    public boolean checkPin(int KeyType, @NonNull String alias, @NonNull String pin) throws Exception {

        return mRequestMethodSM2.verifySM2PIN(companyId, packageName, secretKey, alias, pin);
    }

    @Override
    public String getPublicKey(int KeyType, @NonNull String userId) throws Exception {

        // Looked up by userId alone, with no companyId or secretKey.
        return mRequestMethodSM2.getLocalPublicKey(userId);

    }


}
