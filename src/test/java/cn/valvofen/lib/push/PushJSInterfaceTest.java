/*
 * Robolectric test of the appPush bridge: push reads as enabled at first, is switched off and on
 * again, and the off state is checked both through the bridge and in PreferenceStore under
 * key_push_enable, which is read with a default of true so that a missing value cannot pass as
 * false.
 */
package cn.valvofen.lib.push;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.talrolor.lib.util.io.PreferenceStore;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.WebPage;

@RunWith(RobolectricTestRunner.class)
public class PushJSInterfaceTest {

    @Test
    public void thePageReadsAndSwitchesPush() throws Exception {
        WebPage page = WebPage.open(DomainManager.getH5Url("/mine/settings"));

        assertEquals(true, page.call("appPush", "isPushEnabled"));
        page.call("appPush", "setPushEnabled", false);
        assertEquals(false, page.call("appPush", "isPushEnabled"));
        assertEquals(false, PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).getBoolean("key_push_enable", true));
        page.call("appPush", "setPushEnabled", true);
        assertEquals(true, page.call("appPush", "isPushEnabled"));
    }
}
