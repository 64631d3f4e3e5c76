package quatetix.saas.mobileshield.sdk.business.bean.requestbean;

/**
 * One item of a batch decryption: the symmetric key encrypted to the user's public key, the data
 * encrypted with that key (SM4), and the CBC vector (null for ECB). All Base64.
 */
public class BxCipherDecObj {
    public String encKey;
    public String encData;
    public String iv;
}
