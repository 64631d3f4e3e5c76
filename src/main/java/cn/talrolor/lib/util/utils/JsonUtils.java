/*
 * Wraps fastjson parsing and serialization so that failures return null, with a printed stack
 * trace, instead of throwing. Callers therefore must handle null for empty input as well as for
 * malformed input.
 */
package cn.talrolor.lib.util.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

import cn.talrolor.lib.util.text.StringUtils;

public class JsonUtils {
    /**
     * Returns null, not an empty list, when json is empty or parsing throws.
     */
    public static <T> List<T> parseList(String json, Class<T> clz) {
        List<T> result = null;
        if (StringUtils.isNotEmpty(json)) {
            try {
                result = JSON.parseArray(json, clz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static <T> T parseObject(String json, Class<T> clz) {
        T result = null;
        if (StringUtils.isNotEmpty(json)) {
            try {
                result = JSON.parseObject(json, clz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * No emptiness check here; a null object is passed straight to fastjson.
     */
    public static String toJson(Object object) {
        String result = null;
        try {
            result = JSON.toJSONString(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
