package quatetix.saas.mobileshield.sdk.cert.base.define;

import androidx.annotation.NonNull;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;

/**
 * The certificate operations a CA-specific model offers.
 */
public interface ICertRequestModel {
    void generateCertWithP10(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener listener) throws Exception;

    void generateCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener listener) throws Exception;

    void updateCertWithP10(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener listener) throws Exception;

    void recoverCertThird(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener listener) throws Exception;

    void updateCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener listener) throws Exception;

    void freezeCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener listener) throws Exception;

    void thawCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener listener) throws Exception;

    void revokeCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener listener) throws Exception;

    void delayCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener listener) throws Exception;

    void reissueCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener listener) throws Exception;

    void changeCertUserInfo(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener listener) throws Exception;

    void doOtherThings(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener listener) throws Exception;
}
