/*
 * Holds one savesigninfo request; unlike RequestInfo, its data field is typed, so only this Data
 * fits.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody;

/**
 * The savesigninfo request: {"command":"savesigninfo", "data":{..., "signstr", "clientType"}}.
 */
public class RequestSignInfo {
    public String command;
    public Data data;

    /**
     * Non-static inner class: create it from a RequestSignInfo instance.
     */
    public class Data {
        public String appId;
        public String secretKey;
        public String udid;
        public String companyId;
        public String loginid;
        public String signstr;
        public String clientType;
    }
}
