package quatetix.saas.mobileshield.sdk.business.sync.util;

/**
 * The failure of a synchronous business call: the result code and message of the server or of
 * the local key container.
 */
public class SyncMobileShieldException extends Exception {
    private final String result;

    /** A failure known only by its result code (the post-info calls' errCode). */
    public SyncMobileShieldException(String result) {
        this(result, result);
    }

    public SyncMobileShieldException(String result, Throwable cause) {
        this(result, result, cause);
    }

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
