package cn.org.bjca.signet.component.core.bean.params;

/**
 * What the find-back page's getIDType(json) receives: the identity documents to offer.
 */
public class PageIdCardType {

  private IdCardTypeInfo[] idcardType;

  public void setIdcardType(IdCardTypeInfo[] idcardType) {
    this.idcardType = idcardType;
  }
}
