package cn.org.bjca.signet.component.core.activity;

/**
 * Request codes the signing screen names rather than writes out.
 */
final class RequestCode {

  /**
   * Find back by reading the identity document (OCR); its confirm page shows the name and number
   * read.
   */
  static final int REQ_DO_OCR_X = 1012;

  private RequestCode() {
  }
}
