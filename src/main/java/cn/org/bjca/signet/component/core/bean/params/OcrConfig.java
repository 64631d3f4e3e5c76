package cn.org.bjca.signet.component.core.bean.params;

import java.util.List;

/**
 * The OCR settings as the server hands them at init (stored as JSON under the config key
 * OCR_CONFIG): the identity documents offered and how many OCR tries a user gets.
 */
public class OcrConfig {

  private List<IdCardTypeInfo> idcardType;

  private int ocrRetryTime;

  public List<IdCardTypeInfo> getIdcardType() {
    return idcardType;
  }

  public int getOcrRetryTime() {
    return ocrRetryTime;
  }
}
