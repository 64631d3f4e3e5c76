/*
 * Runs one payment at a time as a singleton and reports the outcome to a weakly held PayCallback.
 * startPay posts the order to the server, has the pay service turn the reply into a PayParameter
 * and launches the matching payer; startThirdPartyPay instead fetches an Alipay payUrl and
 * launches the payer directly. The payer answers through onPayResult, which posts its result to
 * the query URL or first asks the server for the order's trade details. The stored order,
 * platform, parameter and two flags let resumePendingQuery, run when the paying activity resumes,
 * start at most one query when no payer result came.
 */
package cn.valvofen.lib.pay;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import cn.talrolor.lib.network.net.http.ContentType;
import cn.talrolor.lib.network.net.http.HttpMethod;
import cn.talrolor.lib.network.net.http.HttpBody;
import cn.talrolor.lib.network.net.http.HttpResponse;
import cn.talrolor.lib.network.net.http.RetryStrategy;
import cn.talrolor.lib.network.net.listener.RequestListener;
import cn.talrolor.lib.network.net.request.Request;
import cn.talrolor.lib.network.net.request.RequestCallback;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.text.StringUtils2;
import cn.talrolor.lib.util.ui.MessageDialog;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.valvofen.lib.pay.alipay.AliPayParameter;
import cn.valvofen.lib.pay.api.PayCallback;
import cn.valvofen.lib.pay.api.PayHandler;
import cn.valvofen.lib.pay.api.PayResultListener;
import cn.valvofen.lib.pay.api.ThirdPartyPayer;
import cn.valvofen.lib.pay.config.PayRetryConfig;
import cn.valvofen.lib.pay.model.PayConfig;
import cn.valvofen.lib.pay.model.PayOrder;
import cn.valvofen.lib.pay.model.PayParameter;
import cn.valvofen.lib.pay.model.PayPlatform;
import cn.valvofen.lib.pay.model.PayQueryResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 支付管理
 */
public class PayManager implements RequestListener, PayResultListener {
    /**
     * Created eagerly and shared by every payment, so starting a new payment overwrites the state
     * of any earlier one.
     */
    private static final PayManager instance = new PayManager();

    /**
     * 支付配置信息
     */
    private PayConfig payConfig;
    /**
     * 页面接口回调
     */
    private WeakReference<PayCallback> callbackRef;

    /**
     * Held weakly like the callback; getActivity returns null once the activity that started the
     * payment is collected.
     */
    private WeakReference<Activity> activityRef;

    /**
     * 请求第三方支付的下单Request
     */
    private Request thirdPartyRequest;
    /**
     * 支付结果查询Request
     */
    private Request queryRequest;
    /**
     * 支付平台
     */
    private PayPlatform payPlatform;
    /**
     * 支付参数
     */
    private PayOrder orderParam;

    /**
     * Parameter of the current payment, set just before the payer is launched and cleared when the
     * result query starts; resumePendingQuery does nothing while it is null.
     */
    private PayParameter payParam;

    /**
     * 支付宝交易号
     */
    private String tradeNo;
    /**
     * 是否已收到第三方支付回调
     */
    private boolean queryRunning = false;
    /**
     * 是否正在进行支付结果查询
     */
    private boolean resultPending = false;

    private PayManager() {
        super();
    }

    public static PayManager getInstance() {
        return instance;
    }

    public void setPayConfig(PayConfig payConfig) {
        this.payConfig = payConfig;
    }

    public PayConfig getPayConfig() {
        return payConfig;
    }

    /**
     * Stores the activity and callback weakly and marks the activity for PayNode's resume check
     * before sending the order request; a second call replaces all of them.
     */
    public void startPay(Activity activity, PayPlatform payPlatform, PayOrder payOrder, PayCallback callback) {
        this.activityRef = new WeakReference<>(activity);
        this.callbackRef = new WeakReference<>(callback);
        PayNode.setStartPayActivity(activity);
        this.startThirdPartyOrder(payPlatform, payOrder);
    }

    /**
     * Same setup as startPay, but it skips the order request and asks the server for an Alipay
     * payUrl.
     */
    public void startThirdPartyPay(Activity activity, String api, String orderId, PayPlatform payPlatform, String parameter, PayCallback callback) {
        this.activityRef = new WeakReference<>(activity);
        this.callbackRef = new WeakReference<>(callback);
        PayNode.setStartPayActivity(activity);
        this.requestAliPayParam(payPlatform, api, parameter, orderId);
    }


