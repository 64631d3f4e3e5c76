/*
 * Holds the network layer's app-wide settings, which each request reaches through
 * RequestConfig.getAppConfig.
 */
package cn.talrolor.lib.network.net.config;

import cn.talrolor.lib.network.net.interceptor.EmptyRequestListener;

/**
 * 网络层的全局配置: 应用级响应校验器与全局请求监听
 */
public class AppConfig {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AppConfig instance = new AppConfig();

    /**
     * Starts as null, which NetworkTask treats as having no app-level validator.
     */
    private ResponseValidator appValidator;

    /**
     * Final and set once, so every request shares this one listener instance.
     */
    private final RequestListener requestListener = new EmptyRequestListener();

    public static AppConfig getInstance() {
        return instance;
    }

    public ResponseValidator getAppValidator() {
        return appValidator;
    }

    public RequestListener getRequestListener() {
        return requestListener;
    }
}
