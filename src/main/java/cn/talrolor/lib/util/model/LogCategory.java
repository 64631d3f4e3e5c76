package cn.talrolor.lib.util.model;

/**
 * 基础库日志分类, 用作日志 tag
 */
public enum LogCategory {
    NETWORK, PERMISSION
}
