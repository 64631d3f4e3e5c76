package cn.org.bjca.signet.component.core.listener;

/**
 * The SDK pages' bridge (added to their WebView as "signet"): a page sends each request as
 * transmit(type, data, callbackId), data being a JSON object whose "type" names the request.
 */
public interface JsBridgeListener {

  void transmit(String type, String data, String callbackId);
}
