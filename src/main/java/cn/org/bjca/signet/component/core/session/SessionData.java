package cn.org.bjca.signet.component.core.session;

import java.util.HashMap;
import java.util.Map;

/**
 * What one core request (one run of SignetCoreApiActivity) keeps in memory. The request's
 * callback reads its answer here when the request ends, then clears it all.
 */
public final class SessionData {

  /**
   * The request's state and answer: REQ_CODE, USER_PIN, the QR_GENERAL_* codes, ERR_CODE and
   * ERR_MSG, and the other values the callback hands its caller.
   */
  public static final HashMap<String, Object> resultMap = new HashMap<>();

  /**
   * The server's answers kept between two steps of the request, as JSON under TEMP_* keys.
   */
  public static final HashMap<String, String> tempResults = new HashMap<>();

  /**
   * The user being found back or registered: USER_NAME, USER_ID_CARD_TYPE,
   * USER_ID_CARD_NUMBER, USER_ID_CARD_PERIOD, USER_PHONE and USER_AUTH_CODE.
   */
  public static final HashMap<String, String> userInfo = new HashMap<>();

  /**
   * The last result of the OCR plug-in (NAME, IDNUM, ERR_CODE, ERR_MSG), null before one.
   */
  public static Map<String, String> lastOcrResult;

  private SessionData() {
  }

  public static void clear() {
    resultMap.clear();
    tempResults.clear();
    userInfo.clear();
    lastOcrResult = null;
    ScanSessionData.resultMap.clear();
  }
}
