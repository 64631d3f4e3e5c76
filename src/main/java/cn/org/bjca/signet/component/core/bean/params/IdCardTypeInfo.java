package cn.org.bjca.signet.component.core.bean.params;

/**
 * One identity document the find-back page offers: its IdCardType name (type) and the text shown
 * for it (name).
 */
public class IdCardTypeInfo {

  private String type;

  private String name;
}
