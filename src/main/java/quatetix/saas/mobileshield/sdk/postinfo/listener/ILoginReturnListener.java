package quatetix.saas.mobileshield.sdk.postinfo.listener;

/**
 * Result of a post-info call that answers only success or its error code.
 */
public interface ILoginReturnListener {
    void onSuccess() throws Exception;

    void onError(String errorCode);
}
