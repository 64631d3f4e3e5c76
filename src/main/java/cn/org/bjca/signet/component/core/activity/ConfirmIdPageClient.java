/*
 * Injects the captured ID-card details into the confirmation page once it loads. When the WebView
 * finishes loading confirmID.html, onPageFinished works out a success flag from the two side
 * values and builds a ConfirmIdPageInfoBean from SessionData.userInfo. It serializes the bean to
 * JSON and passes it to the page's captureIdCardCallBack through a javascript: URL, escaped by
 * toJsStringContent so it fits inside a single-quoted string.
 */
package cn.org.bjca.signet.component.core.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.org.bjca.signet.component.core.bean.params.ConfirmIdPageInfoBean;
import cn.org.bjca.signet.component.core.session.SessionData;
import cn.org.bjca.signet.component.core.util.JsonUtil;

class ConfirmIdPageClient extends WebViewClient {

    final OcrResultHandler handler;
    final int frontSide;
    final int backSide;

    ConfirmIdPageClient(OcrResultHandler handler, int frontSide, int backSide) {
        this.handler = handler;
        this.frontSide = frontSide;
        this.backSide = backSide;
    }
  
    @Override
    public void onPageFinished(WebView view, String url) {
      if (url.equalsIgnoreCase("file:///android_asset/MsspClient/confirmID.html")) {
        handler.activity.webView.clearCache(true);
        boolean isSuccess = false;
        // Success needs a front value other than -1 and a back value no smaller; with front 0 any
        // such back passes, otherwise the two must be equal: (0,2) true, (1,1) true, (1,2) false,
        // (-1,-1) false.
        if (frontSide != -1 && backSide >= frontSide) {
          if (frontSide != 0) {
            if (backSide == frontSide) {
              isSuccess = true;
            }
          } else {
            isSuccess = true;
          }
        }
        ConfirmIdPageInfoBean confirmIdPageInfoBean = new ConfirmIdPageInfoBean();
        confirmIdPageInfoBean.setName(SessionData.userInfo.get("USER_NAME"));
        confirmIdPageInfoBean.setCardNum(SessionData.userInfo.get("USER_ID_CARD_NUMBER"));
        confirmIdPageInfoBean.setPeriod(SessionData.userInfo.get("USER_ID_CARD_PERIOD"));

        String confirmIdPageInfo = JsonUtil.toJson(confirmIdPageInfoBean);
        handler.activity.webView.loadUrl("javascript:captureIdCardCallBack('"+ toJsStringContent(confirmIdPageInfo) +"','"+isSuccess+"')");
      }
    }

    /**
     * Escapes text for a single-quoted JavaScript literal; a null value becomes the text "null"
     * through String.valueOf.
     */
    private static String toJsStringContent(String value) {
      String text = String.valueOf(value);
      StringBuilder sb = new StringBuilder(text.length() + 16);
      for (int i = 0; i < text.length(); i++) {
        char c = text.charAt(i);
        switch (c) {
          case '\\': sb.append("\\\\"); break;
          case '\'': sb.append("\\'"); break;
          case '"': sb.append("\\\""); break;
          case '\n': sb.append("\\n"); break;
          case '\r': sb.append("\\r"); break;
          default:
            if (c == '<' || c == '%' || c == 0x2028 || c == 0x2029) {
              sb.append(String.format("\\u%04x", (int) c));
            } else {
              sb.append(c);
            }
        }
      }
      return sb.toString();
    }
  }
