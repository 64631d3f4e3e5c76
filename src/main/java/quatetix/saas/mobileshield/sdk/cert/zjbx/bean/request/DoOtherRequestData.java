package quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * The business data of the certificate validity notice (certCommand CertLegal).
 */
public class DoOtherRequestData extends BaseRequestData {
}
