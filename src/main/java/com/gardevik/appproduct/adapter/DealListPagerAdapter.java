/*
 * Feeds a ViewPager with prebuilt DealListFragment pages, one per tab. Page titles come from the
 * tab beans, and pages come from a parallel fragment list that the caller fills in the same order.
 */
package com.gardevik.appproduct.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.gardevik.appproduct.frament.dealframent.DealListFragment;
import com.gardevik.appproduct.model.bean.TenderTabBean;

import java.util.List;

public class DealListPagerAdapter extends FragmentStatePagerAdapter {


    private List<TenderTabBean.DataBean> tabs;
    /**
     * Indexed in step with tabs. getCount counts tabs but getItem reads this list directly, so it
     * needs at least as many entries as tabs or IndexOutOfBoundsException is thrown.
     */
    List<DealListFragment> fragments;


    public DealListPagerAdapter(FragmentManager fm, List<TenderTabBean.DataBean> tabs, List<DealListFragment> fragments) {
        super(fm);
        this.tabs = tabs;
        this.fragments = fragments;
    }


    public DealListFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return  tabs.get(position).getDataValue();
    }

    /**
     * Because super is not called, the state adapter neither removes the fragment nor saves its
     * state, so added pages stay in the manager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 不销毁已创建的页面
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }
}
