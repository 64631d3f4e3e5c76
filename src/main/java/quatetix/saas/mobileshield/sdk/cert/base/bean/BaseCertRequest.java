package quatetix.saas.mobileshield.sdk.cert.base.bean;

import java.util.Map;

/**
 * The line sent on the business socket: {"Data":{...}}, with the caller's custom header values
 * as "Head" when it set any.
 */
public class BaseCertRequest {
    public Object Data;
    public Map<String, String> Head;
}
