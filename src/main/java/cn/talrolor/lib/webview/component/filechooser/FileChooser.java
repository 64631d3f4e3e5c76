/*
 * Declares the entry points that file-input requests are forwarded to: three single-URI
 * openFileChooser overloads and onShowFileChooser, which answers with a URI array.
 */
package cn.talrolor.lib.webview.component.filechooser;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;

public interface FileChooser {

    void openFileChooser(ValueCallback<Uri> valueCallback);

    void openFileChooser(ValueCallback valueCallback, String s);

    void openFileChooser(ValueCallback<Uri> valueCallback, String s, String s1);

    boolean onShowFileChooser(String url, String[] acceptTypes, ValueCallback<Uri[]> filePathCallback);
}
