/*
 * Holds the page address a web view fragment was opened with. It reads the address once from the
 * fragment's arguments under the "url" key and also keeps it as a parsed Uri, and the setters
 * replace either value on its own.
 */
package cn.talrolor.lib.webview.component.model;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 从Fragment参数中读取的WebView页面参数
 */
public class WebViewIntentParameter {

    private String url;
    private Uri uri;

    public WebViewIntentParameter(Fragment fragment) {
        Bundle arguments = fragment.getArguments();
        if (arguments != null) {
            url = arguments.getString("url");
            // Both values stay null when the fragment has no arguments or no url entry.
            uri = url != null ? Uri.parse(url) : null;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "WebViewIntentParameter{" +
            "uri=" + uri +
            '}';
    }
}
