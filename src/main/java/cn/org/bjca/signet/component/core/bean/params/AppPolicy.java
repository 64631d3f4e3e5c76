package cn.org.bjca.signet.component.core.bean.params;

import java.util.List;

/**
 * The application's policy as the server hands it at init (stored as JSON under the config key
 * APP_POLICY): its certificate policies and its live-check settings.
 */
public class AppPolicy {

  private List<CertPolicy> certPolicys;

  private String liveCheckAction;

  private boolean mobileLiveCheck;

  public List<CertPolicy> getCertPolicys() {
    return certPolicys;
  }

  public String getLiveCheckAction() {
    return liveCheckAction;
  }

  public boolean isMobileLiveCheck() {
    return mobileLiveCheck;
  }
}
