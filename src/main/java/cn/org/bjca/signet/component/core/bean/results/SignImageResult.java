package cn.org.bjca.signet.component.core.bean.results;

/**
 * getSignImage's answer: the user's stored handwritten signature image (Base64), "" when none.
 */
public class SignImageResult extends SignetBaseResult {

  private String signImageSrc;

  public String getSignImageSrc() {
    return signImageSrc;
  }

  public void setSignImageSrc(String signImageSrc) {
    this.signImageSrc = signImageSrc;
  }
}
