/*
 * Lists the three column modes a WebViewConfig can hold; its Builder defaults to NARROW_COLUMNS.
 */
package cn.talrolor.lib.webview.component.model;

/**
 * WebView分栏模式
 */
public enum ColumnMode {
    NORMAL,
    SINGLE_COLUMN,
    NARROW_COLUMNS
}
