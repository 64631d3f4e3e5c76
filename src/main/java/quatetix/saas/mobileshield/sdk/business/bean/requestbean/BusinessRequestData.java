package quatetix.saas.mobileshield.sdk.business.bean.requestbean;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * The certData of the business model's own requests: the public key it registers (X.509, Base64),
 * a P10 (Base64), the subject it asks for, data and signature to verify with their algorithm, the
 * new PIN digest, or the state a user query asks for.
 */
public class BusinessRequestData extends BaseRequestData {
    public String publicKey;
    public String p10;
    public String certInfo;
    public String data;
    public String signature;
    public String algorithm;
    public String newPin;
    public Integer stateType;
}
