/*
 * Robolectric tests of the pay JavaScript bridge against a local backend server that is started
 * before each test and stopped after it, with the app's domain pointed at that server. Each bridge
 * call answers through a lib.pay.onPayCallback script, and result parses its argument as a JSON
 * object with success and message fields. The first test makes the same startThirdPartyPay call
 * twice and changes only the server's record of the order between the calls.
 */
package cn.valvofen.lib.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.WebPage;
import stubserver.AppBackendServer;

@RunWith(RobolectricTestRunner.class)
public class PayJSInterfaceTest {

    private AppBackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new AppBackendServer().start();
        // Must run before any page opens, so URLs built by DomainManager reach this server.
        backend.pointAppHere();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Alipay cannot pay here: the order stays unpaid until the test marks it paid, then the query reports success. */
    @Test
    public void thePageIsToldUnpaidUntilTheOrderIsPaid() throws Exception {
        WebPage page = WebPage.open(DomainManager.getH5Url("/ca/pay?orderId=CA1001"));
        String order = "{\"api\":\"ca\",\"orderId\":\"CA1001\",\"payPlatform\":\"alipay\","
                + "\"parameter\":{\"orderId\":\"CA1001\",\"orderNo\":\"N1001\",\"user_id\":\"42\"}}";

        page.call("pay", "startThirdPartyPay", order);
        JSONObject unpaid = result(page.awaitScript("lib.pay.onPayCallback("));
        assertFalse(unpaid.getBooleanValue("success"));

        // Only the backend's state changes between the two identical calls, so the second answer
        // depends on the server's order record.
        backend.markPaid("CA1001");
        page.call("pay", "startThirdPartyPay", order);
        JSONObject paid = result(page.awaitScript("lib.pay.onPayCallback("));
        assertTrue(paid.getBooleanValue("success"));
        // A successful answer carries an empty message rather than a missing one.
        assertEquals("", paid.getString("message"));
    }

    /** WeChat is not installed here: startPay gets the third-party order, then tells the page it cannot pay. */
    @Test
    public void weChatPayTellsThePageThePlatformIsNotInstalled() throws Exception {
        WebPage page = WebPage.open(DomainManager.getH5Url("/ca/pay?orderId=ORD-99"));

        page.call("pay", "startPay", "{\"orderId\":\"ORD-99\",\"payPlatform\":\"wechat\"}");
        JSONObject answer = result(page.awaitScript("lib.pay.onPayCallback("));
        assertFalse(answer.getBooleanValue("success"));
        assertEquals("支付平台未安装", answer.getString("message"));
    }

    /**
     * Parses the callback's single argument, the text between the first '(' and the last ')'.
     */
    private static JSONObject result(String script) {
        return JSON.parseObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
    }
}
