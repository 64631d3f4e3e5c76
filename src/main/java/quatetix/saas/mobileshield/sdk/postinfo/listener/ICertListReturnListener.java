package quatetix.saas.mobileshield.sdk.postinfo.listener;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;

/**
 * Result of getCertInfo (certinfo): the certificate's ids, or the error code.
 */
public interface ICertListReturnListener {
    void onSuccess(CertBaseDataBean certBaseDataBean);

    void onError(String errorCode);
}
