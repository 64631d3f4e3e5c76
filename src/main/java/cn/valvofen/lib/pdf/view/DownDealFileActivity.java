/*
 * Shows one file described by a serialized parameter and lets the user download it with
 * FileDownloader, view it, or open it in another app. The action button's label decides what a tap
 * does. expandedFlag, flipped by initData and by the completion branches, chooses between the
 * action layout and the progress layout. When a download completes it is reported to the server,
 * and the file extension then routes it. PDFs go to the registered PDF opener, office and text
 * files to X5FileActivity, and anything else switches the button to opening with another app. The
 * save path comes from buildFilePath, which the open-elsewhere action reuses to find the file
 * again.
 */
package cn.valvofen.lib.pdf.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talrolor.lib.network.net.http.ContentType;
import cn.talrolor.lib.network.net.http.HttpBody;
import cn.talrolor.lib.network.net.http.HttpMethod;
import cn.talrolor.lib.network.net.http.HttpResponse;
import cn.talrolor.lib.network.net.request.Request;
import cn.talrolor.lib.network.net.request.RequestCallback;
import cn.talrolor.lib.util.activity.ActivityTracker;
import cn.talrolor.lib.util.date.DateUtils;
import cn.talrolor.lib.util.io.FileUtils2;
import cn.talrolor.lib.util.text.StringUtils2;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.system.FileOpenUtils;
import cn.talrolor.lib.util.ui.MessageDialog;
import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.widget.textview.BlodTextview;
import cn.valvofen.lib.pdf.PDFDownloadManager;
import cn.valvofen.lib.pdf.R;
import cn.valvofen.lib.pdf.model.GotoPDFReaderJSParameter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载页面
 */
public class DownDealFileActivity extends AppCompatActivity implements View.OnClickListener {

    /** 返回按钮 */
    private ImageView backButton;
    /** 标题 */
    private BlodTextview titleView;
    /** 文件标题 */
    private TextView fileNameView;
    /** 文件大小 */
    private TextView fileSizeView;
    /** 文档到期下载剩余时间 */
    private TextView downTimeView;
    /** 进度条 */
    private ProgressBar progressBar;
    /** 删除 */
    private ImageView deleteButton;
    /** 删除布局 */
    private LinearLayout showLayout;
    /** 下载 */
    private Button actionButton;
    /** 布局 */
    private LinearLayout missLayout;
    /** 文件图标 */
    private ImageView iconView;

    /** 展开标记 */
    private boolean expandedFlag = false;

    /** 文件路径 */
    private String filePath = "";

    /**
     * Deserialized from the "parameter" extra in onCreate. initViews dereferences it at once, so
     * the launching intent must carry it.
     */
    GotoPDFReaderJSParameter parameter;

