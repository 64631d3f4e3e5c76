package cn.org.bjca.signet.component.core.enums;

/**
 * Which find-back page the request opens: a person's (olduser.html) or an enterprise's
 * (olduseren.html).
 */
public enum FindBackType {
  FINDBACK_USER,
  FINDBACK_ENTERPRISE
}
