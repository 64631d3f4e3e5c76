/*
 * Holds one post-info request as two public fields, so a JSON serializer can write the command and
 * data pair shown below; data is typed Object, so either payload form fits.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody;

/**
 * A post-info request: {"command":..., "data":{...}}. data is a Data or a BusRegisterBean.
 */
public class RequestInfo {
    public String command;
    public Object data;

    /**
     * Data is a non-static inner class, so creating one needs an enclosing RequestInfo instance.
     */
    public class Data {
        public String appId;
        public String secretKey;
        public String udid;
        public String companyId;
        public String loginid;
        public String passwd;
        public String oldPwd;
        public String comname;
        public String phone;
        public String email;
        public String type;
        public String operType;
        public String signCert;
        public String encCert;
        public String encPrivate;
    }
}
