package quatetix.saas.mobileshield.sdk.sxca.bean;

/**
 * The Data of an SXCA reply: the server's random (RandomSXCA), the business code (BusinesscodeSXCA,
 * as appId) or the certificate issued (responseCert), with the result code and message.
 */
public class SXCACertResponseStr {
    public String result;
    public String msg;
    public String randomB;
    public String appId;
    public SXCACertResponseCert responseCert;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
