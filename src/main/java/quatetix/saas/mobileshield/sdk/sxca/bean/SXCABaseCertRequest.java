package quatetix.saas.mobileshield.sdk.sxca.bean;

/**
 * The SXCA line sent on the business socket: {"Data":{"command":...,"certData":{...}}}.
 */
public class SXCABaseCertRequest {
    public SXCACertRequest Data;
}
