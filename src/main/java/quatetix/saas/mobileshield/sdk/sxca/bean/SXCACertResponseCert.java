/*
 * Holds SXCA applicant and certificate fields as private state. The caller fills the applicant
 * fields through setters before sending, and reads the issued sign certificate back through the
 * one getter. No field has both a setter and a getter, and no setter checks or converts its value,
 * so nulls and empty strings are stored unchanged.
 */
package quatetix.saas.mobileshield.sdk.sxca.bean;

/**
 * The SXCA applicant data sent with BusinesscodeSXCA (and its certificate ids for update, delay, revoke);
 * in a reply (SXCACertResponseStr.responseCert), the certificate issued.
 */
public class SXCACertResponseCert {
    /**
     * No method here reads these fields back, so they leave the object only through code that
     * reads fields directly, such as a JSON serializer.
     */
    private String legalNumber;
    private String subCert;
    private String clientName;
    private String countryName;
    private String agentTel;
    private String appType;
    private String certType;
    private String source;
    private String legalPersonTel;
    private String agentNumber;
    private String paymentMode;
    private String organizationName;
    private String legalPerson;
    private String agent;
    private String socialCreditCode;
    private String customerType;
    private String certStartDate;
    private String certEndDate;
    private String trustId;
    private String certId;
    /**
     * No setter exists for signCert, so it stays null unless code that writes fields directly
     * fills it, as when a reply is parsed into this class.
     */
    private String signCert;

    public void setLegalNumber(String legalNumber) {
        this.legalNumber = legalNumber;
    }

    public void setSubCert(String subCert) {
        this.subCert = subCert;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setAgentTel(String agentTel) {
        this.agentTel = agentTel;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setLegalPersonTel(String legalPersonTel) {
        this.legalPersonTel = legalPersonTel;
    }

    public void setAgentNumber(String agentNumber) {
        this.agentNumber = agentNumber;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setLegalPerson(String legalPerson) {
        this.legalPerson = legalPerson;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setSocialCreditCode(String socialCreditCode) {
        this.socialCreditCode = socialCreditCode;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public void setCertStartDate(String certStartDate) {
        this.certStartDate = certStartDate;
    }

    public void setCertEndDate(String certEndDate) {
        this.certEndDate = certEndDate;
    }

    public void setTrustId(String trustId) {
        this.trustId = trustId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    /**
     * On an object built only through the setters, this returns null.
     */
    public String getSignCert() {
        return signCert;
    }
}
