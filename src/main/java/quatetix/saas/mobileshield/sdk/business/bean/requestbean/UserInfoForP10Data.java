package quatetix.saas.mobileshield.sdk.business.bean.requestbean;

/**
 * The subject of a certificate request (P10): common name, organization and country.
 */
public class UserInfoForP10Data {
    public String commonName;
    public String organizationName;
    public String countryName;
}
