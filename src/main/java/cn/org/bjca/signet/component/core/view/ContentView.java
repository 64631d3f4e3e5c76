/*
 * Lays out the signing screen entirely in code, with no layout resources. The bar's title text is
 * chosen from the request code, and every fixed size is given in dp and converted to pixels with
 * the display density.
 */
package cn.org.bjca.signet.component.core.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The signing screen's page: a title bar (its back arrow acts as the back key) above the WebView
 * that shows the SDK's pages. The WebView is a direct child, where the screen looks for it.
 */
public class ContentView extends LinearLayout {

  public ContentView(final Context context, int reqCode) {
    super(context);
    setOrientation(VERTICAL);
    setBackgroundColor(Color.WHITE);
    LinearLayout bar = new LinearLayout(context);
    bar.setGravity(Gravity.CENTER_VERTICAL);
    bar.setBackgroundColor(Color.parseColor("#2B6BE6"));
    TextView back = text(context, "\u2190");
    back.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // Only an Activity context can receive the synthetic back key; with any other context the
        // arrow does nothing.
        if (context instanceof Activity) {
          ((Activity) context).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
      }
    });
    bar.addView(back);
    bar.addView(text(context, title(reqCode)));
    // The bar is 48dp tall; on a screen of density 2.0 that is 96 pixels.
    addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));
    // A height of 0 with weight 1 makes the WebView take whatever height the bar leaves.
    addView(new WebView(context), new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
  }

  /**
   * Codes 1005, 1007, 2201 and 2202 share one title, and 1011 and 1012 share another; any other
   * code, including unknown ones, gets the default title.
   */
  private static String title(int reqCode) {
    switch (reqCode) {
      case 1005:
      case 1007:
      case 2201:
      case 2202:
        return "申请证书";
      case 1011:
      case 1012:
        return "找回用户";
      default:
        return "云签名";
    }
  }

  private TextView text(Context context, String text) {
    TextView view = new TextView(context);
    view.setText(text);
    view.setTextColor(Color.WHITE);
    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    view.setPadding(dp(16), 0, dp(8), 0);
    return view;
  }

  /**
   * Rounds to whole pixels: 16dp at density 1.5 gives 24 pixels.
   */
  private int dp(int value) {
    return Math.round(value * getResources().getDisplayMetrics().density);
  }
}
