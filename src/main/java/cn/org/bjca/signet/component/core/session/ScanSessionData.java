package cn.org.bjca.signet.component.core.session;

import java.util.HashMap;

/**
 * What a scan-only request (1016) hands back: the scanned text under QR_SCAN_CODE.
 */
public final class ScanSessionData {

  public static final HashMap<String, Object> resultMap = new HashMap<>();

  private ScanSessionData() {
  }
}
