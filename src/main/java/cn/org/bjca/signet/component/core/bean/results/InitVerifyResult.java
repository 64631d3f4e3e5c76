package cn.org.bjca.signet.component.core.bean.results;

/**
 * InitCallBack's answer: the token naming the verify job the user signed, null on failure.
 */
public class InitVerifyResult extends SignetBaseResult {

  private String token;

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }
}
