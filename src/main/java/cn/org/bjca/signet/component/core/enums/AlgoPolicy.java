package cn.org.bjca.signet.component.core.enums;

/**
 * The signature algorithm a request asks for, named as the server names it.
 */
public enum AlgoPolicy {
  SM3withSM2
}
