package quatetix.saas.mobileshield.sdk.cert.base.bean;

/**
 * The request of the business socket: who asks (company, user, PIN digest, device) and what.
 */
public class CertRequest {
    public String companyId;
    public String secretKey;
    public String keyType;
    public int keyLen;
    public String userId;
    public String username;
    public String pin;
    public String command;
    public String certCommand;
    public String appId;
    public String udid;
    public String phoneBrand;
    public BaseRequestData certData;
}
