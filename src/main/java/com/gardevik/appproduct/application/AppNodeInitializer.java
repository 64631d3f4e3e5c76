/*
 * Sets up the app module in the main process: it configures screen auto-sizing, sets the push
 * receiver, registers a JS method and two activity names with WebLauncher, stores the device id
 * and subscribes to EventBus. A LoginCompleteEvent then opens HomeActivity. The lifecycle
 * callbacks report resume and pause to analytics. On resume, when a token is stored, they also
 * check login state and, on HomeActivity, the unread message count. goRefreshToken posts the user
 * id to a refresh endpoint and stores the returned token with a timestamp when the response code
 * is 0, otherwise it shows an expired-token dialog.
 */
package com.gardevik.appproduct.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import cn.talrolor.container.annotation.NodePriority;
import cn.talrolor.container.module.AppServiceContract;
import cn.talrolor.container.module.BaseAppModule;
import cn.talrolor.lib.network.net.http.ContentType;
import cn.talrolor.lib.network.net.http.HttpBody;
import cn.talrolor.lib.network.net.http.HttpMethod;
import cn.talrolor.lib.network.net.http.HttpResponse;
import cn.talrolor.lib.network.net.request.Request;
import cn.talrolor.lib.network.net.request.RequestCallback;
import cn.talrolor.lib.util.activity.ActivityLifecycleAdapter;
import cn.talrolor.lib.util.activity.ActivityTracker;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils2;
import cn.talrolor.lib.util.date.DateUtils;
import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.ui.MessageDialog;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.talrolor.lib.webview.core.model.LoginCompleteEvent;
import cn.valvofen.lib.push.PushManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.jsmethod.AppTabJSMethod;
import com.gardevik.appproduct.login.LoginManager;
import com.gardevik.appproduct.main.HomeActivity;
import com.gardevik.appproduct.msg.MessageManager;
import com.gardevik.appproduct.push.AppPushReceiver;
import com.gardevik.appproduct.splash.NativeSplashActivity;
import com.sankuai.waimai.router.annotation.RouterService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.AutoSizeConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * APP子模块服务
 */
@NodePriority(100)
@RouterService(interfaces = AppServiceContract.class)
public class AppNodeInitializer extends BaseAppModule {

