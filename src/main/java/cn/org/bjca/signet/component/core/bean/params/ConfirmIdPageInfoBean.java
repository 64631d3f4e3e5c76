package cn.org.bjca.signet.component.core.bean.params;

/**
 * What confirmID.html's captureIdCardCallBack(json, isSuccess) receives: the identity read from
 * the document.
 */
public class ConfirmIdPageInfoBean {

  private String name;

  private String cardNum;

  private String period;

  public void setName(String name) {
    this.name = name;
  }

  public void setCardNum(String cardNum) {
    this.cardNum = cardNum;
  }

  public void setPeriod(String period) {
    this.period = period;
  }
}
