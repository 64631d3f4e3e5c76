/*
 * Hosts four tab pages in one container and switches by showing one fragment and hiding the other
 * three, never replacing them. The tab comes from the launching intent's "type" extra, or else
 * from the static currentTabType, which outlives the activity and is set on every switch. Each
 * switch marks the tab view selected, refreshes the page shown and posts a TabClickEvent on
 * EventBus. onResume refreshes the static isNet flag from the active network.
 */
package com.gardevik.appproduct.main;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.webview.core.fragment.WebViewFragment;

import com.gardevik.appproduct.frament.H5DataFrament;
import com.gardevik.appproduct.frament.HomeFrament;
import com.gardevik.appproduct.frament.MessageFrament;
import com.gardevik.appproduct.frament.MineFrament;
import com.gardevik.appproduct.model.TabClickEvent;
import com.gardevik.appproduct.model.TabType;
import com.gardevik.appproduct.msg.MessageManager;
import com.gardevik.xahyz.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页: 底部标签 首页 / 数据 (H5统计页) / 消息 / 我的; 启动参数 type (home, data, msg, me) 选中对应标签,
 * 没有时选中 currentTabType (去登录前所在的标签)
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * 当前标签
     */
    public static TabType currentTabType = TabType.HOME;
    /**
     * 网络是否可用 (每次回到首页时更新)
     */
    public static boolean isNet = true;

    private HomeFrament homeFrament;
    private H5DataFrament dataFrament;
    private MessageFrament messageFrament;
    private MineFrament mineFrament;
    private View homeTab, dataTab, msgTab, meTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevicesUtils.initWindow(this);
        setContentView(R.layout.app_activity_home);
        homeTab = findViewById(R.id.app_home_tab_home);
        dataTab = findViewById(R.id.app_home_tab_data);
        msgTab = findViewById(R.id.app_home_tab_msg);
        meTab = findViewById(R.id.app_home_tab_me);
        homeTab.setOnClickListener(this);
        dataTab.setOnClickListener(this);
        msgTab.setOnClickListener(this);
        meTab.setOnClickListener(this);

        // After recreation the fragment manager still holds the earlier fragments under these
        // tags, so they are looked up rather than added twice. Only if any of the four is missing
        // are four new ones created.
        homeFrament = (HomeFrament) getSupportFragmentManager().findFragmentByTag("home");
        dataFrament = (H5DataFrament) getSupportFragmentManager().findFragmentByTag("data");
        messageFrament = (MessageFrament) getSupportFragmentManager().findFragmentByTag("msg");
        mineFrament = (MineFrament) getSupportFragmentManager().findFragmentByTag("me");
        if (homeFrament == null || dataFrament == null || messageFrament == null || mineFrament == null) {
            homeFrament = new HomeFrament();
            dataFrament = new H5DataFrament();
            messageFrament = new MessageFrament();
            mineFrament = new MineFrament();
            // commitNow adds them synchronously, so they are attached before selectTab below shows
            // and hides them in the same call.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.app_home_content, homeFrament, "home")
                    .add(R.id.app_home_content, dataFrament, "data")
                    .add(R.id.app_home_content, messageFrament, "msg")
                    .add(R.id.app_home_content, mineFrament, "me")
                    .commitNow();
        }
        selectTab(tabOf(getIntent()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest launch. The new "type" picks the tab,
        // and without one the current tab is selected and refreshed again.
        setIntent(intent);
        selectTab(tabOf(intent));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Having no connectivity service or no active network counts as offline.
        isNet = info != null && info.isConnected();
    }

    private TabType tabOf(Intent intent) {
        String type = intent.getStringExtra("type");
        if ("data".equals(type)) {
            return TabType.DATA;
        } else if ("msg".equals(type)) {
            return TabType.MSG;
        } else if ("me".equals(type)) {
            return TabType.ME;
        } else if ("home".equals(type)) {
            return TabType.HOME;
        }
        // A missing or unknown type, such as null or "other", falls back to the last selected tab,
        // and to HOME if that static was set to null.
        return currentTabType == null ? TabType.HOME : currentTabType;
    }

    @Override
    public void onClick(View v) {
        if (v == homeTab) {
            // This is checked before selectTab, which overwrites currentTabType. A tap on the home
            // tab while home is already showing also scrolls that page to the top.
            if (currentTabType == TabType.HOME) {
                homeFrament.scrollToTop();
            }
            selectTab(TabType.HOME);
        } else if (v == dataTab) {
            selectTab(TabType.DATA);
        } else if (v == msgTab) {
            selectTab(TabType.MSG);
        } else if (v == meTab) {
            selectTab(TabType.ME);
        }
    }

    /**
     * 显示标签对应的页面并刷新它, 再通知H5页面 (TabClickEvent)
     */
    private void selectTab(TabType tabType) {
        AppLogger.log(LogModule.HOME, "切换标签 [%s]", tabType);
        currentTabType = tabType;
        homeTab.setSelected(tabType == TabType.HOME);
        dataTab.setSelected(tabType == TabType.DATA);
        msgTab.setSelected(tabType == TabType.MSG);
        meTab.setSelected(tabType == TabType.ME);
        Fragment shown = tabType == TabType.DATA ? dataFrament : tabType == TabType.MSG ? messageFrament
                : tabType == TabType.ME ? mineFrament : homeFrament;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // All four fragments are listed each time, so exactly one ends up shown. The commit that
        // allows state loss does not throw if it runs after the activity state was saved.
        for (Fragment fragment : new Fragment[]{homeFrament, dataFrament, messageFrament, mineFrament}) {
            if (fragment == shown) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();

        // Only the page just shown is refreshed, and home gets no refresh here. The unread count
        // is fetched only for a logged-in user.
        if (tabType == TabType.DATA) {
            dataFrament.onRefresh();
        } else if (tabType == TabType.MSG) {
            messageFrament.refreshData();
            if (AuthStorage.isLoggedIn()) {
                MessageManager.getInstance().requestUnReadMsgCount();
            }
        } else if (tabType == TabType.ME) {
            mineFrament.refresh();
        }
        // Leaving home stops its marquee; selecting home does not restart it here.
        if (tabType != TabType.HOME) {
            homeFrament.stopMarquee(false);
        }
        // The event carries the event id of the WebViewFragment nested in the data page, found by
        // its class simple name used as a tag. The id is 0 when the data page is not added or
        // holds no such fragment. The event is posted on every switch, including the first one
        // from onCreate.
        Fragment page = dataFrament.isAdded() ? dataFrament.getChildFragmentManager().findFragmentByTag(WebViewFragment.class.getSimpleName()) : null;
        long eventId = page instanceof WebViewFragment ? ((WebViewFragment) page).getEventId() : 0;
        EventBus.getDefault().post(new TabClickEvent(tabType, eventId));
    }
}
