/*
 * Hosts one WebViewFragment, handing it the launching Intent's url as an argument, and forwards
 * back presses and activity results to it.
 */
package cn.talrolor.lib.webview.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.talrolor.lib.webview.core.R;
import cn.talrolor.lib.webview.core.fragment.WebViewFragment;

/**
 * Web容器的Activity: 一个WebViewFragment, 打开 Intent 中 "url" 的页面
 */
public abstract class AbstractWebViewActivity extends FragmentActivity {

    private WebViewFragment webViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_webview_core_activity_webview);
        // On recreation the fragment manager restores the fragment itself, so it is looked up
        // rather than added again, which would stack a second page.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString("url", getIntent().getStringExtra("url"));
            webViewFragment = new WebViewFragment();
            webViewFragment.setArguments(arguments);
            // commitNow adds the fragment synchronously, so getCurrentUrl and back presses can use
            // it as soon as onCreate returns.
            getSupportFragmentManager().beginTransaction()
                .add(R.id.lib_webview_core_activity_fl, webViewFragment)
                .commitNow();
        } else {
            webViewFragment = (WebViewFragment) getSupportFragmentManager()
                .findFragmentById(R.id.lib_webview_core_activity_fl);
        }
    }

    public String getCurrentUrl() {
        return webViewFragment.getCurrentUrl();
    }

    /**
     * Results of requests started from the activity (a JS interface's startActivityForResult, the
     * camera) go on to the page; results of the fragment's own requests reach it through super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment's own requests carry its index in the upper 16 bits, so only codes with
        // zero there are forwarded: 5 >> 16 is 0 and is forwarded, while 0x10005 >> 16 is 1 and is
        // skipped.
        if ((requestCode >> 16) == 0) {
            webViewFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // When the fragment does not handle the press, the activity's default back handling runs
        // and closes it.
        if (!webViewFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
