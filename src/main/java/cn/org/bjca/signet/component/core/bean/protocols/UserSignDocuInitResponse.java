package cn.org.bjca.signet.component.core.bean.protocols;

/**
 * The signing server's answer to a document sign job's init (kept as JSON in
 * SessionData.tempResults under TEMP_SIGNDOC_INIT_RESULT): the job's id, its algorithm and the
 * data to sign (Base64).
 */
public class UserSignDocuInitResponse {

  private String signId;

  private String signData;

  private String signAlgo;

  public String getSignAlgo() {
    return signAlgo;
  }

  public String getSignId() {
    return signId;
  }

  public String getSignData() {
    return signData;
  }
}
