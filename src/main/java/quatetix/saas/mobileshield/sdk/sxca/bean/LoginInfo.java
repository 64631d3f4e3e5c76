package quatetix.saas.mobileshield.sdk.sxca.bean;

/**
 * The body of the e-seal login, sent as JSON to the caller's URL. Its fields are the e-seal
 * service's, which the caller gives by extending this class; the SDK reads none of them.
 */
public class LoginInfo {
}
