package cn.org.bjca.signet.component.core.bean.protocols;

/**
 * The signing server's answer to a sign job's init (kept as JSON in SessionData.tempResults under
 * TEMP_SIGNINIT_RESULT): the job's id, its algorithm, its use (SIGN / AUTH), the memo shown to
 * the user and the data to sign (Base64).
 */
public class UserSignInitResponse {

  private String signId;

  private String signData;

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

  public String getSignId() {
    return signId;
  }

  public String getSignData() {
    return signData;
  }
}
