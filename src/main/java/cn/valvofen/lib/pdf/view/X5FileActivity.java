/*
 * Shows one document named by the url extra: a value starting with http is first fetched with
 * PdfDownloader, and anything else is used as a local path; either way loadPDF displays the file.
 * loadPDF tries Tencent X5's TbsReaderView first, falls back to the PDFView for pdf files, and
 * otherwise shows a button that hands the file to another app. loadFile is the state shared by
 * loading, sharing and that button, and it stays null until a download succeeds or a local path is
 * set. Tapping the error view reruns loadPDF.
 */
package cn.valvofen.lib.pdf.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.talrolor.lib.umeng.UMengManager;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.system.FileOpenUtils;
import cn.talrolor.lib.util.ui.MessageDialog;
import cn.talrolor.lib.webview.tbs.BaseWebView;
import cn.talrolor.lib.widget.errorview.ErrorView;
import cn.talrolor.lib.widget.loading.LoadingView;
import cn.talrolor.lib.widget.textview.BlodTextview;
import cn.valvofen.lib.pdf.R;
import cn.valvofen.lib.pdf.download.DownloadCallback;
import cn.valvofen.lib.pdf.download.PdfDownloader;

import com.joanzapata.pdfview.PDFView;
import com.tencent.smtt.sdk.TbsReaderView;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.HashMap;

/**
 * 腾讯X5内核加载pdf 界面
 */

