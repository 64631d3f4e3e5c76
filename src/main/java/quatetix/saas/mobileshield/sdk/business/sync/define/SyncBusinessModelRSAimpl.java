package quatetix.saas.mobileshield.sdk.business.sync.define;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.business.utils.RequestMethodRSA;

/**
 * RSA-backed implementation. Every server-bound call forwards the companyId, package name and
 * secretKey fixed at construction, together with the caller's KeyType.
 */
public class SyncBusinessModelRSAimpl extends SyncBusinessModel {

    private final RequestMethodRSA mRequestMethodRSA;
    private final String companyId;
    private final String packageName;
    private final String secretKey;
    /**
     * Not final, and null when built through the three-argument constructor.
     */
    private Map<String, String> headers = null;

    public SyncBusinessModelRSAimpl(@NonNull Context mCtx,
                                    @NonNull String companyId,
                                    @NonNull String secretKey,
                                    Map<String, String> headers
    ) {
        mRequestMethodRSA = new RequestMethodRSA(mCtx);
        this.companyId = companyId;
        this.secretKey = secretKey;
        // The package name is read once here, so every call from this instance reports the package
        // of the context given at construction.
        this.packageName = BusinessLocalPublicUtils.getPackageName(mCtx);
        this.headers = headers;
    }

    public SyncBusinessModelRSAimpl(@NonNull Context mCtx, @NonNull String companyId,
                                    @NonNull String secretKey) {
        // Same as the four-argument form with no custom headers.
        this(mCtx, companyId, secretKey, null);
    }


    /**
     * 生成证书密钥对，公钥以及自签名证书以 base64 的样式返回。
     *
     * @param KeyType 密钥类型
     * @param alias     密钥别名
     * @param pin     pin
     * @return 注册结果。 如果注册成功，返回注册的证书 id， 如果注册失败，返回带有错误描述的注册结果。
     * @throws Exception 异常
     */
    @Override
    public String generateKey(int KeyType,@NonNull String alias,
        @NonNull String pin, @Nullable String label) throws Exception {
        // Argument order differs from this method's: label goes before alias and pin.
        return mRequestMethodRSA.generateKeyRSA(companyId, packageName, secretKey, KeyType, label, alias, pin);
    }

    /**
     * 获取 PFX 证书请求 CSR，base64 样式返回。
     *
     * @param KeyType    密钥类型
     * @param alias      证书 id
     * @param pin        pin
     * @param subject    证书主题
     * @return 返回申请好的 pfx 证书。base64 格式。
     * @throws Exception 异常
     */
    @Override
    public String generateCSR(int KeyType,@NonNull String alias, @NonNull String pin,
        @NonNull String label,@NonNull String subject) throws Exception {
        // RequestMethodRSA takes label, alias, pin and then subject. Keep that order if this
        // signature changes.
        return mRequestMethodRSA.generateCSRRSA(companyId, packageName, secretKey, KeyType,label, alias, pin ,subject);
    }

    /**
     * 生成签名值
     * @param KeyType          密钥类型
     * @param signatureAlgorithm  签名算法 SM2-SM3 or RSA-SHA256
     * @param data         待签名的数据
     * @return base64 格式的签名值
     */
    @Override
    public String sign(int KeyType,@NonNull String alias, @NonNull String signatureAlgorithm,
                    @NonNull byte[] data) throws Exception {

        return mRequestMethodRSA.signRSASync(companyId, packageName, secretKey, KeyType,alias, signatureAlgorithm, data);
    }


    /**
     * 本地端验证 base64 格式签名值验证
     *
     * @param KeyType          密钥类型
     * @param alias             密钥别名
     * @param data              待签名的数据
     * @param publicKey         公钥------具体形式三个特征
     * @return 返回验证结果
     */
    @Override
    public boolean localVerify(int KeyType,@NonNull String alias,
                               @NonNull byte[] data, @NonNull String publicKey) throws Exception {

        // The public key arrives as base64 text and is decoded before the call. The second
        // argument is forwarded as the key alias.
        return mRequestMethodRSA.localVerifyRSA(KeyType, alias, data, BusinessLocalPublicUtils.base64decode(publicKey));
    }

