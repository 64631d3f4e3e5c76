/*
 * A centered notice dialog that cannot be cancelled and shows a content string with an optional
 * title. With no title, the content fills a large text view above one ok button. With a title, the
 * content goes in a smaller text view, and a pair of choice buttons replaces the ok button when
 * the content contains either of two checked phrases. Each tap is reported to the listener as an
 * action code string, along with the content. As in the other notice dialog, the layout follows
 * the current orientation and show() sizes the window afterwards.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.lib.util.R;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.text.StringUtils2;

@Keep
public class LiveNoticeCenterDialog extends Dialog implements View.OnClickListener {
	private LiveNoticeCenterDialog.ActionListener listener;
	private Button cancel_bt;
	private Activity mContext;
	private String title;
	String content;
	private LinearLayout lib_live_heng_ll;

	public LiveNoticeCenterDialog(Activity context, String title,
			String content, ActionListener listener) {
		super(context, R.style.Theme_Light_Dialog);
		this.mContext = context;
		this.listener = listener;
		this.title = title;
		this.content = content;
	}

	/**
	 * Runs the same steps as onCreate, so the content can be rebuilt for the orientation that
	 * holds at the time of the call.
	 */
	public void setPrams() {
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.lib_bid_live_heng_dialog);
		} else {
			setContentView(R.layout.lib_bid_live_dialog);

		}
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.lib_bid_live_heng_dialog);
		} else {
			setContentView(R.layout.lib_bid_live_dialog);
		}
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		initView();
	}

	private void initView() {
		// In landscape the inner container is set to 290dp wide; if its params are null nothing
		// changes.
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			lib_live_heng_ll = (LinearLayout) findViewById(R.id.lib_live_heng_ll);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) lib_live_heng_ll
					.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.width = DevicesUtils.dp2px(
						AppContext.getContext(), 290f);
			}
		}

		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		TextView content_big_tv = (TextView) findViewById(R.id.content_big_tv);
		TextView content_small_tv = (TextView) findViewById(R.id.content_small_tv);
		LinearLayout play_ll = (LinearLayout) findViewById(R.id.play_ll);
		Button ok_bt = (Button) findViewById(R.id.ok_bt);
		TextView ok_tv = (TextView) findViewById(R.id.ok_tv);
		TextView cancle_tv = (TextView) findViewById(R.id.cancle_tv);
		// The listeners are attached whichever views end up visible; onClick tells them apart by
		// view id.
		findViewById(R.id.ok_bt).setOnClickListener(this);
		findViewById(R.id.ok_tv).setOnClickListener(this);
		findViewById(R.id.cancle_tv).setOnClickListener(this);
		// If the title is null or empty, the untitled layout is used: large content text, ok
		// button shown, choice row hidden.
		if (title == null || StringUtils2.isEmpty(title)) {
			title_tv.setVisibility(View.GONE);
			content_big_tv.setVisibility(View.VISIBLE);
			content_small_tv.setVisibility(View.GONE);
			content_big_tv.setText(content);
			ok_bt.setVisibility(View.VISIBLE);
			play_ll.setVisibility(View.GONE);
		} else {
			title_tv.setText(title);
			title_tv.setVisibility(View.VISIBLE);
			content_big_tv.setVisibility(View.GONE);
			content_small_tv.setVisibility(View.VISIBLE);
			content_small_tv.setText(content);
			// In the titled layout, content with either phrase shows the choice row in place of
			// the ok button. Otherwise the single ok button stays. The content is dereferenced
			// here, so this branch needs it non-null.
			if (content.contains("异议时间")|| content.contains("有异议")) {
				play_ll.setVisibility(View.VISIBLE);
				ok_bt.setVisibility(View.GONE);
			} else {
				play_ll.setVisibility(View.GONE);
				ok_bt.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Action codes: cancle_tv sends "1", ok_tv sends "2", and ok_bt sends "0". The dialog
		// stays open unless the listener dismisses it.
		if (id == R.id.cancle_tv) {
			if (listener != null) {
				listener.onAction(this, "1", content);
			}
		} else if (id == R.id.ok_tv) {
			if (listener != null) {
				listener.onAction(this, "2", content);
			}
		} else if (id == R.id.ok_bt) {
			if (listener != null) {
				listener.onAction(this, "0", content);
			}
		}
	}

	@Override
	public void show() {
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
			// The division happens before the multiplication: a width of 2340 gives 1404 and a
			// height of 1080 gives 720.
			lp.width = width / 5 * 3;
			lp.height = height / 3 * 2;
		} else {
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		dialogWindow.setAttributes(lp);
	}

	public interface ActionListener {
		/**
		 * content is the same string passed to the constructor.
		 */
		void onAction(Dialog dialog, String action, String content);
	}
}
