package cn.talrolor.extension.router;

/**
 *
 * <pre>
 *      路由地址构建器
 *
 * </pre>
 */

public class RouterUriBuilder {


    public static String buildUri(String path) {
        return String.format("%s://%s%s", "native", "app", path);
    }
}
