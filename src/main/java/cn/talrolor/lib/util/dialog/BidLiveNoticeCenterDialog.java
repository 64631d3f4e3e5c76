/*
 * A centered confirm dialog that cannot be cancelled and shows a title, then reports an ok or
 * cancel tap to the listener together with the caller's bidMenu string. Each time it is needed,
 * the layout is chosen from the activity's current orientation. In landscape the inner container
 * is fixed at 290dp wide. onCreate, or setPrams, inflates the views and wires them; show() then
 * centers the window and sizes it. A click never dismisses the dialog itself, so the listener must
 * close it.
 */
package cn.talrolor.lib.util.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.lib.util.R;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.system.DevicesUtils;

@Keep
public class BidLiveNoticeCenterDialog extends Dialog implements
		View.OnClickListener {
	private BidLiveNoticeCenterDialog.ChoiceListener listener;
	private Button cancel_bt;
	private Button ok_bt;
	private Activity mContext;
	private String title;
	private TextView go_login_title;
	String bidMenu;
	private LinearLayout lib_live_heng_ll;

	public BidLiveNoticeCenterDialog(Activity context, String title,
			String bidMenu, ChoiceListener listener) {
		// Every dialog in these classes uses the library's Theme_Light_Dialog style.
		super(context, R.style.Theme_Light_Dialog);
		this.mContext = context;
		this.listener = listener;
		this.title = title;
		this.bidMenu = bidMenu;
	}

	/**
	 * Runs the same steps as onCreate, so the content can be rebuilt for the orientation that
	 * holds at the time of the call.
	 */
	public void setPrams() {
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.lib_live_heng_dialog);
		} else {
			setContentView(R.layout.lib_live_dialog);

		}
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.lib_live_heng_dialog);
		} else {
			setContentView(R.layout.lib_live_dialog);

		}
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		initView();
	}

	private void initView() {
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			lib_live_heng_ll = (LinearLayout) findViewById(R.id.lib_live_heng_ll);
			// The new width, 290dp converted to pixels by dp2px, is written into the existing
			// params object; if the params are null nothing changes.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) lib_live_heng_ll
					.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.width = DevicesUtils.dp2px(
						AppContext.getContext(), 290f);
			}
		}

		go_login_title = (TextView) findViewById(R.id.go_login_title);
		ImageView lib_live_icon = (ImageView) findViewById(R.id.lib_live_icon);
		LinearLayout play_ll = (LinearLayout) findViewById(R.id.play_ll);
		LinearLayout ok_ll = (LinearLayout) findViewById(R.id.ok_ll);
		TextView ok_tv = (TextView) findViewById(R.id.ok_tv);
		TextView cancle_tv = (TextView) findViewById(R.id.cancle_tv);

		// The icon rotates about its center toward 15 degrees. With CycleInterpolator(1) the angle
		// follows one sine period over 300 ms: 15 degrees at 75 ms, 0 at 150 ms, -15 at 225 ms,
		// and back to 0 at the end.
		RotateAnimation animation = new RotateAnimation(0, 15,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setInterpolator(new CycleInterpolator(1));
		animation.setDuration(300);
		lib_live_icon.setAnimation(animation);
		animation.start();
		// The ok button and the ok text both count as confirmation; see onClick.
		findViewById(R.id.ok_bt).setOnClickListener(this);
		findViewById(R.id.cancle_tv).setOnClickListener(this);
		findViewById(R.id.ok_tv).setOnClickListener(this);

		// A null title gives an empty TextView.
		go_login_title.setText(title);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The listener is optional. choice is true for ok_bt and ok_tv and false for cancle_tv,
		// and bidMenu comes back unchanged.
		if (id == R.id.cancle_tv) {
			if (listener != null) {
				listener.onChoice(this, false, bidMenu);
			}
		} else if (id == R.id.ok_bt || id == R.id.ok_tv) {
			if (listener != null) {
				listener.onChoice(this, true, bidMenu);
			}
		}
	}

	@Override
	public void show() {
		// The window is adjusted only after super.show, once onCreate has built the content.
		super.show();
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.dialogStyle);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		int width = DevicesUtils.getScreenWidth(
				AppContext.getContext());
		int height = DevicesUtils
				.getScreenHeight(AppContext.getContext());
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The division happens before the multiplication. For example, a width of 2340 gives
			// 2340/5*3 = 1404 and a height of 1080 gives 1080/3*2 = 720.
			lp.width = width / 5 * 3;
			lp.height = height / 3 * 2;
		} else {
			// In portrait the dialog fills the screen width and takes the height its content
			// needs.
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		dialogWindow.setAttributes(lp);
	}

	public interface ChoiceListener {
		/**
		 * bidNumber receives the bidMenu string passed to the constructor.
		 */
		void onChoice(Dialog dialog, boolean choice, String bidNumber);
	}
}
