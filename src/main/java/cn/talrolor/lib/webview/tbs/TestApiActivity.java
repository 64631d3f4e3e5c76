/*
 * Manual test screen whose buttons exercise the web launcher and the signing SDK directly. One
 * button opens the web page with the current user id, one starts TestTxtApiActivity, and three
 * call SignetCoreApi or SignetToolApi with hard-coded certificate ids and only log what comes
 * back.
 */
package cn.talrolor.lib.webview.tbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.results.GetCertResult;
import cn.org.bjca.signet.component.core.bean.results.QrGeneralResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.callback.QrGeneralCallBack;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;
import cn.org.bjca.signet.component.core.enums.CertType;

public class TestApiActivity extends Activity {
    /**
     * Certificate id used by the sign and QR buttons; the list button declares its own local id
     * instead.
     */
    private String certId = "b8463c4b4888dfcd2e93dbbef41a379250bf80bef38ad53c1b51772de818083c";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up below; a missing one makes findViewById
        // return null, and setOnClickListener then throws.
        setContentView(R.layout.activity_test_api);

        findViewById(R.id.webview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends type=wdca and the personId from AuthStorage, with & separators, straight
                // onto the URL from DomainManager.getZKUrl(), then opens it through WebLauncher.
                WebLauncher.getInstance().open(TestApiActivity.this, DomainManager.getZKUrl() + "&type=wdca" + "&personId=" + AuthStorage.getUserId());
            }
        });

        findViewById(R.id.api_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TestApiActivity.this, TestTxtApiActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Signs a fixed data string under certId asynchronously; the result is only
                // written to the debug log as JSON.
                SignetCoreApi.useCoreFunc(new SignDataCallBack(TestApiActivity.this, certId, "https://demo-system.isignet.cn/weixin/sign?longSignData=f1bc48ffb1134dfc803bd8a67e12a6d4") {
                    @Override
                    public void onSignDataResult(SignDataResult signDataResult) {
                        Log.d("中控sdk获取pin返回", JsonUtils.toJson(signDataResult));
                    }
                });


            }
        });

        findViewById(R.id.qrsign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the QR flow for certId asynchronously and only logs the result.
                SignetCoreApi.useCoreFunc(new QrGeneralCallBack(TestApiActivity.this, certId) {
                    @Override
                    public void onQrGeneralResult(QrGeneralResult qrGeneralResult) {
                        Log.d("中控sdk扫码返回", JsonUtils.toJson(qrGeneralResult));

                    }
                });
            }
        });

        findViewById(R.id.getList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local certId hides the field for this click only.
                String certId = "a92d2025a48e1a67a758b34fa8b61e106bfcdfc9076bc4ce833390419c14ded7";
                // getUserCert is synchronous, so this call runs on the UI thread, and its whole
                // result is logged.
                GetCertResult userCert = SignetToolApi.getUserCert(TestApiActivity.this, certId, CertType.ALL_CERT);
                Log.d("中控sdk列表返回", JsonUtils.toJson(userCert));
            }
        });
    }
}