    /**
     * Compared with "2" to label the button for opening elsewhere and to rebuild the saved path
     * instead of using filePath.
     */
    String openType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevicesUtils.initWindow(this);
        //设置布局
        setContentView(R.layout.activity_down_file);
        parameter = (GotoPDFReaderJSParameter) this.getIntent().getSerializableExtra("parameter");
        initViews();
    }

    private void initViews() {
        backButton = findViewById(R.id.layout_toolbar_iv_back);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.layout_toolbar_tv_title);
        // Every view sends its clicks to onClick, which acts only on the ids it matches.
        titleView.setOnClickListener(this);
        fileNameView = findViewById(R.id.down_file_name);
        fileNameView.setOnClickListener(this);
        fileSizeView = findViewById(R.id.down_file_size);
        fileSizeView.setOnClickListener(this);
        progressBar = findViewById(R.id.down_pb);
        progressBar.setOnClickListener(this);
        deleteButton = findViewById(R.id.down_file_delete);
        deleteButton.setOnClickListener(this);
        showLayout = findViewById(R.id.pd_show_ll);
        showLayout.setOnClickListener(this);
        actionButton = findViewById(R.id.down_file_bt);
        actionButton.setOnClickListener(this);
        missLayout = findViewById(R.id.pd_miss_ll);
        missLayout.setOnClickListener(this);
        downTimeView = findViewById(R.id.app_down_down_time);
        downTimeView.setOnClickListener(this);
        titleView.setText(parameter.getTitle());
        fileNameView.setText(parameter.getTitle());
        iconView = findViewById(R.id.icon_iv);
        // Any exception in the rest of the setup is only printed, leaving the remaining views at
        // their layout defaults.
        try {
            if (null != openType && openType.equals("2")) {
                actionButton.setText("用其他应用打开");
            } else {
                actionButton.setText("下载");
            }
            if (null != parameter.getOriginalName() && !StringUtils2.isEmpty(parameter.getOriginalName())) {
                // The extension is the text from the last dot, and the check is case-sensitive. So
                // "plan.pdf" gets the PDF icon, while "plan.PDF" or a name with no dot gets the
                // generic icon.
                int positionC = parameter.getOriginalName().lastIndexOf(".");
                String filePdf = positionC == -1 ? "" : parameter.getOriginalName().substring(positionC);

                if (filePdf.equals(".pdf")) {
                    iconView.setBackgroundResource(R.drawable.lib_down_pdf);
                } else {
                    iconView.setBackgroundResource(R.drawable.lib_down_file_icon);//图标
                }
            }
            fileSizeView.setText("文件大小: " + parameter.getSize());
            // A present end time is formatted into the expiry notice; otherwise the notice is
            // hidden.
            if (null != parameter.getEnd_time() && !StringUtils2.isEmpty(parameter.getEnd_time())) {
                downTimeView.setText("文件将在" + DateUtils.formatDate(parameter.getEnd_time()) + "后无法下载");
            } else {
                downTimeView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.down_file_bt) {
            // Branches on the button's current label. The view label opens filePath in the PDF
            // opener, and the open-elsewhere label hands a file to another app. Any other label,
            // such as the initial "下载", flips to the progress layout and starts the download.
            if (actionButton.getText().toString().equals("查看招标文件")) {
                PDFDownloadManager.getInstance().getPdfOpener().open(parameter.getTitle(), filePath, parameter.getSize(),parameter.getUrl());
            } else if (actionButton.getText().toString().equals("用其他应用打开")) {
                // With openType "2" the path is rebuilt from pdfName and projectCode, the same
                // name loadFileList saves under, and the tracker's current activity is used as the
                // context. Otherwise the path recorded on completion is used.
                if (null != openType && openType.equals("2")) {
                    //打开路径
                    File file = new File(buildFilePath(this, parameter.getPdfName() + "_" + parameter.getProjectCode()));
                    FileOpenUtils.openWithOtherApp(ActivityTracker.getInstance().getCurrentActivity(), file.getPath());
                } else {
                    //打开路径
                    FileOpenUtils.openWithOtherApp(this, filePath);
                }
            } else {
                initData();
                loadFileList();
            }
        } else if (vid == R.id.layout_toolbar_iv_back) {
            finish();

        } else if (vid == R.id.down_file_delete) {
            // pauseAll stops every FileDownloader task, not only this screen's. initData then
            // flips back to the action layout.
            FileDownloader.getImpl().pauseAll();
            //清楚UI
            initData();
        }

    }


    @Override
    protected void onDestroy() {
        // Pauses all FileDownloader tasks when the screen is destroyed, so downloads started here
        // do not keep running afterwards.
        super.onDestroy();
        /** 暂停下载 */
        FileDownloader.getImpl().pauseAll();
    }

    private void initData() {
        // Each call flips expandedFlag and shows exactly one of the two layouts: true shows the
        // progress layout, false the action layout. Starting from false, a download tap gives true
        // (progress shown), and a delete or an error flips it back.
        expandedFlag = !expandedFlag;
        if (expandedFlag) {
            missLayout.setVisibility(View.GONE);
            showLayout.setVisibility(View.VISIBLE);
        } else {
            missLayout.setVisibility(View.VISIBLE);
            showLayout.setVisibility(View.GONE);
        }
    }

    private void loadFileList() {
        // Saves as <pdfName>_<projectCode> plus the extension taken from originalName, under
        // deal_file_download.
        String path = buildFilePath(DownDealFileActivity.this, parameter.getPdfName() + "_" + this.parameter.getProjectCode());
        FileDownloader.getImpl().create(parameter.getUrl())
                .setPath(path)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        //下载文件地址
                        File fileName = new File(task.getTargetFilePath());
                        // filePath is recorded first so that the view and open-elsewhere actions
                        // can use it later.
                        filePath = fileName.getAbsolutePath();
                        Log.d("下载文件地址", filePath);
                        //文件处理通知
                        reportDownStatus(task);
                        // The report is sent before routing, so it goes out for every completed
                        // download, including paths with no dot. The suffix from the last dot then
                        // picks the viewer; e.g. .../A_P01.docx yields ".docx" and opens in
                        // X5FileActivity.
                        int position = filePath.lastIndexOf(".");
                        if (position == -1) {
                            MessageDialog.show(DownDealFileActivity.this, "下载文件格式错误", false);
                            return;
                        }
                        String fileName1 = filePath.substring(position);
                        if (fileName1.equals(".pdf")) {
                            //pdf 阅读
                            onPdfDownloaded(task);
                        } else if (fileName1.equals(".doc") || fileName1.equals(".docx") || fileName1.equals(".txt") || fileName1.equals(".pptx") || fileName1.equals(".xlsx") || fileName1.equals(".xls")) {


                            // Office and text files open in X5FileActivity with the attachment
                            // name as title and the local path as url, and this screen then
                            // finishes.
                            Intent intent = new Intent(DownDealFileActivity.this, X5FileActivity.class);
                            intent.putExtra("title", parameter.getAttachName());
                            intent.putExtra("url", filePath);
                            startActivity(intent);
                            finish();
                        } else {
                            //其他格式，用其他应用打开
                            expandedFlag = !expandedFlag;
                            // Other types keep the screen open: expandedFlag is flipped back and
                            // the action layout returns with the open-elsewhere label.
                            actionButton.setText("用其他应用打开");
                            missLayout.setVisibility(View.VISIBLE);
                            showLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable ignored) {
                        Log.d("下载失败", task.getUrl() + "");
                        // initData flips back from the progress layout so the download button can
                        // be used again.
                        initData();
                        MessageDialog.show(DownDealFileActivity.this, "下载失败", false);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                        Log.d("下载失败", task.getUrl() + "");
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Float division keeps small ratios from truncating to zero; e.g. 512 of
                        // 2048 bytes gives 0.25 * 100 = 25.
                        progressBar.setProgress((int) ((soFarBytes * 1.0f) / totalBytes * 100));
                    }

                    // ignore
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean fromBreak, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void retry(BaseDownloadTask task, Throwable ignored, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void started(BaseDownloadTask task) {
                    }
                })
                .start();

    }


    /**
     * 下载文件上报
     *
     * @param task 文件
     */
    private void reportDownStatus(BaseDownloadTask task) {
        Map<String, Object> map = new HashMap<>();
        // Posts {fileDownStatus: "1", projectId: pdf_id, userId} as JSON to
        // /tender/upFileDownStatus.
        map.put("fileDownStatus", "1");
        map.put("projectId", this.parameter.getPdf_id());
        map.put("userId", AuthStorage.getUserId());
        String jsonData = JsonUtils.toJson(map);
        Log.d("文件上传通知参数", jsonData + "" + "::" + "/tender/upFileDownStatus");
        new Request.RequestBuilder()
                .url(DomainManager.getApiUrl("/tender/upFileDownStatus"))

                .method(HttpMethod.HttpPost)
                .body(HttpBody.create(ContentType.JSON, jsonData))
                .tag("updatePdf")
                .async(true)
                .callback(new RequestCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        // The reply is only logged and parsed, and any parse error is swallowed,
                        // so the report never affects the download flow.
                        try {
                            Log.d("文件上传返回数据", response.getBody() + "::");
                            JSONObject jsonData = JSON.parseObject(response.getBody());
                            if (null != jsonData) {
                                jsonData.getJSONObject("data");
                            }
                        } catch (Exception ignored) {
                        }
                    }

                })
                .build()
                .execute();

    }

    private void onPdfDownloaded(BaseDownloadTask task) {
        // Resets to the action layout with the view label, opens the file in the PDF opener
        // registered on PDFDownloadManager, then finishes this screen.
        expandedFlag = !expandedFlag;
        actionButton.setText("查看文件");
        missLayout.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        //打开pdf
        PDFDownloadManager.getInstance().getPdfOpener().open(parameter.getTitle(), filePath, parameter.getSize(),parameter.getUrl());
        this.finish();
    }


    private String buildFilePath(@NonNull Context context, @NonNull String fileName) {
        File parentDirectory = FileUtils2.getDirectory(context, "deal_file_download");
        String originalName = parameter.getOriginalName();
        // The extension comes from originalName after its last dot, and a null name or one without
        // a dot falls back to pdf. E.g. originalName "spec.docx" with fileName "A_P01" gives
        // .../deal_file_download/A_P01.docx.
        int dot = originalName == null ? -1 : originalName.lastIndexOf(".");
        String saveFileName = String.format("%s.%s", fileName, dot == -1 ? "pdf" : originalName.substring(dot + 1));

        File file = new File(parentDirectory, saveFileName);

        return file.getAbsolutePath();
    }


}
