package com.melnorix.mobilesncaapi.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnorix.mobilesncaapi.R;

/**
 * 证书密码输入视图：标题、密码框、取消与确定；结果以 {@link OnResultCallBack} 返回
 * （确定为 PIN_RESULT_OK 及所输密码，取消为 PIN_RESULT_CANCEL）
 */
public class SMPinView extends LinearLayout {
    public static final int PIN_RESULT_OK = 0;
    public static final int PIN_RESULT_CANCEL = 1;

    public interface OnResultCallBack {
        void onResult(Integer code, String pin);
    }

    private final TextView titleView;
    private final EditText pinInput;
    private OnResultCallBack callBack;

    public SMPinView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding / 2);
        inflate(context, R.layout.sm_pin_view, this);
        titleView = findViewById(R.id.sm_pin_title);
        pinInput = findViewById(R.id.sm_pin_input);
        findViewById(R.id.sm_pin_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinInput.getText().toString();
                if (pin.length() == 0) {
                    pinInput.setError(pinInput.getHint());
                    return;
                }
                result(PIN_RESULT_OK, pin);
            }
        });
        findViewById(R.id.sm_pin_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                result(PIN_RESULT_CANCEL, null);
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOnResultCallBack(OnResultCallBack callBack) {
        this.callBack = callBack;
    }

    /** Answers the callback once. */
    void result(int code, String pin) {
        OnResultCallBack answer = callBack;
        callBack = null;
        if (answer != null) {
            answer.onResult(code, pin);
        }
    }
}
