package cn.org.bjca.signet.component.core.base;

/**
 * The SDK's checked error: an error code (0x... text, as the results carry it) and a message.
 * Without a code it is the generic 0x12200000.
 */
public class SignetException extends Exception {

  private final String errCode;

  public SignetException(String errMsg) {
    this("0x12200000", errMsg);
  }

  public SignetException(String errCode, String errMsg) {
    super(errMsg);
    this.errCode = errCode;
  }

  public String getErrCode() {
    return errCode;
  }
}
