package quatetix.saas.mobileshield.sdk.business.bean.requestbean;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * The business data of a custom certificate (applicant, unit, card) sent as certData.
 */
public class CertBusData extends BaseRequestData {
    public String seqNumber;
    public String idNumber;
    public String unitedNo;
    public String appType;
    public String cardType;
    public String opName;
    public String depType;
    public String idType;
    public String depInCode;
    public String operType;
}
