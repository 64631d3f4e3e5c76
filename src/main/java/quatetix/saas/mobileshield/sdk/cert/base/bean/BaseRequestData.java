package quatetix.saas.mobileshield.sdk.cert.base.bean;

/**
 * Base of the business data a certificate request carries as its certData.
 */
public class BaseRequestData {
}
