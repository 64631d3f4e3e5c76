/*
 * Shows a list of MineBean rows in a RecyclerView. Each row has an image loaded by Glide from the
 * bean's URL, its title, and an unread badge. The badge appears only on the row titled "设置", and
 * only when VersionManager reports a new version; every other row hides it. A tap on a row goes to
 * the listener given through setOnItemClickListener, along with the row's position, holder and the
 * whole list, so that listener must be set before any row is clicked.
 */
package com.gardevik.appproduct.adapter;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardevik.appproduct.model.bean.MineBean;
import com.gardevik.xahyz.R;

import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.version.manager.VersionManager;

import java.util.List;

/**
 * rc adapter 模板
 */
@Keep
public class MineAdpter extends RecyclerView.Adapter<MineAdpter.MineHolder> {

    /**
     * Used both to inflate rows and as the Glide request scope, so image loads follow this
     * activity's lifecycle.
     */
    private Activity context;
    /**
     * Held as given and read directly by binding and getItemCount, so it must not be null.
     */
    private List<MineBean> list;
    private MineItemClickListener mOnItemClickListener;

    public MineAdpter(Activity context, List<MineBean> list) {
        this.context = context;
        this.list = list;
    }


    @NonNull
    @Override
    public MineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_mine_adapter, parent, false);
        return new MineHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MineHolder holder, final int position) {
        Glide.with(context).load(list.get(position).getImg_url()).into(holder.item_mine_icon);
        holder.item_mine_name.setText(list.get(position).getTitle());
        // Each branch sets the badge on every bind, because a recycled holder keeps the visibility
        // left by its previous row.
        if(list.get(position).getTitle().equals("设置")){
            // The new-version flag is read at bind time, so the badge only changes when this row
            // is bound again.
            Boolean b = VersionManager.getInstance().hasNewVersion();
            AppLogger.log(LogModule.HOME, "是否显示小红点[%s]", b);
            if(b){
                holder.item_mine_unread_tv.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
                // shift.
                holder.item_mine_unread_tv.setVisibility(View.INVISIBLE);
            }
        }else{
            holder.item_mine_unread_tv.setVisibility(View.INVISIBLE);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set after binding, but a null
                // listener fails here.
                mOnItemClickListener.onItemClick(holder.itemView, position, holder, list);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(MineItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface MineItemClickListener {
        public void onItemClick(View v, int position, MineAdpter.MineHolder holder, List<MineBean> list);
    }


    /**
     * 各个控件
     */
    @Keep
    public static class MineHolder extends RecyclerView.ViewHolder {
        public ImageView item_mine_icon;
        public TextView item_mine_name;
        public TextView  app_mine_view_line;
        public TextView item_mine_unread_tv; //未读


        /**
         * Looks up the row's views once per holder, so binding needs no findViewById calls.
         */
        public MineHolder(View itemView) {
            super(itemView);
            item_mine_unread_tv = itemView.findViewById(R.id.item_mine_unread_tv);
            item_mine_icon = itemView.findViewById(R.id.item_mine_icon);
            item_mine_name = itemView.findViewById(R.id.item_mine_name);
            app_mine_view_line = itemView.findViewById(R.id.app_mine_view_line);
        }
    }
}
