package quatetix.saas.mobileshield.sdk.sxca.bean;

/**
 * An SXCA reply on the business socket: {"Data":{"result", "msg", ...}}.
 */
public class SXCACertResponseForm {
    public SXCACertResponseStr Data;
}
