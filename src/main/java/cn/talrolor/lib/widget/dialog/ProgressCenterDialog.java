/*
 * Shows a centered dialog with a circular progress bar and a "done/total" size label, plus a
 * cancel control whose clicks go to ProgressCancelListener. onCreate inflates the layout and binds
 * the views. setProgress_tv posts each update to the handler from AppContext.getMainHandler, and
 * when progress reaches 100 it dismisses the dialog 500 ms later if the activity is not finishing.
 * show() then centers the window, removes the decor padding and makes it full width with
 * wrap-content height.
 */
package cn.talrolor.lib.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.io.FileUtils;
import cn.talrolor.lib.widget.R;
import cn.talrolor.lib.widget.progress.CustomCircleProgressBar;

@Keep
public class ProgressCenterDialog extends Dialog implements View.OnClickListener{

    CustomCircleProgressBar progress_pb;
    TextView progress_size_tv;TextView cancle_bt;
    /**
     * Holds this dialog, assigned in onCreate, so the delayed runnable in setProgress_tv can
     * dismiss it.
     */
    Dialog dialog;
    private ProgressCancelListener listener;
    private Activity mContext;
    private Button lib_share_cancle;
    private LinearLayout lib_share_copy;
    private LinearLayout lib_share_qq;
    private LinearLayout lib_share_wx;
    private LinearLayout lib_share_wx_shape;
    private TextView tvTitle;
    private String title;

    private boolean isShowCancel = false, isCanBack = false;

    public ProgressCenterDialog(final Activity mContext, ProgressCancelListener listener) {
        super(mContext, R.style.Theme_Light_Dialog);
        this.listener = listener;
        this.mContext = mContext;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_utils_center_progress);
        // A touch outside the dialog cancels it without calling ProgressCancelListener.
        setCanceledOnTouchOutside(true);
        dialog = this;
        initView();
    }

    private void initView() {
        progress_pb = (CustomCircleProgressBar) findViewById(R.id.progress_pb);
        progress_size_tv = (TextView)findViewById(R.id.progress_size_tv);
        cancle_bt = (TextView)findViewById(R.id.cancle_bt);
        cancle_bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancle_bt) {
            if (listener != null) {
                // The listener gets this dialog and true. The dialog is not dismissed here, so
                // closing it is left to the listener.
                listener.onCancelClick(this, true);
            }
        }
    }
    /**
     * Each call posts a separate update 100 ms later, so calls apply in the order they were
     * posted.
     */
    public void setProgress_tv(final long done, final long total){
        AppContext.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The views are null until onCreate has run, so updates posted before the
                    // dialog is first shown are dropped.
                    if (progress_size_tv != null && progress_pb != null) {
                        // Float division avoids integer truncation. For example, 512 of 2048 gives
                        // 0.25 * 100 = 25. A total of 0 gives Infinity or NaN rather than
                        // throwing.
                        float progress = (float) done / (float) total * 100;
                        Log.d("上传进度", done + ":" + total+":"+(int)progress);
                        progress_size_tv.setText(FileUtils.getReadableFileSize(done) + "/" + FileUtils.getReadableFileSize(total));
                        progress_pb.setProgress((int)progress,FileUtils.getReadableFileSize(done),FileUtils.getReadableFileSize(total));
                        // This is true when the ratio lands in [100, 101), for example done 2048
                        // of total 2048.
                        if((int)progress==100){
                            AppContext.getMainHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The dismiss is skipped when the activity is already
                                    // finishing.
                                    if (mContext != null && !mContext.isFinishing()) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                }
                            },500);
                        }

                    }
                } catch (Exception e) {

                }
            }
        },100);
    }

    public interface ProgressCancelListener {
        void onCancelClick(Dialog dia, boolean isClick);
    }

    @Override
    public void show() {
        // The window is adjusted after super.show(), so onCreate has already set the content.
        // MATCH_PARENT width with zero decor padding lets the layout span the screen width.
        super.show();
        Window win = getWindow();
        win.setGravity(Gravity.CENTER);
        win.setWindowAnimations(R.style.dialogStyle);
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
    }
}
