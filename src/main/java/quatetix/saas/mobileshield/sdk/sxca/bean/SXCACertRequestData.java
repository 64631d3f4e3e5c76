package quatetix.saas.mobileshield.sdk.sxca.bean;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * The certData of an SXCA certificate operation (generate, change, delay, revoke): the server's
 * random, the business code, the subject and the validity.
 */
public class SXCACertRequestData extends BaseRequestData {
    public String requestID;
    public String certType;
    public String commonName;
    public String organizationName;
    public String countryName;
    public String notBefore;
    public String notAfter;
    public String algorithm;
    public String random;
    public String businessCode;
}
