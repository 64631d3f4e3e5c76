package quatetix.saas.mobileshield.sdk.cert.base.bean;

/**
 * The mobile-shield account a certificate request is made for.
 */
public class BaseMSInfo {
    public String companyId;
    public String secretKey;
    public String keyType;
    public int algLength;
    public String username;
    public String pin;
}
