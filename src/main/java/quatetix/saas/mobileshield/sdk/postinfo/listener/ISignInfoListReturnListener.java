package quatetix.saas.mobileshield.sdk.postinfo.listener;

import quatetix.saas.mobileshield.sdk.postinfo.bean.SignInfoListDataBean;

/**
 * Result of getSignInfoList (signinfo), or the error code.
 */
public interface ISignInfoListReturnListener {
    void onSuccess(SignInfoListDataBean signInfoListDataBean);

    void onError(String errorCode);
}
