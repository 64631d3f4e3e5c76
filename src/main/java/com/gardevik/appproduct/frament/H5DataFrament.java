/*
 * Screen that hosts one child WebViewFragment showing the statistics H5 page. initView builds the
 * page URL with DomainManager.getH5Url, adds the child to the container through a child-fragment
 * transaction, and then initData asks it to reload. onRefresh and refreshWebView call the same
 * reload. The reload is guarded against a null child and against exceptions.
 */
package com.gardevik.appproduct.frament;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.core.fragment.WebViewFragment;

import com.gardevik.xahyz.R;

import java.util.List;

public class H5DataFrament extends BaseFragment implements View.OnClickListener {


    private FrameLayout newsContainer;


    WebViewFragment webViewFragment;


    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_h5_data;
    }

    @Override
    protected void initView(View root) {
        newsContainer = root.findViewById(R.id.app_fragment_main_news_fl);

        // The route is a literal here, not an AppConstant field. getH5Url turns the relative path
        // into the URL the child loads.
        webViewFragment = createWebViewFragment(DomainManager.getH5Url("/tatistics?type=tatistics&wv_immersive=true"));
        // Runs only when BaseFragment first inflates the root, so one child is added per cached
        // view.
        addFragment(webViewFragment);


    }

    @Override
    protected void initData() {
        Log.d("加载数据", "initData");
        // initData runs right after initView, so the reload is requested on a child whose add was
        // just committed. Any exception it throws is caught and printed.
        refreshWebView();

    }

    public void onRefresh() {
        refreshWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("加载数据", "onResume");

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("加载数据", "onStart");
    }

    public void refreshWebView() {
        try {
            Log.d("加载数据", "刷新");
            if (webViewFragment != null) {
                webViewFragment.reload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Overrides BaseFragment.onClick without calling super, and no case is handled.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * 加载子fragment
     */
    private void addFragment(Fragment fragment) {
        // Hides every other child, then adds this one tagged with its simple class name.
        // commitAllowingStateLoss does not throw after state is saved, but this transaction can
        // then be lost on restore.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        hideOtherFragments(fragmentTransaction, fragment);
        fragmentTransaction.add(R.id.app_fragment_main_news_fl, fragment, fragment.getClass().getSimpleName());
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        hideOtherFragments(fragmentTransaction, fragment);
        fragmentTransaction.show(fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * getFragments can return null on older support libraries. Every listed child except the
     * target is hidden, so only one stays visible.
     */
    private void hideOtherFragments(FragmentTransaction fragmentTransaction, Fragment toFragment) {

        List<Fragment> list = getChildFragmentManager().getFragments();
        if (list != null) {
            for (Fragment f : list) {
                if (f != toFragment) {
                    fragmentTransaction.hide(f);
                }
            }
        }

    }

    /**
     * 创建WebViewFragment
     */
    private WebViewFragment createWebViewFragment(String url) {
        // The child receives its page through the "url" argument, and "hasBottomView" is always
        // true here.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("hasBottomView", true);
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }
}
