/*
 * Receives each download a page starts, with its address, agent, disposition, MIME type and
 * length.
 */
package cn.talrolor.lib.webview.component.download;

/**
 * 页面中的下载链接 (WebViewConfig 中设置, 每个页面的WebView都会使用)
 */
public interface DownloadListener {

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
        long contentLength);
}
