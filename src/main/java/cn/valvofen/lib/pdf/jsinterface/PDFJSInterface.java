/*
 * Exposes methods that a WebView page calls from JavaScript to open, download, check and upload
 * files. Each entry point parses a JSON string into a parameter object. Most hand their work to
 * execute(...) from the base class and read the current activity from ActivityTracker, while
 * getPdfExists and getPdfListExists run on the calling thread and return strings. getPathUrl maps
 * a parameter to a path in one of two folders under the app's files directory. Uploads follow a
 * fixed order: getBidFile starts FileSelectActivity, onActivityResult gets the chosen path,
 * uploadFile posts it, and onUploadBidFileCompletedCallback reports the result to the page through
 * FileJSMethod, with progressCenterDialog and uploadApi shared along the way.
 */
package cn.valvofen.lib.pdf.jsinterface;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.util.Log;

import cn.talrolor.lib.network.net.listener.RequestListener;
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
import cn.talrolor.lib.util.system.FileOpenUtils;
import cn.talrolor.lib.util.text.StringUtils2;
import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.ui.MessageDialog;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.widget.dialog.ProgressCenterDialog;
import cn.valvofen.lib.pdf.PDFDownloadManager;
import cn.valvofen.lib.pdf.bridge.PDFJSBridge;
import cn.valvofen.lib.pdf.jsmethod.FileJSMethod;
import cn.valvofen.lib.pdf.model.GotoPDFReaderJSParameter;
import cn.valvofen.lib.pdf.model.UpFileBean;
import cn.valvofen.lib.pdf.model.goDownPageJSParameter;
import cn.valvofen.lib.pdf.upload.FileSelectActivity;
import cn.valvofen.lib.pdf.view.DownBidFileActivity;
import cn.valvofen.lib.pdf.view.DownDealFileActivity;
import cn.valvofen.lib.pdf.view.DownFileActivity;
import cn.valvofen.lib.pdf.view.X5FileActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * pdf阅读js
 */
@Keep
public class PDFJSInterface extends SimpleJSInterface implements PDFJSBridge {

    /**
     * Builds the local path for a parameter. With a non-empty url it is deal_file_download/ +
     * pdfName + "_" + projectCode + ".pdf", so pdfName "a" and projectCode "P1" give
     * .../deal_file_download/a_P1.pdf. Otherwise it is file_download/ + attachId + "_" +
     * attachName, so attachId 7 and attachName "b.doc" give .../file_download/7_b.doc. Callers
     * test the result with contains("deal_file_download") to learn which branch was taken. Throws
     * IllegalArgumentException for a path outside the folder, so every caller must catch it.
     */
    @NonNull
    private String getPathUrl(GotoPDFReaderJSParameter parameter){
        String folder;
        String path;
        if (parameter.getUrl() != null && !StringUtils2.isEmpty(parameter.getUrl())) {
            folder = AppContext.getContext().getFilesDir() + "/deal_file_download/";
            path = folder + parameter.getPdfName() + "_" + parameter.getProjectCode() + ".pdf";
        } else {
            folder = AppContext.getContext().getFilesDir() + "/file_download/";
            path = folder + parameter.getAttachId() + "_" + parameter.getAttachName();
        }
        // A name such as "../x" would resolve above the folder, so the canonical forms are
        // compared instead of the raw strings.
        if (!isInsideFolder(folder, path)) {
            throw new IllegalArgumentException("file path outside download folder");
        }
        return path;
    }

