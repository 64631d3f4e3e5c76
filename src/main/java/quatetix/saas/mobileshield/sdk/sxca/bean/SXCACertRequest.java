package quatetix.saas.mobileshield.sdk.sxca.bean;

/**
 * An SXCA request: its command and the applicant data.
 */
public class SXCACertRequest {
    private String command;
    public SXCACertResponseCert certData;

    public void setCommand(String command) {
        this.command = command;
    }
}
