package cn.org.bjca.signet.component.core.bean.protocols;

/**
 * The signing server's answer to a sign job's init (kept as JSON in SessionData.tempResults under
 * TEMP_SIGNINIT_RESULT): the job's algorithm, its use (SIGN / AUTH) and the memo shown to the
 * user.
 */
public class UserSignInitResponse {

  private String algoPolicy;

  private String signType;

  private String memo;

  public String getAlgoPolicy() {
    return algoPolicy;
  }

  public String getSignType() {
    return signType;
  }

  public String getMemo() {
    return memo;
  }
}
