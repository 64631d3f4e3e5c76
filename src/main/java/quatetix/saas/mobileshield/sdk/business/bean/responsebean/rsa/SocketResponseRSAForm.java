package quatetix.saas.mobileshield.sdk.business.bean.responsebean.rsa;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;

/**
 * A business socket reply to a request made for an RSA key.
 */
public class SocketResponseRSAForm extends SocketResponseForm {
}
