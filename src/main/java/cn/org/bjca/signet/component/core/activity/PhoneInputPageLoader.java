/*
 * Runnable that loads the phone number input page into the web view of the activity reached
 * through its ActivityMessageHandler.
 */
package cn.org.bjca.signet.component.core.activity;

/**
 * 加载手机号输入页
 * */
class PhoneInputPageLoader implements Runnable
{
    final ActivityMessageHandler outer;

    PhoneInputPageLoader(ActivityMessageHandler messageHandler)
    {
        super();
        this.outer=messageHandler;
    }

    public void run()
    {
        outer.activity.webView.loadUrl("file:///android_asset/MsspClient/inputPhoneNum.html");
    }
}
