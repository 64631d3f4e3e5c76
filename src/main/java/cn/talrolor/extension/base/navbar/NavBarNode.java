/*
 * Startup node that, in the main process only, registers NavBarProvider with NavigationBarManager
 * after the base class onCreate has run; in any other process onCreate stops after the base call.
 */
package cn.talrolor.extension.base.navbar;

import android.app.Application;

import cn.talrolor.container.module.AppServiceContract;
import cn.talrolor.container.module.BaseAppModule;
import cn.talrolor.lib.widget.navigationbar.NavigationBarManager;

import com.sankuai.waimai.router.annotation.RouterService;

@RouterService(interfaces = AppServiceContract.class)
public class NavBarNode extends BaseAppModule {

    @Override
    public void onCreate(Application app, String processName, boolean isInMainProcess) {
        super.onCreate(app, processName, isInMainProcess);
        //只在主进程初始化
        if (!isInMainProcess) {
            return;
        }
        NavigationBarManager.setProvider(new NavBarProvider());
    }
}
