package com.gardevik.appproduct.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.talrolor.extension.base.splash.SplashDelayFactory;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.io.PreferenceUtils;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.utils.DomainManager;

import com.gardevik.appproduct.activity.ProtocolActivity;
import com.gardevik.appproduct.main.HomeActivity;
import com.gardevik.appproduct.model.GotoMainPageEvent;
import com.gardevik.xahyz.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 闪屏 (启动页): 未同意隐私协议时先询问 (同意后记入 "policy", 不同意则退出), 之后停留闪屏时间, 进入首页
 */
public class NativeSplashActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * 闪屏停留时间 (冷启动时扣除应用启动已用的时间)
     */
    private static final long SPLASH_TIME = 2000;
    private static final String KEY_POLICY = "policy";
    private static final String PROTOCOL_PATH = "/protocol?wv_immersive=true";

    private View protocolLayout;

    private final Runnable gotoMainPage = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            Intent intent = new Intent(NativeSplashActivity.this, HomeActivity.class);
            intent.putExtra("type", "home");
            startActivity(intent);
            EventBus.getDefault().post(new GotoMainPageEvent());
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevicesUtils.initWindow(this);
        setContentView(R.layout.app_activity_splash);
        protocolLayout = findViewById(R.id.app_splash_protocol_ll);
        findViewById(R.id.app_splash_protocol_read).setOnClickListener(this);
        findViewById(R.id.app_splash_agree).setOnClickListener(this);
        findViewById(R.id.app_splash_disagree).setOnClickListener(this);
        if (PreferenceUtils.getBoolean(this, KEY_POLICY, false)) {
            waitSplash();
        } else {
            protocolLayout.setVisibility(View.VISIBLE);
        }
    }

    private void waitSplash() {
        long delay = SplashDelayFactory.create().getDelaySplashTime(SPLASH_TIME);
        AppLogger.log(LogModule.APPLICATION, "闪屏停留 [%s] MS", delay);
        AppContext.getMainHandler().postDelayed(gotoMainPage, delay);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_splash_protocol_read:
                Intent intent = new Intent(this, ProtocolActivity.class);
                intent.putExtra("path", DomainManager.getH5Url(PROTOCOL_PATH));
                startActivity(intent);
                break;
            case R.id.app_splash_agree:
                PreferenceUtils.putBoolean(this, KEY_POLICY, true);
                protocolLayout.setVisibility(View.GONE);
                waitSplash();
                break;
            case R.id.app_splash_disagree:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.getMainHandler().removeCallbacks(gotoMainPage);
    }
}
