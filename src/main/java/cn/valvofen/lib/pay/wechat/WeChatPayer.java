/*
 * Pays through the WeChat open SDK. The constructor creates the API with the WeChat app id from
 * PayManager's config and registers it. isInstalled asks the SDK. pay turns the server's JSON into
 * a PayReq and sends it. The listener is not called, so the outcome is left to the later result
 * query.
 */
package cn.valvofen.lib.pay.wechat;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.valvofen.lib.pay.PayManager;
import cn.valvofen.lib.pay.api.PayResultListener;
import cn.valvofen.lib.pay.api.ThirdPartyPayer;
import cn.valvofen.lib.pay.model.PayParameter;
import cn.valvofen.lib.pay.model.PayPlatform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付: payInfo 为服务端给出的支付请求 (appid, partnerid, prepayid, noncestr, timestamp, package, sign).
 * 应用没有微信回调页面, 回到发起支付的页面时查询支付结果 (PayNode, PayManager.resumePendingQuery)
 */
public class WeChatPayer implements ThirdPartyPayer {
    private final IWXAPI api;

    public WeChatPayer() {
        // PayerFactory creates a new payer each time, and this reads the app id set in PayConfig
        // at that moment. An unset id passes null on to the SDK.
        String appId = PayManager.getInstance().getPayConfig().getAppId(PayPlatform.WECHAT);
        api = WXAPIFactory.createWXAPI(AppContext.getContext(), appId, true);
        api.registerApp(appId);
    }

    @Override
    public boolean isInstalled() {
        return api.isWXAppInstalled();
    }

    @Override
    public void pay(PayParameter payParameter, PayResultListener listener) {
        // payInfo must be a JSON object whose lower-case keys are read into the matching PayReq
        // fields.
        JSONObject info = JSON.parseObject(payParameter.getPayInfo());
        PayReq req = new PayReq();
        req.appId = info.getString("appid");
        req.partnerId = info.getString("partnerid");
        req.prepayId = info.getString("prepayid");
        req.nonceStr = info.getString("noncestr");
        req.timeStamp = info.getString("timestamp");
        req.packageValue = info.getString("package");
        req.sign = info.getString("sign");
        // sendReq only reports whether the request was handed to WeChat, not whether payment
        // succeeded. The flag is logged and not used otherwise.
        boolean sent = api.sendReq(req);
        AppLogger.info(LogModule.PAY, "WeChat pay request sent: [%s]", sent);
    }
}
