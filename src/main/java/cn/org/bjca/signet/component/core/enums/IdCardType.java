package cn.org.bjca.signet.component.core.enums;

/**
 * The kind of identity document a user is found back by: SF is the resident identity card.
 */
public enum IdCardType {
  SF
}
