/*
 * Pays through the Alipay SDK. pay blocks a background thread on PayTask.payV2 with the signed
 * order string and logs the returned map. It then turns the map into a PayQueryResult for the
 * listener on the main thread.
 */
package cn.valvofen.lib.pay.alipay;

import android.app.Activity;

import cn.talrolor.lib.util.base.ThreadUtils;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.valvofen.lib.pay.api.PayResultListener;
import cn.valvofen.lib.pay.api.ThirdPartyPayer;
import cn.valvofen.lib.pay.model.PayParameter;
import cn.valvofen.lib.pay.model.PayQueryResult;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付: PayTask.payV2 (后台线程), 结果回到主线程; resultStatus 9000 为支付成功
 */
public class AliPayer implements ThirdPartyPayer {

    /**
     * 未安装支付宝时, SDK 在其自带的H5页面中支付
     */
    @Override
    public boolean isInstalled() {
        return true;
    }

    @Override
    public void pay(final PayParameter payParameter, final PayResultListener listener) {
        // The activity is taken before leaving the calling thread and is handed to PayTask.
        final Activity activity = listener.getActivity();
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the pay flow ends, which is why it runs off the main thread.
                // true lets the SDK show its loading view.
                final Map<String, String> result = new PayTask(activity).payV2(payParameter.getPayInfo(), true);
                AppLogger.info(LogModule.PAY, "Alipay result: [%s]", result);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only resultStatus "9000" counts as success. Any other status, including
                        // a missing one, is a failure with memo as the message. The raw result
                        // field is passed through as is.
                        listener.onPayResult(payParameter, new PayQueryResult("9000".equals(result.get("resultStatus")),
                                result.get("memo")), result.get("result"));
                    }
                });
            }
        });
    }
}
