/*
 * Collects every application module from the Router, sorts it once and forwards the application's
 * startup to each one in that order. attachBaseContext builds and sorts the modules list and hands
 * each module the base context. onCreate then sets up the shared app context and activity tracker,
 * and gives each module the current process name. It also registers the activity callbacks each
 * module returns.
 */
package com.gardevik.appproduct.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import cn.talrolor.container.annotation.NodePriority;
import cn.talrolor.container.module.AppServiceContract;
import cn.talrolor.lib.util.activity.ActivityTracker;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;

import com.sankuai.waimai.router.Router;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 应用入口: 通过 Router 取得所有应用模块 (AppServiceContract), 按 NodePriority 升序排列 (没有该注解的排在最后,
 * 其间保持注册顺序), 依次回调 onBaseContextAttached, onCreate, 并注册各模块的 Activity 生命周期回调
 */
public class AppApplication extends Application {

    /**
     * Filled in attachBaseContext, which Android runs before onCreate, so both lifecycle passes
     * walk the same sorted order.
     */
    private final List<AppServiceContract> modules = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        modules.addAll(Router.getAllServices(AppServiceContract.class));
        // Collections.sort is stable, so modules with equal priority keep the order the Router
        // returned them in. Example: priorities 5, none, 1, none sort to 1, 5, then the two
        // unannotated modules in their original order.
        Collections.sort(modules, new Comparator<AppServiceContract>() {
            @Override
            public int compare(AppServiceContract m1, AppServiceContract m2) {
                // Integer.compare rather than subtraction, since m1 - m2 would overflow when one
                // side is Integer.MAX_VALUE and the other is negative.
                return Integer.compare(priority(m1), priority(m2));
            }
        });
        for (AppServiceContract module : modules) {
            module.onBaseContextAttached(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance());

        String processName = getCurrentProcessName();
        // Only a process named exactly after the package counts as main; a name with any suffix
        // gives false.
        boolean isMainProcess = getPackageName().equals(processName);
        for (AppServiceContract module : modules) {
            module.onCreate(this, processName, isMainProcess);
            for (ActivityLifecycleCallbacks callbacks : module.registerActivityLifecycleCallbacks()) {
                registerActivityLifecycleCallbacks(callbacks);
            }
        }
        AppLogger.log(LogModule.APPLICATION, "Application created, process [%s], modules [%s]", processName, modules.size());
    }

    private static int priority(AppServiceContract module) {
        NodePriority priority = module.getClass().getAnnotation(NodePriority.class);
        return priority != null ? priority.value() : Integer.MAX_VALUE;
    }

    /**
     * Tries the API 28 call first, then matches this pid among the running processes, and finally
     * falls back to the package name, which makes onCreate treat the process as main.
     */
    private String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Application.getProcessName() != null) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return getPackageName();
    }
}
