/*
 * A RecyclerView adapter that shows up to ten deal notices from a list the caller supplies. Each
 * row is inflated from item_home_deal and shows the title, the notice type and the publish time
 * cut down to its date. Tapping a row opens a web detail page through WebLauncher. That page's URL
 * combines fields of the tapped entry with the current tab values held in static fields of
 * HomeFrament.
 */
package com.gardevik.appproduct.adapter;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talrolor.lib.util.text.StringUtils2;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.component.WebLauncher;

import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.frament.BaseFragment;
import com.gardevik.appproduct.frament.HomeFrament;
import com.gardevik.appproduct.model.bean.DealBean;
import com.gardevik.xahyz.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@Keep
public class DealAdpter extends RecyclerView.Adapter<DealAdpter.DealViewHolder> {

    private List<DealBean.DataBeanX.DataBean> list;
    private Activity context;
    private OnItemClickListener mOnItemClickListener;

    public DealAdpter(Activity context, List<DealBean.DataBeanX.DataBean> list) {
        this.context = context;
        this.list = list;

    }

    @NonNull
    @Override
    public DealAdpter.DealViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_deal, viewGroup, false);
        return new DealViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DealViewHolder holder, final int position) {
        try {
            holder.titleView.setText(list.get(position).getDataTitle());
            holder.noticeView.setText(list.get(position).getNoticeType());
            // The time is cleared first, so a recycled row shows no stale date when the new entry
            // has no time or its parse fails.
            holder.timeView.setText("");
            if (list.get(position).getPublishTime() != null && !StringUtils2.isEmpty(list.get(position).getPublishTime())) {
                // Parses the stored "yyyy-MM-dd HH:mm:ss" text and re-formats it as "yyyy-MM-dd",
                // dropping the clock part. Text in another shape makes parse throw, which jumps to
                // the catch below, so for that bind the time stays blank and no click listener is
                // set.
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date parse = sdf1.parse(list.get(position).getPublishTime());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String format = sdf.format(parse);
                holder.timeView.setText(format);
            }

            // The listener is set again on every bind, replacing the one from the holder's earlier
            // use. It captures the position this bind received.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is ignored when BaseFragment.isFastDoubleClick() reports true.
                    if (BaseFragment.isFastDoubleClick()) {
                        return;
                    }
                    // The query carries dataId, then the notice type as both title and noticeType,
                    // and a fixed detailType of 3. The three HomeFrament values are read when the
                    // tap happens, not at bind time, so they reflect whichever tab is current
                    // then.
                    WebLauncher.getInstance().open(context, DomainManager.getH5Url(AppConstant.DETAIL) + "?dataId=" + list.get(position).getDataId()
                            + "&title=" + list.get(position).getNoticeType() + "&noticeType=" + list.get(position).getNoticeType()
                            + "&detailType=" + 3 + "&tenderType=" + HomeFrament.currentTabValue + "&dataType=" + HomeFrament.currentTabCode
                            + "&dataItemType=" + HomeFrament.currentChildCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    @Override
    public int getItemCount() {
        // Caps the row count at ten. A shorter list shows all of its entries, and the list must be
        // non-null.
        if (list.size() > 10) {
            return 10;
        } else {
            return list.size();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public static class DealViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView, timeView, bottomView, noticeView;

        public DealViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_home_deal_project_title);
            timeView = (TextView) itemView.findViewById(R.id.item_home_deal_project_time);
            bottomView = itemView.findViewById(R.id.bottom_view);
            noticeView = itemView.findViewById(R.id.item_home_deal_notice);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, DealViewHolder holder, List<DealBean.DataBeanX.DataBean> list);
    }


}
