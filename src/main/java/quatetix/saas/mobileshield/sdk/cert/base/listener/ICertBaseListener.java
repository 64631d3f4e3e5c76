package quatetix.saas.mobileshield.sdk.cert.base.listener;

/**
 * Marker of the certificate listeners; each CA's listener declares its own result methods.
 */
public interface ICertBaseListener {
}
