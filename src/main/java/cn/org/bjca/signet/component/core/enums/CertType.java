package cn.org.bjca.signet.component.core.enums;

/**
 * A user's certificates by algorithm and use. Each one is stored under "_" + its name (for
 * example "_SM2_SIGN_CERT"); ALL_CERT and ALL_OFFLINE_CERT name the online and the offline sets.
 */
public enum CertType {
  ALL_CERT,
  ALL_OFFLINE_CERT,
  RSA_SIGN_CERT,
  RSA_AUTH_CERT,
  SM2_SIGN_CERT,
  SM2_AUTH_CERT,
  RSA_OFFLINE_SIGN_CERT,
  SM2_OFFLINE_SIGN_CERT
}
