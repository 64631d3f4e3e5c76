package com.gardevik.appproduct.adapter;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardevik.appproduct.model.bean.AppDataBean;
import com.gardevik.appproduct.model.bean.ApplicationBean;
import com.gardevik.xahyz.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Keep
public class ApplicationMoreAdpter extends RecyclerView.Adapter<ApplicationMoreAdpter.NounMoreHolder> {

    private List<ApplicationBean.DataBean> list;
    private Activity context;
    private boolean isEditing;

    private NounMoreAdpter nounMoreAdapter;

    public ApplicationMoreAdpter(Activity context, List<ApplicationBean.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 切换编辑状态并刷新列表
     */
    public void changetShowImage(boolean isEditing) {
        this.isEditing = isEditing;
        if (nounMoreAdapter != null){
            notifyDataSetChanged();
        }
    }

    @Override
    @NonNull
    public NounMoreHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_more, viewGroup, false);
        return new NounMoreHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NounMoreHolder holder, int i) {
        holder.item_application_tv.setText(list.get(i).getTitle());

        List<AppDataBean> cardList = list.get(i).getList();
        if (cardList != null && cardList.size() > 0) {
            Collections.sort(cardList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareBySort((AppDataBean) o1, (AppDataBean) o2);
                }

                public int compareBySort(AppDataBean s1, AppDataBean s2) {
                    return s1.getSort() - s2.getSort();
                }

                @Override
                public boolean equals(Object obj) {
                    return false;
                }
            });

            nounMoreAdapter = new NounMoreAdpter(context, cardList, isEditing);
            holder.item_application_rv.setLayoutManager(new GridLayoutManager(context, 5));
            holder.item_application_rv.setAdapter(nounMoreAdapter);
            holder.item_app_ll.setVisibility(View.VISIBLE);
            holder.item_application_rv.setVisibility(View.VISIBLE);
            nounMoreAdapter.setOnItemClickListener(new NounMoreAdpter.NounMoreItemClickListener() {
                @Override
                public void onItemClick(View view, int position, NounMoreAdpter.NounMoreHolder holder, List<AppDataBean> cardList) {
                    mOnItemClickListener.onItemClick(view, position, holder, cardList);
                }
            });

        } else {
            holder.item_app_ll.setVisibility(View.GONE);
            holder.item_application_rv.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    private NounMoreAdpter.NounMoreItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(NounMoreAdpter.NounMoreItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Keep
    public static class NounMoreHolder extends RecyclerView.ViewHolder {

        public TextView item_application_tv;
        public SwipeRecyclerView item_application_rv;
        public LinearLayout item_app_ll;

        public NounMoreHolder(View itemView) {
            super(itemView);
            item_application_tv = itemView.findViewById(R.id.item_application_tv);
            item_application_rv = itemView.findViewById(R.id.item_application_rv);
            item_app_ll = itemView.findViewById(R.id.item_app_ll);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, NounMoreAdpter.NounMoreHolder holder, List<AppDataBean> cardList);
    }
}
