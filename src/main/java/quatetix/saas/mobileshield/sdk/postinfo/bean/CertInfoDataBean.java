package quatetix.saas.mobileshield.sdk.postinfo.bean;

/**
 * The getCert reply: the recorded sign certificate.
 */
public class CertInfoDataBean {
    public Info info;

    public static class Info {
        public String signCert;
    }
}
