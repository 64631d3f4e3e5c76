package quatetix.saas.mobileshield.sdk.cert.hg.define;

import androidx.annotation.NonNull;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;

/**
 * =====================================================
 * Function：证书业务接口
 * =====================================================
 */
public interface IHgCertRequestModel
{
    /**
     * 证书注销
     *
     * @param msInfo          注销证书所需设备信息
     * @param certBusData     注销证书所需业务信息
     * @param iCertBaseListener 回调监听
     * @throws Exception
     */
    void revokeCert(@NonNull BaseMSInfo msInfo, @NonNull CertBusData certBusData, ICertBaseListener iCertBaseListener) throws Exception;

}
