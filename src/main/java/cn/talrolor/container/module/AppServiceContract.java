package cn.talrolor.container.module;

import android.app.Application;

import java.util.List;

/**
 * 应用模块接口: Application 通过 Router 取得所有实现, 按 NodePriority 排序后依次回调
 */
public interface AppServiceContract {

    void onBaseContextAttached(Application app);

    void onCreate(Application app, String processName, boolean isMainProcess);

    List<Application.ActivityLifecycleCallbacks> registerActivityLifecycleCallbacks();
}