    /**
     * Appends a separator to the canonical base so that a sibling folder such as "file_download2"
     * does not pass the prefix test for "file_download". An IOException counts as outside, and
     * callers reject the path.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * js 回调
     */
    @android.webkit.JavascriptInterface
    public void gotoPDFDownOrReader(final String json) {
        AppLogger.info(LogModule.PDF, "文件下载并打开pdfjson: [%s]", json);
        // Parsing and opening run inside execute. Any exception in the runnable, including a parse
        // failure, is caught below and shown as a dialog on the activity read before parsing.
        execute(new Runnable() {
            public void run() {
                final Activity activity = ActivityTracker.getInstance().getCurrentActivity();
                try {
                    GotoPDFReaderJSParameter parameter = JsonUtils.parseObject(json, GotoPDFReaderJSParameter.class);
                    if(parameter == null || !parameter.isValid()){
                        AppLogger.warn(LogModule.PDF, "参数不合法");
                    }else{
                        // Hands the opener the attach name as title, the download url and the size
                        // text. Unlike gotoPDFReader, no local path is computed with getPathUrl
                        // here.
                        PDFDownloadManager.getInstance().getPdfOpener().open(parameter.getAttachName(),parameter.getDownloadUrl(),parameter.getFileSizeStr(),parameter.getDownloadUrl());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MessageDialog.show(activity, "参数不合法", false);
                }
            }
        });
    }
    /**
     * js 回调
     */
    @android.webkit.JavascriptInterface
    public void gotoPDFReader(final String json) {
        AppLogger.info(LogModule.PDF, "文件打开pdfjson: [%s]", json);
        execute(new Runnable() {
            public void run() {
                final Activity activity = ActivityTracker.getInstance().getCurrentActivity();
                try {

                    GotoPDFReaderJSParameter parameter = JsonUtils.parseObject(json, GotoPDFReaderJSParameter.class);
                    if(parameter == null || !parameter.isValid()){
                        AppLogger.warn(LogModule.PDF, "参数不合法");
                    }else{
                        // May throw IllegalArgumentException. The outer catch turns that into the
                        // same error dialog.
                        String pathUrl = getPathUrl(parameter);
                        // The extension keeps its dot and the equals tests are case-sensitive.
                        // "Report.PDF" yields ".PDF" and falls to the last branch, and a name with
                        // no dot yields "" and also falls to the last branch.
                        int dotIndex = parameter.getAttachName().lastIndexOf(".");
                        String extension = dotIndex == -1 ? "" : parameter.getAttachName().substring(dotIndex);
                        if(extension.equals(".pdf")){
                            String startTitle = parameter.getAttachName();
                            // Files in the deal folder are titled with the parameter's title
                            // rather than the attach name. The same rule is repeated in the next
                            // branch.
                            if(pathUrl.contains("deal_file_download")){
                                startTitle = parameter.getTitle();
                            }
                            // A PDF goes to the opener from PDFDownloadManager with the local path
                            // and the download url, which it can fall back to.
                            PDFDownloadManager.getInstance().getPdfOpener().open(startTitle,pathUrl,parameter.getFileSizeStr(),parameter.getDownloadUrl());
                        }else if(extension.equals(".doc") || extension.equals(".docx") || extension.equals(".txt") || extension.equals(".pptx") ||
                                extension.equals(".xlsx") || extension.equals(".xls")){
                            String startTitle = parameter.getAttachName();
                            if(pathUrl.contains("deal_file_download")){
                                startTitle = parameter.getTitle();
                            }
                            // Office and text formats open in X5FileActivity, which gets the local
                            // path as "url" and the remote address as "down_url".
                            Intent intent = new Intent(getActivity(), X5FileActivity.class);
                            intent.putExtra("title",startTitle );
                            intent.putExtra("url", pathUrl);
                            intent.putExtra("down_url",parameter.getDownloadUrl());
                            activity.startActivity(intent);
                        }else{
                            // Every other type goes to a download screen, DownDealFileActivity for
                            // the deal folder. Type "2" sets this call apart from goDownPDF, which
                            // sends "1". The whole parameter travels serialized under "parameter".
                            Intent intent = new Intent(getActivity(), DownFileActivity.class);
                            if(pathUrl.contains("deal_file_download")){
                                intent = new Intent(getActivity(), DownDealFileActivity.class);
                            }
                            intent.putExtra("type","2");
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("parameter", parameter);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MessageDialog.show(activity, "参数不合法", false);
                }
            }
        });
    }

    @android.webkit.JavascriptInterface
    public void goDownPage(final String json) {
        AppLogger.info(LogModule.PDF, "文件去下载页面json: [%s]", json);
        execute(new Runnable() {
            public void run() {

                // Passes title, bidCode, telephone and type from the parsed parameter to
                // DownBidFileActivity as string extras. Unlike the other entry points, this
                // runnable has no try block around parsing.
                goDownPageJSParameter parameter = JsonUtils.parseObject(json, goDownPageJSParameter.class);
                if(parameter == null || !parameter.isValid()){
                    AppLogger.warn(LogModule.PDF, "参数不合法");
                }else{
                    final Activity activity = ActivityTracker.getInstance().getCurrentActivity();
                    Intent intent = new Intent(getActivity(), DownBidFileActivity.class);
                    intent.putExtra("title", parameter.getTitile());
                    intent.putExtra("bidCode", parameter.getBidCode());
                    intent.putExtra("telephone", parameter.getTelephone());
                    intent.putExtra("type", parameter.getType());
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * js 回调
     */
    @android.webkit.JavascriptInterface
    public void openFile(final String json) {
        AppLogger.info(LogModule.PDF, "文件打开openFile: [%s]", json);
        execute(new Runnable() {
            public void run() {
                GotoPDFReaderJSParameter parameter = JsonUtils.parseObject(json, GotoPDFReaderJSParameter.class);
                if(parameter == null || !parameter.isValid()){
                    AppLogger.warn(LogModule.PDF, "参数不合法");
                }else{
                    // Builds the file_download path directly instead of calling getPathUrl, so a
                    // parameter's url is ignored here. A path outside the folder is logged and
                    // nothing is opened.
                    String folder = AppContext.getContext().getFilesDir() + "/file_download/";
                    String filePath = folder + parameter.getAttachId() + "_" + parameter.getAttachName();
                    if (!isInsideFolder(folder, filePath)) {
                        AppLogger.warn(LogModule.PDF, "参数不合法");
                        return;
                    }
                    File file = new File(filePath);
                    // Hands only the path to FileOpenUtils. Whether the file exists is not checked
                    // first.
                    FileOpenUtils.openWithOtherApp(ActivityTracker.getInstance().getCurrentActivity(),file.getPath());
                }
            }
        });
    }


    /**
     * js 回调
     */
    @android.webkit.JavascriptInterface
    public void goDownPDF(final String json) {
        AppLogger.info(LogModule.PDF, "文件下载pdfjson: [%s]", json);
        execute(new Runnable() {
            public void run() {
                final Activity activity = ActivityTracker.getInstance().getCurrentActivity();
                GotoPDFReaderJSParameter parameter = JsonUtils.parseObject(json, GotoPDFReaderJSParameter.class);
                if(parameter == null || !parameter.isValid()){
                    // Unlike gotoPDFReader, an invalid parameter here shows a dialog instead of
                    // only logging.
                    MessageDialog.show(activity, "参数不合法", false);
                }else{
                    String url;
                    try {
                        // Only the folder check from getPathUrl is caught here, and it ends the
                        // call after a dialog.
                        url = getPathUrl(parameter);
                    } catch (IllegalArgumentException e) {
                        MessageDialog.show(activity, "参数不合法", false);
                        return;
                    }
                    Intent intent = new Intent(getActivity(), DownFileActivity.class);
                    if(url.contains("deal_file_download")){
                        intent = new Intent(getActivity(), DownDealFileActivity.class);
                    }
                    // Type "1" marks a plain download request for the target screen.
                    intent.putExtra("type","1");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("parameter", parameter);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }

            }
        });
    }


    /**
     * js 回调
     */
    @android.webkit.JavascriptInterface
    public String getPdfExists(final String json) {
        // Runs on the calling thread and returns the text "true" or "false". A null parameter, a
        // path outside the folders, or any other exception all yield "false". isValid is not
        // consulted here.
        try {
            AppLogger.info(LogModule.PDF, "文件是否存在getPdfExistsJson: [%s]", json);
            GotoPDFReaderJSParameter parameter = JsonUtils.parseObject(json, GotoPDFReaderJSParameter.class);
            if(parameter == null){
                AppLogger.warn(LogModule.PDF, "参数不合法");
            }else{
                String pathUrl = getPathUrl(parameter);
                boolean fileisExists = FileUtils.fileIsExists(pathUrl);
                AppLogger.info(LogModule.PDF, "pdf是否存在: [%s]", fileisExists+"");
                if (fileisExists) {
                    return "true";
                }
            }
        } catch (Exception e) {
        }

        return "false";
    }

    /**
     * js 回调
     */
    @android.webkit.JavascriptInterface
    public String getPdfListExists(final String json) {
        try {
            AppLogger.info(LogModule.PDF, "文件获取pdf列表: %s", json);

            // Sets isExists on each parsed item and returns the whole list as JSON. Two items
            // where only the first file exists come back as the same array with isExists true then
            // false. A null or empty list, or an exception on any item, returns "" for the whole
            // call.
            List<GotoPDFReaderJSParameter> parseList = JsonUtils.parseList(json, GotoPDFReaderJSParameter.class);
            if(parseList==null){
                AppLogger.warn(LogModule.PDF, "参数不合法");
            }else{
                if(parseList!=null && parseList.size()>0){
                    for(int i=0;i<parseList.size();i++){
                        boolean exists = FileUtils.fileIsExists(getPathUrl(parseList.get(i)));
                        parseList.get(i).setIsExists(exists);
                    }
                    String resultJson = JsonUtils.toJson(parseList);
                    AppLogger.info(LogModule.PDF, "文件pdf集合查询返回: %s" ,resultJson+"");
                    return resultJson;
                }

            }
        } catch (Exception e) {
        }
        AppLogger.warn(LogModule.PDF, "返回空");
        return "";
    }


    /**
     * js 回调
     */
    @android.webkit.JavascriptInterface
    public void getBidFile(final String json) {
        AppLogger.info(LogModule.PDF, "文件选择文件json: [%s]", json);
        execute(new Runnable() {
            public void run() {
                // Only bidId is required. A missing subType is passed on as null.
                JSONObject params = JsonUtils.parseObject(json, JSONObject.class);
                if (params != null) {
                    String bidId = params.getString("bidId");
                    String subType = params.getString("subType");
                    if (bidId != null) {
                        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
                        final Intent intent = new Intent(activity, FileSelectActivity.class);
                        intent.putExtra("bidId", bidId);
                        intent.putExtra("subType", subType);
                        // Request code 2 must match the check in onActivityResult, where the
                        // chosen file arrives.
                        activity.startActivityForResult(intent, 2);
                        return;
                    }
                }

                // Missing JSON or a missing bidId falls through to this dialog, which uses the
                // application context rather than an activity.
                MessageDialog.show(AppContext.getContext(), "参数不合法", false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 2 is handled. A cancelled pick is ignored, and the
        // page is not notified.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            try {
                // The data URI must be non-null to continue, but the upload uses the "path" extra.
                // bidId and subType are read back from the result intent, not from the values
                // getBidFile sent.
                Uri uri = data.getData();

                if (null != uri) {
                    String path = data.getStringExtra("path");
                    String bidId = data.getStringExtra("bidId");
                    String subType = data.getStringExtra("subType");

                    Log.d("返回的路径",uri.toString()+":"+path);
                    uploadFile(path, bidId, subType);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception here, such as null data, is reported to the page as a failed
                // upload.
                onUploadBidFileCompletedCallback(false, "选择文件出错，请重新选择");
            }
        }
    }

    /**
     * Hold the dialog and request of the latest upload. They are shared with the cancel listener
     * and the response callbacks, and a new upload overwrites both.
     */
    ProgressCenterDialog progressCenterDialog;
    Request uploadApi;
    private void uploadFile(final String path, final String bidId, final String subType) {

        // The upload starts on the main handler 400 ms later. The progress dialog is created there
        // on whatever activity is current at that moment.
        AppContext.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Activity currentActivity=ActivityTracker.getInstance().getCurrentActivity();

                // Cancelling stops the request if it exists and closes the dialog. This path sends
                // no result to the page.
                progressCenterDialog=new ProgressCenterDialog(currentActivity, new ProgressCenterDialog.ProgressCancelListener(){
                    @Override
                    public void onCancelClick(Dialog dialog, boolean sure) {
                        if(uploadApi!=null){
                            uploadApi.cancel();
                        }
                        dialog.dismiss();
                    }
                });
                progressCenterDialog.show();

                final File file = new File(path);

                // The file size is read once before sending and serves as the upper bound for
                // progress.
                final long length = file.length();

                String url = DomainManager.getApiUrl("/v2/mypro/submitBidDocument");

                Log.d("文件上传接口参数",url+":"+file.getName()+"::"+subType+":"+bidId);
                // Sends an async multipart POST with the file under key "file", plus the bid
                // package id, current user id, subType, path and file name as form params.
                uploadApi = new Request.RequestBuilder()
                        .url(url)
                        .requestType(RequestType.UploadFile)
                        .method(HttpMethod.HttpPost)
                        .param("bidPackageId", bidId)
                        .param("userId", AuthStorage.getUserId())
                        .param("subType", subType)
                        .param("file", path)
                        .param("fileName", file.getName())
                        .uploadFile(file)
                        .fileKey("file")
                        .mediaType("*/*")
                        .async(true)
                        .listener(new RequestListener() {
                            @Override
                            public boolean onPrepareHeaders(@NonNull Request request, @NonNull Map<String, Object> headers) {
                                return true;
                            }

                            @Override
                            public void onStart(@NonNull Request request) {

                            }

                            @Override
                            public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                                // Counts as success only when the HTTP call succeeds and the
                                // body's "success" is true. The page then receives an UpFileBean
                                // JSON with name, readable size and current time. Otherwise msg
                                // comes from the body's "message" or the HTTP error message.
                                String msg = "";
                                try {
                                    Log.d("文件返回的上传结果", ":" + response.getBody());
                                    if (response.isSuccess()) {
                                        final JSONObject rt = JSON.parseObject(response.getBody());
                                        if (rt != null) {
                                            boolean success = rt.getBooleanValue("success");
                                            if (success) {

                                                if(progressCenterDialog!=null){
                                                    progressCenterDialog.dismiss();
                                                }
                                                String upFileJson = JsonUtils.toJson(new UpFileBean(file.getName(), FileUtils.getReadableFileSize(file.length())+"",DateUtils.getCurrentTime()));
                                                Log.d("返回前端信息",upFileJson);
                                                onUploadBidFileCompletedCallback(true, upFileJson);

                                                return;
                                            } else {
                                                msg = rt.getString("message");
                                            }
                                        }
                                    } else {
                                        msg = response.getErrorMessage() + "";
                                    }
                                } catch (Exception e) {
                                    // A body that fails to parse leaves msg empty, so the default
                                    // text below is used.
                                    e.printStackTrace();
                                }

                                // A null or empty message is replaced with fixed text, so the page
                                // always gets a non-empty failure reason.
                                if (msg == null || StringUtils2.isEmpty(msg)) {
                                    msg = "上传接口报错";
                                }
                                if(progressCenterDialog!=null){
                                    progressCenterDialog.dismiss();
                                }
                                onUploadBidFileCompletedCallback(false, msg);
                            }

                            @Override
                            public void onProgress(long progress, long total) {
                                Log.d("文件返回的上传进度",progress+"::"+total);
                                // Both values are capped at the size read before sending. With
                                // length 1000, progress 1200 and total 1300, the dialog shows 1000
                                // of 1000.
                                long cappedProgress=progress;
                                long cappedTotal=total;

                                // 进度不超过文件实际大小
                                if(progress>length){

                                    cappedProgress=length;
                                }
                                if(total>length){
                                    cappedTotal=length;
                                }
                                // progressCenterDialog is assigned earlier in the same runnable,
                                // before execute starts sending.
                                progressCenterDialog.setProgress_tv(cappedProgress,cappedTotal);
                            }
                        })
                        .build();
                // uploadApi is assigned before execute, so the cancel listener can reach the
                // request as soon as it is running.
                uploadApi.execute();

            }
        },400);

    }

    @Override
    public void onUploadBidFileCompletedCallback(boolean success, String msg) {
        // The result reaches the page only when FileJSMethod is found and the WebView is still
        // attached. Otherwise it is dropped after a warning.
        FileJSMethod fileJsMethod = findFileJSMethod();
        Log.d("返回前端上传结果",success+":"+msg);
        if (fileJsMethod != null) {
            fileJsMethod.onUploadBidFileCompletedCallback(success, msg);
        }
    }

    /**
     * Returns null when the WebView is detached, even if the method was found. The two cases log
     * separate warnings.
     */
    private FileJSMethod findFileJSMethod() {
        FileJSMethod fileJsMethod = findJSMethod(FileJSMethod.class);
        if (fileJsMethod == null) {
            AppLogger.warn(LogModule.PDF, "Can not find [FileJSMethod]");
        }

        if (isWebViewDetached()) {
            AppLogger.warn(LogModule.PDF, "WebView detached");
            return null;
        }

        return fileJsMethod;
    }


}
