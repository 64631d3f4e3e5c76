package quatetix.saas.mobileshield.sdk.postinfo.bean;

/**
 * The reply of signinfo; the SDK reads only its errCode.
 */
public class SignInfoListDataBean {
}
