/*
 * Shows a live web page for one bid package and overlays a draggable countdown ball and notice
 * dialogs that follow the package's bid-opening stages. onCreate builds the views and the web
 * view, then loads the intent's path and parses the intent's query into todayBid, which every
 * request method reads for the package and project codes. Each onResume starts a poll:
 * queryBidStatus posts the notice request, and its callback calls queryCountdown and posts handler
 * message 2, so the poll repeats every 5 seconds until onDestroy sets destroyed and clears the
 * handler. queryCountdown picks statusType and the remaining minutes and seconds, and handler
 * message 1 ticks them down once a second to refresh the ball. Orientation changes move the ball
 * between the portrait layout and an inflated overlay, and full-screen video from the page is
 * moved into a black holder on the window's decor view.
 */
package com.gardevik.appproduct.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talrolor.lib.network.net.http.ContentType;
import cn.talrolor.lib.network.net.http.HttpBody;
import cn.talrolor.lib.network.net.http.HttpMethod;
import cn.talrolor.lib.network.net.http.HttpResponse;
import cn.talrolor.lib.network.net.request.Request;
import cn.talrolor.lib.network.net.request.RequestCallback;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.date.DateUtils;
import cn.talrolor.lib.util.dialog.LiveNoticeCenterDialog;
import cn.talrolor.lib.util.io.PreferenceUtils;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.text.StringUtils2;
import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.ui.MessageDialog;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.talrolor.lib.webview.component.controller.WebView;
import cn.talrolor.lib.webview.component.interceptor.uri.UriInterceptorAdapter;
import cn.talrolor.lib.webview.component.model.CacheMode;
import cn.talrolor.lib.webview.component.model.WebViewConfig;
import cn.talrolor.lib.webview.core.TbsServiceLocator;
import cn.talrolor.lib.webview.tbs.BaseWebView;
import cn.talrolor.lib.widget.dialog.DragView;
import cn.talrolor.lib.widget.errorview.ErrorView;
import cn.talrolor.lib.widget.loading.LoadingView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.model.bean.BidStatusBean;
import com.gardevik.appproduct.model.bean.BidStatusTimeBean;
import com.gardevik.appproduct.model.bean.ToadyBidBean;
import com.gardevik.xahyz.R;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播页面
 */

