/*
 * Startup node, registered as an AppServiceContract with priority 201, that runs Bugly setup while
 * the application is created. onCreate lets the base class run first and returns at once outside
 * the main process. Otherwise it calls BuglyInit.init between two clock readings and logs the
 * elapsed milliseconds. An exception thrown by the config loader is not caught here.
 */
package cn.talrolor.extension.base.bugly;

import android.app.Application;

import cn.talrolor.container.annotation.NodePriority;
import cn.talrolor.container.module.AppServiceContract;
import cn.talrolor.container.module.BaseAppModule;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;

import com.sankuai.waimai.router.annotation.RouterService;

@NodePriority(value = 201)
@RouterService(interfaces = AppServiceContract.class)
public class BuglyNode extends BaseAppModule {

    @Override
    public void onCreate(Application app, String processName, boolean isInMainProcess) {
        super.onCreate(app, processName, isInMainProcess);
        //只在主进程初始化
        if (!isInMainProcess) {
            return;
        }
        AppLogger.debug(LogModule.BUGLY, "BuglyNode begin initialization");
        long start = System.currentTimeMillis();
        BuglyInit.init(app);
        long end = System.currentTimeMillis();
        long duration = end - start;
        AppLogger.debug(LogModule.BUGLY, "BuglyNode complete initialization, it takes [%s] MS", duration);
    }
}
