package quatetix.saas.mobileshield.sdk.postinfo.listener;

/**
 * Result of the secret-key calls: the secret key, or the error code.
 */
public interface ISecretKeyListener {
    void onSuccess(String secretKey);

    void onError(String errorCode);
}
