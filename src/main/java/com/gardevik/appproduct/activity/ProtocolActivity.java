package com.gardevik.appproduct.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.webview.tbs.BaseProtocolWebView;
import cn.talrolor.lib.widget.loading.LoadingView;

import com.gardevik.xahyz.R;

public class ProtocolActivity extends FragmentActivity {

    private LoadingView loadingView;

    private BaseProtocolWebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevicesUtils.initWindow(this);
        setContentView(R.layout.app_activity_protocol);
        initViews();
    }

    /**
     * 初始化Webview
     */
    private void initViews(){
        webView = (BaseProtocolWebView) findViewById(R.id.wb);
        loadingView = findViewById(R.id.webview_loading);
        loadingView.setVisibility(View.VISIBLE);

        String path = getIntent().getStringExtra("path");
        webView.loadUrl(path);
        AppContext.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        },1300);
        webView.addJavascriptInterface(new JsBridge(), "page");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(webView!=null) {
            try {
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class JsBridge {
        @JavascriptInterface
        public boolean close(boolean canClose) {
            ProtocolActivity.this.finish();
            return true;
        }
    }

}
