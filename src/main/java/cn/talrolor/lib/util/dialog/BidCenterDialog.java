/*
 * A centered confirmation dialog that shows one content string and two actions. The confirm view
 * reports to a ConfirmListener without closing the dialog, and the cancel view only dismisses it.
 * The layout is inflated in onCreate, and the window is resized to full width each time show()
 * runs.
 */
package cn.talrolor.lib.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.talrolor.lib.util.R;
import cn.talrolor.lib.widget.textview.BlodTextview;

@Keep
public class BidCenterDialog extends Dialog implements View.OnClickListener {
    private BlodTextview title_tv;
    private TextView ok_bt;
    private TextView ok_cancle;
    private BidCenterDialog.ConfirmListener listener;
    private String content;
    private Button cancel_bt;
    private Context mContext;
    private String title;
    private TextView lib_dialog_top_title;

    /**
     * listener must not be null, since the confirm click calls it without a check.
     */
    public BidCenterDialog(Context context, String content, ConfirmListener listener) {
        super(context, R.style.Theme_Light_Dialog);
        this.mContext = context;
        this.listener = listener;
        this.content=content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bid_show_dialog);
        // Only outside touches are blocked; the back key can still cancel, since setCancelable
        // keeps its default.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        lib_dialog_top_title = (TextView) findViewById(R.id.lib_dialog_top_title);
        TextView login_out_content = (TextView)findViewById(R.id.login_out_content);
        ok_cancle=(TextView) findViewById(R.id.ok_cancle);
        ok_bt = (TextView)findViewById(R.id.ok_bt);

        // Concatenating with an empty string turns a null content into the text "null" instead of
        // throwing.
        login_out_content.setText(""+content);
        findViewById(R.id.ok_bt).setOnClickListener(this);
        findViewById(R.id.ok_cancle).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ok_bt) {
            // Always passes false as cancel and leaves dismissing to the listener.
            listener.onConfirm(this, false);
        } else if (id == R.id.ok_cancle) {
            // Cancelling closes the dialog without notifying the listener.
            this.dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), so the window already exists and these attributes are reapplied
        // on every show.
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialogWindow.setAttributes(lp);

    }

    public interface ConfirmListener {
        void onConfirm(Dialog dialog, boolean cancel);
    }
}
