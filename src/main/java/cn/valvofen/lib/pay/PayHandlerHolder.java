/*
 * Static slot for the PayHandler, which PayNode sets at startup and PayManager reads; it returns
 * null until set.
 */
package cn.valvofen.lib.pay;

import cn.valvofen.lib.pay.api.PayHandler;

public class PayHandlerHolder {
    private static PayHandler handler;

    public static PayHandler getHandler() {
        return handler;
    }

    public static void setHandler(PayHandler handler) {
        PayHandlerHolder.handler = handler;
    }
}
