/*
 * A full-width input dialog that cannot be cancelled. It passes the typed text to the listener
 * only when the text is not empty. Cancel reports false with an empty string. Ok with empty text
 * shows a hint and swaps the field's background instead of calling the listener. No click
 * dismisses the dialog itself.
 */
package cn.talrolor.lib.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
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
import android.widget.EditText;
import android.widget.TextView;

import cn.talrolor.lib.util.R;
import cn.talrolor.lib.util.text.StringUtils2;

@Keep
public class NewsEditTextCenterDialog extends Dialog implements View.OnClickListener {
    private NewsEditTextCenterDialog.InputListener listener;
    private Button cancel_bt;
	private EditText lib_news_ed;
	private TextView lib_news_hint;
	private Button ok_bt;
	private Context mContext;
	private String title;
	public NewsEditTextCenterDialog(Context context, String title, InputListener listener) {
		super(context, R.style.Theme_Light_Dialog);
		this.mContext = context;
		this.listener = listener;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_news_add_window);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		initView();
	}

	private void initView() {
		lib_news_ed = (EditText) findViewById(R.id.lib_news_ed);
		lib_news_hint = (TextView)findViewById(R.id.lib_news_hint);
		findViewById(R.id.cancel_bt).setOnClickListener(this);
		findViewById(R.id.ok_bt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The text is read on every click, including cancel, where it is not used.
		String textTypeStr = lib_news_ed.getText().toString();
		if (id == R.id.cancel_bt) {
			if (listener != null) {
				listener.onInput(this, false,"");
			}
		} else if (id == R.id.ok_bt) {
			 Resources resource= mContext.getResources();
			// What counts as empty is decided by StringUtils2.isEmpty. In that case the hint and
			// the error background are set and the method returns without calling the listener.
			if(StringUtils2.isEmpty(textTypeStr)){
				// Nothing in this class hides the hint or restores the background later, so both
				// stay after a later valid submit.
				lib_news_hint.setVisibility(View.VISIBLE);
				lib_news_ed.setBackground(resource.getDrawable(R.drawable.lib_utils_news_ed_null_bg));
				return;
			}
			if (listener != null) {
				// The text is passed exactly as typed, with no trimming.
				listener.onInput(this, true,textTypeStr);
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
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// The window fills the screen width and is as tall as its content.
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT; 
		lp.height =  ViewGroup.LayoutParams.WRAP_CONTENT; 
		dialogWindow.setAttributes(lp);
		dialogWindow.setAttributes(lp);
	}

    public interface InputListener {
        /**
         * isComplete is true only for an ok with text; textTypeStr is then that text, and "" on
         * cancel.
         */
        void onInput(Dialog dialog, boolean isComplete, String textTypeStr);
    }

}