    /**
     * 服务器端验证 base64 格式签名值验证
     *
     * @param KeyType            密钥类型
     * @param alias             密钥别名
     * @param data              待签名的数据
     * @param signature         签名值
     * @return 返回验证结果
     */
    @Override
    public boolean serverVerify(int KeyType,@NonNull String alias,
                                @NonNull byte[] data, @NonNull String signature) throws Exception {
        // The signature is base64-decoded here, so callers pass the encoded text, not raw bytes.
        return mRequestMethodRSA.serverVerifyRSA(companyId, packageName, secretKey, KeyType, alias, data, BusinessLocalPublicUtils.base64decode(signature));
    }


    /**
     * 验证密钥别名，在本地存在密钥时，获取公钥信息
     *
     * @param KeyType              密钥类型
     * @param alias 密钥别名
     * @return 本地不存在密钥时返回null，存在密钥且有公钥信息时，获取公钥信息
     */
    @Override
    public String keyExist(int KeyType,@NonNull String alias) throws Exception {
        // Only keyExist and changePin go through setHeaders. keyExist takes the alias first and no
        // package name.
        return mRequestMethodRSA.setHeaders(headers).keyExist(alias, companyId, secretKey, KeyType);
    }

    /**
     * 加密内容
     * @param KeyType 密钥类型
     * @param alias   密钥别名
     * @param data    内容
     * @return 返回结果
     */
    @Override
    public byte[] encData(int KeyType,@NonNull String alias, byte[] data) throws Exception {
        // Encryption needs no PIN or server credentials; only decData forwards the PIN, companyId
        // and secretKey.
        return mRequestMethodRSA.encData(KeyType,alias,data);
    }

    /**
     * 解密内容
     *
     * @param KeyType  密钥类型
     * @param alias                密钥别名
     * @param pin                  pin
     * @param data                 密文
     * @return 解密结果
     */
    @Override
    public byte[] decData(int KeyType,@NonNull String alias, @NonNull String pin,
                          @NonNull byte[] data) throws Exception {
        return mRequestMethodRSA.decData(KeyType,companyId,packageName,secretKey,alias,pin,data);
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
    public boolean certVerifySignature(byte[] cert, byte[] content, byte[] signatureText, int paddingMode) throws Exception {
        // paddingMode is forwarded here, whereas the SM2 implementation does not use it.
        return mRequestMethodRSA.certVerifySignature(cert, content, signatureText, paddingMode);
    }

    /**
     * 修改 pin
     *
     * @param KeyType  密钥类型
     * @param alias        用户标识
     * @param oldPin       旧口令
     * @param newPin       新口令
     * @return 修改结果
     */
    @Override
    public boolean changePin(int KeyType, @NonNull String alias,
        @NonNull String oldPin, @NonNull String newPin) throws Exception {
        return mRequestMethodRSA.setHeaders(headers).changePin(KeyType, companyId, packageName, secretKey, alias, oldPin, newPin);
    }

    /**
     * 检测 pin
     *
     * @param KeyType  密钥类型
     * @param alias     用户id
     * @param pin     旧口令
     * @return 是否成功
     */
    @Override
    public boolean checkPin(int KeyType, @NonNull String alias, @NonNull String pin) throws Exception {

        return mRequestMethodRSA.checkRSAPIN(companyId, packageName, secretKey, KeyType, alias, pin);
    }

    @Override
    public String getPublicKey(int KeyType, @NonNull String userId) throws Exception {

        // Reads the key through the request object alone, with no companyId or secretKey.
        return mRequestMethodRSA.getLocalPublicKey(KeyType, userId);
    }

}
