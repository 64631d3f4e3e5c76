package cn.talrolor.extension.router;

import static org.junit.Assert.assertTrue;

import com.sankuai.waimai.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.talrolor.container.module.AppServiceContract;
import cn.talrolor.extension.base.bugly.BuglyNode;
import cn.talrolor.extension.base.splash.LaunchTimer;

@RunWith(RobolectricTestRunner.class)
public class RouterNodeTest {

    @Test
    public void theRouterReturnsTheRegisteredModulesAndRouterNodeStarts() {
        List<Class<?>> types = new ArrayList<>();
        for (AppServiceContract module : Router.getAllServices(AppServiceContract.class)) {
            types.add(module.getClass());
        }
        assertTrue(types.toString(), types.contains(RouterNode.class));
        assertTrue(types.contains(LaunchTimer.class));
        assertTrue(types.contains(BuglyNode.class));

        new RouterNode().onCreate(RuntimeEnvironment.getApplication(), "com.gardevik.xahyz", true);
    }
}
