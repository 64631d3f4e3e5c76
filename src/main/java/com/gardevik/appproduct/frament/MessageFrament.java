/*
 * Shows a message summary screen with three rows (secretary, approval and to-do notices), each
 * with a content line, a date and an unread badge. Data arrives as a JSON string inside a
 * MessageEvent posted through EventBus. The fragment registers for events in initView and
 * unregisters in onDestroyView, so updates only touch views while they exist.
 * onReceiveMessageEvent fills the secretary and approval rows from the first element of each list
 * plus separate count and flag fields. Tapping a row records an analytics click and opens the
 * matching H5 message list in a web view.
 */
package com.gardevik.appproduct.frament;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talrolor.lib.umeng.UMengManager;
import cn.talrolor.lib.util.date.DateUtils;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils2;
import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.talrolor.lib.widget.textview.BlodTextview;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.model.bean.MessageHomeBean;
import com.gardevik.appproduct.msg.MessageEvent;
import com.gardevik.xahyz.R;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own click listener, so the single onClick method serves all three row layouts wired
 * up in initView.
 */
public class MessageFrament extends BaseFragment implements View.OnClickListener {
    private RelativeLayout topLayout;

    private LinearLayout approvalLayout;
    private LinearLayout helpLayout;
    private LinearLayout noticeLayout;
    //审批
    private ImageView headerIcon;
    private BlodTextview approvalTitle;
    private TextView approvalDate;
    private TextView approvalContent;
    private TextView approvalUnreadCount;

    //待办通知
    private ImageView msgIcon;
    private BlodTextview noticeTitle;
    private TextView noticeDate;
    private TextView noticeContent;
    private TextView noticeUnreadCount;

