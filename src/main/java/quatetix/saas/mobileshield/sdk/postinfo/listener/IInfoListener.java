package quatetix.saas.mobileshield.sdk.postinfo.listener;

import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;

/**
 * Result of getPubKey (getInfo), or the error code.
 */
public interface IInfoListener {
    void onSuccess(InfoBaseDataBean infoBaseDataBean);

    void onError(String errorCode);
}
