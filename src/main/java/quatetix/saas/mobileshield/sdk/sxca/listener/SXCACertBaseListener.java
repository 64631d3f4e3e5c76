/*
 * Certificate request callback that extends the shared certificate listener with separate success
 * and error hooks.
 */
package quatetix.saas.mobileshield.sdk.sxca.listener;

import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseStr;

/**
 *
 * @ClassName: SXCACertBaseListener
 */
public interface SXCACertBaseListener extends ICertBaseListener {

    /**
     * A success delivers the string-form response bean.
     */
    void onReqSuccess(SXCACertResponseStr response);
    /**
     * Errors arrive as a CertResponse object instead.
     */
    void onReqError(CertResponse errorResponse);

}
