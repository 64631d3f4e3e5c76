/*
 * Registers with the router as an AppServiceContract module at priority 0 and, in the main process
 * only, sets the debug flag from BuildConfig.IS_DEBUG. It then fills DomainManager's static
 * endpoint fields with either the test or the production set and registers the H5, API and
 * config-center domains from them.
 */
package com.gardevik.appproduct.application;

import android.app.Application;

import cn.talrolor.container.annotation.NodePriority;
import cn.talrolor.container.module.AppServiceContract;
import cn.talrolor.container.module.BaseAppModule;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.EnvConfigs;

import com.gardevik.appproduct.android.BuildConfig;
import com.sankuai.waimai.router.annotation.RouterService;

/**
 * APP 环境模块初始化
 */
@NodePriority(0)
@RouterService(interfaces = AppServiceContract.class)
public class EnvNodeInitializer extends BaseAppModule {

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);
        if (!isMainProcess) {
            return;
        }

        AppLogger.log(LogModule.ENV, "EnvNode begin initialization");
        long beginTime = System.currentTimeMillis();

        // Zk设置调试开关
        EnvConfigs.setDebugStatus(BuildConfig.IS_DEBUG);
        // 域名设置开关
        EnvConfigs.setZkStatus(true);
        // The branch follows the debug status read back right after it is set from
        // BuildConfig.IS_DEBUG. Domains hold host and path without a scheme, which is kept
        // separately in DEFAULT_SCHEMA. For example, defaultApiDomain is ApiDomain followed by
        // "/xianapi/app" in production.
        if (EnvConfigs.getDebugStatus()) {
            DomainManager.PATH_BASE_ZK = "https://test.cert-service.example/web_ca";
            DomainManager.PATH_BASE_API_ZK = "https://test.cert-service.example";
            DomainManager.DEFAULT_SCHEMA = "http://";
            // 测试环境
            DomainManager.ApiDomain = "dev.api-host.example";
            DomainManager.defaultApiDomain = DomainManager.ApiDomain + "/xianapi-dev/app";
            DomainManager.defaultH5Domain = DomainManager.ApiDomain + "/xianuiview-dev/#";
        } else {
            DomainManager.PATH_BASE_ZK = "https://ca.cert-portal.example:25178";
            DomainManager.PATH_BASE_API_ZK = "https://ca.cert-portal.example:25179";
            DomainManager.DEFAULT_SCHEMA = "http://";
            // 正式环境
            DomainManager.ApiDomain = "203.0.113.10:10888";
            DomainManager.defaultApiDomain = DomainManager.ApiDomain + "/xianapi/app";
            DomainManager.defaultH5Domain = DomainManager.ApiDomain + "/xianuiview/#";
        }
        // H5地址
        DomainManager.setH5Domain(DomainManager.defaultH5Domain);
        // Api请求地址
        DomainManager.setApiDomain(DomainManager.defaultApiDomain);
        // 配置中心地址
        DomainManager.setConfigDomain("test-config.config-center.example");
        long costTime = System.currentTimeMillis() - beginTime;
        AppLogger.log(LogModule.ENV, "EnvNode complete initialization, zk地址：[%s] it takes:  [%s]  MS", DomainManager.PATH_BASE_ZK,costTime);
    }
}
