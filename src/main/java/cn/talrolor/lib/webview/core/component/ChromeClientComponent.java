/*
 * Installs the page's WebChromeClient when the WebView is attached. Received titles go to the
 * NavigationBar found through findView, and file input requests go to a DefaultFileChooser, which
 * is created only when the controller is a Fragment. Activity results are passed to that chooser
 * so it can finish a pick.
 */
package cn.talrolor.lib.webview.core.component;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;

import cn.talrolor.lib.webview.component.WebController;
import cn.talrolor.lib.webview.component.controller.WebView;
import cn.talrolor.lib.webview.component.filechooser.DefaultFileChooser;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.widget.navigationbar.api.NavigationBar;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;

/**
 * 页面组件: 网页标题显示在导航栏; 网页的文件选择 (input type=file) 交给 DefaultFileChooser
 */
@Keep
public class ChromeClientComponent extends SimpleJSInterface {

    /**
     * Null when the controller is not a Fragment; file requests are then answered with no file or
     * declined.
     */
    private DefaultFileChooser fileChooser;

    @Override
    public void onControllerCreate(WebController controller, Uri uri, long eventId) {
        super.onControllerCreate(controller, uri, eventId);
        if (controller instanceof Fragment) {
            fileChooser = new DefaultFileChooser((Fragment) controller);
        }
    }

    @Override
    public void onWebViewAttached(WebView webView) {
        super.onWebViewAttached(webView);
        // The view holds one chrome client, so this replaces any set earlier, and a component that
        // sets one later would replace this.
        webView.getView().setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(com.tencent.smtt.sdk.WebView view, String title) {
                super.onReceivedTitle(view, title);
                NavigationBar bar = findView(NavigationBar.class);
                // a page without a title shows its address: keep the bar's title then
                if (bar != null && title != null && !title.startsWith("http")) {
                    bar.getTitleView().setText(title);
                }
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                if (fileChooser != null) {
                    fileChooser.openFileChooser(valueCallback, acceptType, capture);
                } else {
                    // Answered with null so the page's request still finishes, reporting that no
                    // file was chosen.
                    valueCallback.onReceiveValue(null);
                }
            }

            @Override
            public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView view, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
                if (fileChooser == null) {
                    // Returning false tells the WebView that no chooser is shown.
                    return false;
                }
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                if (acceptTypes == null || acceptTypes.length == 0) {
                    // An empty or missing list becomes a single empty type, so the chooser always
                    // receives at least one entry.
                    acceptTypes = new String[]{""};
                }
                return fileChooser.onShowFileChooser(view.getUrl(), acceptTypes, filePathCallback);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result reaches the chooser whenever there is one; nothing happens when there is
        // none.
        if (fileChooser != null) {
            fileChooser.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
