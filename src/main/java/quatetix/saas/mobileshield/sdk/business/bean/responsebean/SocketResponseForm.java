package quatetix.saas.mobileshield.sdk.business.bean.responsebean;

import java.util.List;

/**
 * One reply line of the business socket: {"Data":{"result":"0x00000000","msg":"...", ...}}.
 * Besides result and msg, Data carries the values an operation answers with.
 */
public class SocketResponseForm {
    public SocketResponseData Data;

    public static class SocketResponseData {
        public String result;
        public String msg;
        public String signCert;
        public String encCert;
        public String verify;
        public List<String> users;
    }
}
