/*
 * A base implementation in which every module hook does nothing, so a module overrides only the
 * hooks it needs.
 */
package cn.talrolor.container.module;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用模块基类: 各回调默认不做任何事
 */
public class BaseAppModule implements AppServiceContract {

    @Override
    public void onBaseContextAttached(Application app) {
    }

    @Override
    public void onCreate(Application app, String processName, boolean isMainProcess) {
    }

    @Override
    public List<Application.ActivityLifecycleCallbacks> registerActivityLifecycleCallbacks() {
        // Each call returns a new empty list, so a module that adds nothing registers no
        // callbacks.
        return new ArrayList<>();
    }
}
