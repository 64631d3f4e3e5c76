/*
 * Exposes file-handling calls to JavaScript in a WebView and returns upload results to the page.
 * getBidFile takes a JSON string, pulls out bidId and opens FileSelectActivity for a result with
 * that id. uploadFile posts a file and its bidId to the upload endpoint while a cancellable
 * progress dialog is shown. The request and dialog are kept in fields so the cancel button and the
 * response and progress callbacks can reach them. Every upload outcome goes through
 * onUploadBidFileCompletedCallback, which hands it to the FileJSMethod found for the WebView, if
 * any.
 */
package cn.valvofen.lib.pdf.jsinterface;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.network.net.listener.RequestListenerAdapter;
import cn.talrolor.lib.network.net.request.Request;
import cn.talrolor.lib.network.net.http.HttpMethod;
import cn.talrolor.lib.network.net.http.HttpResponse;
import cn.talrolor.lib.network.net.http.RequestType;
import cn.talrolor.lib.util.activity.ActivityTracker;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.date.DateUtils;
import cn.talrolor.lib.util.io.FileUtils;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.ui.MessageDialog;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.widget.dialog.ProgressCenterDialog;
import cn.valvofen.lib.pdf.bridge.PDFJSBridge;
import cn.valvofen.lib.pdf.jsmethod.FileJSMethod;
import cn.valvofen.lib.pdf.model.UpFileBean;
import cn.valvofen.lib.pdf.upload.FileSelectActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Map;

@Keep
public class FileJSInterface extends SimpleJSInterface implements PDFJSBridge {

    /**
     * Set each time an upload starts, replacing the previous request. The dialog's cancel handler
     * reads it to stop the running upload.
     */
    Request uploadApi;
    /**
     * Recreated for each upload and dismissed by the response listener on both the success and
     * failure paths.
     */
    ProgressCenterDialog progressCenterDialog;

    /**
     * Expects JSON such as {"bidId":"42"}. The id is passed to FileSelectActivity as the bidId
     * extra, and the activity is started with request code 2.
     */
    @JavascriptInterface
    public void getBidFile(final String json) {
        AppLogger.info(LogModule.PDF,"文件选择文件json: [%s]",json);

        execute(new Runnable() {

            @Override
            public void run() {

                // A parse failure is only printed and leaves jsonObject null. Malformed JSON, a
                // null parse result and a missing bidId therefore all end in the same
                // invalid-parameter dialog below.
                JSONObject jsonObject = null;
                try {
                    jsonObject = JSON.parseObject(json);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    String bidId = jsonObject.getString("bidId");
                    if (bidId != null) {
                        // 获取Activity
                        Activity rootActivity = ActivityTracker.getInstance().getCurrentActivity();
                        Intent intent = new Intent(rootActivity, FileSelectActivity.class);
                        intent.putExtra("bidId", bidId);
                        rootActivity.startActivityForResult(intent, 2);
                        return;
                    }
                }
                MessageDialog.show(AppContext.getContext(), "参数不合法", false);
            }
        });
    }

    private void uploadFile(final String filePath, final String bidId) {

        // The dialog and request are built on the main thread after a 400 ms delay. uploadApi is
        // assigned before execute is called, so the cancel handler can reach the running request.
        AppContext.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //显示进度
                Activity act = ActivityTracker.getInstance().getCurrentActivity();
                progressCenterDialog = new ProgressCenterDialog(act, new ProgressCenterDialog.ProgressCancelListener() {
                    @Override
                    public void onCancelClick(Dialog dialog, boolean isCancel) {
                        //取消请求
                        if (uploadApi != null) {
                            uploadApi.cancel();
                        }
                        dialog.dismiss();
                    }

                });
                progressCenterDialog.show();

                final File file = new File(filePath);

                String url = DomainManager.getApiUrl("/mypro/upFile");

                uploadApi = new Request.RequestBuilder()
                        .url(url)
                        .requestType(RequestType.UploadFile)
                        .method(HttpMethod.HttpPost)
                        .param("file", filePath)
                        .param("bidId", bidId)
                        .uploadFile(file)
                        .fileKey("file")
                        .mediaType("*/*")
                        .requireAuth(true)
                        .listener(new RequestListenerAdapter() {

                            @Override
                            public boolean onPrepareHeaders(@NonNull Request request, @NonNull Map<String, Object> headers) {
                                return true;
                            }

                            @Override
                            public void onStart(@NonNull Request request) {

                            }

                            @Override
                            public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                                // Only an HTTP success whose JSON body has success true counts.
                                // For example, {"success":false,"message":"x"} reports x, an HTTP
                                // failure reports the response's error message, an exception
                                // reports 接口报错, and a body that parses to null leaves the message
                                // empty.
                                String errorMsg = "";
                                try {
                                    Log.d("返回的上传结果",":"+response.getBody());
                                    if (response.isSuccess()) {
                                        JSONObject result = JSON.parseObject(response.getBody());
                                        if (result != null) {
                                            if (result.getBooleanValue("success")) {

                                                // The page gets the local file's name, a readable
                                                // size and the current time as JSON, built from the
                                                // file itself rather than from the server reply.
                                                UpFileBean upFileBean = new UpFileBean(file.getName(),"" + FileUtils.getReadableFileSize(file.length()), DateUtils.getCurrentTime());
                                                String data = JsonUtils.toJson(upFileBean);
                                                Log.d("返回前端信息",data);
                                                // The dialog is dismissed before the callback on
                                                // this path and on the failure path alike. The early
                                                // return keeps the failure callback from also
                                                // firing.
                                                progressCenterDialog.dismiss();
                                                onUploadBidFileCompletedCallback(true, data);
                                                return;
                                            } else {
                                                errorMsg = result.getString("message");
                                            }
                                        }
                                    } else {
                                        errorMsg = response.getErrorMessage();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    errorMsg = "接口报错";
                                }
                                progressCenterDialog.dismiss();
                                onUploadBidFileCompletedCallback(false, errorMsg);
                            }

                            @Override
                            public void onProgress(long loadedBytes, long total) {
                                Log.d("返回的上传进度",loadedBytes+"::"+total);
                                // The loaded and total byte counts are passed to the dialog in
                                // that order.
                                progressCenterDialog.setProgress_tv(loadedBytes,total);
                            }

                        }).build();
                uploadApi.execute();

            }
        }, 400);

    }

    /**
     * The result is dropped when no FileJSMethod is available, and only the error logs in
     * findFileJSMethod show it.
     */
    @Override
    public void onUploadBidFileCompletedCallback(boolean success, String json) {

        FileJSMethod jsMethod = findFileJSMethod();
        if (jsMethod != null) {
            jsMethod.onUploadBidFileCompletedCallback(success, json);
        }
    }

    /**
     * A missing method is logged and returned as null. A detached WebView yields null even when a
     * method was found, so callers must check for null.
     */
    private FileJSMethod findFileJSMethod() {

        FileJSMethod jsMethod = findJSMethod(FileJSMethod.class);
        if (jsMethod == null) {
            AppLogger.error(LogModule.PDF, "Can not find [FileJSMethod]");
        }

        if (isWebViewDetached()) {
            AppLogger.error(LogModule.PDF, "WebView detached");
            return null;
        }
        return jsMethod;
    }


}
