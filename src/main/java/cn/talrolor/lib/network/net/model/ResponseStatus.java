package cn.talrolor.lib.network.net.model;

/**
 * 接口响应状态
 */
public enum ResponseStatus {
    /** 请求成功, 响应通过校验 */
    Success,
    /** 无响应、请求失败或校验不通过 */
    NoResponse,
    /** 被全局请求监听拦截, 未发送 */
    Intercepted
}
