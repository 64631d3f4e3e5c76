package cn.org.bjca.signet.component.core.listener.page;

/**
 * Marks the signing screen as the page that runs the signing-progress step of a core request;
 * the step's results reach it through its message handler.
 */
public interface OnSignProgressListener {
}
