package quatetix.saas.mobileshield.sdk;

/**
 * Server addresses set at run time. A value set here wins over the resources
 * (R.string.business_ip, R.integer.business_port, R.string.post_url); null or a port of 0 means unset.
 */
public class AddressConfig {
    public static String business_ip = null;
    public static int business_port = 0;
    public static String post_url = null;
}
