/*
 * Screen for viewing and editing the user's own apps alongside all apps grouped by category.
 * myApps and groups are filled by two parallel loadApps requests and are the lists the adapters
 * render. myApps shows as a five-column grid while editing and as a horizontal icon row otherwise.
 * The edit toggle flips isEditing, and both adapters' click handlers read it to choose between
 * opening an app and changing myApps. Leaving edit mode posts the current myApps names through
 * saveMyApps.
 */
package com.gardevik.appproduct.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.talrolor.lib.network.net.http.ContentType;
import cn.talrolor.lib.network.net.http.HttpBody;
import cn.talrolor.lib.network.net.http.HttpMethod;
import cn.talrolor.lib.network.net.http.HttpResponse;
import cn.talrolor.lib.network.net.request.Request;
import cn.talrolor.lib.network.net.request.RequestCallback;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.text.StringUtils2;
import cn.talrolor.lib.util.ui.MessageDialog;
import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.WebLauncher;

import com.gardevik.appproduct.adapter.ApplicationMoreAdpter;
import com.gardevik.appproduct.adapter.NounMeAdpter;
import com.gardevik.appproduct.adapter.NounMeIconAdpter;
import com.gardevik.appproduct.adapter.NounMoreAdpter;
import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.model.bean.AppDataBean;
import com.gardevik.appproduct.model.bean.ApplicationBean;
import com.gardevik.appproduct.model.bean.NounApiBean;
import com.gardevik.xahyz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全部应用: 我的应用 (收起时一行图标) 与按分类列出的全部应用; 点击打开应用页面 (需登录的应用未登录时去登录);
 * 编辑时点击分类中的应用加入我的应用, 点击我的应用将其移除, 完成后保存 (首页宫格随之变化)
 */
