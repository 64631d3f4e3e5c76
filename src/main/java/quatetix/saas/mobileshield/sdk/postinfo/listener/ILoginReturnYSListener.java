package quatetix.saas.mobileshield.sdk.postinfo.listener;

import quatetix.saas.mobileshield.sdk.postinfo.bean.LoginReturnDataBean;

/**
 * Result of loginYS: the login reply, or its error code.
 */
public interface ILoginReturnYSListener {
    void onSuccess(LoginReturnDataBean loginReturnDataBean);

    void onError(String errorCode);
}
