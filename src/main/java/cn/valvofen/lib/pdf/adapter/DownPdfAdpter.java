/*
 * Shows files to download, one row per DownPdfBean.DataBean, and each row's button starts, pauses
 * or opens its file. A row's state is read from three places: the tasks map of running
 * FileDownloader tasks keyed by list position, the percents array of last progress, and whether
 * the save file from DownBidFileActivity.getFileSavePath exists. Clicks go through onAction, which
 * picks the step from the button's current text. start and pause change tasks and rebind the row,
 * and ItemListener feeds progress, completion and failure back into the same state. allDown and
 * isNet act on every row at once.
 */
package cn.valvofen.lib.pdf.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talrolor.lib.util.ui.MessageDialog;
import cn.valvofen.lib.pdf.PDFDownloadManager;
import cn.valvofen.lib.pdf.R;
import cn.valvofen.lib.pdf.model.DownPdfBean;
import cn.valvofen.lib.pdf.view.DownBidFileActivity;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.List;

/**
 * 招标文件下载列表: 每项可下载/暂停, 下载完成后查看; 支持全部下载与断网暂停
 */
public class DownPdfAdpter extends RecyclerView.Adapter<DownPdfAdpter.BidHolder> {
    private static final String DOWN = "下载";
    private static final String PAUSE = "暂停";
    private static final String VIEW = "查看";

    private final Context context;
    private final List<DownPdfBean.DataBean> list;
    private final RecyclerView recyclerView;
    private final TextView downAllButton;
    /** 正在下载的任务, 按列表位置 */
    private final SparseArray<BaseDownloadTask> tasks = new SparseArray<>();
    /** 各项下载百分比 */
    private final int[] percents;
    /**
     * Last network state passed to isNet; start refuses to run while it is false.
     */
    private boolean net = true;

    public DownPdfAdpter(Context context, List<DownPdfBean.DataBean> list, RecyclerView recyclerView, TextView downAllButton) {
        this.context = context;
        this.list = list;
        this.recyclerView = recyclerView;
        this.downAllButton = downAllButton;
        // One slot per row, sized once from the list passed in; percents and tasks are both
        // indexed by list position.
        this.percents = new int[list.size()];
    }

    @NonNull
    @Override
    public BidHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BidHolder(LayoutInflater.from(context).inflate(R.layout.lib_item_down_pdf, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final BidHolder holder, int position) {
        DownPdfBean.DataBean bean = list.get(position);
        holder.nameView.setText(bean.getFileName());
        holder.sizeView.setText(bean.getFileSize());
        // A row counts as finished only when its file is on disk and no task is registered for it,
        // so a running row shows its percent and the pause label instead.
        boolean done = getSaveFile(position).exists() && tasks.get(position) == null;
        holder.progressBar.setProgress(done ? 100 : percents[position]);
        // The label set here is what onAction later reads back to choose between open, pause and
        // start.
        holder.actionView.setText(done ? VIEW : tasks.get(position) != null ? PAUSE : DOWN);
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not the one bound here, so a row that has
                // moved still acts on its current item.
                onAction(holder.getAdapterPosition(), holder.actionView.getText().toString());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 全部下载 (true) 或全部暂停 (false)
     */
    public void allDown(boolean down) {
        // Pausing is tried on every row because pause ignores rows without a task. Starting skips
        // rows already running or already saved, so repeated calls do not start duplicate
        // downloads.
        for (int i = 0; i < list.size(); i++) {
            if (!down) {
                pause(i);
            } else if (tasks.get(i) == null && !getSaveFile(i).exists()) {
                start(i);
            }
        }
    }

    /**
     * 网络状态变化; 断网时暂停全部下载
     */
    public void isNet(boolean flag) {
        // Stored before pausing, so any start attempted afterwards sees the offline state.
        net = flag;
        if (!flag) {
            allDown(false);
            // Every task was just paused, so the all-download button goes back to its start label.
            downAllButton.setText("全部下载");
        }
    }

    private void onAction(int position, String action) {
        // Clicks on a row that is being removed or not yet laid out carry NO_POSITION and are
        // ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        DownPdfBean.DataBean bean = list.get(position);
        if (VIEW.equals(action)) {
            PDFDownloadManager.getInstance().getPdfOpener().open(bean.getFileName(),
                    getSaveFile(position).getAbsolutePath(), bean.getFileSize(), bean.getFileUrl());
        } else if (PAUSE.equals(action)) {
            pause(position);
        } else {
            // Any other label, that is the download label, starts the download.
            start(position);
        }
    }

    private void start(int position) {
        if (!net) {
            MessageDialog.show(context, "网络不可用", false);
            return;
        }
        // The task writes straight to the row's save path and reports through a listener bound to
        // this position.
        BaseDownloadTask task = FileDownloader.getImpl().create(list.get(position).getFileUrl())
                .setPath(getSaveFile(position).getAbsolutePath())
                .setListener(new ItemListener(position));
        // Registered before start, so the rebind just after shows the pause label.
        tasks.put(position, task);
        task.start();
        notifyItemChanged(position);
    }

    private void pause(int position) {
        BaseDownloadTask task = tasks.get(position);
        if (task != null) {
            // Removed before pausing, so the row rebinds to the download label; the empty paused
            // callback adds nothing to this.
            tasks.remove(position);
            task.pause();
            notifyItemChanged(position);
        }
    }

    private File getSaveFile(int position) {
        return new File(DownBidFileActivity.getFileSavePath(context, list.get(position).getFileName()));
    }

    /**
     * 一项的下载监听 (主线程回调)
     */
    private class ItemListener extends FileDownloadListener {
        private final int position;

        ItemListener(int position) {
            this.position = position;
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // The multiply is done in long so large files cannot overflow int: 30,000,000 of
            // 40,000,000 bytes gives 3,000,000,000 / 40,000,000 = 75. A total of 0 or less shows
            // 0.
            percents[position] = totalBytes > 0 ? (int) (soFarBytes * 100L / totalBytes) : 0;
            // Only a visible row is updated here; a row off screen picks the value up from
            // percents when it is bound again.
            BidHolder holder = (BidHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                holder.progressBar.setProgress(percents[position]);
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            tasks.remove(position);
            percents[position] = 100;
            notifyItemChanged(position);
            // When the last running task completes, the all-download button goes back to its start
            // label.
            if (tasks.size() == 0) {
                downAllButton.setText("全部下载");
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // The task is dropped and the row rebound, so its button reverts to download, or to
            // view if the file exists.
            tasks.remove(position);
            notifyItemChanged(position);
            MessageDialog.show(context, "下载失败", false);
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }
    }

    public static class BidHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView sizeView;
        final ProgressBar progressBar;
        final TextView actionView;

        public BidHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.lib_pdf_item_name_tv);
            sizeView = itemView.findViewById(R.id.lib_pdf_item_size_tv);
            progressBar = itemView.findViewById(R.id.lib_pdf_item_pb);
            actionView = itemView.findViewById(R.id.lib_pdf_item_bt);
        }
    }
}