    //小秘书
    private ImageView helpIcon;
    private BlodTextview helpTitle;
    private TextView helpDate;
    private TextView helpContent;
    private TextView helpUnreadCount;


    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_msg;
    }

    @Override
    protected void initView(View root) {
        // Registers for events here and is balanced by unregister in onDestroyView; EventBus
        // throws if the same subscriber registers twice without unregistering.
        EventBus.getDefault().register(this);
        helpLayout = root.findViewById(R.id.app_msg_help_ll);
        topLayout = root.findViewById(R.id.msg_top_rl);
        noticeLayout = root.findViewById(R.id.app_msg_notice_ll);
        approvalLayout = root.findViewById(R.id.app_msg_roval_ll);
        approvalTitle = root.findViewById(R.id.item_msg_roval_title);
        approvalDate = root.findViewById(R.id.item_msg_roval_date);
        approvalContent = root.findViewById(R.id.item_msg_roval_content);
        approvalUnreadCount = root.findViewById(R.id.item_msg_roval_unread_tv);

        msgIcon = root.findViewById(R.id.item_msg_icon);
        noticeTitle  = root.findViewById(R.id.item_msg_notice_title);
        noticeDate = root.findViewById(R.id.item_msg_notice_date);
        noticeContent = root.findViewById(R.id.item_msg_notice_content);
        noticeUnreadCount = root.findViewById(R.id.item_msg_notice_unread_tv);

        helpIcon = root.findViewById(R.id.item_msg_help_icon);
        helpTitle  = root.findViewById(R.id.item_msg_title);
        helpDate = root.findViewById(R.id.item_msg_help_date);
        helpContent = root.findViewById(R.id.item_msg_help_content);
        helpUnreadCount = root.findViewById(R.id.item_msg_help_unread_tv);

        // Each row forwards to onClick, which dispatches on the view id.
        approvalLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);

    }

    /**
     * 接收eventBus消息
     */
    @Subscribe
    public void onReceiveMessageEvent(MessageEvent event) {
        // Any parse error or missing field is logged and swallowed, and rows already updated
        // before the failure keep their new values.
        try {
            AppLogger.log(LogModule.HOME, "消息页面接口数据返回[%s]", ":" + event.toString());

            // Without a login token the event is ignored, and the rows keep whatever they showed
            // before.
            String authToken = AuthStorage.getAuthToken();
            if (StringUtils2.isEmpty(authToken)) {
                return;
            }
            String data = event.getData();
            if (data != null) {
                // The payload is read as an object holding secretaryList, backlogList and
                // approvalList arrays, with the counts secretaryNum and approvaNum and the flags
                // userRole and msgStatus at the top level.
                JSONObject object = JSON.parseObject(data);
                JSONArray secretaryList = object.getJSONArray("secretaryList");
                JSONArray backlogList = object.getJSONArray("backlogList");
                JSONArray approvalList = object.getJSONArray("approvalList");

                // The notice row is not driven by the payload: every accepted event hides its
                // badge and shows the same fixed text and date.
                noticeUnreadCount.setVisibility(View.INVISIBLE);
                noticeContent.setText("恭喜您，您报名的项目：示例中心综合楼建设，招标人已将您确定为中标人，请关注动态进行后续交易活动。");
                noticeDate.setText(DateUtils.formatDate("2021-5-25 18:00:00"));

                //更新小秘书信息
                if (secretaryList != null && secretaryList.size() > 0) {
                    // Only the first entry is shown, so the list order decides which message
                    // appears; a null first element falls through to the "no messages" branch.
                    String secretaryStr = secretaryList.getString(0);
                    if (secretaryStr != null) {
                        MessageHomeBean feedbackTemp = JsonUtils.parseObject(secretaryStr, MessageHomeBean.class);

                        helpContent.setText(feedbackTemp.getMeaagseInfo());
                        helpDate.setText(DateUtils.formatDate(feedbackTemp.getCreateDate()));

                        // getInteger returns a boxed value, so a missing secretaryNum fails when
                        // unboxed; the catch below then stops the approval row from being updated.
                        int secretaryNum = object.getInteger("secretaryNum");
                        // A count of 0 hides the badge, while for example 3 shows "3"; INVISIBLE
                        // keeps the badge's space in the layout.
                        if (secretaryNum != 0) {
                            helpUnreadCount.setText(secretaryNum + "");
                            helpUnreadCount.setVisibility(View.VISIBLE);
                        } else {
                            helpUnreadCount.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        helpUnreadCount.setVisibility(View.INVISIBLE);
                        helpContent.setText("暂无消息");
                        helpDate.setText("");
                    }

                } else {
                    helpUnreadCount.setVisibility(View.INVISIBLE);
                    helpContent.setText("暂无消息");
                    helpDate.setText("");
                }

                //审批消息列表
                if (approvalList != null && approvalList.size() > 0) {
                    String msgStr = approvalList.getString(0);
                    if (msgStr != null) {
                        MessageHomeBean feedbackTemp = JsonUtils.parseObject(msgStr, MessageHomeBean.class);
                        // Like secretaryNum, an absent approvaNum fails on unboxing and ends the
                        // update through the catch block.
                        int approvaNum = object.getInteger("approvaNum");
                        approvalDate.setText(DateUtils.formatDate(feedbackTemp.getCreateDate()));

                        if (approvaNum != 0) {
                            approvalUnreadCount.setText(approvaNum + "");
                            approvalUnreadCount.setVisibility(View.VISIBLE);
                        } else {
                            approvalUnreadCount.setVisibility(View.INVISIBLE);
                        }
                        /*指明登录者是否为管理员*/
                        boolean userRole = object.getBooleanValue("userRole");
                        boolean msgStatus = object.getBooleanValue("msgStatus");
                        // For example, with userRole true and msgStatus false the row reads
                        // "暂无待审批消息" even though the list has an entry, while a non-admin always
                        // sees the entry's text.
                        if (userRole) {
                            /*管理员*/
                            if (!msgStatus) {
                                approvalContent.setText("暂无待审批消息");
                            } else {
                                approvalContent.setText(feedbackTemp.getMeaagseInfo());
                            }
                        } else {
                            approvalContent.setText(feedbackTemp.getMeaagseInfo());
                        }
                        AppLogger.log(LogModule.HOME, "审批消息展示[%s] 是否是管理员[%s]", msgStatus + "", userRole);
                    } else {
                        approvalUnreadCount.setVisibility(View.INVISIBLE);
                        approvalContent.setText("暂无消息");
                        approvalDate.setText("");
                    }

                } else {
                    approvalUnreadCount.setVisibility(View.INVISIBLE);
                    approvalContent.setText("暂无消息");
                    approvalDate.setText("");
                }
            }
        } catch (Exception e) {
            AppLogger.log(LogModule.HOME, "消息刷新报错");
        }
    }

    /**
     * Left empty: row content arrives only through onReceiveMessageEvent.
     */
    @Override
    protected void initData() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops events from reaching views that have been torn down with the
        // fragment's view.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        // Returns early when isRepeatClick reports a repeat, so rapid taps do not open the page
        // twice.
        if (isRepeatClick()) return;

        // One map per click carries the ContentType and SourcePage attributes under the shared
        // "page_message" event.
        HashMap<String, String> eventMap = new HashMap();

        switch (view.getId()) {
            case R.id.app_msg_help_ll:
                //进入小秘书
                eventMap.put("ContentType", "小秘书");
                eventMap.put("SourcePage", "消息");
                UMengManager.getInstance().addClickTypeSuccessNumber("page_message", eventMap);

                // DomainManager.getH5Url turns the relative path into the page address; only the
                // title query value differs between the rows.
                WebLauncher.getInstance().open(getActivity(), DomainManager.getH5Url("/message/list?title=小秘书"));
                break;
            case R.id.app_msg_roval_ll:
                //审批列表
                eventMap.put("ContentType", "审批");
                eventMap.put("SourcePage", "消息");
                UMengManager.getInstance().addClickTypeSuccessNumber("page_message", eventMap);

                WebLauncher.getInstance().open(getActivity(), DomainManager.getH5Url("/message/list?title=审批"));
                // An approval tap is also counted under a second event name, with its own map
                // holding only SourcePage.
                HashMap<String, String> eventMap2 = new HashMap();
                eventMap2.put("SourcePage", "消息-审批列表");
                UMengManager.getInstance().addClickTypeSuccessNumber("btn_apprpval_entry", eventMap2);
                break;

            case R.id.app_msg_notice_ll:
                //进入待办通知
                eventMap.put("ContentType", "待办通知");
                eventMap.put("SourcePage", "消息");
                UMengManager.getInstance().addClickTypeSuccessNumber("page_message", eventMap);
                WebLauncher.getInstance().open(getActivity(), DomainManager.getH5Url("/message/list?title=项目待办通知"));
                break;

        }

    }

    public void refreshData() {

    }

}
