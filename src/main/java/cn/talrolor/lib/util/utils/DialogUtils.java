/*
 * Shows a single-button notice dialog over the activity ActivityTracker reports as current,
 * through one shared DialogUtils instance. The isYIti argument picks the layout: "0" inflates
 * yiti_dialog and gives the window a fixed height, while any other value inflates show_dialog,
 * fills in title and content and lets the height wrap the content. In both cases the window is
 * centred on a transparent background, sized to seven ninths of the screen width, and ok_bt
 * dismisses it.
 */
package cn.talrolor.lib.util.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.lib.util.R;
import cn.talrolor.lib.util.activity.ActivityTracker;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.system.DevicesUtils;

public class DialogUtils {

    private static final DialogUtils instance = new DialogUtils();

    private DialogUtils() {

    }

    public static DialogUtils getInstance() {
        return instance;
    }

    /**
     * isYIti must be non-null, since equals is called on it, and a current activity must exist,
     * since its layout inflater is used directly.
     */
    public void showDialog(String title, String content,  String isYIti) {
        final Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        final AlertDialog.Builder builder;
        final TextView ok_bt;
        if (isYIti.equals("0")) {
            final View dialogView = activity.getLayoutInflater().inflate(R.layout.yiti_dialog, null);
            builder = new AlertDialog.Builder(activity);
            builder.setView(dialogView);
            ok_bt = (TextView) dialogView.findViewById(R.id.ok_bt);
        } else {
            final LinearLayout dialogView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.show_dialog, null);
            builder = new AlertDialog.Builder(activity);
            builder.setView(dialogView);
            ok_bt = (TextView) dialogView.findViewById(R.id.ok_bt);
            final TextView ok_cancle = (TextView) dialogView.findViewById(R.id.ok_cancle);
            final TextView view = (TextView) dialogView.findViewById(R.id.view);
            final TextView login_out_content = (TextView) dialogView.findViewById(R.id.login_out_content);
            final TextView lib_dialog_top_title = (TextView) dialogView.findViewById(R.id.lib_dialog_top_title);
            if (isYIti.equals("0")) {
                view.setVisibility(View.GONE);
                ok_cancle.setVisibility(View.GONE);
                lib_dialog_top_title.setVisibility(View.GONE);
                ok_bt.setText("知道了");
                login_out_content.setText(content);
            } else {
                // The cancel button and the view with id view are hidden so only ok_bt remains,
                // and the title view is shown with the given title above the content.
                view.setVisibility(View.GONE);
                ok_cancle.setVisibility(View.GONE);
                lib_dialog_top_title.setVisibility(View.VISIBLE);
                ok_bt.setText("知道了");
                login_out_content.setText(content);
                lib_dialog_top_title.setText(title);
            }
        }
        final android.app.AlertDialog dialog = builder.show();
        final Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.getDecorView().setPadding(0, 0, 0, 0);
        final int width = DevicesUtils.getScreenWidth(AppContext.getContext());
        int height = DevicesUtils.getScreenHeight(AppContext.getContext());
        // Integer division happens before multiplying: on a 1080 by 1920 screen the width is
        // 1080/9*7 = 840 and the height 1920/7*3+80 = 274*3+80 = 902 pixels.
        int dialogWidth = width / 9 * 7;
        int dialogHeight = height / 7 * 3 + 80;
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = dialogWidth;
        if (isYIti.equals("0")) {
            layoutParams.height = dialogHeight;
        } else {
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        window.setAttributes(layoutParams);
        // ok_bt and dialog are final locals so the listener can capture them; a click only
        // dismisses the dialog, with no callback to the caller.
        ok_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