public class ApplicationManagerActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Owned by this screen and shared with the grid adapter and each icon-row adapter; changes
     * become visible through showMyApps.
     */
    private final List<AppDataBean> myApps = new ArrayList<>();
    private final List<ApplicationBean.DataBean> groups = new ArrayList<>();
    private RecyclerView myAppsView, myIconsView, groupsView;
    private TextView editView;
    private NounMeAdpter myAppsAdapter;
    private ApplicationMoreAdpter groupsAdapter;
    /**
     * Decides what clicks in both lists do and which view of myApps is shown.
     */
    private boolean isEditing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevicesUtils.initWindow(this);
        setContentView(R.layout.app_activity_application_manager);
        findViewById(R.id.layout_back_iv).setOnClickListener(this);
        editView = findViewById(R.id.app_apps_edit_tv);
        editView.setOnClickListener(this);
        myIconsView = findViewById(R.id.app_apps_icons_rv);
        myIconsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        myAppsView = findViewById(R.id.app_apps_mine_rv);
        // Five columns for the edit-mode grid.
        myAppsView.setLayoutManager(new GridLayoutManager(this, 5));
        groupsView = findViewById(R.id.app_apps_all_rv);
        groupsView.setLayoutManager(new LinearLayoutManager(this));

        myAppsAdapter = new NounMeAdpter(this, myApps);
        myAppsAdapter.setOnItemClickListener(new NounMeAdpter.NounMeItemClickListener() {
            @Override
            public void onItemClick(View v, int position, NounMeAdpter.NounMeHolder holder, List<AppDataBean> list) {
                if (isEditing) {
                    // The grid adapter renders myApps itself, so its position indexes myApps
                    // directly.
                    myApps.remove(position);
                    showMyApps();
                } else {
                    openApp(list.get(position));
                }
            }
        });
        myAppsView.setAdapter(myAppsAdapter);
        groupsAdapter = new ApplicationMoreAdpter(this, groups);
        groupsAdapter.setOnItemClickListener(new NounMoreAdpter.NounMoreItemClickListener() {
            @Override
            public void onItemClick(View v, int position, NounMoreAdpter.NounMoreHolder holder, List<AppDataBean> list) {
                if (!isEditing) {
                    openApp(list.get(position));
                } else if (indexOf(list.get(position).getAppName()) < 0) {
                    myApps.add(list.get(position));
                    showMyApps();
                }
            }
        });
        groupsView.setAdapter(groupsAdapter);
        // Both lists are requested together, and each response fills only its own list, so arrival
        // order does not matter.
        loadApps("0");
        loadApps("1");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_back_iv) {
            finish();
        } else if (v.getId() == R.id.app_apps_edit_tv) {
            // Saving happens when leaving edit mode, before the flag flips.
            if (isEditing) {
                saveMyApps();
            }
            // Leaving edit mode is always allowed; entering it needs a stored auth token.
            if (isEditing || !StringUtils2.isEmpty(AuthStorage.getAuthToken())) {
                setEditing(!isEditing);
            } else {
                MessageDialog.show(this, "登录后可编辑我的应用", false);
            }
        }
    }

    private void setEditing(boolean editing) {
        isEditing = editing;
        editView.setText(editing ? R.string.app_done : R.string.app_edit);
        // Both adapters are told the new mode together, so the grid and the category lists switch
        // at the same time.
        myAppsAdapter.changetShowImage(editing);
        groupsAdapter.changetShowImage(editing);
        showMyApps();
    }

    /**
     * 编辑时显示我的应用宫格, 否则显示一行图标
     */
    private void showMyApps() {
        myAppsView.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        myIconsView.setVisibility(isEditing ? View.GONE : View.VISIBLE);
        myAppsAdapter.notifyDataSetChanged();
        // The icon-row adapter is rebuilt on each call rather than notified, so it always reads
        // the current myApps.
        myIconsView.setAdapter(new NounMeIconAdpter(this, myApps));
    }

    private int indexOf(String appName) {
        for (int i = 0; i < myApps.size(); i++) {
            if (myApps.get(i).getAppName().equals(appName)) {
                return i;
            }
        }
        return -1;
    }

    private void openApp(AppDataBean app) {
        // Login-required apps opened without a token go to the H5 login page instead of the app's
        // route.
        if (app.isLoginSeeApp() && StringUtils2.isEmpty(AuthStorage.getAuthToken())) {
            WebLauncher.getInstance().open(this, DomainManager.getH5LoginUrl());
        } else {
            WebLauncher.getInstance().open(this, DomainManager.getH5Url(app.getUiRouteUrl()));
        }
    }

    /**
     * appType 0: 我的应用 (首页宫格, 去掉"全部"); 1: 按分类的全部应用
     */
    private void loadApps(final String appType) {
        Map<String, String> map = new HashMap<>();
        map.put("appType", appType);
        // Each request carries the login status derived from the current token and the user id as
        // text.
        map.put("loginStatus", StringUtils.getLoginStatus(AuthStorage.getAuthToken()));
        map.put("regId", AuthStorage.getUserId() + "");
        // Each appType gets its own tag, getAppList0 or getAppList1, so the two requests never
        // share one.
        new Request.RequestBuilder().url(DomainManager.getApiUrl(AppConstant.NOUNAPPLIST)).method(HttpMethod.HttpPost)
                .body(HttpBody.create(ContentType.JSON, JsonUtils.toJson(map))).tag("getAppList" + appType)
                .callback(new RequestCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        // A failed response leaves the current list as it was.
                        if (!response.isSuccess()) {
                            return;
                        }
                        if ("0".equals(appType)) {
                            NounApiBean bean = JsonUtils.parseObject(response.getBody(), NounApiBean.class);
                            // Cleared before parsing is checked, so a success whose body does not
                            // parse empties the list.
                            myApps.clear();
                            if (bean != null && bean.getData() != null) {
                                for (AppDataBean app : bean.getData()) {
                                    // The "全部" entry is dropped from the user's apps: data of A,
                                    // 全部, B leaves myApps as A, B.
                                    if (!"全部".equals(app.getAppName())) {
                                        myApps.add(app);
                                    }
                                }
                            }
                            showMyApps();
                        } else {
                            ApplicationBean bean = JsonUtils.parseObject(response.getBody(), ApplicationBean.class);
                            // Replaced wholesale by the category list from this response.
                            groups.clear();
                            if (bean != null && bean.getData() != null) {
                                groups.addAll(bean.getData());
                            }
                            groupsAdapter.notifyDataSetChanged();
                        }
                    }
                }).build().execute();
    }

    private void saveMyApps() {
        // Only app names are sent, in current myApps order, which is the order built up by adds
        // and removals in edit mode.
        List<String> names = new ArrayList<>();
        for (AppDataBean app : myApps) {
            names.add(app.getAppName());
        }
        Map<String, Object> map = new HashMap<>();
        map.put("regId", AuthStorage.getUserId() + "");
        map.put("appNames", names);
        // Sent with auth required; no response handling is added on top of the base
        // RequestCallback, so the screen keeps its local list whatever the save returns.
        new Request.RequestBuilder().url(DomainManager.getApiUrl(AppConstant.NOUNSAVE)).method(HttpMethod.HttpPost)
                .body(HttpBody.create(ContentType.JSON, JsonUtils.toJson(map))).tag("saveOrUpApp").requireAuth(true)
                .callback(new RequestCallback()).build().execute();
    }
}
