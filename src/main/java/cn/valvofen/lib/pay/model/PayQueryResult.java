/*
 * Immutable outcome of a payment: a success flag and a message. AliPayer fills the message from
 * Alipay's memo, and ValvofenPayHandler.queryOrder gives a failed result with a fixed message.
 */
package cn.valvofen.lib.pay.model;

/**
 * 第三方支付返回的结果 (或未收到结果时的查询起点)
 */
public class PayQueryResult {
    private final boolean success;
    private final String errorMessage;

    public PayQueryResult(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "PayQueryResult{success=" + success + ", errorMessage=" + errorMessage + "}";
    }
}
