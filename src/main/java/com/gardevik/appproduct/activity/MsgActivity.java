package com.gardevik.appproduct.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talrolor.lib.network.net.http.HttpMethod;
import cn.talrolor.lib.network.net.http.HttpResponse;
import cn.talrolor.lib.network.net.request.Request;
import cn.talrolor.lib.network.net.request.RequestCallback;
import cn.talrolor.lib.umeng.UMengManager;
import cn.talrolor.lib.util.date.DateUtils;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.talrolor.lib.widget.textview.BlodTextview;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.model.bean.MessageHomeBean;
import com.gardevik.xahyz.R;

import java.util.HashMap;

public class MsgActivity extends FragmentActivity implements View.OnClickListener {

    private RelativeLayout topLayout;
    private RelativeLayout rootLayout;
    private ImageView backIcon;

    private ImageView rovalIcon;
    private TextView rovalUnreadText;
    private BlodTextview rovalTitle;
    private TextView rovalDate;
    private TextView rovalContent;
    private LinearLayout rovalLayout;

    private ImageView messageIcon;
    private TextView noticeUnreadText;
    private BlodTextview noticeTitle;
    private TextView noticeDate;
    private TextView noticeContent;
    private LinearLayout noticeLayout;

    private ImageView helpIcon;
    private TextView helpUnreadText;
    private BlodTextview helpTitle;
    private TextView helpDate;
    private TextView helpContent;
    private LinearLayout helpLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevicesUtils.initWindow(this);
        setContentView(R.layout.app_fragment_msg);
        initViews();
        requestUnreadMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestUnreadMessages();
    }

    /**
     * 初始化View
     */
    private void initViews() {

        topLayout = (RelativeLayout) findViewById(R.id.msg_top_rl);
        topLayout.setVisibility(View.GONE);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_rl);
        rootLayout.setVisibility(View.VISIBLE);
        backIcon = findViewById(R.id.layout_back_iv);

        rovalIcon = (ImageView) findViewById(R.id.item_msg_roval_icon);
        rovalUnreadText = (TextView) findViewById(R.id.item_msg_roval_unread_tv);
        rovalTitle = (BlodTextview) findViewById(R.id.item_msg_roval_title);
        rovalDate = (TextView) findViewById(R.id.item_msg_roval_date);
        rovalContent = (TextView) findViewById(R.id.item_msg_roval_content);
        rovalLayout = findViewById(R.id.app_msg_roval_ll);

        messageIcon = (ImageView) findViewById(R.id.item_msg_icon);
        noticeUnreadText = (TextView) findViewById(R.id.item_msg_notice_unread_tv);
        noticeTitle = (BlodTextview) findViewById(R.id.item_msg_notice_title);
        noticeDate = (TextView) findViewById(R.id.item_msg_notice_date);
        noticeContent = (TextView) findViewById(R.id.item_msg_notice_content);
        noticeLayout = findViewById(R.id.app_msg_notice_ll);


        helpIcon = (ImageView) findViewById(R.id.item_msg_help_icon);
        helpUnreadText = (TextView) findViewById(R.id.item_msg_help_unread_tv);
        helpTitle = (BlodTextview) findViewById(R.id.item_msg_title);
        helpDate = (TextView) findViewById(R.id.item_msg_help_date);
        helpContent = (TextView) findViewById(R.id.item_msg_help_content);
        helpLayout = findViewById(R.id.app_msg_help_ll);

        helpLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
        rovalLayout.setOnClickListener(this);
        backIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> params = new HashMap<>();
        switch (v.getId()) {
            case R.id.layout_back_iv:
                MsgActivity.this.finish();
                break;
            case R.id.app_msg_help_ll:
                params.put("ContentType", "小秘书");
                params.put("SourcePage", "消息");
                UMengManager.getInstance().addClickTypeSuccessNumber("page_message", params);
                WebLauncher.getInstance().open(this, DomainManager.getH5Url("/message/list?title=" + "小秘书"));
                break;
            case R.id.app_msg_notice_ll:
                params.put("ContentType", "待办通知");
                params.put("SourcePage", "消息");
                UMengManager.getInstance().addClickTypeSuccessNumber("page_message", params);
                WebLauncher.getInstance().open(this, DomainManager.getH5Url("/message/list?title=" + "项目待办通知"));
                break;
            case R.id.app_msg_roval_ll:
                params.put("ContentType", "审批");
                params.put("SourcePage", "消息");
                UMengManager.getInstance().addClickTypeSuccessNumber("page_message", params);
                WebLauncher.getInstance().open(this, DomainManager.getH5Url("/message/list?title=" + "审批"));

                HashMap<String, String> approvalParams = new HashMap<>();
                approvalParams.put("SourcePage", "消息-审批列表");
                UMengManager.getInstance().addClickTypeSuccessNumber("btn_apprpval_entry", approvalParams);

                break;
            default:
                break;
        }
    }

    /**
     * 请求未读消息
     */
    private void requestUnreadMessages() {

        String url = DomainManager.getApiUrl("/message/getMessageInfo?userId=" + AuthStorage.getUserId());

        new Request.RequestBuilder()
                .url(url)
                .method(HttpMethod.HttpGet)
                .requireAuth(true)
                .tag("requestUnReadMsgCountApi")
                .enableLog(true)
                .callback(new RequestCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        try {
                            AppLogger.debug("消息接口返回MsgActivity[%s]", response.getBody());
                            if (response.getBody() != null) {
                                JSONObject jsonObjectAll = JSON.parseObject(response.getBody());
                                if (jsonObjectAll != null) {
                                    JSONObject jsonObjectData = jsonObjectAll.getJSONObject("data");
                                    jsonObjectData.getIntValue("secretaryBacklogNum");
                                    if (jsonObjectData != null) {
                                        JSONObject params = JSON.parseObject(jsonObjectData.toString());
                                        JSONArray secretaryListArr = params.getJSONArray("secretaryList");
                                        JSONArray backlogArr = params.getJSONArray("backlogList");
                                        params.getJSONArray("approvalList");
                                        //待办
                                        if (backlogArr != null && backlogArr.size() > 0) {
                                            String backlogStr = backlogArr.getString(0);
                                            if (backlogStr != null) {
                                                MessageHomeBean list = JsonUtils.parseObject(backlogStr, MessageHomeBean.class);
                                                noticeContent.setText(list.getMeaagseInfo());
                                                noticeDate.setText(DateUtils.formatDate(list.getCreateDate()));
                                                Integer messageCount = params.getInteger("backlogNum");
                                                if (messageCount != 0) {
                                                    int count = messageCount;
                                                    if (count > 99) {
                                                        noticeUnreadText.setText("99");
                                                    } else {
                                                        noticeUnreadText.setText(count + "");
                                                    }
                                                    noticeUnreadText.setVisibility(View.VISIBLE);
                                                } else {
                                                    noticeUnreadText.setVisibility(View.INVISIBLE);
                                                }
                                            } else {
                                                noticeUnreadText.setVisibility(View.INVISIBLE);
                                                noticeContent.setText("暂无消息");
                                                noticeDate.setText("");
                                            }
                                        } else {
                                            noticeUnreadText.setVisibility(View.INVISIBLE);
                                            noticeContent.setText("暂无消息");
                                            noticeDate.setText("");
                                        }
                                        //小秘书
                                        if (secretaryListArr != null && secretaryListArr.size() > 0) {
                                            String send_str = secretaryListArr.getString(0);
                                            if (send_str != null) {
                                                MessageHomeBean list = JsonUtils.parseObject(send_str, MessageHomeBean.class);
                                                helpContent.setText(list.getMeaagseInfo());
                                                helpDate.setText(DateUtils.formatDate(list.getCreateDate()));
                                                Integer messageCount = params.getInteger("secretaryNum");
                                                if (messageCount != 0) {
                                                    int count = messageCount;
                                                    helpUnreadText.setText(count + "");
                                                    helpUnreadText.setVisibility(View.VISIBLE);
                                                } else {
                                                    helpUnreadText.setVisibility(View.INVISIBLE);
                                                }
                                            } else {
                                                helpUnreadText.setVisibility(View.INVISIBLE);
                                                helpContent.setText("暂无消息");
                                                helpDate.setText("");
                                            }
                                        } else {
                                            helpUnreadText.setVisibility(View.INVISIBLE);
                                            helpContent.setText("暂无消息");
                                            helpDate.setText("");
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                })
                .build()
                .execute();


    }
}
