package cn.org.bjca.signet.component.core.bean.params;

/**
 * A sign QR code's JSON text: its data is the sign job's id.
 */
public class ScanSignCodeBean {

  private String data;

  public String getData() {
    return data;
  }
}
