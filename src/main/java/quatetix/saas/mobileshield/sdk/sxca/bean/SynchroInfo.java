package quatetix.saas.mobileshield.sdk.sxca.bean;

/**
 * The body of the e-seal call, sent as JSON to the caller's URL with the login token in the
 * X-AUTH-TOKEN header. Its fields are the e-seal service's, which the caller gives by extending
 * this class; the SDK reads none of them.
 */
public class SynchroInfo {
}
