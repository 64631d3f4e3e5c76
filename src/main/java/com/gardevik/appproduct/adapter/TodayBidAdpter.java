/*
 * Lists today's bid openings in a RecyclerView, and each row shows the package name and the
 * opening time formatted by DateUtils. Every row opens the same H5 page through WebLauncher. That
 * page's URL is built from AppConstant.PATH_BID_CALENDAR with the adapter's type appended, and the
 * row's own data does not change it. MessageDialog.isFastClick drops quick repeat taps. Errors
 * while binding or opening the page are caught and printed instead of propagated, so a bad item
 * leaves its row partly filled rather than crashing the list.
 */
package com.gardevik.appproduct.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talrolor.lib.util.date.DateUtils;
import cn.talrolor.lib.util.ui.MessageDialog;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.WebLauncher;

import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.model.bean.OpenBidBean;
import com.gardevik.appproduct.model.bean.TodayOpenBidBean;
import com.gardevik.xahyz.R;

import java.util.List;

/**
 * rc adapter 模板
 */
@Keep
public class TodayBidAdpter extends RecyclerView.Adapter<TodayBidAdpter.BidHolder> {

    private Activity context;
    private List<TodayOpenBidBean.DataBean.BidListBean> list;
    private TodayBidItemClickListener mOnItemClickListener;
    Resources resources;
    /**
     * Appended without encoding as "&type=" on each click, so it should hold no URL-reserved
     * characters.
     */
    String type;

    public TodayBidAdpter(Activity context, List<TodayOpenBidBean.DataBean.BidListBean> list, String type) {
        this.context = context;
        this.type = type;
        this.list = list;
        resources = context.getResources();
    }


    @NonNull
    @Override
    public BidHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_today_bid, parent, false);
        return new BidHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull BidHolder holder, final int position) {
        // An exception stops the bind at that step, so later steps, such as setting the time text
        // and the click listener, are skipped for that row.
        try {
            TodayOpenBidBean.DataBean.BidListBean bidNoticeBean = list.get(position);
            holder.item_home_bid_title.setText(bidNoticeBean.getBidPackageName());
            String time = DateUtils.formatTime(bidNoticeBean.getOpenBidTime() );
            Log.d("转换后时间", time + "");
            holder.item_home_bid_time.setText(time);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A true result means this tap came too soon after the previous one, and
                        // the tap is ignored.
                        if (MessageDialog.isFastClick()) {
                            return;
                        }

                        String url = DomainManager.getH5Url(AppConstant.PATH_BID_CALENDAR);
                        // The type is joined with "&", so the URL from getH5Url needs to already
                        // contain a query part for the result to be a valid query string.
                        String finalUrl= url+"&type="+type;
                        WebLauncher.getInstance().open(context,finalUrl );

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Serialises the item to JSON and percent-encodes it with Uri.encode as the query parameter of
     * a PATH_BID_HALL URL, adds from=list, then opens the result.
     */
    private void goPage(TodayOpenBidBean.DataBean.BidListBean item) {
        String path = AppConstant.PATH_BID_HALL;
        String url = DomainManager.getH5Url(path + "?query=" + Uri.encode(JsonUtils.toJson(item)) + "&from=list");
        Log.d("跳转路径", url);
        WebLauncher.getInstance().open(context, url);
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(TodayBidItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    /**
     * The list parameter is typed as OpenBidBean.DataBean, not the BidListBean this adapter holds.
     */
    public interface TodayBidItemClickListener {
        public void onItemClick(View v, int position, BidHolder holder, List<OpenBidBean.DataBean> list);
    }


    /**
     * 各个控件
     */
    @Keep
    public static class BidHolder extends RecyclerView.ViewHolder {
        public TextView item_home_bid_title, item_home_bid_time, item_home_bid_type, item_home_bid_go, bottom_view;


        /**
         * Resolves all five row views once per holder; onBindViewHolder writes only the title and
         * the time.
         */
        public BidHolder(View itemView) {
            super(itemView);
            item_home_bid_title = itemView.findViewById(R.id.item_home_bid_title);
            item_home_bid_time = itemView.findViewById(R.id.item_home_bid_time);
            item_home_bid_type = itemView.findViewById(R.id.item_home_bid_type);
            item_home_bid_go = itemView.findViewById(R.id.item_home_bid_go);
            bottom_view = itemView.findViewById(R.id.bottom_view);

        }
    }
}
