/*
 * Declares the contract for a model that posts login and e-seal JSON requests, stores and reads
 * local key–value data, and runs certificate operations: business data, generate, change, revoke,
 * delay and server random. The eight network methods declare throws Exception and report their
 * outcome through the listener passed in, not through a return value. Only saveYMDATA and
 * readYMDATA return their result directly.
 */
package quatetix.saas.mobileshield.sdk.sxca.define;

import androidx.annotation.NonNull;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.sxca.bean.LoginInfo;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseCert;
import quatetix.saas.mobileshield.sdk.sxca.bean.SynchroInfo;
import quatetix.saas.mobileshield.sdk.sxca.listener.LoginReturnListener;

public interface EsealModel {
    /** userLogin */
    void login(String url, LoginInfo loginInfo, LoginReturnListener listener) throws Exception;

    /** post eseal data with the auth token */
    void eseal(String url, SynchroInfo loginInfo, String token, String eseal_urlAddress, LoginReturnListener listener) throws Exception;

    /** save data mobile_SDK*/
    boolean saveYMDATA(String fileName, String key, String value);

    /** read data mobile_SDK*/
    String readYMDATA(String fileName, String key);


    /** get business data service */
    void SXCAGetBusinessData(SXCACertResponseCert businessData, ICertBaseListener listener) throws Exception;
    /** generate cert service */
    void SXCAgenerateCert(BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener listener) throws Exception;
    /** change cert service */
    void SXCAchangeCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener listener) throws Exception;
    /** revoke cert service */
    void SXCArevokeCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener listener) throws Exception;
    /** delay cert service */
    void SXCAdelayCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener listener) throws Exception;
    /** get server random service */
    void SXCAGetServerRandom(ICertBaseListener listener) throws Exception;

}
