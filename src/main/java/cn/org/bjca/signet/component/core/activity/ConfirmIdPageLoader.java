/*
 * Runnable that loads the identity confirmation page into the web view of the activity reached
 * through the OcrResultHandler it holds.
 */
package cn.org.bjca.signet.component.core.activity;

/**
 * 加载 确认身份信息 页
 * */
class ConfirmIdPageLoader implements Runnable
{
    final OcrResultHandler outer;

    ConfirmIdPageLoader(OcrResultHandler ocrHandler)
    {
        super();
        this.outer=ocrHandler;
    }

    public void run()
    {
        outer.activity.webView.loadUrl("file:///android_asset/MsspClient/confirmID.html");
    }
}
