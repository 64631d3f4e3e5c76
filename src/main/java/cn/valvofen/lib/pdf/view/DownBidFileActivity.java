/*
 * Shows the list of downloadable files for one bid. The launching intent supplies a title, a bid
 * code and a list type, and the type picks which file-list endpoint is queried. The parsed items
 * go to a DownPdfAdpter, which also receives the bulk download button. While the screen is
 * resumed, a connectivity broadcast receiver is registered and passes each network change to the
 * adapter; onPause unregisters it. A static helper builds a .pdf save path under the
 * "file_download" directory.
 */
package cn.valvofen.lib.pdf.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talrolor.lib.network.net.http.ContentType;
import cn.talrolor.lib.network.net.http.HttpBody;
import cn.talrolor.lib.network.net.http.HttpMethod;
import cn.talrolor.lib.network.net.http.HttpResponse;
import cn.talrolor.lib.network.net.request.Request;
import cn.talrolor.lib.network.net.request.RequestCallback;
import cn.talrolor.lib.util.io.FileUtils2;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.ui.MessageDialog;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.widget.textview.BlodTextview;
import cn.valvofen.lib.pdf.R;
import cn.valvofen.lib.pdf.adapter.DownPdfAdpter;
import cn.valvofen.lib.pdf.model.DownPdfBean;
import cn.valvofen.lib.pdf.receiver.NetStatusReceiver;

import java.io.File;
import java.util.List;

/**
 * 招标文件下载列表
 */
