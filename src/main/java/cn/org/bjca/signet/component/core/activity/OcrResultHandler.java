/*
 * Receives an OCR result map in msg.obj and stores it in SessionData.lastOcrResult. For request
 * 1015, and for any msg.what other than 1, it copies the map's ERR_CODE and ERR_MSG into
 * SessionData.resultMap and sends message 2110 to the activity handler. Otherwise it installs a
 * WebViewClient that fills the page's fields once a page finishes loading, then posts a
 * ConfirmIdPageLoader to the WebView.
 */
package cn.org.bjca.signet.component.core.activity;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.org.bjca.signet.component.core.bean.params.OcrConfig;
import cn.org.bjca.signet.component.core.session.SessionData;
import cn.org.bjca.signet.component.core.util.JsonUtil;
import cn.org.bjca.signet.component.core.util.ResultDispatcher;
import cn.org.bjca.signet.component.core.util.StringUtil;

import java.util.Map;

class OcrResultHandler extends Handler
{
    final SignetCoreApiActivity activity;

    OcrResultHandler(SignetCoreApiActivity activity)
    {
        super();
        this.activity=activity;
    }

    public void handleMessage(Message msg)
    {
        Map<String, String> ocrResult = (Map<String, String>) msg.obj;
        SessionData.lastOcrResult = ocrResult;
        if (activity.reqCode == 1015)
        {
            SessionData.resultMap.put("ERR_CODE", ocrResult.get("ERR_CODE"));
            SessionData.resultMap.put("ERR_MSG", ocrResult.get("ERR_MSG"));
            ResultDispatcher.sendMessage(2110,null,activity.handler);
        }
        else{
            if(msg.what == 1)
            {
                // The OCR config is read from SessionData.tempResults as JSON and the current
                // attempt count as a decimal string; both are captured once here for the page
                // callback.
                OcrConfig ocrConfig = JsonUtil.fromJson(SessionData.tempResults.get("TEMP_OCR_CONFIG"), OcrConfig.class);
                int retryTime = ocrConfig.getOcrRetryTime();
                int currentTime = Integer.parseInt(SessionData.tempResults.get("TEMP_OCR_CURRENT_TIME"));
                // The client is set before the loader is posted, so a page that finishes loading
                // afterwards gets its fields filled.
                activity.webView.setWebViewClient(new WebViewClient()
                    {
                        @Override
                        public void onPageFinished(WebView view,String url)
                        {
                            // Only REQ_DO_OCR_X shows the recognised name and ID number, each
                            // passed through StringUtil.encode64. Other requests show fixed
                            // asterisks.
                            if(activity.reqCode == RequestCode.REQ_DO_OCR_X){
                                activity.webView.loadUrl("javascript:document.getElementById(\"userName\").innerHTML=\""+StringUtil.encode64(SessionData.lastOcrResult.get("NAME"))+"\";");
                                activity.webView.loadUrl("javascript:document.getElementById(\"plain\").innerHTML=\""+StringUtil.encode64(SessionData.lastOcrResult.get("IDNUM"))+"\";");
                            }
                            else
                            {
                                activity.webView.loadUrl("javascript:document.getElementById(\"userName\").innerHTML='***';");
                                activity.webView.loadUrl("javascript:document.getElementById(\"plain\").innerHTML='**************';");
                            }
                            // Shows the remaining attempts: with a retry time of 3 and a current
                            // time of 1, the page shows 2.
                            activity.webView.loadUrl("javascript:document.getElementById(\"retryTime\").innerHTML=\""+(retryTime-currentTime)+"\";");
                        }
                    }
                );
                activity.webView.post(
                    new ConfirmIdPageLoader(this)
                );
            }
            else{
                SessionData.resultMap.put("ERR_CODE", ocrResult.get("ERR_CODE"));
                SessionData.resultMap.put("ERR_MSG", ocrResult.get("ERR_MSG"));
                ResultDispatcher.sendMessage(2110,null,activity.handler);
            }
        }
    }
}
