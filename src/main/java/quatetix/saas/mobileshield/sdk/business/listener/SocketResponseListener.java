package quatetix.saas.mobileshield.sdk.business.listener;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;

/**
 * Answer of the business socket: the reply parsed into the requested bean, or the error data.
 */
public interface SocketResponseListener {
    void onSuccess(Object response);

    void onError(SocketResponseForm.SocketResponseData responseData);
}
