package cn.org.bjca.signet.component.core.bean.params;

/**
 * One certificate policy of the AppPolicy: how the key is made (COORDINATION = shared with the
 * server), for which algorithm and use (SIGN / AUTH), and whether it is guarded by a PIN
 * (USE_PIN).
 */
public class CertPolicy {

  private String certGenType;

  private String algoPolicy;

  private String signType;

  private String usePINPolicy;

  public String getCertGenType() {
    return certGenType;
  }

  public String getAlgoPolicy() {
    return algoPolicy;
  }

  public String getSignType() {
    return signType;
  }

  public String getUsePINPolicy() {
    return usePINPolicy;
  }
}
