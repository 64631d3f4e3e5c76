package cn.org.bjca.signet.component.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON of the SDK's beans, field by field (Gson); HTML characters are written as they are.
 */
public final class JsonUtil {

  private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

  private JsonUtil() {
  }

  /**
   * Null or "" gives null; text that is not JSON of the class throws Gson's JsonSyntaxException.
   */
  public static <T> T fromJson(String json, Class<T> type) {
    return GSON.fromJson(json, type);
  }

  public static String toJson(Object object) {
    return GSON.toJson(object);
  }
}
