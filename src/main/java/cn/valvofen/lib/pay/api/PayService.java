/*
 * Describes a pay server in two rounds. The first places the order: a URL, then parsing the
 * response into a PayParameter. The second checks the outcome: a URL, then judging the response.
 * queryOrder is the fallback result when no payer callback came.
 */
package cn.valvofen.lib.pay.api;

import cn.valvofen.lib.pay.model.PayOrder;
import cn.valvofen.lib.pay.model.PayParameter;
import cn.valvofen.lib.pay.model.PayQueryResult;

/**
 * 支付服务端接口: 下单地址与其响应的解析, 支付结果查询地址与其响应的判断
 */
public interface PayService {

    String getThirdPartyOrderUrl(PayOrder order);

    /**
     * @return 调起第三方支付的参数; 下单失败时为 null
     */
    PayParameter parseThirdPartyOrder(PayOrder order, String response);

    String getQueryResultUrl(PayParameter payParameter);

    boolean isQuerySuccess(PayParameter payParameter, String response);

    /**
     * 未收到第三方支付回调时, 查询支付结果的起点
     */
    PayQueryResult queryOrder(PayOrder order);
}
