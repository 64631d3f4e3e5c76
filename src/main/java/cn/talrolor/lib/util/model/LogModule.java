/*
 * Modules that tag log lines; AppLogger logs under each constant's name().
 */
package cn.talrolor.lib.util.model;

/**
 * 日志所属模块, 用作日志 tag
 */
public enum LogModule {
    APP, APPLICATION, BUGLY, CONTACTS, CRASH, DOWNLOADER, ENV, HOME, NETWORK, PAY, PDF, PUSH,
    QRCODE_SCAN, ROUTER, VERIFY, VERIFY_PERSONAL, VERSION, WEBVIEW
}