    /**
     * 请求支付宝支付参数
     */
    private void requestAliPayParam(final PayPlatform payPlatform, String api, final String payParameter, String orderId) {
        // The orderId goes only in the query string; the parameter JSON travels as the request
        // body.
        String payUrl = DomainManager.getApiUrl("/pay/applyPay?orderId=" + orderId);
        AppLogger.info(LogModule.PAY, "获取支付宝参数接口: [%s], parameter: [%s]", payUrl, payParameter);
        Request payRequest = new Request.RequestBuilder()
                .url(payUrl).method(HttpMethod.HttpGet)
                .body(HttpBody.create(ContentType.JSON, payParameter)).name("alipayTradeAppPay")
                .callback(new RequestCallback() {
                    @Override
                    public void onResponse(@NonNull Request request,
                                           @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        Log.d("返回结果", " " + response.getBody());
                        // The body is passed on without a status check, so a bad reply is reported
                        // by the parse failure in launchAliPay.
                        launchAliPay(payPlatform, response.getBody(), payParameter, api);
                    }
                })
                .build();
        payRequest.execute();
    }

    /**
     * 解析支付参数并调起支付宝支付
     */
    private void launchAliPay(PayPlatform payPlatform, String response, String payParameter, String api) {
        ThirdPartyPayer payer = PayerFactory.getPayer(payPlatform);
        PayParameter payParameter1 = null;
        try {
            JSONObject jsonObject = JSON.parseObject(payParameter);
            JSONObject param = JSON.parseObject(response);
            // Throws when the reply has no data object, which ends in the catch below and a
            // failure callback.
            String methParam = param.getJSONObject("data").getString("payUrl");
            // For api "ca" the order id comes from the orderId field with 0 as the second
            // argument; any other api uses out_trade_no and 1. A null api throws here and also
            // lands in the catch.
            if (api.equals("ca")) {
                payParameter1 = new AliPayParameter(jsonObject.getString("orderId"), 0,
                        methParam, jsonObject.getString("orderNo"), jsonObject.getString("user_id"));
            } else {
                payParameter1 = new AliPayParameter(jsonObject.getString("out_trade_no"), 1,
                        methParam, jsonObject.getString("orderNo"), jsonObject.getString("user_id"));
            }
            // Stored so resumePendingQuery has a parameter, though its Alipay check makes it
            // return early for this path.
            this.payParam = payParameter1;
            Log.d("支付宝入参", " " + JsonUtils.toJson(payParameter1));
            // Passes this manager as the result listener, so the payer's outcome comes back
            // through onPayResult.
            payer.pay(payParameter1, this);
        } catch (Exception e) {
            e.printStackTrace();
            getPayCallback().onPayComplete(false, "接口错误：pay/applyPay");
        }
    }


    private PayCallback getPayCallback() {
        return callbackRef != null ? callbackRef.get() : null;
    }

    @Override
    public void onPayResult(PayParameter payParameter, PayQueryResult payQueryResult, String pam) {
        // Marks that the payer's callback arrived, which stops resumePendingQuery from starting a
        // second query.
        queryRunning = true;
        if (payQueryResult.isSuccess()) {
            // A successful payer result is forwarded as is; startPayResultQuery reshapes it into
            // the query body.
            startPayResultQuery(payParameter, payQueryResult, pam, false);
        } else {
            // On a failed payer result the server is asked whether the order was paid anyway
            // before failure is reported.
            queryOrderStatus(payParameter, payQueryResult);
        }
    }

