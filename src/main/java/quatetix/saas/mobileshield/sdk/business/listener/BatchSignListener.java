package quatetix.saas.mobileshield.sdk.business.listener;

import java.util.List;

/**
 * Result of a batch signature: one Base64 signature per input, in input order.
 */
public interface BatchSignListener {
    void onSuccess(List<String> signatures);

    void onError(String errorCode);
}
