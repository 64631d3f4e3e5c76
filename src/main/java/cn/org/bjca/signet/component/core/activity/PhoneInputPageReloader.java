/*
 * Runnable that loads the phone number input page again, the same page as the first load, into the
 * activity's web view.
 */
package cn.org.bjca.signet.component.core.activity;

/**
 * 重新加载手机号输入页
 * */
class PhoneInputPageReloader implements Runnable
{
    final ActivityMessageHandler outer;

    PhoneInputPageReloader(ActivityMessageHandler messageHandler)
    {
        super();
        this.outer=messageHandler;
    }

    public void run()
    {
        outer.activity.webView.loadUrl("file:///android_asset/MsspClient/inputPhoneNum.html");
    }
}
