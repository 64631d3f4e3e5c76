package cn.org.bjca.signet.component.core.bean.results;

/**
 * What every SDK call hands back: errCode "0x00000000" with errMsg "成功" on success, otherwise
 * the error's code and message.
 */
public class SignetBaseResult {

  private String errCode;
  private String errMsg;

  public String getErrCode() {
    return errCode;
  }

  public void setErrCode(String errCode) {
    this.errCode = errCode;
  }

  public String getErrMsg() {
    return errMsg;
  }

  public void setErrMsg(String errMsg) {
    this.errMsg = errMsg;
  }
}
