package cn.org.bjca.signet.component.core.bean.results;

/**
 * FindBackUserCallBack's answer: the msspId of the user found back (or registered), null on
 * failure.
 */
public class FindBackUserResult extends SignetBaseResult {

  private String msspID;

  public String getMsspID() {
    return msspID;
  }

  public void setMsspID(String msspID) {
    this.msspID = msspID;
  }
}