public class LiveActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * View created by webComponent in initWebView; webComponent is the controller that takes the
     * configuration and the interceptor, loads the path, reloads on error, and is destroyed one
     * second after onDestroy.
     */
    private BaseWebView webView;
    private WebView webComponent;
    /**
     * Non-null exactly while a page video is shown full screen; enterFullscreen uses it to refuse
     * a second video, and exitFullscreen and onBackPressed test it.
     */
    private View customView;
    private FullscreenHolder fullscreenHolder;
    /**
     * Kept from onShowCustomView so exitFullscreen can tell the page that its video has left full
     * screen.
     */
    private IX5WebChromeClient.CustomViewCallback customViewCallback;
    private ImageView backButton;
    private ImageView backShuButton;
    private TextView titleView;
    private RelativeLayout contentLayout;
    private RelativeLayout videoContainer;
    //页面地址
    private String path;
    //页面参数
    private String query;
    /**
     * Registered with webComponent in initWebView; it shows the loading view when a page starts
     * and hides it when the page finishes.
     */
    private final LivePageListener uriInterceptor = new LivePageListener();
    private ErrorView errorView;
    private LoadingView loadingView;
    //直播拖拽球
    private RelativeLayout dragBgLayout;
    //拖拽球内容
    private TextView dragTitle;
    /**
     * These ball views are reassigned by adjustLayoutForOrientation, so the handler and
     * queryCountdown always write to whichever set, portrait layout or landscape overlay, was
     * bound last.
     */
    private TextView dragTime;
    private TextView dragHintView;
    private TextView dragDoButton;
    /**
     * Shown by queryCountdown when a stage has time left, hidden when none has, and hidden by
     * playDialog when the button reads the close text.
     */
    private DragView dragView;
    private RelativeLayout topBgLayout;
    /**
     * Overlay inflated and added on top of the content each time the screen turns landscape; set
     * to GONE when it turns back to portrait.
     */
    private View dragIncludeView;

    private Resources resources;
    /**
     * At most one notice dialog is kept: showNotice cancels the previous one before creating
     * another, and a rotation asks the current one to re-apply its layout parameters.
     */
    private LiveNoticeCenterDialog noticeDialog;

    //用户手机号
    private String telephone;
    //用户统一信用码
    String licenseNumber;
    /**
     * Filled from AuthStorage.getUserCompany() in initData.
     */
    String deviceId = "";

    //今日投标列表参数
    ToadyBidBean.DataBean todayBid;

    //倒计时分钟、秒钟
    private long minutes = 1;
    /**
     * Overwritten by queryCountdown from the remaining time and counted down by handler message 1;
     * the starting value of one minute only matters until the first countdown response arrives.
     */
    private long seconds = 0;

    /**
     * Reset to empty by every successful countdown response and set to the last stage that has
     * both a start and an end time, so "3" wins over "2" and "2" over "1".
     */
    private String statusType = "";//1：解密，2：异议，3：确认唱标内容

    int count = 0;

    //设置倒计时时间
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("轮询数据", "轮询进入" + msg.what);
            if (msg.what == 1) {
                // Borrows from minutes when seconds go below zero. Example: 1:00 becomes seconds
                // -1, so minutes 0 and seconds 59, shown as "00 : 59".
                seconds--;
                if (seconds < 0) {
                    minutes--;
                    seconds = 59;
                }
                // Expires at 0:00, or when minutes went negative, for example a countdown that
                // starts at 0:00 turns into -1:59 on its first tick. This branch does not post
                // another tick, so the chain stops here.
                if ((seconds <= 0 && minutes <= 0) || minutes < 0) {
                    dragHintView.setVisibility(View.VISIBLE);
                    dragDoButton.setVisibility(View.VISIBLE);
                    dragTitle.setVisibility(View.GONE);
                    dragTime.setVisibility(View.GONE);
                    //1：解密，2：异议，3：确认唱标内容
                    if (statusType.equals("1")) {
                        dragHintView.setText("解密截止\n时间已到");
                    } else if (statusType.equals("2")) {
                        dragHintView.setText("异议截止\n时间已到");
                    } else if (statusType.equals("3")) {
                        dragHintView.setText("确认唱标内容\n截止时间已到");
                    }
                    dragTime.setText("00 : 00");
                    dragDoButton.setText("关闭");
                    // Clearing the flag lets the next countdown response that still has time left
                    // start a new chain through message 4.
                    countdownStarted = false;
                } else {
                    // If dragTime is null the views are skipped, but the next tick is still posted
                    // below.
                    if (dragTime != null) {
                        dragHintView.setVisibility(View.GONE);
                        dragTitle.setVisibility(View.VISIBLE);
                        dragDoButton.setVisibility(View.VISIBLE);
                        dragTime.setVisibility(View.VISIBLE);
                        //1：解密，2：异议，3：确认唱标内容
                        if (statusType.equals("1")) {
                            dragTitle.setText("解密倒计时");
                        } else if (statusType.equals("2")) {
                            dragTitle.setText("异议倒计时");
                        } else if (statusType.equals("3")) {
                            dragTitle.setText("报表确认中");
                        }
                        // Pads each part below ten with a zero. Example: 5 minutes 7 seconds shows
                        // "05 : 07", and 12 minutes 30 seconds shows "12 : 30".
                        if (seconds < 10) {
                            if (minutes < 10) {
                                dragTime.setText("0" + minutes + " : " + "0" + seconds);
                            } else {
                                dragTime.setText(minutes + " : " + "0" + seconds);
                            }
                        } else {
                            if (minutes < 10) {
                                dragTime.setText("0" + minutes + " : " + seconds);
                            } else {
                                dragTime.setText(minutes + " : " + seconds);
                            }
                        }
                        // playDialog compares the button text with this string to choose between
                        // opening the details page and hiding the ball.
                        dragDoButton.setText("查看详情");
                    }
                    // Posts the next tick one second later; only the expiry branch above breaks
                    // this chain, apart from onDestroy clearing the handler.
                    handler.sendEmptyMessageDelayed(1, 1000);
                }

            } else if (msg.what == 2) {
                // Message 2 is posted by the poll callback 5 seconds after each status response,
                // which keeps the poll going.
                queryBidStatus();
            } else if (msg.what == 3) {//获取投标详情状态
                queryCountdown();
            } else if (msg.what == 4) {
                // Setting the flag before the first tick makes later countdown responses only
                // overwrite minutes and seconds instead of starting a second one-second chain.
                countdownStarted = true;
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };
    boolean countdownStarted = false;
    /**
     * Set in onDestroy; the poll callback checks it so a response that arrives after destruction
     * schedules nothing new.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DevicesUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        // The order matters: initWebView adds the web view to contentLayout found by initViews,
        // and loadingView must exist before initData loads the path, because the interceptor's
        // page callbacks show and hide it.
        setContentView(R.layout.activity_live);
        initViews();
        initWebView();
        initLoadingView();
        initErrorView();
        initData();
    }

    private void initViews() {
        resources = getResources();
        // Portrait ball views come from the activity layout; the portrait back button finishes the
        // activity, while the toolbar back button only forces portrait.
        backButton = (ImageView) findViewById(R.id.layout_toolbar_iv_back);
        titleView = (TextView) findViewById(R.id.layout_toolbar_tv_title);
        contentLayout = (RelativeLayout) findViewById(R.id.app_activity_live_fl);
        videoContainer = (RelativeLayout) findViewById(R.id.app_activity_live_video_fl);
        backShuButton = (ImageView) findViewById(R.id.layout_toolbar_iv_back_shu);
        topBgLayout = (RelativeLayout) findViewById(R.id.live_top_bg_rl);
        backShuButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        dragBgLayout = (RelativeLayout) findViewById(R.id.app_live_drag_bg_rl);
        dragTitle = (TextView) findViewById(R.id.app_live_drag_title);
        dragTime = (TextView) findViewById(R.id.app_live_drag_time);
        dragHintView = (TextView) findViewById(R.id.app_live_drag_hint);
        dragDoButton = (TextView) findViewById(R.id.app_live_drag_do);
        dragView = (DragView) findViewById(R.id.app_live_drag_ll);
        dragDoButton.setOnClickListener(this);
    }

    private void initWebView() {
        webComponent = TbsServiceLocator.getTbsService();
        webView = (BaseWebView) webComponent.newWebView(this);
        //视频播放页面赋值到一个容器中
        contentLayout.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        webView.requestFocus();
        // Remote debugging of page contents is turned on only on KitKat and later, and only when
        // the application is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            BaseWebView.setWebContentsDebuggingEnabled(true);
        }
        WebViewConfig webViewConfig = new WebViewConfig.Builder().setCacheMode(CacheMode.LOAD_DEFAULT).build();
        webComponent.config(webViewConfig);
        webComponent.addUriInterceptor(uriInterceptor);
        // The chrome client returns an empty full-size frame as the video loading view and passes
        // full-screen show and hide requests to enterFullscreen and exitFullscreen.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public View getVideoLoadingProgressView() {
                FrameLayout frameLayout = new FrameLayout(LiveActivity.this);
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                // Set before enterFullscreen runs, so a rotation caused by the forced landscape
                // already sees the video as full screen.
                inFullscreen = true;
                enterFullscreen(view, callback);
                AppLogger.info(LogModule.WEBVIEW, "播放视频", "全屏播放");
            }

            @Override
            public void onHideCustomView() {
                AppLogger.info(LogModule.WEBVIEW, "播放视频", "全屏隐藏");
                inFullscreen = false;
                exitFullscreen();
            }
        });
    }

    /**
     * Reads the stored license number, then the intent extras; any exception is only printed,
     * which leaves later fields unset and the path unloaded.
     */
    private void initData() {
        try {
            licenseNumber = PreferenceUtils.getString(AppContext.getContext(), "licenseNumber", "");
            deviceId = AuthStorage.getUserCompany();
            Intent intent = getIntent();
            path = intent.getStringExtra("path");
            query = intent.getStringExtra("query");
            Log.d("前端路由", "" + query);
            // An absent or empty query leaves todayBid null.
            if (query != null && !StringUtils2.isEmpty(query)) {
                todayBid = JsonUtils.parseObject(query, ToadyBidBean.DataBean.class);
            }
            telephone = intent.getStringExtra("telephone");
            // Loaded last, after all intent fields are read.
            webComponent.loadUrl(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //直播获取轮训状态
    private void queryBidStatus() {
        // Sends package code, isZiShen, license number and the project code turned into a string;
        // the reply's data field is itself a JSON string holding a list of notices.
        String url = DomainManager.getApiUrl("/v1/mybidopen/getNewsNotice");
        Map<String, Object> map = new HashMap<>();
        map.put("bidPackageCode", todayBid.getBidPackageCode());
        map.put("isZiShen", todayBid.isIsZiShen());
        map.put("licenseNumber", licenseNumber);
        map.put("projectCode", "" + todayBid.getProjectCode());
        String jsonString = JsonUtils.toJson(map);
        Log.d("直播轮训获取状态地址", url + ":" + jsonString);
        new Request.RequestBuilder()
                .url(url)
                .method(HttpMethod.HttpPost)
                .body(HttpBody.create(ContentType.JSON, jsonString))
                .tag("getBidStatus")
                .async(true)
                .callback(new RequestCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        try {
                            if (response.isSuccess() && response != null) {
                                Log.d("直播轮训获取状态返回数据", response.getBody());
                                BidStatusBean bidBean = JsonUtils.parseObject(response.getBody(), BidStatusBean.class);
                                if (bidBean != null && bidBean.getData() != null && !StringUtils2.isEmpty(bidBean.getData())) {
                                    List<BidStatusBean.DataBean> dataList = JsonUtils.parseList(bidBean.getData(), BidStatusBean.DataBean.class);
                                    // Only the first notice is examined; an empty list throws
                                    // here, the catch below logs it, and the next poll is still
                                    // scheduled.
                                    BidStatusBean.DataBean dataBean = dataList.get(0);
                                    // Notices with message type 1, 4 or 5 or without a type are
                                    // ignored. Contents mentioning the objection time, the
                                    // bid-reading content or an objection are shown only after the
                                    // decryption status check; other contents go straight to
                                    // showNotice.
                                    if (dataBean != null && dataBean.getMsgType() != null && dataBean.getMsgType() != 1 && dataBean.getMsgType() != 4 && dataBean.getMsgType() != 5) {
                                        //是否有异议
                                        if (dataBean.getMsgContent().contains("异议时间") || dataBean.getMsgContent().contains("唱标内容") || dataBean.getMsgContent().contains("有异议")) {//有异议
                                            queryDecryptStatus(dataBean);
                                        } else {
                                            showNotice(dataBean);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.d("轮训获取状态报错", "出错");
                        }
                        // Runs after every poll response, success or error, and queues the next
                        // poll 5000 ms later. Polling therefore continues until the activity is
                        // destroyed.
                        if (destroyed) {
                            return;
                        }
                        // Each poll also refreshes the countdown, so stage changes reach the ball
                        // within about 5 seconds.
                        queryCountdown();
                        handler.sendEmptyMessageDelayed(2, 5000);
                    }
                }).build().execute();
    }

    //获取解密状态接口
    private void queryDecryptStatus(BidStatusBean.DataBean dataBean) {
        // Requests this bidder's decryption status with the same package fields and shows the held
        // notice only when decryptStatus is present and non-zero. Otherwise nothing is shown, and
        // because showNotice has not yet stored its once-only key, a later poll can show the same
        // notice.
        String url = DomainManager.getApiUrl("/v1/mybidopen/getBidderDecrypt");
        Map<String, Object> map = new HashMap<>();
        map.put("bidPackageCode", todayBid.getBidPackageCode());
        map.put("isZiShen", todayBid.isIsZiShen());
        map.put("licenseNumber", "" + licenseNumber);
        map.put("projectCode", "" + todayBid.getProjectCode());
        String jsonString = JsonUtils.toJson(map);
        Log.d("直播获取解密状态地址", url + ":" + jsonString);
        new Request.RequestBuilder()
                .url(url)
                .method(HttpMethod.HttpPost)
                .body(HttpBody.create(ContentType.JSON, jsonString))
                .tag("getBidderDecrypt")
                .async(true)
                .callback(new RequestCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        try {
                            Log.d("直播获取解密状态返回", response.getBody());
                            if (response.isSuccess() && response != null) {
                                JSONObject jsonObject = JSON.parseObject(response.getBody());
                                if (jsonObject != null) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    if (data != null) {
                                        Integer decryptStatus = data.getInteger("decryptStatus");
                                        if (decryptStatus != null && decryptStatus != 0) {
                                            showNotice(dataBean);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.d("直播获取解密状态返回", "出错");
                        }
                    }
                }).build().execute();
    }

    //显示弹框
    private void showNotice(BidStatusBean.DataBean dataBean) {
        // Each kind of notice is shown once per user and package: the preference key is the user
        // id, the package code and a digit from 1 to 4. Example: user u1, package P9 and a
        // decryption start notice use key "u1P91"; once it holds "1", later polls return early.
        // The branches are tried in order, so contents matching more than one use the first.
        if (dataBean.getMsgContent().contains("开始解密")) {//解密提示，每场轮训只提示一次
            if (!StringUtils2.isEmpty(PreferenceUtils.getString(AppContext.getContext(), AuthStorage.getUserId() + todayBid.getBidPackageCode() + "1", ""))) {
                return;
            }
            PreferenceUtils.putString(AppContext.getContext(), AuthStorage.getUserId() + todayBid.getBidPackageCode() + "1", "1");
            dataBean.setMsgTitle("投标文件解密");
        } else if (dataBean.getMsgContent().contains("解密已完成")) {//解密结束，每场轮训只提示一次
            if (!StringUtils2.isEmpty(PreferenceUtils.getString(AppContext.getContext(), AuthStorage.getUserId() + todayBid.getBidPackageCode() + "2", ""))) {
                return;
            }
            dataBean.setMsgTitle("");
            PreferenceUtils.putString(AppContext.getContext(), AuthStorage.getUserId() + todayBid.getBidPackageCode() + "2", "1");
        } else if (dataBean.getMsgContent().contains("异议时间") || dataBean.getMsgContent().contains("有异议")) {//异议提示，每场轮训只提示一次
            if (!StringUtils2.isEmpty(PreferenceUtils.getString(AppContext.getContext(), AuthStorage.getUserId() + todayBid.getBidPackageCode() + "3", ""))) {
                return;
            }
            dataBean.setMsgTitle("本阶段唱标完毕，是否有异议？");
            PreferenceUtils.putString(AppContext.getContext(), AuthStorage.getUserId() + todayBid.getBidPackageCode() + "3", "1");
        } else if (dataBean.getMsgContent().contains("唱标内容")) {
            if (!StringUtils2.isEmpty(PreferenceUtils.getString(AppContext.getContext(), AuthStorage.getUserId() + todayBid.getBidPackageCode() + "4", ""))) {
                return;
            }
            dataBean.setMsgTitle("确认唱标内容");
            PreferenceUtils.putString(AppContext.getContext(), AuthStorage.getUserId() + todayBid.getBidPackageCode() + "4", "1");
        } else {
            // Contents that match none of the four kinds show no dialog.
            return;
        }
        if (dataBean.getMsgContent().contains("系统")) {
            // Contents that mention the system lose their first 25 characters; a shorter string
            // throws, which the calling request callbacks catch and log.
            String prompt = dataBean.getMsgContent().substring(25, dataBean.getMsgContent().length());
            dataBean.setMsgContent(prompt);
        }
        // Cancels any dialog still open so only the newest notice is on screen.
        if (noticeDialog != null) {
            noticeDialog.cancel();
            noticeDialog = null;
        }
        noticeDialog = new LiveNoticeCenterDialog(LiveActivity.this, dataBean.getMsgTitle(), dataBean.getMsgContent(),
                new LiveNoticeCenterDialog.ActionListener() {
            @Override
            public void onAction(Dialog dialog, String data, String msgContent) {
                // Taps are ignored while a MessageDialog is showing, so this dialog stays open
                // until that one closes.
                if (!MessageDialog.isShowing()) {
                    //1:没有异议；2：有异议
                    if (data.equals("1") || data.equals("2")) {
                        submitStatistics(data);
                        if (data.equals("2")) {
                            String path = DomainManager.getH5Url("/bidding/myDissent?horizontal=true&query=" + Uri.encode(query) + "&from=live");
                            Log.d("跳转路径", path);
                            WebLauncher.getInstance().open(LiveActivity.this,path);
                        }
                    }
                    dialog.cancel();
                    // After the decryption-complete notice, the ball is hidden only while the
                    // current stage is decryption.
                    if (msgContent.contains("解密已完成")) {
                        if (!StringUtils2.isEmpty(statusType) && statusType.equals("1")) {
                            dragView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        noticeDialog.show();
    }

    //提交是否有异议
    private void submitStatistics(String data) {
        // isStatistic is false only for "1" and true for any other answer; the response is only
        // logged.
        String url = DomainManager.getApiUrl("/v1/mybidopen/submitStatisticsInfo");
        Map<String, Object> map = new HashMap<>();
        map.put("bidPackageCode", todayBid.getBidPackageCode());
        map.put("licenseNumber", licenseNumber);
        if (data.equals("1")) {
            map.put("isStatistic", false);
        } else {
            map.put("isStatistic", true);
        }
        map.put("isZiShen", todayBid.isIsZiShen());
        map.put("projectCode", "" + todayBid.getProjectCode());
        String jsonString = JsonUtils.toJson(map);
        Log.d("直播是否有异议地址", url + ":" + jsonString);
        new Request.RequestBuilder()
                .url(url)
                .method(HttpMethod.HttpPost)
                .body(HttpBody.create(ContentType.JSON, jsonString))
                .tag("submitStatisticsInfo")
                .async(true)
                .callback(new RequestCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        try {
                            Log.d("直播是否有异议返回", response.getBody());
                        } catch (Exception e) {
                            Log.d("直播是否有异议返回", "出错");
                        }
                    }
                }).build().execute();
    }

    //直播获取投标状态倒计时
    private void queryCountdown() {
        // Asks for the package's stage times without the license number. On success the ball is
        // shown with the remaining time and the method returns early; any other outcome falls
        // through and hides the ball.
        String url = DomainManager.getApiUrl("/v1/mybidopen/getStatisticsInfo");
        Map<String, Object> map = new HashMap<>();
        map.put("bidPackageCode", todayBid.getBidPackageCode());
        map.put("isZiShen", todayBid.isIsZiShen());
        map.put("projectCode", "" + todayBid.getProjectCode());
        String jsonString = JsonUtils.toJson(map);
        Log.d("直播获取状态倒计时地址", url + ":" + jsonString);
        new Request.RequestBuilder()
                .url(url)
                .method(HttpMethod.HttpPost)
                .body(HttpBody.create(ContentType.JSON, jsonString))
                .tag("getStatisticsInfo")
                .async(true)
                .callback(new RequestCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        try {
                            if (response.isSuccess() && response != null) {
                                Log.d("直播获取状态倒计时返回", response.getBody());
                                BidStatusTimeBean timebean = JsonUtils.parseObject(response.getBody(), BidStatusTimeBean.class);
                                String decryptEndTime = "";
                                // Reset before parsing, so a reply without stage times clears the
                                // stage.
                                statusType = "";
                                if (timebean != null && timebean.getData() != null && !StringUtils2.isEmpty(timebean.getData())) {
                                    BidStatusTimeBean.DataBean timeBean = JsonUtils.parseObject(timebean.getData(), BidStatusTimeBean.DataBean.class);
                                    //判断解密时间是否为空
                                    if (timeBean.getDecryptStartTime() != null && !StringUtils2.isEmpty(timeBean.getDecryptStartTime())
                                            && timeBean.getDecryptEndTime() != null && !StringUtils2.isEmpty(timeBean.getDecryptEndTime())) {
                                        statusType = "1";
                                        decryptEndTime = DateUtils.getRemainingTime(timeBean.getDecryptEndTime());
                                    }
                                    //判断异议时间是否为空
                                    if (timeBean.getObjectionStartTime() != null && !StringUtils2.isEmpty(timeBean.getObjectionStartTime())
                                            && timeBean.getObjectionEndTime() != null && !StringUtils2.isEmpty(timeBean.getObjectionEndTime())) {
                                        decryptEndTime = DateUtils.getRemainingTime(timeBean.getObjectionEndTime());
                                        statusType = "2";
                                    }
                                    //判断确认唱标内容时间是否为空
                                    if (timeBean.getConfirmStartTime() != null && !StringUtils2.isEmpty(timeBean.getConfirmStartTime())
                                            && timeBean.getConfirmEndTime() != null && !StringUtils2.isEmpty(timeBean.getConfirmEndTime())) {
                                        statusType = "3";
                                        decryptEndTime = DateUtils.getRemainingTime(timeBean.getConfirmEndTime());
                                    }

                                    // The remaining time is split on ":" into minutes and seconds.
                                    // Example: "04:35" gives 4 minutes and 35 seconds. A string
                                    // without a colon or with non-numeric parts throws, is caught
                                    // and logged, and the ball is hidden.
                                    if (!StringUtils2.isEmpty(statusType) && !StringUtils2.isEmpty(decryptEndTime)) {//解密或异议时间
                                        dragView.setVisibility(View.VISIBLE);
                                        Log.d("异议返回的分秒", decryptEndTime.split(":")[0] + "::" + decryptEndTime.split(":")[1]);
                                        minutes = Long.parseLong(decryptEndTime.split(":")[0]);
                                        seconds = Long.parseLong(decryptEndTime.split(":")[1]);
                                        dragHintView.setVisibility(View.GONE);
                                        dragTitle.setVisibility(View.VISIBLE);
                                        dragDoButton.setVisibility(View.VISIBLE);
                                        dragTime.setVisibility(View.VISIBLE);
                                        // While the tick chain runs, the new minutes and seconds
                                        // are picked up by its next tick; otherwise message 4
                                        // starts it at once.
                                        if (!countdownStarted) {
                                            handler.sendEmptyMessageDelayed(4, 0);
                                        }
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.d("直播获取状态倒计时返回", "出错");
                        }
                        //结束倒计时消失
                        dragView.setVisibility(View.GONE);
                    }
                }).build().execute();
    }

    @Override
    protected void onDestroy() {
        // Removing all handler messages stops both the countdown ticks and the 5-second poll; a
        // poll response already in flight returns early because destroyed is set. The web
        // controller is destroyed one second later on the main handler.
        super.onDestroy();
        try {
            destroyed = true;
            handler.removeCallbacksAndMessages(null);
            AppContext.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    webComponent.onControllerDestroy();
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The portrait back button closes the screen. The toolbar back button forces portrait,
        // then after 1200 ms releases the orientation so the sensor can rotate the screen again.
        switch (view.getId()) {
            case R.id.layout_toolbar_iv_back_shu:
                finish();
                break;
            case R.id.layout_toolbar_iv_back:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                AppContext.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                }, 1200);
                break;
            case R.id.app_live_drag_do:
                playDialog();
                break;
        }
    }

    /**
     * When the button shows the details text, opens the bid hall page, or the message page in the
     * objection stage, each with the query URI-encoded and landscape requested. Any other text,
     * which the expiry branch sets to close, hides the ball.
     */
    public void playDialog() {
        if (dragDoButton.getText().toString().equals("查看详情")) {
            String path = DomainManager.getH5Url(AppConstant.PATH_BID_HALL + "?horizontal=true&query=" + Uri.encode(query) + "&from=live");
            if (statusType.equals("2")) {
                path = DomainManager.getH5Url("/bidding/message" + "?horizontal=true&query=" + Uri.encode(query) + "&from=live");
            }
            Log.d("跳转路径", path);
            WebLauncher.getInstance().open(LiveActivity.this,path);
        } else {
            dragView.setVisibility(View.GONE);
        }
    }

    /**
     * Set between onPause and onResume; onConfigurationChanged skips relayout while it is set.
     */
    private boolean paused = false;

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("直播生命周期", "暂停");
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        Log.d("直播生命周期", "刷新");
        // Every resume starts a poll, which then keeps rescheduling itself through the handler.
        queryBidStatus();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLogger.info(LogModule.WEBVIEW, "直播横竖屏切换[%s]", getRequestedOrientation() + "::" + getResources().getConfiguration().orientation);
        if (paused) {
            return;
        }
        adjustLayoutForOrientation();
    }

    private boolean fullscreenPending = false;

    /**
     * Landscape shows the package name in the title and, 100 ms later, hides the portrait ball,
     * inflates the overlay ball, adds it over the content and rebinds the title, time, button and
     * ball fields with a click listener. Portrait shows the portrait ball, hides the overlay and
     * rebinds the fields from the activity layout.
     */
    private void adjustLayoutForOrientation() {
        try {
            if (noticeDialog != null) {
                noticeDialog.setPrams();
            }
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (todayBid != null) {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(todayBid.getBidPackageName());
                }
                if (inFullscreen) {
                    // Set while a full-screen video is up in landscape and cleared on the next
                    // portrait layout.
                    fullscreenPending = true;
                }
                AppContext.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //横屏时添加悬浮拖拽控件
                        dragBgLayout.setVisibility(View.GONE);
                        backShuButton.setVisibility(View.GONE);
                        topBgLayout.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        dragIncludeView = inflater.inflate(R.layout.activity_live_drag_include, null);
                        addContentView(dragIncludeView, ll);
                        dragTitle = (TextView) dragIncludeView.findViewById(R.id.app_live_drag_title);
                        dragTime = (TextView) dragIncludeView.findViewById(R.id.app_live_drag_time);
                        dragDoButton = (TextView) dragIncludeView.findViewById(R.id.app_live_drag_do);
                        dragView = (DragView) dragIncludeView.findViewById(R.id.app_live_drag_ll);
                        dragDoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                playDialog();
                            }
                        });
                    }
                }, 100);
            } else {
                titleView.setVisibility(View.GONE);
                if (fullscreenPending) {
                    fullscreenPending = false;
                }
                dragBgLayout.setVisibility(View.VISIBLE);
                backShuButton.setVisibility(View.VISIBLE);
                topBgLayout.setVisibility(View.GONE);
                // Runs on the ball bound before the fields are rebound to the portrait layout
                // below.
                dragView.bringToFront();
                if (dragIncludeView != null) {
                    dragIncludeView.setVisibility(View.GONE);
                }

                //竖屏初始化
                dragBgLayout = (RelativeLayout) findViewById(R.id.app_live_drag_bg_rl);
                dragTitle = (TextView) findViewById(R.id.app_live_drag_title);
                dragTime = (TextView) findViewById(R.id.app_live_drag_time);
                dragDoButton = (TextView) findViewById(R.id.app_live_drag_do);
                dragView = (DragView) findViewById(R.id.app_live_drag_ll);
                dragDoButton.setOnClickListener(this);

            }
        } catch (Exception e) {
            AppLogger.info(LogModule.WEBVIEW, "直播横竖屏切换[%s]", "报错");
        }
    }

    //全屏容器界面
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    private boolean inFullscreen = false;

    /**
     * Refuses a second full-screen video by reporting it hidden at once. Otherwise it sets the
     * full-screen window flag, forces landscape, hides the page and puts the video inside a new
     * holder on the decor view.
     */
    private void enterFullscreen(View view, IX5WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        setFullscreenFlags(false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        webView.setVisibility(View.INVISIBLE);
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        fullscreenHolder = new FullscreenHolder(LiveActivity.this);
        fullscreenHolder.addView(view);
        decorView.addView(fullscreenHolder);
        customView = view;
        customViewCallback = callback;
    }

    /**
     * Does nothing when no video is full screen. Otherwise it clears the full-screen flag, removes
     * the holder, tells the page its video left full screen and shows the page again; the
     * requested orientation is left as it is.
     */
    private void exitFullscreen() {
        if (customView == null) return;

        setFullscreenFlags(true);

        ((FrameLayout) getWindow().getDecorView()).removeView(fullscreenHolder);
        fullscreenHolder = null;
        customView = null;
        //显示以前加载的页面
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Despite the parameter name, true clears FLAG_FULLSCREEN and false sets it, because the mask
     * is always FLAG_FULLSCREEN and the value is 0 for true.
     */
    private void setFullscreenFlags(boolean enable) {
        int show = enable ? 0 : WindowManager.LayoutParams
                .FLAG_FULLSCREEN;
        getWindow().setFlags(show, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Interceptor that drives the loading view and remembers the last finished page URL.
     */
    private class LivePageListener extends UriInterceptorAdapter {

        private String pageUrl;

        public String getCurrentUrl() {
            return pageUrl;
        }

        @Override
        public void onPageStarted(WebView webView, Uri uri) {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView webView, Uri uri) {
            // Only the first finished page releases the orientation, 1200 ms later; later page
            // loads leave it unchanged.
            if (firstPageLoad) {
                firstPageLoad = false;
                AppContext.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                }, 1200);
            }
            contentLayout.setVisibility(View.VISIBLE);
            pageUrl = uri.toString();
            // Hides the loading view 10 ms after the page finishes and makes the content visible
            // at once.
            AppContext.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                }
            }, 10);
        }

    }

    private boolean firstPageLoad = true;
    private boolean firstLaunch = true;

    /**
     * Tapping the error view reloads the current page through the controller.
     */
    private void initErrorView() {
        errorView = (ErrorView) findViewById(R.id.lib_webview_component_fragment_errorview);
        errorView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webComponent != null) {
                    webComponent.reload();
                }
            }
        });
    }

    private void initLoadingView() {
        loadingView = (LoadingView) findViewById(R.id.lib_webview_component_fragment_loading);
        // Sized once from the orientation requested at creation: a 40 dp spinner with a 16 dp
        // bottom margin in landscape, otherwise only a 60 dp bottom margin.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            loadingView.setSize(DevicesUtils.dp2px(AppContext.getContext(), 40f), DevicesUtils.dp2px(AppContext.getContext(), 40f));
            loadingView.setBottomMargin(DevicesUtils.dp2px(AppContext.getContext(), 16f));
        } else {
            loadingView.setBottomMargin(DevicesUtils.dp2px(AppContext.getContext(), 60f));
        }
    }

    /**
     * Back first leaves full-screen video; only when no video is full screen does it close the
     * activity.
     */
    @Override
    public void onBackPressed() {
        //如果有全屏视频,先退出全屏
        if (customView != null) {
            exitFullscreen();
        } else {
            super.onBackPressed();
        }
    }

}
