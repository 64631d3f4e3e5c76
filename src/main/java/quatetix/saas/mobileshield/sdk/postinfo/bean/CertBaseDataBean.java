package quatetix.saas.mobileshield.sdk.postinfo.bean;

/**
 * The certinfo reply: the recorded certificate's id and trust id.
 */
public class CertBaseDataBean {
    public Cert cert;

    public static class Cert {
        public String certId;
        public String trust;
    }
}
