package quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;

/**
 * A business socket reply to a request made for an SM2 key.
 */
public class SocketResponseSM2Form extends SocketResponseForm {
}
