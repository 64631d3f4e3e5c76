/*
 * Read-only holder of four text settings (an application id, the signing and QR service URLs, and
 * useSelfSignCert), exposed through getters only.
 */
package cn.org.bjca.signet.component.core.bean.params;

/**
 * The SDK's configuration asset (signet_config.json), as SignetConfigLoader.loadConfig reads it.
 */
public class CoreApiConfigBean {

  private String appId;

  private String signetServUrl;

  private String qrCodeServUrl;

  /**
   * Held as a String rather than a boolean, so an absent entry reads as null.
   */
  private String useSelfSignCert;

  public String getAppId() {
    return appId;
  }

  public String getSignetServUrl() {
    return signetServUrl;
  }

  public String getQrCodeServUrl() {
    return qrCodeServUrl;
  }

  public String getUseSelfSignCert() {
    return useSelfSignCert;
  }
}
