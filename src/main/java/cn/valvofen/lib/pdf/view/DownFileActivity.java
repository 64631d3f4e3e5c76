/*
 * Shows one attachment described by the GotoPDFReaderJSParameter in the launching intent,
 * downloads it with FileDownloader, and hands the finished file to a viewer. The action button's
 * label doubles as state: onClick compares it to decide whether to start a download, open the file
 * in the PdfOpener, or pass it to another app. togglePanels and the isHide flag switch between two
 * layout panels while a download runs. The download listener's completed callback reports the
 * download to the server when a package id is present, then routes the file by extension to the
 * PdfOpener, X5FileActivity, or the other-app button.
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
import cn.talrolor.lib.util.io.FileUtils2;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.system.FileOpenUtils;
import cn.talrolor.lib.util.text.StringUtils2;
import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.ui.MessageDialog;
import cn.talrolor.lib.widget.textview.BlodTextview;
import cn.valvofen.lib.pdf.PDFDownloadManager;
import cn.valvofen.lib.pdf.R;
import cn.valvofen.lib.pdf.model.GotoPDFReaderJSParameter;
import cn.valvofen.lib.pdf.opener.PdfOpener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DownFileActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout missPanel, showPanel;
    private Button actionButton;
    private TextView fileNameView, fileSizeView, downTimeView;
    private ProgressBar progressBar;
    private ImageView backIcon, deleteIcon, fileIcon;
    private BlodTextview titleView;
    /**
     * Tracks which panel is visible: true means showPanel is shown and missPanel hidden.
     * togglePanels, openDownloadedPdf and the last branch of completed all flip it, so it must
     * stay in step with the panels' visibility.
     */
    private boolean isHide = false;
    /**
     * Intent extra "type"; for the value "2" the button starts with the other-app label, and
     * onClick opens the file at the computed download path without downloading first.
     */
    String downloadType;
    GotoPDFReaderJSParameter pdfParameter;
    /**
     * Absolute path of the downloaded file; empty until the completed callback sets it, so the
     * PdfOpener and other-app actions that read it only point at a real file after a download in
     * this activity.
     */
    private String localFilePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevicesUtils.initWindow(this);
        setContentView(R.layout.activity_down_file);
        Intent intent = getIntent();
        localFilePath="";

        downloadType=intent.getStringExtra("type");
        // getSerializableExtra returns null when the extra is absent; initViews then throws at its
        // first use of pdfParameter, after every click listener is already attached, and its catch
        // leaves the remaining views unconfigured.
        pdfParameter=(GotoPDFReaderJSParameter)intent.getSerializableExtra("parameter");

        initViews();
    }

    private void initViews() {
        try {
            backIcon = (ImageView) findViewById(R.id.layout_toolbar_iv_back);
            backIcon.setOnClickListener(this);
            titleView = (BlodTextview) findViewById(R.id.layout_toolbar_tv_title);
            titleView.setOnClickListener(this);
            fileNameView = (TextView) findViewById(R.id.down_file_name);
            fileNameView.setOnClickListener(this);
            fileSizeView = (TextView) findViewById(R.id.down_file_size);
            fileSizeView.setOnClickListener(this);
            progressBar = (ProgressBar) findViewById(R.id.down_pb);
            progressBar.setOnClickListener(this);
            deleteIcon = (ImageView) findViewById(R.id.down_file_delete);
            deleteIcon.setOnClickListener(this);
            showPanel = (LinearLayout) findViewById(R.id.pd_show_ll);
            showPanel.setOnClickListener(this);
            actionButton = (Button) findViewById(R.id.down_file_bt);
            actionButton.setOnClickListener(this);
            missPanel = (LinearLayout) findViewById(R.id.pd_miss_ll);
            missPanel.setOnClickListener(this);
            downTimeView = (TextView) findViewById(R.id.app_down_down_time);
            downTimeView.setOnClickListener(this);
            titleView.setText(pdfParameter.getAttachName());
            fileNameView.setText(pdfParameter.getAttachName());
            fileIcon = (ImageView) findViewById(R.id.icon_iv);
            // Only type "2" gives the other-app label; null or any other value gives the download
            // label, which onClick treats as a request to start downloading.
            if (downloadType != null && downloadType.equals("2")) {
                actionButton.setText("用其他应用打开");
            } else {
                actionButton.setText("下载");
            }
            if (pdfParameter.getFileSizeStr() != null && !StringUtils2.isEmpty(pdfParameter.getFileSizeStr())) {
                fileSizeView.setText("文件大小: " + pdfParameter.getFileSizeStr());
            }
            if (pdfParameter.getAttachName() != null) {
                fileNameView.setText(pdfParameter.getAttachName());
                // The extension comes from the last dot and is compared case-sensitively:
                // "bid.pdf" gives ".pdf" and the PDF icon, while "bid.PDF", or "readme" (index -1,
                // empty type), gets the generic icon.
                int index = pdfParameter.getAttachName().lastIndexOf(".");
                String fileType = index == -1 ? "" : pdfParameter.getAttachName().substring(index);
                if (fileType.equals(".pdf")) {
                    fileIcon.setBackgroundResource(R.drawable.lib_down_pdf);
                } else {
                    fileIcon.setBackgroundResource(R.drawable.lib_down_file_icon);
                }
                downTimeView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The action is chosen by the button's current text, which startDownload's callbacks and
        // openDownloadedPdf rewrite; any label other than the two checked below falls through to
        // starting a download.
        int i = view.getId();
        if (i == R.id.down_file_bt) {
            if (actionButton.getText().toString().equals("查看招标文件")) {
                PdfOpener opener = PDFDownloadManager.getInstance().getPdfOpener();
                opener.open(pdfParameter.getAttachName(), localFilePath,
                        pdfParameter.getSize(), pdfParameter.getUrl());
            } else if (actionButton.getText().toString().equals("用其他应用打开")) {
                if (downloadType != null && downloadType.equals("2")) {
                    // Rebuilds the same attachId_attachName path that startDownload writes to,
                    // because localFilePath is still empty when no download ran in this activity.
                    File file=new File(getDownloadPath(this,
                            pdfParameter.getAttachId() + "_" + pdfParameter.getAttachName()));
                    FileOpenUtils.openWithOtherApp(ActivityTracker.getInstance().getCurrentActivity(),file.getPath());
                } else {
                    FileOpenUtils.openWithOtherApp(this,localFilePath);
                }
            } else {
                // Flips isHide from false to true so showPanel is visible while the download runs;
                // the error callback and the delete icon flip it back.
                togglePanels();
                startDownload();
            }
        } else if (i == R.id.layout_toolbar_iv_back) {
            finish();
        } else if (i == R.id.down_file_delete) {
            // pauseAll pauses every FileDownloader task in the process, not only the one started
            // here, and then the panels switch back.
            FileDownloader.getImpl().pauseAll();
            togglePanels();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses all FileDownloader tasks when the screen closes, including tasks started
        // elsewhere in the process.
        FileDownloader.getImpl().pauseAll();
    }

    private void togglePanels() {
        isHide = !isHide;
        if (isHide) {
            missPanel.setVisibility(View.GONE);
            showPanel.setVisibility(View.VISIBLE);
        } else {
            missPanel.setVisibility(View.VISIBLE);
            showPanel.setVisibility(View.GONE);
        }
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // The target file is attachId_attachName in the download directory; onClick recomputes the
        // same name for type "2", so the two must stay in sync.
        FileDownloader.getImpl().create(pdfParameter.getDownloadUrl())
                .setPath(getDownloadPath(this, pdfParameter.getAttachId() + "_" +
                        pdfParameter.getAttachName()))
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        //进度条长度
                        progressBar.setProgress((int) ((soFarBytes * 1.0f / totalBytes) * 100));
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void started(BaseDownloadTask task) {

                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable throwable) {
                        // Flips isHide back so the panel shown before the download returns, then
                        // shows the failure dialog.
                        togglePanels();
                        MessageDialog.show(DownFileActivity.this, "下载失败", false);
                    }

                    @Override
                    protected void retry(BaseDownloadTask task, Throwable e, int soFarBytes, int totalBytes) {

                    }


                    /**
                     * do when completed
                     */
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // Takes the path from the task rather than recomputing it, and stores it
                        // for the button actions and the openers below.
                        File f = new File(task.getTargetFilePath());
                        localFilePath=f.getAbsolutePath();
                        // The server report below runs before the extension check, so a file
                        // rejected for having no extension is still reported when a package id is
                        // set.
                        Log.d("下载文件地址",localFilePath);
                        //下载完成
                        if (pdfParameter.getPackageId() != null) {
                            //通知服务器，标书已经下载
                            reportDownloadStatus(task);
                        }
                        //查看下载文件的类型，以调用什么应用打开
                        int index = localFilePath.lastIndexOf(".");

                        // With no dot, the user only sees a format error; isHide is not flipped
                        // here, so the download panel stays shown.
                        if (index==-1){
                            MessageDialog.show(DownFileActivity.this, "下载文件格式错误", false);
                            return;
                        }

                        // The type keeps its dot and is compared case-sensitively: "12_bid.docx"
                        // gives ".docx" and opens X5FileActivity below, while "12_bid.PDF" matches
                        // none of the listed types and ends in the other-app branch.
                        String fileType = localFilePath.substring(index);
                        if (fileType.equals(".pdf")) {
                            //使用本地PDF打开
                            openDownloadedPdf(task);
                        } else if (fileType.equals(".pdf") | fileType.equals(".doc")
                                | fileType.equals(".docx") | fileType.equals(".txt")
                                | fileType.equals(".pptx") | fileType.equals(".xlsx") | fileType.equals(".xls")) {
                            // Passes the local path as url, which X5FileActivity loads directly
                            // because it does not start with http; this activity then finishes, so
                            // back returns past it.
                            Intent intent = new Intent(DownFileActivity.this, X5FileActivity.class);
                            intent.putExtra("title", pdfParameter.getAttachName());
                            intent.putExtra("url", localFilePath);
                            startActivity(intent);
                            finish();
                        } else {
                            //使用第三方工具打开
                            isHide = !isHide;
                            // Returns to missPanel with the button relabelled, so the next tap
                            // opens localFilePath with another app.
                            actionButton.setText("用其他应用打开");
                            missPanel.setVisibility(View.VISIBLE);
                            showPanel.setVisibility(View.GONE);
                        }

                    }
                }).start();
    }

    /**
     * 通知服务器，文件已下载
     */
    private void reportDownloadStatus(BaseDownloadTask task) {
        // The body is a flat JSON object of three strings: fileDownStatus "1", projectId from
        // getPdf_id and userId from AuthStorage.
        Map<String, String> params = new HashMap<>();
        params.put("fileDownStatus", "1");
        params.put("projectId", pdfParameter.getPdf_id());
        params.put("userId", AuthStorage.getUserId());
        String jsonString = JsonUtils.toJson(params);
        Log.d("文件上传通知参数", jsonString + "::/tender/upFileDownStatus");
        // Sent asynchronously; the PDF and X5 branches of completed finish the activity, so the
        // response can arrive after this screen is gone, and the callback only logs and parses the
        // body.
        new Request.RequestBuilder()
                .url(DomainManager.getApiUrl("/tender/upFileDownStatus"))
                .method(HttpMethod.HttpPost)
                .body(HttpBody.create(ContentType.JSON, jsonString))
                .name("updatePdf")
                .async(true)
                .callback(new RequestCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        // Any exception while parsing is caught and dropped, so a malformed or
                        // empty body has no visible effect.
                        try {
                            Log.d("文件上传返回数据", response.getBody() + "::");
                            JSONObject jsonObject = JSON.parseObject(response.getBody());
                            if (jsonObject != null) {
                                jsonObject.getJSONObject("data");
                            }
                        } catch (Exception e) {
                        }
                    }
                }).build().execute();
    }

    /**
     * 打开下载下来的PDF
     */
    private void openDownloadedPdf(BaseDownloadTask task) {
        // Restores missPanel and relabels the button, then calls the shared PdfOpener with the
        // local path and finishes this activity right after.
        isHide = !isHide;
        actionButton.setText("查看文件");
        missPanel.setVisibility(View.VISIBLE);
        showPanel.setVisibility(View.GONE);
        PdfOpener opener = PDFDownloadManager.getInstance().getPdfOpener();
        opener.open(pdfParameter.getAttachName(), localFilePath, pdfParameter.getSize(), pdfParameter.getUrl());
        finish();
    }

    /**
     * Places fileName inside the file_download directory from FileUtils2, going through
     * resolveInDir so the name cannot resolve outside that directory.
     */
    private String getDownloadPath(@NonNull final Context context, @NonNull final String fileName) {
        File dir = FileUtils2.getDirectory(context, "file_download");
        return resolveInDir(dir, fileName).getAbsolutePath();
    }

    /**
     * Compares canonical paths: "a.pdf" resolves to dir/a.pdf and is returned as is, while
     * "../x.pdf" canonicalises outside dir and is rebuilt as dir/.._x.pdf. The separator appended
     * to base stops a sibling such as file_download2 from passing the prefix test. An IOException
     * also takes the rebuilt path.
     */
    private static File resolveInDir(@NonNull File dir, @NonNull String fileName) {
        File file = new File(dir, fileName);
        try {
            String base = dir.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Replaces both '/' and the platform separator with '_', so the fallback name is a single
        // component with no separators.
        return new File(dir, fileName.replace('/', '_').replace(File.separatorChar, '_'));
    }

}
