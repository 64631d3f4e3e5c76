package quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody;

/**
 * The register request's data in the caller's own form; PostModelimpl fills in the SDK's fields.
 */
public class BusRegisterBean {
    public String appId;
    public String secretKey;
    public String udid;
    public String companyId;
    public String loginid;

    public String getLoginid() {
        return loginid;
    }
}
