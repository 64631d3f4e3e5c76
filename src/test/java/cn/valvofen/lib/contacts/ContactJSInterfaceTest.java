/*
 * Robolectric test of the appContacts JavaScript bridge against a contacts provider registered
 * under the ContactsContract authority and seeded with two entries, one of which has two numbers.
 * READ_CONTACTS is granted before the page opens. Each call answers later with a callback script,
 * which the test awaits and parses as the JSON array between its brackets.
 */
package cn.valvofen.lib.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.ContactsContract;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.WebPage;
import devicecontacts.DeviceContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class ContactJSInterfaceTest {

    @Test
    public void queryAllAndSearchAnswerWithTheDevicesContacts() throws Exception {
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        DeviceContactsProvider.addContact(RuntimeEnvironment.getApplication(), "张三", "13800000001", "010-62000001");
        DeviceContactsProvider.addContact(RuntimeEnvironment.getApplication(), "李四", "13900000002");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.CAMERA);
        WebPage page = WebPage.open(DomainManager.getH5Url("/contacts"));

        page.call("appContacts", "queryAll");
        // The expected array keeps insertion order and gathers all numbers of one contact under
        // its name.
        JSONArray all = contacts(page.awaitScript("lib.appContacts.onQueryAllCallback("));
        assertEquals("[{\"name\":\"张三\",\"phones\":[\"13800000001\",\"010-62000001\"]},"
                + "{\"name\":\"李四\",\"phones\":[\"13900000002\"]}]", all.toJSONString());

        // One character of a name is enough to match, and only the matching contact comes back.
        page.call("appContacts", "search", "李");
        JSONArray found = contacts(page.awaitScript("lib.appContacts.onSearchCallback("));
        assertEquals("[{\"name\":\"李四\",\"phones\":[\"13900000002\"]}]", found.toJSONString());
    }

    /**
     * Slices from after the first '(' to the last ')', so brackets inside the JSON do not cut the
     * argument short.
     */
    private static JSONArray contacts(String script) {
        return JSON.parseArray(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
    }
}
