/*
 * Shows each centre dialog on a live activity, reads the texts it renders and taps its buttons.
 * Every listener call is recorded in a shared list, and the list's final string is asserted. The
 * listeners report which button was pressed along with the dialog's values; some buttons dismiss
 * the dialog and others leave it open. The last test goes through DialogUtils, which is given no
 * activity, after setup has registered the activity tracker.
 */
package cn.talrolor.lib.util.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.talrolor.lib.util.R;
import cn.talrolor.lib.util.activity.ActivityTracker;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.utils.DialogUtils;

@RunWith(RobolectricTestRunner.class)
public class CenterDialogsTest {
    private FragmentActivity activity;
    /**
     * Listener calls in order; assertions compare List.toString, for example "[hint:false]".
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        // Registered before the activity is built, so the tracker observes that activity's
        // lifecycle from creation.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Returns a view's text only when it is VISIBLE and null otherwise, so each text assertion
     * also checks visibility.
     */
    private static String text(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void hintShowsTitleAndContentAndOkDismisses() {
        HintCenterDialog dialog = new HintCenterDialog(activity, "说明", "电子保函功能使用需满足条件", new HintCenterDialog.ResultListener() {
            @Override
            public void onResult(Dialog d, boolean result) {
                results.add("hint:" + result);
            }
        });
        dialog.show();
        assertEquals("说明", text(dialog, R.id.title_tv));
        assertEquals("电子保函功能使用需满足条件", text(dialog, R.id.content_small_tv));
        // OK reports false to the listener and dismisses the dialog.
        dialog.findViewById(R.id.ok_bt).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[hint:false]", results.toString());
    }

    @Test
    public void bidConfirmReportsAndCancelDismisses() {
        BidCenterDialog dialog = new BidCenterDialog(activity, "确认投标？", new BidCenterDialog.ConfirmListener() {
            @Override
            public void onConfirm(Dialog d, boolean cancel) {
                results.add("bid:" + cancel);
            }
        });
        dialog.show();
        assertEquals("确认投标？", text(dialog, R.id.login_out_content));
        // OK alone leaves the dialog showing and calls no listener; cancel then dismisses it and
        // reports false.
        dialog.findViewById(R.id.ok_bt).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok_cancle).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[bid:false]", results.toString());
    }

    @Test
    public void liveNoticeOffersTheObjectionChoiceAndReportsActionCodes() {
        LiveNoticeCenterDialog.ActionListener listener = new LiveNoticeCenterDialog.ActionListener() {
            @Override
            public void onAction(Dialog d, String action, String content) {
                results.add(action + ":" + content);
            }
        };
        LiveNoticeCenterDialog objection = new LiveNoticeCenterDialog(activity, "唱标结束", "如有异议请在异议时间内提出", listener);
        objection.show();
        assertEquals("唱标结束", text(objection, R.id.title_tv));
        assertEquals("如有异议请在异议时间内提出", text(objection, R.id.content_small_tv));
        // When a title is given, the single OK button is hidden in favour of the two-choice row.
        assertEquals(View.GONE, objection.findViewById(R.id.ok_bt).getVisibility());
        // Cancel reports action 1 and OK reports action 2, each with the content text.
        objection.findViewById(R.id.cancle_tv).performClick();
        objection.findViewById(R.id.ok_tv).performClick();

        // An empty title switches to the single-button layout: the content moves to the big text
        // view, the choice row is hidden, and OK reports action 0.
        LiveNoticeCenterDialog plain = new LiveNoticeCenterDialog(activity, "", "解密已结束", listener);
        plain.show();
        assertEquals("解密已结束", text(plain, R.id.content_big_tv));
        assertEquals(View.GONE, plain.findViewById(R.id.play_ll).getVisibility());
        plain.findViewById(R.id.ok_bt).performClick();
        assertEquals("[1:如有异议请在异议时间内提出, 2:如有异议请在异议时间内提出, 0:解密已结束]", results.toString());
    }

    @Test
    public void bidLiveNoticeReportsEachChoiceWithItsBid() {
        BidLiveNoticeCenterDialog dialog = new BidLiveNoticeCenterDialog(activity, "开标直播已开始", "B-7", new BidLiveNoticeCenterDialog.ChoiceListener() {
            @Override
            public void onChoice(Dialog d, boolean choice, String bidNumber) {
                results.add(choice + ":" + bidNumber);
            }
        });
        dialog.show();
        assertEquals("开标直播已开始", text(dialog, R.id.go_login_title));
        // Cancel reports false and OK reports true, each with the bid number given at
        // construction.
        dialog.findViewById(R.id.cancle_tv).performClick();
        dialog.findViewById(R.id.ok_tv).performClick();
        assertEquals("[false:B-7, true:B-7]", results.toString());
    }

    @Test
    public void newsInputRefusesEmptyTextAndHandsOverTheTypedOne() {
        NewsEditTextCenterDialog dialog = new NewsEditTextCenterDialog(activity, "添加", new NewsEditTextCenterDialog.InputListener() {
            @Override
            public void onInput(Dialog d, boolean isComplete, String text) {
                results.add(isComplete + ":" + text);
            }
        });
        dialog.show();
        // OK with empty text shows the empty-content hint and calls no listener.
        dialog.findViewById(R.id.ok_bt).performClick();
        assertEquals("内容不能为空", text(dialog, R.id.lib_news_hint));
        ((EditText) dialog.findViewById(R.id.lib_news_ed)).setText("新闻标题");
        dialog.findViewById(R.id.ok_bt).performClick();
        // OK hands over true with the typed text; cancel hands over false with an empty string.
        dialog.findViewById(R.id.cancel_bt).performClick();
        assertEquals("[true:新闻标题, false:]", results.toString());
    }

    @Test
    public void dialogUtilsShowsTheNoticeUntilItsButtonIsPressed() {
        DialogUtils.getInstance().showDialog("您已成功退出所有行业", "账号将被交易中心禁用", "1");
        // Idling runs any posted work, so the notice is the latest dialog when it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您已成功退出所有行业", text(dialog, R.id.lib_dialog_top_title));
        assertEquals("账号将被交易中心禁用", text(dialog, R.id.login_out_content));
        // The button shows the acknowledgement text, and pressing it dismisses the notice.
        assertEquals("知道了", text(dialog, R.id.ok_bt));
        dialog.findViewById(R.id.ok_bt).performClick();
        assertFalse(dialog.isShowing());
    }
}
