package quatetix.saas.mobileshield.sdk.postinfo.listener;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;

/**
 * Result of getCert: the recorded certificate, or the error code.
 */
public interface ICertInfoReturnListener {
    void onSuccess(CertInfoDataBean certInfoDataBean);

    void onError(String errorCode);
}
