/*
 * Reports a finished bid file upload to the web page by formatting a script call and running it
 * through executeScript.
 */
package cn.valvofen.lib.pdf.jsmethod;

import android.support.annotation.Keep;

import cn.talrolor.lib.webview.component.jsmethod.BaseJSMethod;

import com.alibaba.fastjson.JSON;

/**
 * 招标文件管理
 */
@Keep
public class FileJSMethod extends BaseJSMethod {
    /**
     * 投标文件上传完成
     *
     * @param success 是否成功
     * @param message 后台返回信息
     */
    public void onUploadBidFileCompletedCallback(boolean success, String message) {
        // String.valueOf turns a null message into the text null, and toJSONString then quotes and
        // escapes it as a script string literal.
        executeScript("lib.appPDF.onUploadBidFileCompletedCallback(%s, %s);", success, JSON.toJSONString(String.valueOf(message)));
    }
}
