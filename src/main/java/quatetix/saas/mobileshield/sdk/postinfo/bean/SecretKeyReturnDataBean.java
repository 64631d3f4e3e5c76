package quatetix.saas.mobileshield.sdk.postinfo.bean;

/**
 * The reply of regSecretKey, getSecretKey, changePass and savesigninfo: the secret key it carries.
 */
public class SecretKeyReturnDataBean {
    public String secretKey1;
}
