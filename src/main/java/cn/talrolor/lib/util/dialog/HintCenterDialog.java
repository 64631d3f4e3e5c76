/*
 * A full-screen, centered hint dialog with one OK button, in two modes picked by whether a title
 * was given. Without one, the content is shown in a large text view; with one, the title appears
 * above the content in a smaller text view. Pressing OK dismisses the dialog and then reports to a
 * ResultListener.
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
public class HintCenterDialog extends Dialog implements View.OnClickListener {
	private BlodTextview title_tv;
	private TextView ok_bt;
	private HintCenterDialog.ResultListener listener;
	private String content;
	private Button cancel_bt;
	private Context mContext;
	private String title;
	private TextView content_small_tv;
	private TextView content_big_tv;

	/**
	 * Leaves title null, which selects the large-content mode in initView.
	 */
	public HintCenterDialog(Context context, String content, ResultListener listener) {
		super(context, R.style.Theme_Light_Dialog);
		this.mContext = context;
		this.listener = listener;
		this.content=content;
	}
	
	public HintCenterDialog(Context context, String title,String content, ResultListener listener) {
		super(context, R.style.Theme_Light_Dialog);
		this.mContext = context;
		this.listener = listener;
		this.title=title;
		this.content=content;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_hint_dialog);
		// The back key can still cancel without reaching the listener, since setCancelable keeps
		// its default.
		setCanceledOnTouchOutside(false);
		initView();
	}

	private void initView() {
		content_big_tv = (TextView) findViewById(R.id.content_big_tv);
		content_small_tv=(TextView) findViewById(R.id.content_small_tv);
		title_tv = (BlodTextview) findViewById(R.id.title_tv);
		ok_bt = (TextView)findViewById(R.id.ok_bt);

		findViewById(R.id.ok_bt).setOnClickListener(this);
		// Only null selects the untitled mode; an empty title still shows the title view with
		// empty text.
		if(title==null){
			title_tv.setVisibility(View.GONE);
			content_big_tv.setVisibility(View.VISIBLE);
			content_small_tv.setVisibility(View.GONE);
			content_big_tv.setText(content);
			ok_bt.setVisibility(View.VISIBLE);
		}else{
			title_tv.setText(title);
			title_tv.setVisibility(View.VISIBLE);
			content_big_tv.setVisibility(View.GONE);
			content_small_tv.setVisibility(View.VISIBLE);
			content_small_tv.setText(content);
			ok_bt.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok_bt) {
			// Dismissal happens before the callback, so the listener sees an already dismissed
			// dialog; listener must not be null, and result is always false.
			this.dismiss();
			listener.onResult(this,false);
		}
	}

    @Override
    public void show() {
		super.show();
		Window dialogWindow = getWindow();
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// Both dimensions fill the screen; with the transparent background the layout itself
		// decides where visible content sits.
		lp.height =  ViewGroup.LayoutParams.MATCH_PARENT;
		dialogWindow.setGravity(Gravity.CENTER);  // 这句就是设置dialog的位置
		dialogWindow.setAttributes(lp);
    }

    public interface ResultListener{
        void onResult(Dialog dialog, boolean result);
    }
}
