/*
 * Debug screen built without a layout file. A TextView inside a ScrollView shows the device ID and
 * the user list from SignetToolApi, each rendered as JSON text.
 */
package cn.talrolor.lib.webview.tbs;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.talrolor.lib.util.utils.JsonUtils;

/**
 * 调试页面 (由 TestApiActivity 打开): 以文本显示签名SDK本地接口的结果 (设备ID, 本机用户列表)
 */
public class TestTxtApiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView resultView = new TextView(this);
        ScrollView scrollView = new ScrollView(this);
        // The ScrollView lets a long user list scroll instead of being cut off.
        scrollView.addView(resultView);
        setContentView(scrollView);

        // Both calls run directly in onCreate, before the screen is first shown, and their results
        // appear exactly as JsonUtils renders them.
        resultView.setText("getDeviceId: " + JsonUtils.toJson(SignetToolApi.getDeviceId(this))
            + "\n\ngetUserList: " + JsonUtils.toJson(SignetToolApi.getUserList(this)));
    }
}