public class DownBidFileActivity extends AppCompatActivity implements View.OnClickListener{
    /** 返回按钮 */
    private ImageView backButton;
    /** 标题 */
    private BlodTextview titleView;
    /** 标题 */
    private String title;
    /** 招标编号 */
    private String bidCode;
    private String telephone;
    /** 文件列表类型 */
    private String type;
    /** 适配器 */
    private DownPdfAdpter adapter;
    /** ViewHolder管理 */
    private DownPdfAdpter.BidHolder bidHolder;
    /** 网络监听 */
    private NetStatusReceiver netStatusReceiver;
    /** 列表 */
    private RecyclerView recyclerView;
    /** 全部下载 */
    private TextView downAllButton;
    /** 是否点击全部下载 */
    private boolean allDownFlag = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevicesUtils.initWindow(this);
        //设置布局
        setContentView(R.layout.activity_down_bid_file);
        initViews();
        // initData needs titleView from initViews and also starts the network request, so these
        // two calls must stay in this order.
        initData();
    }

    private void initViews() {
        backButton = findViewById(R.id.layout_toolbar_iv_back);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.layout_toolbar_tv_title);
        recyclerView = findViewById(R.id.lib_bid_down_rv);
        downAllButton = findViewById(R.id.lib_pdf_down_bid_tv);
        downAllButton.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        bidCode = intent.getStringExtra("bidCode");
        telephone = intent.getStringExtra("telephone");
        type = intent.getStringExtra("type");
        titleView.setText(title);

        // The request is asynchronous, so the list stays empty until the callback sets an adapter.
        loadFileList();

    }


    private void loadFileList() {
        String url;
        // Each type code selects a different endpoint with the same bidCode query: "0" bid files,
        // "1" result files, "2" objection files, "3" inquiry files, and any other value falls
        // through to the questions file list. type must be non-null because equals is called on
        // it.
        if (type.equals("0")) {
            url = DomainManager.getApiUrl("/bidFile/getBidFileList?bidCode=" + bidCode);
        } else if (type.equals("1")) {
            url = DomainManager.getApiUrl("/bidFile/getBidResultFileList?bidCode=" + bidCode);
        } else if (type.equals("2")) {
            url = DomainManager.getApiUrl("/bidFile/getBidObjectionFileList?bidCode=" + bidCode);
        } else if (type.equals("3")) {
            url = DomainManager.getApiUrl("/bidFile/getBidInquiryFileList?bidCode=" + bidCode);
        } else {
            url = DomainManager.getApiUrl("/bidFile/getBidQuestionsFileList?bidCode=" + bidCode);
        }
        Log.d("下载文件地址",url + "");
        // A GET with an empty JSON body, tagged "bidFile" and run asynchronously; the callback
        // builds the list when the response succeeds.
        new Request.RequestBuilder()
                .url(url)
                .method(HttpMethod.HttpGet)

                .body(HttpBody.create(ContentType.JSON, ""))
                .tag("bidFile")
                .async(true)
                .callback(new RequestCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        if (response.isSuccess() && response != null) {
                            try {
                                Log.d("文件列表返回数据",response.body);
                                // A parse failure drops into the catch below, which logs it and
                                // shows the same no-files dialog as a null bean.
                                DownPdfBean listBean = JsonUtils.parseObject(response.body, DownPdfBean.class);
                                if (null != listBean) {
                                    List<DownPdfBean.DataBean> listFile = listBean.getData();
                                    // The adapter and layout manager are created only once data
                                    // arrives. A null or empty data list leaves the RecyclerView
                                    // without an adapter and shows no dialog, because the dialog
                                    // in the else branch is tied to a null bean only.
                                    if (null != listFile && listFile.size() > 0) {
                                        adapter = new DownPdfAdpter(DownBidFileActivity.this,listFile,recyclerView, downAllButton);
                                        recyclerView.setLayoutManager(new LinearLayoutManager(DownBidFileActivity.this));
                                        recyclerView.setAdapter(adapter);
                                    }
                                }else {
                                    MessageDialog.show(DownBidFileActivity.this, "没有获取到相关文件", false);
                                }
                            } catch (Exception e) {
                                Log.e("文件列表返回数据", "parse error", e);
                                MessageDialog.show(DownBidFileActivity.this, "没有获取到相关文件", false);
                            }
                        }
                    }

                })
                .build()
                .execute();
    }

    @Override
    public void onClick(View v) {
        /** 双击判断 */
        if (MessageDialog.isFastClick()) {
            return;
        }
        int vid = v.getId();
        if (vid == R.id.layout_toolbar_iv_back) {
            finish();
        } else if (vid == R.id.lib_pdf_down_bid_tv) {
            // The button's own label holds the bulk state: "全部下载" switches to "全部暂停" with
            // allDownFlag true, and any other label switches back with false.
            if (downAllButton.getText().toString().equals("全部下载")) {
                downAllButton.setText("全部暂停");
                allDownFlag = true;
            } else {
                downAllButton.setText("全部下载");
                allDownFlag = false;
            }
            // Before the list has loaded the adapter is null, so the label still flips but no row
            // is affected.
            if (adapter != null) {
                adapter.allDown(allDownFlag);
            }
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        //创建广播接收器
        netStatusReceiver = new NetStatusReceiver();

        //注册广播接收器
        setRegisterReceiver(netStatusReceiver);

    }

    /**
     * 注册广播接收器
     */
    public void setRegisterReceiver(NetStatusReceiver netStatusReceiver) {
        //实例化意图过滤器
        IntentFilter mActionFilter =new IntentFilter();
        //添加需要侦听的行为
        mActionFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        //注册广播接收器
        registerReceiver(netStatusReceiver, mActionFilter);
        //设置监听数据回调
        this.netStatusReceiver.setNetStateListener(new NetStatusReceiver.NetStateListener() {
            // Runs for each connectivity change. The listener is attached through the
            // netStatusReceiver field, which onResume has just set to the receiver being
            // registered.
            @Override
            public void onNetStateChanged(boolean flag) {

                //更新网络状态
                if (null != adapter) {
                    // Changes that arrive before the list loads are dropped, since there is no
                    // adapter yet.
                    adapter.isNet(flag);
                }

            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (netStatusReceiver != null) {
            //取消广播接收器
            unregisterReceiver(netStatusReceiver);
        }
    }

    /**
     * 文件保存地址
     * @param context 上下文
     * @param fileName 文件名称
     */
    public static String getFileSavePath(@NonNull Context context, @NonNull String fileName) {
        // Builds <download dir>/file_download/<fileName>.pdf; e.g. fileName "A01" gives
        // .../file_download/A01.pdf. The extension is pdf whatever the file's real type is.
        File parentDirectory = FileUtils2.getDirectory(context, "file_download");

        String saveFileName = String.format("%s.%s", fileName, "pdf");

        File file = new File(parentDirectory, saveFileName);

        return file.getAbsolutePath();
    }

}