    private void queryOrderStatus(final PayParameter payParameter, final PayQueryResult payQueryResult) {
        // Example: order id 42 gives the path /pay/seachPay?orderId=42, resolved to a full URL by
        // DomainManager.
        String url = DomainManager.getApiUrl("/pay/seachPay?orderId=" + payParameter.getOrderId());
        Log.d("支付查询获取路径", url + "::");
        Request request = new Request.RequestBuilder().url(url).method(HttpMethod.HttpGet)
                .body(HttpBody.create(ContentType.JSON, "")).cache(true)
                .name("getPayResult").retry(true)
                .callback(new RequestCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        Log.d("支付查询订单结果", ":::" + response.getBody());
                        try {
                            if (response.isSuccess() && response != null) {
                                JSONObject jsonObject = JSON.parseObject(response.getBody());
                                if (jsonObject != null) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    if (data != null) {
                                        String tradeNo = data.getString("tradeNo");
                                        String outTradeNo = data.getString("outTradeNo");
                                        String payTime = data.getString("payTime");
                                        // Both ids must be present and non-empty. Only then are
                                        // the details turned into a body of orderId, tradeNo,
                                        // payTime and outTradeNo, and a result query runs with
                                        // isOrderQuery true, which overrides the payer's failure.
                                        if (tradeNo != null && outTradeNo != null) {
                                            if (!StringUtils2.isEmpty(tradeNo) && !StringUtils2.isEmpty(outTradeNo)) {
                                                Map<String, Object> stringObjectMap = new HashMap<>();
                                                stringObjectMap.put("orderId", payParameter.getOrderId());
                                                stringObjectMap.put("tradeNo", tradeNo);
                                                stringObjectMap.put("payTime", payTime);
                                                stringObjectMap.put("outTradeNo", outTradeNo);
                                                String params = JsonUtils.toJson(stringObjectMap);
                                                startPayResultQuery(payParameter, payQueryResult, params, true);
                                                // Returning skips the failure notice below; every
                                                // other path, including a parse exception, falls
                                                // through to it.
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        // Reports the error message from the payer's original result, not anything
                        // from this query.
                        notifyPayFailure(payQueryResult);
                    }
                }).build();
        request.execute();

    }

    private void notifyPayFailure(PayQueryResult queryResult) {
        PayCallback callback = getPayCallback();
        if (callback != null) {
            callback.onPayComplete(false, queryResult.getErrorMessage());
        }
    }

    @Override
    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * 回到发起支付的页面后，如未收到第三方支付回调，则查询支付结果
     */
    public void resumePendingQuery() {
        // Runs only when no result query is in progress and no payer callback arrived, and only
        // while the platform, order and parameter of the current payment are still stored.
        if (!resultPending && !queryRunning) {
            if (payPlatform != null && orderParam != null) {
                if (payParam != null) {
                    // Alipay payments never query from here; they depend on onPayResult.
                    if (payParam.getPayPlatform() == PayPlatform.ALIPAY) return;
                    // The pay service's order query runs synchronously on the thread that called
                    // resumePendingQuery.
                    PayQueryResult queryResult = PayHandlerHolder.getHandler().getPayService().queryOrder(orderParam);
                    startPayResultQuery(payParam, queryResult, "", false);
                }
            }
        }
    }


    /**
     * 获取订单支付结果
     */
    private void startPayResultQuery(PayParameter payParameter, PayQueryResult queryResult, String params, boolean isOrderQuery) {
        AppLogger.info(LogModule.PAY,
                "Start query pay result, platform: [%s], result: [%s]",
                payParameter.getPayPlatform(), queryResult);

        // Clearing these before the request turns resumePendingQuery into a no-op until the next
        // startPay. resultPending also blocks it until handleQueryResult resets the flag.
        orderParam = null;
        payParam = null;
        resultPending = true;

        // Browser payments with goods type 0 get up to 6 tries; all others get 3.
        int maxRetry = payParameter.getPayPlatform() == PayPlatform.BROWSER
                && payParameter.getGoodsType() == 0 ? 6 : 3;
        PayHandler payHandler = PayHandlerHolder.getHandler();
        // Example: a service URL ending in /pay/result with order 42 becomes
        // /pay/result?orderId=42; params go in the POST body, not the URL.
        String queryUrl = payHandler.getPayService().getQueryResultUrl(payParameter) + "?orderId=" + payParameter.getOrderId();
        try {
            // An order-status body already has its final shape; a payer result is reshaped from
            // its alipay_trade_app_pay_response object.
            if (!isOrderQuery) {
                JSONObject jsonObject = JSON.parseObject(params);
                if (jsonObject != null) {
                    JSONObject alipay_trade_app_pay_response = jsonObject.getJSONObject("alipay_trade_app_pay_response");
                    if (alipay_trade_app_pay_response != null) {
                        // Written to the field, which the response callback below passes on to
                        // handleQueryResult.
                        tradeNo = alipay_trade_app_pay_response.getString("trade_no");
                        String out_trade_no = alipay_trade_app_pay_response.getString("out_trade_no");
                        String timestamp = alipay_trade_app_pay_response.getString("timestamp");
                        Map<String, Object> stringObjectMap = new HashMap<>();
                        stringObjectMap.put("orderId", payParameter.getOrderId());
                        stringObjectMap.put("tradeNo", tradeNo);
                        stringObjectMap.put("payTime", timestamp);
                        stringObjectMap.put("outTradeNo", out_trade_no);
                        params = JsonUtils.toJson(stringObjectMap);
                    } else {
                        // A result without that object, or one that parses to null, is sent as an
                        // empty body.
                        params = "";
                    }
                } else {
                    params = "";
                }
            }
            AppLogger.info(LogModule.PAY, "支付地址 [%s]", queryUrl + params);
                queryRequest = new Request.RequestBuilder().url(queryUrl).method(HttpMethod.HttpPost)
                        .name("queryPayResultApi").tag(payParameter)
                        .body(HttpBody.create(ContentType.JSON, params))
                        .maxRetry(maxRetry).retry(true)
                        .retryStrategy(new RetryStrategy() {
                            // Per-request counter that only feeds the warning log; maxRetry sets
                            // the limit on tries.
                            private int retryCount = 0;

                            @Override
                            public boolean shouldRetry(HttpResponse response) {
                                ++retryCount;
                                // Stops retrying as soon as the pay service accepts the body as a
                                // successful query.
                                if (PayHandlerHolder.getHandler().getPayService().isQuerySuccess(payParameter, response.getBody())) {
                                    return false;
                                }

                                AppLogger.warn(LogModule.PAY, "Query pay result, retry [%s] time, errorMsg: [%s]",
                                        retryCount, response.getErrorMessage());
                                float interval = PayRetryConfig.getRetryInterval();
                                try {
                                    // Blocks the thread running this check for the configured
                                    // number of seconds; for example, an interval of 1.5 waits
                                    // 1500 ms before the next try.
                                    TimeUnit.MILLISECONDS.sleep((long) (interval * 1000));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                return true;
                            }
                        })
                        .callback(new RequestCallback() {
                            @Override
                            public void onResponse(@NonNull Request request,
                                                   @NonNull HttpResponse response) {
                                super.onResponse(request, response);
                                Log.d("支付后查询数据", response.getBody());
                                // tradeNo here is the field, so it holds the last value written in
                                // startPayResultQuery.
                                handleQueryResult(request, response, tradeNo, isOrderQuery);
                            }
                        }).build();
                queryRequest.execute();
        } catch (Exception e) {
            // Any failure while building the body or the request shows a dialog on the application
            // context; the callback is not called.
            MessageDialog.show(AppContext.getContext(), "支付参数错误", false);
        }
    }

    /**
     * 获取支付结果 成功和失败
     */
    private void handleQueryResult(@NonNull Request request,
                                   @NonNull HttpResponse response, String tradeNo, boolean isOrderQuery) {
        try {
            // startPayResultQuery tags its request with the PayParameter, so the cast holds for
            // requests built there.
            PayParameter payParameter = (PayParameter) request.getTag();
            PayHandler payHandler = PayHandlerHolder.getHandler();
            boolean isSuccess = payHandler.getPayService().isQuerySuccess(payParameter, response.getBody());
            PayCallback payCallback = getPayCallback();

            if (isSuccess) {
                Log.d("支付请求参数", request.getResponse().getBody());
                AppLogger.info(LogModule.PAY, "Query  pay result success, platform: [%s], result: [%s]",
                        payParameter.getPayPlatform(), response.getBody());
                if (payCallback != null) {

                    // Order-status confirmations report success with an empty message;
                    // payer-result confirmations report 支付成功.
                    if (isOrderQuery) {
                        payCallback.onPayComplete(true, "");
                    } else {
                        payCallback.onPayComplete(true, "支付成功");
                    }
                }
            } else {
                // Example: an error message "timeout" becomes 支付失败 [timeout]; an empty one gives
                // just 支付失败.
                String errorMsg = response.getErrorMessage();
                if (StringUtils.isNotEmpty(errorMsg)) {
                    errorMsg = String.format("支付失败 [%s]", errorMsg);
                } else {
                    errorMsg = "支付失败";
                }

                AppLogger.warn(LogModule.PAY, "Query pay result failed, platform: [%s], errorMsg: [%s]",
                        payParameter.getPayPlatform(), errorMsg);
                if (payCallback != null) {
                    payCallback.onPayComplete(false, errorMsg);
                }
            }
        } catch (Exception e) {
            // Any exception, including a missing tag or handler, is reported as an unknown
            // failure.
            PayCallback payCallback = getPayCallback();
            if (payCallback != null) {
                payCallback.onPayComplete(false, "支付失败 [未知错误] ");
            }
        }

        // Reached after both branches and after the catch, so every delivered query result ends
        // the pending state.
        resultPending = false;
    }


    /**
     * Returns true and adds no headers.
     */
    @Override
    public boolean onPrepareHeaders(@NonNull Request request, @NonNull Map<String, Object> params) {
        return true;
    }

    @Override
    public void onStart(@NonNull Request request) {

    }

    @Override
    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
        // The manager is the listener only for the order request, so responses to any other
        // request are ignored here.
        if (request.isSameRequest(thirdPartyRequest)) {
            handleThirdPartyOrder(request, response);
        }
    }


    /**
     * 存储支付参数的订单信息 发送支付宝、微信支付接口请求支付的数据 成功后唤起支付宝和微信的支付
     */
    private void startThirdPartyOrder(PayPlatform payPlatform, PayOrder parameter) {
        AppLogger.info(LogModule.PAY, "Start get third party order, platform: [%s], parameter: [%s]",
                payPlatform, parameter);

        // Stored for resumePendingQuery. queryRunning is reset so that, if the payer never calls
        // back in this payment, the resume query can cover it.
        this.payPlatform = payPlatform;
        this.orderParam = parameter;
        queryRunning = false;

        PayHandler orderHandler = PayHandlerHolder.getHandler();
        String ttUrl = orderHandler.getPayService().getThirdPartyOrderUrl(parameter);
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", parameter.getOrderId());
        // The body is {"orderId": id, "payType": "3"}, and the request is tagged with the order so
        // handleThirdPartyOrder can read it back.
        params.put("payType", "3");
        String payMsg = JsonUtils.toJson(params);
        thirdPartyRequest = new Request.RequestBuilder().url(ttUrl).method(HttpMethod.HttpPost)
                .body(HttpBody.create(ContentType.JSON, payMsg))
                .name("getThirdPartyOrderApi").tag(parameter)
                .listener(this)
                .build();
        thirdPartyRequest.execute();
    }


    /**
     * 发起请求微信和支付宝 支付参数
     */
    private void handleThirdPartyOrder(@NonNull Request request,
                                       @NonNull HttpResponse response) {
        PayOrder order = (PayOrder) request.getTag();
        // The platform comes from the order in the tag, not from the payPlatform field.
        PayPlatform payPlatform = order.getPayPlatform();
        PayParameter payParameter = null;

        // An empty body skips parsing and is treated like a failed parse.
        if (StringUtils.isNotEmpty(response.getBody())) {
            payParameter = PayHandlerHolder.getHandler().getPayService().parseThirdPartyOrder(order, response.getBody());
        }
        if (payParameter != null) {
            AppLogger.info(LogModule.PAY, "Get third party order success, platform: [%s], payParameter: [%s]",
                    payPlatform, payParameter);

            // From here resumePendingQuery may run, because orderParam and payParam are both set.
            this.payParam = payParameter;
            ThirdPartyPayer payer = PayerFactory.getPayer(payPlatform);
            // When the payer app is missing, no payment is launched and the callback receives a
            // failure.
            if (payer.isInstalled()) {
                payer.pay(payParameter, this);
            } else {
                String errorMsg = "支付平台未安装";
                AppLogger.warn(LogModule.PAY,
                        "Calling third-party pay fail, payment platform not installed, platform: [%s], errorMsg: [%s]",
                        payPlatform, errorMsg);

                PayCallback payCallback = getPayCallback();
                if (payCallback != null) {
                    payCallback.onPayComplete(false, errorMsg);
                }
            }
        } else {
            // 订单已支付成功
            if (response.getErrorCode() == 4303557231610L) {
                // Reports success with an empty message, the same message a confirmed order-status
                // query gives.
                AppLogger.warn(LogModule.PAY, "Get third party order success, already pay successfully, platform: [%s]",
                        payPlatform);

                PayCallback payCallback = getPayCallback();
                if (payCallback != null) {
                    payCallback.onPayComplete(true, "");
                }
            } else {
                // Example: a server message "closed" gives 支付失败 [closed]; no message gives 支付失败
                // [创建第三方支付订单失败].
                String errorMsg = String.format("支付失败 [%s]", StringUtils.isNotEmpty(response.getErrorMessage())
                        ? response.getErrorMessage() : "创建第三方支付订单失败");
                AppLogger.warn(LogModule.PAY, "Get third party order failed, platform: [%s], errorMsg: [%s]",
                        payPlatform, errorMsg);

                PayCallback payCallback = getPayCallback();
                if (payCallback != null) {
                    payCallback.onPayComplete(false, errorMsg);
                }
            }
        }
    }
}
