package quatetix.saas.mobileshield.sdk.postinfo.bean;

/**
 * The reply of getInfo; the SDK reads only its errCode.
 */
public class InfoBaseDataBean {
}
