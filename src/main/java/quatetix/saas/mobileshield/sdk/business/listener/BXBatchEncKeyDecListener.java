package quatetix.saas.mobileshield.sdk.business.listener;

import java.util.List;

/**
 * Result of a batch decryption: one Base64 plain text per input object, in input order.
 */
public interface BXBatchEncKeyDecListener {
    void onSuccess(List<String> plainData);

    void onError(String errorCode);
}