@Keep
public class X5FileActivity extends AppCompatActivity {
    BaseWebView webView;
    private String title;
    private String url;
    private String down_url;
    private LoadingView lib_webview_loading;
    private PDFView lib_pdfview;
    private String loadFile;
    //腾讯x5阅读
    private TbsReaderView mTbsReaderView;
    //x5 无法加载预览进行其他打开处理
    private Button open_other_file_bt;
    private ErrorView errorView;
    private RelativeLayout frameLayout; // 放置文件
    /**
     * Temp folder passed to TbsReaderView as tempPath; built from external storage when the
     * activity is constructed, and created on demand in loadPDF.
     */
    private String tbsReaderTemp = Environment.getExternalStorageDirectory() + "/TbsReaderTemp";
    private String size;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevicesUtils.initWindow(this);
        setContentView(R.layout.lib_x5_file_reader);
        // handleIntent must run before initView, which reads url. Any exception here, such as a
        // missing url extra failing at startsWith, is printed and skips the remaining setup,
        // including initErrorView.
        try {
            handleIntent();
            initView();
            initErrorView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleIntent() {
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        size = getIntent().getStringExtra("size");
        down_url = getIntent().getStringExtra("down_url");
        AppLogger.debug(LogModule.PDF, "intent parameter, title: [%s], url: [%s]", title, url);
    }

    private void initView() {
        ImageView iv_share = (ImageView) findViewById(R.id.layout_toolbar_iv_share);
        ImageView iv_back = (ImageView) findViewById(R.id.layout_toolbar_iv_back);
        BlodTextview tvTitle = (BlodTextview) findViewById(R.id.layout_toolbar_tv_title);
        lib_webview_loading = (LoadingView) findViewById(R.id.lib_webview_loading);
        lib_pdfview = (PDFView) findViewById(R.id.lib_pdfview);
        webView = (BaseWebView) findViewById(R.id.x5_wb);
        open_other_file_bt = (Button) findViewById(R.id.open_other_file_bt);
        frameLayout = (RelativeLayout) findViewById(R.id.x5_fl);
        tvTitle.setText(title);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MessageDialog.isFastClick()) {
                    return;
                }
                // loadFile is null until a path is known; new File(null) then throws inside
                // shareImage, and its catch shows the share failure dialog.
                shareImage(loadFile);
            }
        });
        open_other_file_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileOpenUtils.openWithOtherApp(X5FileActivity.this, loadFile);
            }
        });
        // Both http and https URLs match this prefix and are downloaded first; the callback sets
        // loadFile before calling loadPDF, and a failed download only shows a dialog and leaves
        // the viewer empty.
        if (url.startsWith("http")) {
            // 从网络下载
            PdfDownloader.download(url, new DownloadCallback() {
                @Override
                public void onDownloadComplete(boolean isSuccess, String msg, File file) {
                    if (isSuccess) { // 下载成功
                        loadFile = file.getAbsolutePath();
                        loadPDF();
                    } else {
                        MessageDialog.show(X5FileActivity.this, "下载失败", false);
                    }
                }
            });
        } else {
            // Any other value, such as the local path DownFileActivity passes, is used directly.
            loadFile = url;
            loadPDF();
        }

    }

    /**
     * 分享
     *
     * @param filePath     要分享的文件路径
     */
    public void shareImage(String filePath) {
        try {
            HashMap<String,String> event = new HashMap<>();
            event.put("ShareMedia", "系统分享");
            UMengManager.getInstance().addClickTypeSuccessNumber("btn_app_share", event);
            // Builds a content URI with the authority packageName + ".fileProvider"; getUriForFile
            // throws when the file lies outside the provider's configured paths, and the catch
            // turns that into the failure dialog.
            Uri imageUri = FileProvider.getUriForFile(
                    this,
                    AppContext.getContext().getApplicationInfo().packageName + ".fileProvider",
                    new File(filePath));
            Log.d("share", "uri:" + imageUri);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND); //设置分享行为
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("*/*");  //设置分享内容的类型
            Intent chooser = Intent.createChooser(intent, "分享到");
            startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
            MessageDialog.show(X5FileActivity.this, "分享失败", false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI so Umeng share flows receive them.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void initErrorView() {
        errorView = (ErrorView) findViewById(R.id.pdf_error_view);
        errorView.setText("加载失败,请点击屏幕重试");
        errorView.setVisibility(View.GONE);
        // A retry calls loadPDF again with the current loadFile.
        errorView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPDF();
            }
        });
    }


    /**
     * 加载PDF
     */
    public void loadPDF() {
        try {
            // Each call, including each retry from the error view, builds a new TbsReaderView and
            // adds it to frameLayout below.
            mTbsReaderView = new TbsReaderView(this, new TbsReaderView.ReaderCallback() {
                @Override
                public void onCallBackAction(Integer actionType, Object args, Object result) {
                    Log.d("加载返回", ":" + actionType);
                }
            });
        } catch (IllegalAccessError e) {
            // This X5 SDK has no file reader ("Current SDK not support TbsReaderView"): the
            // fallbacks below show the file.
            mTbsReaderView = null;
        }
        // mkdir creates only the last folder; a failure is only logged, and the reader still
        // receives this path.
        File file = new File(tbsReaderTemp);
        if (!file.exists()) {
            Log.d("print", "文件不存在准备创建/TbsReaderTemp！！");
            if (!file.mkdir()) {
                Log.d("print", "创建/TbsReaderTemp失败！！！！！");
            }

        }
        // -1, -1 are MATCH_PARENT for width and height, so the reader fills frameLayout.
        if (mTbsReaderView != null) frameLayout.addView(mTbsReaderView, new RelativeLayout.LayoutParams(-1, -1));
        Bundle bundle = new Bundle();
        bundle.putString("filePath", loadFile);
        bundle.putString("tempPath", tbsReaderTemp);
        // preOpen with the extension decides whether X5 can show this type; the result is false
        // when no reader view exists, so the fallbacks below run.
        boolean result = mTbsReaderView != null && mTbsReaderView.preOpen(getFileType(loadFile), false);
        Log.d("返回的路径", "查看文档---" + result + getFileType(loadFile) + loadFile);
        if (result) {
            lib_pdfview.setVisibility(View.GONE);
            open_other_file_bt.setVisibility(View.GONE);
            // Hides the PDFView and the other-app button so only the X5 reader is visible.
            mTbsReaderView.openFile(bundle);
        } else {
            // Compared ignoring case, so "PDF" files that X5 refuses are also shown in PDFView.
            if (getFileType(loadFile).equalsIgnoreCase("pdf")) {
                //不支持X5
                File file1 = new File(loadFile);
                // Renders the file from loadFile in the PDFView, with swipe enabled.
                lib_pdfview.fromFile(file1)
                        .enableSwipe(true)
                        .defaultPage(1)
                        .load();
                lib_pdfview.setVisibility(View.VISIBLE);
            } else {
                // Neither viewer can show this type, so the user is offered the other-app button
                // instead.
                lib_pdfview.setVisibility(View.GONE);
                open_other_file_bt.setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * 返回文件类型 txt  doc  ppt  pdf
     *
     * @param paramString 文件名字
     * @return 返回文件类型
     */
    private String getFileType(String paramString) {
        String str = "";
        if (TextUtils.isEmpty(paramString)) {
            Log.d("print", "paramString---->null");
            return str;
        }
        Log.d("print", "paramString:" + paramString);
        // Takes the text after the last dot: "/sd/a.b.pdf" gives "pdf", "notes." gives "", and a
        // path without a dot gives "". The result has no leading dot, unlike the ".pdf" form
        // DownFileActivity compares.
        int i = paramString.lastIndexOf('.');
        if (i <= -1) {
            Log.d("print", "i <= -1");
            return str;
        }
        str = paramString.substring(i + 1);
        Log.d("print", "paramString.substring(i + 1)------>" + str);
        return str;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            // Detaches the web view from its parent before clearing and destroying it.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }

            // Note: clearHistory() should be called before destroy() if possible.
            webView.clearHistory();
            // The pages will remain in the cache until they expire or the cache
            // is cleared.
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
        // Stops the X5 reader only if loadPDF created one; it stays null when the SDK lacks the
        // reader or loadPDF never ran.
        if (mTbsReaderView != null) {
            mTbsReaderView.onStop();
            mTbsReaderView.destroyDrawingCache();
        }
    }
}
