package quatetix.saas.mobileshield.sdk.cert.hg.listener;

import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;

/**
 * Result of a customs (Hg) certificate operation: the parsed reply, or the error result code.
 */
public interface HGCertBaseListener extends ICertBaseListener {
    void onReqSuccess(Object response);

    void onReqError(Object error);
}
