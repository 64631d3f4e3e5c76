/*
 * String helpers for emptiness checks, concatenation that skips nulls, parsing a URL's query into
 * a map, and turning a token into a "1"/"0" login flag.
 */
package cn.talrolor.lib.util.text;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * 依次拼接, null 视为空串
     */
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /**
     * url 中第一个 ? 之后的查询参数, 无参数时返回空 Map
     */
    public static Map<String, String> getUrlParams(String url) {
        Map<String, String> result = new HashMap<>();
        int index = url == null ? -1 : url.indexOf('?');
        if (index < 0) {
            return result;
        }
        // The dummy host lets android.net.Uri parse just the query: "page.html?x=1&y=a%20b" gives
        // {x=1, y=a b}, with values decoded. A repeated name keeps its first value, and a "#..."
        // tail is taken as a fragment and dropped.
        Uri uri = Uri.parse("http://host/?" + url.substring(index + 1));
        for (String name : uri.getQueryParameterNames()) {
            result.put(name, uri.getQueryParameter(name));
        }
        return result;
    }

    /**
     * 有 token 为已登录 "1", 否则 "0"
     */
    public static String getLoginStatus(String token) {
        return isEmpty(token) ? "0" : "1";
    }
}
