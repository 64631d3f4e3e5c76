package quatetix.saas.mobileshield.sdk.business.listener;

/**
 * Result of a custom-certificate operation: the sign certificate (Base64) and the encryption
 * certificate (Base64, empty when the server issues none).
 */
public interface BaseCertListener {
    void onSuccess(String signCert, String encCert);

    void onError(String errorCode);
}
