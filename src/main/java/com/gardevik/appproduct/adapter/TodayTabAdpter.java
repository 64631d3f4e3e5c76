/*
 * Renders a row of type tabs for today's bids, each labelled with its system type and bid count.
 * The bean's isCheck flag picks the style: selected tabs get dark bold text and a visible bottom
 * marker, unselected tabs get grey regular text and a hidden marker. The adapter is declared with
 * a raw ViewHolder type, so the framework callbacks delegate to the typed createItem and bindView
 * methods. Taps are debounced and passed to the registered listener with the position and holder,
 * but no list.
 */
package com.gardevik.appproduct.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talrolor.lib.widget.textview.BlodTextview;

import com.gardevik.appproduct.frament.BaseFragment;
import com.gardevik.appproduct.model.bean.ToadyTabBidBean;
import com.gardevik.xahyz.R;

import java.util.List;

/**
 * rc adapter 模板
 */
public class TodayTabAdpter extends RecyclerView.Adapter {

    private Activity context;
    private List<ToadyTabBidBean.DataBean> list;
    private TodayTabItemClickListener mOnItemClickListener;

    public TodayTabAdpter(Activity context, List<ToadyTabBidBean.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // createItem is the only holder factory, which is what makes the cast in onBindViewHolder
        // valid.
        return createItem(parent, viewType);
    }

    @NonNull
    public TodayTabHolder createItem(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_today_tab_child, parent, false);
        return new TodayTabHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindView((TodayTabHolder) holder, position);
    }

    public void bindView(@NonNull TodayTabHolder holder, final int position) {
        try {
            // Example: a bean with system type X and bid count 5 shows "X 5".
            holder.item_today_tab_tv.setText(list.get(position).getSystemType() + " " + list.get(position).getBidCount());
            // Both branches set colour, weight and marker, so a recycled holder never keeps the
            // old tab's selection look.
            if (list.get(position).isCheck()) {
                holder.item_today_tab_tv.setTextColor(Color.parseColor("#3A3B3F"));
                holder.item_today_tab_tv.setBold(true);
                holder.item_today_tab_bottom_tv.setVisibility(View.VISIBLE);
            } else {
                holder.item_today_tab_tv.setTextColor(Color.parseColor("#717277"));
                holder.item_today_tab_tv.setBold(false);
                holder.item_today_tab_bottom_tv.setVisibility(View.INVISIBLE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops a tap that arrives too soon after the previous one, using the shared
                    // BaseFragment check.
                    if (BaseFragment.isFastDoubleClick()) {
                        return;
                    }
                    // Called without a null check, so setOnItemClickListener must run before any
                    // tab is tapped; position is the value captured at bind time.
                    mOnItemClickListener.onItemClick(holder.itemView, position, holder);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(TodayTabItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    public interface TodayTabItemClickListener {
        public void onItemClick(View v, int position, TodayTabHolder holder);
    }


    /**
     * 各个控件
     */
    @Keep
    public static class TodayTabHolder extends RecyclerView.ViewHolder {
        public BlodTextview item_today_tab_tv;
        public TextView item_today_tab_bottom_tv;

        public TodayTabHolder(View itemView) {
            super(itemView);
            item_today_tab_tv = itemView.findViewById(R.id.item_today_tab_tv);
            item_today_tab_bottom_tv = itemView.findViewById(R.id.item_today_tab_bottom_tv);

        }
    }
}
