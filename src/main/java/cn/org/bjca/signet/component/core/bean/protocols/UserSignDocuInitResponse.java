package cn.org.bjca.signet.component.core.bean.protocols;

/**
 * The signing server's answer to a document sign job's init (kept as JSON in
 * SessionData.tempResults under TEMP_SIGNDOC_INIT_RESULT): the job's algorithm.
 */
public class UserSignDocuInitResponse {

  private String signAlgo;

  public String getSignAlgo() {
    return signAlgo;
  }
}
