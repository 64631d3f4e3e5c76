/*
 * A RecyclerView adapter that shows at most three bid-opening rows from a list the caller
 * supplies, keeping that list object rather than a copy. Each row is inflated from item_home_bid,
 * and BidHolder looks up its TextViews once when the view is created. onBindViewHolder then fills
 * the title, the opening address and a time string for the row's position.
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

import com.gardevik.appproduct.model.bean.BidBean;
import com.gardevik.xahyz.R;

import java.util.List;

@Keep
public class BidAdpter extends RecyclerView.Adapter<BidAdpter.BidHolder> {

    /**
     * The list must be non-null, because getItemCount calls size() on it without a check.
     */
    private List<BidBean.DataBean> list;
    private Activity context;
    private OnItemClickListener mOnItemClickListener;

    public BidAdpter(Activity context, List<BidBean.DataBean> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    @NonNull
    public BidAdpter.BidHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_bid, viewGroup, false);
        return new BidHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BidHolder holder, int position) {
        // Exceptions from any entry are printed and swallowed, so one bad entry cannot crash the
        // list. The row keeps whatever text was set before the failure.
        try {
            holder.item_home_bid_title.setText(list.get(position).getProjectName());
            holder.item_home_bid_address.setText(list.get(position).getBidOpeningAddress());
            // A value shaped like "yyyy-MM-dd HH:mm" splits on the space into two parts, and only
            // the second part, "HH:mm", is shown. A value with no space is shown whole.
            if (list.get(position).getBidOpeningTime() != null && !StringUtils2.isEmpty(list.get(position).getBidOpeningTime())) {
                String[] send_times = list.get(position).getBidOpeningTime().split(" ");
                if (send_times != null && send_times.length > 1) {
                    holder.item_home_bid_time.setText(send_times[1]);
                } else {
                    holder.item_home_bid_time.setText(list.get(position).getBidOpeningTime());
                }
            } else {
                // A null or empty time clears the field, so a recycled holder does not keep the
                // previous row's time.
                holder.item_home_bid_time.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        // Caps the row count at three, so a list of 10 entries shows only its first 3.
        if (list.size() > 3) {
            return 3;
        } else {
            return list.size();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Keep
    public static class BidHolder extends RecyclerView.ViewHolder {

        public TextView item_home_bid_title;
        public TextView item_home_bid_address;
        public TextView item_home_bid_time;
        public TextView bottom_view;


        public BidHolder(View itemView) {
            super(itemView);
            item_home_bid_title = itemView.findViewById(R.id.item_home_bid_title);
            item_home_bid_address = itemView.findViewById(R.id.item_home_bid_address);
            item_home_bid_time = itemView.findViewById(R.id.item_home_bid_time);
            bottom_view = itemView.findViewById(R.id.bottom_view);

        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, BidHolder holder, List<BidBean.DataBean> cardList);
    }
}
