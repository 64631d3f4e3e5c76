/*
 * Robolectric tests for two widget dialogs: an AlertDialog shown as a fragment in a
 * FragmentActivity, and a ProgressCenterDialog shown directly. AppContext is initialised before
 * each test. Each listener appends one string to the shared results list, so each assertion
 * compares the whole callback sequence and also catches a callback that ran twice.
 */
package cn.talrolor.lib.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.widget.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetDialogsTest {
    private FragmentActivity activity;
    /**
     * JUnit builds a new instance for every test method, so each test starts with an empty list.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void alertDialogShowsItsTextsAndReportsConfirmWithItsTag() {
        AlertDialog alert = AlertDialog.newInstance("权限申请", "需要相机权限才能扫码", "去设置", "取消",
                new AlertDialog.ResultListener() {
                    @Override
                    public void onResult(String btnText, int whichButton, Object tag) {
                        results.add(btnText + ":" + whichButton + ":" + tag);
                    }
                });
        alert.setStringTag("camera");
        alert.showInActivity(activity, "alert");
        // Runs the queued main-looper work so the dialog is showing before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = alert.getDialog();
        assertEquals("权限申请", ((TextView) dialog.findViewById(R.id.lib_widget_alertdialog_tv_title)).getText().toString());
        assertEquals("需要相机权限才能扫码", ((TextView) dialog.findViewById(R.id.lib_widget_alertdialog_tv_content)).getText().toString());
        assertEquals("取消", ((TextView) dialog.findViewById(R.id.lib_widget_alertdialog_tv_cancel_btn)).getText().toString());
        dialog.findViewById(R.id.lib_widget_alertdialog_tv_confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One entry holding the confirm text, button index 1 and the tag set through setStringTag.
        assertEquals("[去设置:1:camera]", results.toString());
        // Confirming also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void progressDialogShowsPercentAndSizes() {
        ProgressCenterDialog dialog = new ProgressCenterDialog(activity, new ProgressCenterDialog.ProgressCancelListener() {
            @Override
            public void onCancelClick(Dialog dia, boolean isClick) {
                results.add("cancel:" + isClick);
            }
        });
        dialog.show();
        // 512 of 2048 bytes gives 512 * 100 / 2048 = 25 percent; 512 stays in bytes, and 2048 /
        // 1024 is shown as 2.00KB with two decimals.
        dialog.setProgress_tv(512, 2048);
        // Advances 100 ms so a posted progress update runs before the views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("25%", dialog.findViewById(R.id.progress_pb).getContentDescription().toString());
        assertEquals("512B/2.00KB", ((TextView) dialog.findViewById(R.id.progress_size_tv)).getText().toString());
        dialog.findViewById(R.id.cancle_bt).performClick();
        // isClick is true because the cancel came from the button.
        assertEquals("[cancel:true]", results.toString());
    }
}
