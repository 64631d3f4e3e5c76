package quatetix.saas.mobileshield.sdk.business.sync.util;

/**
 * The failure of a synchronous business call: the result code and message of the server or of
 * the local key container.
 */
public class SyncMobileShieldException extends Exception {
    private final String result;

    public SyncMobileShieldException(String result, String msg) {
        super(msg);
        this.result = result;
    }

    public SyncMobileShieldException(String result, String msg, Throwable cause) {
        super(msg, cause);
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
