package com.gardevik.appproduct.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardevik.appproduct.frament.BaseFragment;
import com.gardevik.appproduct.model.bean.TenderTabBean;
import com.gardevik.xahyz.R;

import java.util.List;

@Keep
public class DealChildAdpter extends RecyclerView.Adapter<DealChildAdpter.ChildViewHolder> {

    private List<TenderTabBean.DataBean.ChildsBeanX.ChildsBean> list;
    private Activity context;
    private OnItemClickListener mOnItemClickListener;
    Integer type;
    public DealChildAdpter(Integer type, Activity context, List<TenderTabBean.DataBean.ChildsBeanX.ChildsBean> list) {
        this.type = type;
        this.context = context;
        this.list = list;

    }


    @NonNull
    @Override
    public ChildViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_deal_child, viewGroup, false);
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChildViewHolder holder, final int position) {
        try {
            Resources res = context.getResources();
            holder.titleView.setText(list.get(position).getDataValue());
            if (list.get(position).isCheck()) {
                holder.titleView.setTextColor(Color.parseColor("#ffffff"));
                holder.itemLayout.setBackground(res.getDrawable(R.drawable.app_home_go_login_bg));
            } else {
                holder.titleView.setTextColor(Color.parseColor("#3A3B3F"));
                if(type == 1){
                    holder.itemLayout.setBackground(res.getDrawable(R.drawable.app_home_go_login_grey_bg));
                }else{
                    holder.itemLayout.setBackground(res.getDrawable(R.drawable.app_home_go_login_white_bg));
                }
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BaseFragment.isFastDoubleClick()) {
                        return;
                    }
                    mOnItemClickListener.onItemClick(v, position, holder);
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

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public static class ChildViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout itemLayout;
        public TextView titleView;

        public ChildViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_ll);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ChildViewHolder holder);
    }


}