    /**
     * Only the main process gets past the base setup, so every registration below, including the
     * EventBus subscription, exists only there.
     */
    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);
        if (!isMainProcess) {
            return;
        }

        AppLogger.log(LogModule.APP, "AppNode begin initialization");
        long beginTime = System.currentTimeMillis();
        initAutoSize();
        PushManager.getInstance().setReceiver(new AppPushReceiver());
        WebLauncher.registerJSMethod(AppTabJSMethod.class);
        // Without this registration onReceiveLoginCompleteEvent is never called, and a finished
        // login would not open HomeActivity.
        EventBus.getDefault().register(this);
        // The id comes from the analytics SDK and is saved in AuthStorage; appending "" makes a
        // null id log as "null" instead of failing in Log.d.
        String deviceId = DeviceConfig.getDeviceIdForGeneral(application);
        Log.d("设备id",deviceId+"");
        AuthStorage.setDeviceId(deviceId);
        WebLauncher.registerActivityName(HomeActivity.class.getName());
        WebLauncher.registerActivityName(NativeSplashActivity.class.getName());
        long costTime = System.currentTimeMillis() - beginTime;
        // The hook field in this message is the literal false, and costTime is the wall-clock span
        // since beginTime, e.g. 1000 to 1042 gives "42".
        AppLogger.log(LogModule.APP,
                "AppNode complete initialization, it takes [%s] MS" + " updateDeviceId [%s] is hook [%s]",
                String.valueOf(costTime), deviceId, false);
    }
    /**
     * Walks every installed application and compares its package name with two fixed names,
     * returning true on the first match; an empty list or no match returns false.
     */
    private static boolean findHookAppName(Context context) {
        List<ApplicationInfo> appList = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

        // check xposed and substrate
        for (ApplicationInfo appInfo : appList) {
            if (appInfo.packageName.equals("de.robv.android.xposed.installer")) {
                Log.wtf("HookDetection", "Xposed found on the system.");
                return true;
            }

            if (appInfo.packageName.equals("com.saurik.substrate")) {
                Log.wtf("HookDetection", "Substrate found on the system.");
                return true;
            }
        }
        return false;
    }
    /**
     * Uses the activity the tracker reports as current and falls back to the application context
     * when there is none.
     */
    @Subscribe
    public void onReceiveLoginCompleteEvent(LoginCompleteEvent e) {
        Context context = ActivityTracker.getInstance().getCurrentContext();
        if (context == null) {
            context = AppContext.getContext();
        }

        Intent intent = new Intent(context, HomeActivity.class);

        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, and
        // the platform refuses the start without it, so the flag is added only in the fallback
        // case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * 初始化 自动缩放配置
     */
    private void initAutoSize() {
        // Sizes are adapted against screen width with logging on and custom fragment adaptation
        // off; the units manager call also scales sp so text follows the same factor.
        AutoSizeConfig.getInstance().setCustomFragment(false)
                .setLog(true)
                .setBaseOnWidth(true);
        AutoSizeConfig.getInstance().getUnitsManager()
                .setSupportSP(true);
    }

    /**
     * Builds a new one-element list on each call, so each call hands out a separate
     * AppLifecycleCallbacks instance.
     */
    @Override
    public List<Application.ActivityLifecycleCallbacks> registerActivityLifecycleCallbacks() {
        List<Application.ActivityLifecycleCallbacks> callbacks = new ArrayList<>();

        callbacks.add(new AppLifecycleCallbacks());

        return callbacks;
    }

    private class AppLifecycleCallbacks extends ActivityLifecycleAdapter {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            super.onActivityCreated(activity, bundle);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            super.onActivityStarted(activity);
        }
        @Override
        public void onActivityResumed(Activity activity){
            super.onActivityResumed(activity);
            // Pairs with MobclickAgent.onPause in onActivityPaused, so analytics sees each
            // activity's visible span.
            MobclickAgent.onResume(activity);
            try {
                String token=AuthStorage.getAuthToken();
                // The login check runs on every resumed activity except the splash screen, and
                // only when a token is stored.
                if(!(activity instanceof NativeSplashActivity)&&!StringUtils2.isEmpty(token)){
                    LoginManager.getInstance().requestIsLogin("0",activity);
                }
                // Unread counts are refreshed only when HomeActivity resumes with a token present.
                if(activity instanceof HomeActivity&&!StringUtils2.isEmpty(token)){
                    MessageManager.getInstance().requestUnReadMsgCount();
                }
            }catch (Exception e){
                // Failures are logged here so that an error in either request call does not
                // propagate out of the resume callback.
                Log.e("AppNodeInitializer", "resume login/unread check failed", e);
            }

        }
        @Override
        public void onActivityPaused(Activity activity){
            super.onActivityPaused(activity);
            MobclickAgent.onPause(activity);
        }
    }

    /**
     * Sends {"userId": ...} as a JSON HTTPS POST tagged "refreshLogin"; any exception while
     * building or executing the request is swallowed by the outer catch.
     */
    public static void goRefreshToken() {
        try {
            String url = DomainManager.getApiUrl("/commonlogin/refreshLogin");
            Map map = new HashMap();
            map.put("userId", AuthStorage.getUserId());
            String json = JsonUtils.toJson(map);
            Log.d("刷新token获取路径", url+"::"+json);
            new Request.RequestBuilder()
                    .url(url)
                    .method(HttpMethod.HttpsPost)
                    .body(HttpBody.create(ContentType.JSON, json))
                    .tag("refreshLogin")
                    .enableLog(true)
                    .callback(new RequestCallback() {
                        @Override
                        public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                            super.onResponse(request, response);
                            try {
                                Log.d("刷新token返回数据", response.getBody()+"::");
                                // A body that parses to null skips all handling, so neither a
                                // token nor a dialog results.
                                JSONObject object = JSON.parseObject(response.getBody());
                                if (object != null) {
                                    Integer code = object.getInteger("code");
                                    // Only code 0 counts as success; a missing code or any other
                                    // value falls to the else branch and shows the expired-token
                                    // dialog.
                                    if (code != null && code == 0) {
                                        // The new token is read from the Authorization response
                                        // header, not the body. If the header is absent or empty,
                                        // nothing is stored and no dialog appears.
                                        String token = response.getHeader("Authorization");
                                        if (token != null && !StringUtils2.isEmpty(token)) {
                                            AuthStorage.setAuthToken(token);
                                            // The refresh time is stored next to the token as a
                                            // formatted date string.
                                            String time = DateUtils.format(DateUtils.now());
                                            Log.d("获取时间戳保存", time+"::");
                                            AuthStorage.setDate("" + time);
                                        }
                                    } else {
                                        MessageDialog.show(ActivityTracker.getInstance().getCurrentActivity(), "token过期，请重新登录", false);
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("AppNodeInitializer", "refresh token response handling failed", e);
                            }

                        }
                    })
                    .build()
                    .execute();
        } catch (Exception e) {
        }

    }
}
