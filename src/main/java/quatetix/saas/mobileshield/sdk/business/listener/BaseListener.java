package quatetix.saas.mobileshield.sdk.business.listener;

/**
 * Result of one business operation: the result text on success, the result code on failure.
 */
public interface BaseListener {
    void onSuccess(String result);

    void onError(String errorCode);
}
