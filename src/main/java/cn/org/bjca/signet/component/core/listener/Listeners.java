package cn.org.bjca.signet.component.core.listener;

/**
 * The roles a class of the SDK takes in a core request (authentication, PIN and result steps);
 * they mark the class and ask nothing of it.
 */
public final class Listeners {

  private Listeners() {
  }

  public interface OnAuthListener {
  }

  public interface OnPinListener {
  }

  public interface OnResultListener {
  }
}
