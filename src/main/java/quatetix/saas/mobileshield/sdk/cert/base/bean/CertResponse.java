package quatetix.saas.mobileshield.sdk.cert.base.bean;

/**
 * The error of a certificate request: result code and message.
 */
public class CertResponse {
    public String result;
    public String msg;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
