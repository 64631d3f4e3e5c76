package cn.org.bjca.signet.component.core.listener.page;

/**
 * Marks the signing screen as the page that hands a request's end to its callback; the result
 * reaches it through its message handler.
 */
public interface OnCallbackListener {
}
