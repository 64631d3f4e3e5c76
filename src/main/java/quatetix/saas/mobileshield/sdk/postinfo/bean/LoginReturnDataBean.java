package quatetix.saas.mobileshield.sdk.postinfo.bean;

/**
 * The reply of login, register, verifyUser, updateCert and delKey; the SDK reads only its errCode.
 */
public class LoginReturnDataBean {
}
