/*
 * Loads the first page of deals for the home screen's selected tab and child code with an async
 * JSON POST, then shows either the list or an empty layout. A load starts on resume, on lazy load
 * and from loadData, and the requesting flag drops any call made while an earlier request is still
 * pending. State is shared with HomeFrament's static fields: the request reads currentTabCode and
 * currentChildCode, the callback hides loadingView, and dealPageView is told to resize and rebind
 * the slot at this fragment's position. initView must run before a response arrives, because the
 * callback touches the layouts it looks up.
 */
package com.gardevik.appproduct.frament.dealframent;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import cn.talrolor.lib.network.net.http.ContentType;
import cn.talrolor.lib.network.net.http.HttpBody;
import cn.talrolor.lib.network.net.http.HttpMethod;
import cn.talrolor.lib.network.net.http.HttpResponse;
import cn.talrolor.lib.network.net.request.Request;
import cn.talrolor.lib.network.net.request.RequestCallback;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;

import com.gardevik.appproduct.adapter.DealAdpter;
import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.frament.BaseLazyLoadFragment;
import com.gardevik.appproduct.frament.HomeFrament;
import com.gardevik.appproduct.model.bean.DealBean;
import com.gardevik.appproduct.model.bean.TenderTabBean;
import com.gardevik.xahyz.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

public class DealListFragment extends BaseLazyLoadFragment {
    private SwipeRecyclerView dealList;
    private DealAdpter adapter;
    View rootView;
    private RelativeLayout emptyLayout;
    private RelativeLayout listLayout;
    private RecyclerView recyclerView;
    TenderTabBean.DataBean.ChildsBeanX.ChildsBean tenderTab;
    String filterKey = "";//筛选标签
    /**
     * Index of this page inside HomeFrament.dealPageView, used by updateHomeTab; it stays 0 until
     * loadData sets it.
     */
    int position = 0;

    public View getRootView() {
        return rootView;
    }

    @Override
    public void initView(View rootView) {
        this.rootView = rootView;
        dealList = rootView.findViewById(R.id.frament_deal_rv);
        emptyLayout = rootView.findViewById(R.id.null_rl);
        listLayout = rootView.findViewById(R.id.rv_rl);
        // The list never scrolls vertically by itself; its page height is instead recalculated
        // through updateHomeTab after each load.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        dealList.setLayoutManager(layoutManager);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frament_deal;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume; if lazyLoad has already started a request, this call is dropped
        // by the requesting guard.
        loadDealList();
    }


    /**
     * Stores the tag and position and then reloads, so the response updates the dealPageView slot
     * at this position.
     */
    public void loadData(String tag, int position) {
        filterKey = tag;
        this.position = position;
        loadDealList();
    }

    @Override
    public void lazyLoad() {
        loadDealList();
    }

    /**
     * 首页交易列表的加载
     */
    boolean requesting = false;

    private void loadDealList() {
        // The flag is cleared only inside the response callback, so until a response arrives every
        // later load request is ignored.
        if (requesting) {
            return;
        }
        if (HomeFrament.loadingView != null) {
            HomeFrament.loadingView.setVisibility(View.VISIBLE);
        }
        //交易
        String json = "{\"page\":1,\"pageSize\":10,\"dataType\":\"" + HomeFrament.currentTabCode + "\",\"dataSearch\":\"\",\"dataItemType\":[" + "{\"GGLX\":[\"" + HomeFrament.currentChildCode + "\"]}" + "]}";
        Log.d("交易信息获取路径", "::" + json);
        requesting = true;
        new Request.RequestBuilder()
                .url(DomainManager.getApiUrl(AppConstant.HOMEDEAL))
                .method(HttpMethod.HttpPost)
                .body(HttpBody.create(ContentType.JSON, json))
                .tag("getTenderList")
                .async(true)
                .callback(new RequestCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        try {
                            // Clearing the flag and hiding the loader come first, so they still
                            // happen when parsing below throws.
                            requesting = false;
                            if (HomeFrament.loadingView != null) {
                                HomeFrament.loadingView.setVisibility(View.GONE);
                            }
                            Log.d("交易信息返回数据", response.getBody() + "");
                            if (response.isSuccess() && null != response) {
                                DealBean bean = JsonUtils.parseObject(response.getBody(), DealBean.class);
                                // The list is shown only for non-empty data, and the return skips
                                // the empty-state code below.
                                if (bean != null && bean.getData().getData() != null && bean.getData().getData().size() != 0) {
                                    emptyLayout.setVisibility(View.GONE);
                                    listLayout.setVisibility(View.VISIBLE);
                                    showDeals(bean.getData().getData());
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached on a failed response, missing or empty data, or any caught
                        // exception.
                        emptyLayout.setVisibility(View.VISIBLE);
                        listLayout.setVisibility(View.GONE);
                        updateHomeTab();
                    }
                }).build()
                .execute();
    }

    private void showDeals(List<DealBean.DataBeanX.DataBean> data) {
        // Each successful load builds a new adapter that replaces the previous one.
        adapter = new DealAdpter(getActivity(), data);
        dealList.setAdapter(adapter);
        updateHomeTab();
    }

    private void updateHomeTab() {
        // Does nothing until HomeFrament has created dealPageView; otherwise the slot at position
        // is resized and bound to this fragment's root view.
        if (HomeFrament.dealPageView != null) {
            HomeFrament.dealPageView.resetHeight(position);
            HomeFrament.dealPageView.setObjectForPosition(rootView, position);
        }
    }
}
