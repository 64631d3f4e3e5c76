package quatetix.saas.mobileshield.sdk.cert.hg.bean.request;

/**
 * The request of the customs (Hg) certificate revocation, sent as the socket line's Data.
 */
public class HgCertRequest {
    public String udid;
    public String seqNumber;
    public String idNumber;
    public String unitedNo;
    public String clientType;
    public String appType;
    public String userId;
    public int keyLen;
    public String cardType;
    public String keyType;
    public String opName;
    public String secretKey;
    public String command;
    public String pin;
    public String companyId;
    public String depType;
    public String idType;
    public String depInCode;
    public String operType;
}
