/*
 * Startup node with priority 2 that configures the router library in the main process. onCreate
 * installs an activity launcher that adds FLAG_ACTIVITY_NEW_TASK for non-Activity contexts. It
 * builds a root URI handler for scheme native and host app, with a global listener that logs each
 * route's outcome, and initialises Router with it. Last, it sets an error-forwarding logger and
 * switches router logging and debugging from RouterBuildConfig.DEBUG. The elapsed time of these
 * steps is logged.
 */
package cn.talrolor.extension.router;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import cn.talrolor.container.annotation.NodePriority;
import cn.talrolor.container.module.AppServiceContract;
import cn.talrolor.container.module.BaseAppModule;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;

import com.sankuai.waimai.router.Router;
import com.sankuai.waimai.router.annotation.RouterService;
import com.sankuai.waimai.router.common.DefaultRootUriHandler;
import com.sankuai.waimai.router.components.DefaultActivityLauncher;
import com.sankuai.waimai.router.components.DefaultLogger;
import com.sankuai.waimai.router.components.RouterComponents;
import com.sankuai.waimai.router.core.Debugger;
import com.sankuai.waimai.router.core.OnCompleteListener;
import com.sankuai.waimai.router.core.UriRequest;

/**
 *
 * <pre>
 *      路由初始化执行节点
 *
 * </pre>
 */
@NodePriority(value = 2)
@RouterService(interfaces = AppServiceContract.class)
public class RouterNode extends BaseAppModule {

    @Override
    public void onCreate(Application app, String processName, boolean isInMainProcess) {
        super.onCreate(app, processName, isInMainProcess);
        //只在主进程初始化
        if (!isInMainProcess) {
            return;
        }
        AppLogger.debug(LogModule.ROUTER, "RouterNode begin initialization");
        long start = System.currentTimeMillis();
        setActivityLauncher();
        initRouter(app);
        // 设置日志状态
        setLogStatus();
        long end = System.currentTimeMillis();
        long duration = end - start;
        AppLogger.debug(LogModule.ROUTER, "RouterNode complete initialization, it takes [%s] MS", String.valueOf(duration));
    }


    /**
     * 设置路由日志状态
     */
    private void setLogStatus() {
        //设置路由error日志回调
        Debugger.setLogger(new DefaultLogger() {
            @Override
            protected void handleError(Throwable e) {
                super.handleError(e);
                // Errors still go to the default handler first and are then also written to the
                // app log under the ROUTER module.
                AppLogger.debugException(LogModule.ROUTER, e, "Router error");
            }
        });
        // With DEBUG false, both router log output and debug mode are switched off.
        Debugger.setEnableLog(RouterBuildConfig.DEBUG);
        Debugger.setEnableDebug(RouterBuildConfig.DEBUG);
    }

    /**
     * 配置ActivityLauncher
     */
    private void setActivityLauncher() {
        //配置ActivityLauncher
        RouterComponents.setActivityLauncher(new DefaultActivityLauncher() {
            @Override
            protected int startActivityByDefault(UriRequest request, @NonNull Context context,
                                                 @NonNull Intent intent, Integer flags, boolean hasFragment) {
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // non-Activity context such as the Application; otherwise startActivity throws.
                if (!(context instanceof Activity)) {
                    //添加启动新Task标识
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                return super.startActivityByDefault(request, context, intent, flags, hasFragment);
            }
        });
    }

    /**
     * 初始化路由框架
     */
    private void initRouter(Application app) {
        DefaultRootUriHandler rootUriHandler = new DefaultRootUriHandler(app,
                "native",
                "app");
        //添加路由成功或失败的监听器
        rootUriHandler.setGlobalOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onSuccess(UriRequest request) {
                AppLogger.debug(LogModule.ROUTER,"Route to request: [%s] successfully", request);
            }

            @Override
            public void onError(UriRequest request, int resultCode) {
                // resultCode comes from the router library and is logged as-is.
                AppLogger.warn(LogModule.ROUTER,"Route to request: [%s] error, resultCode: [%s]", request,  resultCode);
            }
        });
        // Router.init receives the fully configured handler, so the listener is attached before
        // any request passes through it.
        Router.init(rootUriHandler);
    }
}
