package cn.talrolor.lib.network.net.model;

/**
 * 接口响应数据, 由请求处理器 (NetworkTask) 填写
 */
public class ApiResponse {

    public ResponseStatus status = ResponseStatus.NoResponse;

    /**
     * 失败时的提示信息
     */
    public String message;

    /**
     * 响应体文本
     */
    public String body;
}
