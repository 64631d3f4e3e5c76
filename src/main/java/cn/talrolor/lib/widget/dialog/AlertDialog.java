/*
 * Builds an alert dialog fragment whose title, texts, icon and close-button flag are carried in
 * the fragment arguments set by the static factory methods. onCreateDialog restores saved tags,
 * reads those arguments, builds a Dialog on the host activity, binds its views and fills them in
 * updateViews, and makes it non-cancelable when blocked. Clicks on the cancel button, confirm
 * button or top-right close image report the button text and a RESULT_ code to the ResultListener.
 * The listener also gets the int tag when it is non-negative, otherwise the string tag, and then
 * the dialog is dismissed. onCreateView sizes the window to the screen width less 35dp per side.
 */
package cn.talrolor.lib.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.lib.util.text.StringUtils2;
import cn.talrolor.lib.util.compatible.SimpleDialogFragment;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.widget.R;

public class AlertDialog extends SimpleDialogFragment
    implements DialogInterface.OnKeyListener, View.OnClickListener {
  /**
   * These values are passed as the whichButton argument of ResultListener.onResult to say which
   * control was tapped.
   */
  public static final int RESULT_CANCEL = 0;
  public static final int RESULT_CONFIRM = 1;
  public static final int RESULT_NEUTRAL = 2;
  public static final int RESULT_CLOSE = 3;
  protected View rootView;
  protected ImageView iconView, closeView;
  private String title = null, content = null, secondaryContent = null, confirmText = null, cancelText =
      null;
  private TextView titleView, contentView, secondaryContentView, cancelButton, confirmButton;
  @DrawableRes private int iconRes;
  private boolean showRightTopClose;
  /**
   * -1 means no int tag. notifyResult hands stringTag to the listener whenever this is negative.
   */
  private int intTag = -1;
  private String stringTag;
  /**
   * Set only by newInstanceWithArgs and kept as a plain field, not in the arguments or the saved
   * state.
   */
  private ResultListener listener2;
  /**
   * When true, onCreateDialog makes the dialog non-cancelable and onKey swallows back presses
   * without dismissing.
   */
  private boolean blocked;

  public AlertDialog() {
  }

  public int getIntTag() {
    return intTag;
  }

  public void setIntTag(int intTag) {
    this.intTag = intTag;
  }

  public String getStringTag() {
    return this.stringTag;
  }

  public void setStringTag(String stringTag) {
    this.stringTag = stringTag;
  }

  /**
   * The tags are saved here because they are not part of the arguments; onCreateDialog reads them
   * back when the fragment is recreated.
   */
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("intTag", this.intTag);
    outState.putString("stringTag", this.stringTag);
  }

  public static AlertDialog newInstance(@Nullable String title, @Nullable String desc,
      @Nullable String okString, @Nullable String cancnelString,
      @Nullable ResultListener listener) {
    return newInstanceWithIcon(title, desc, 0, okString, cancnelString, listener);
  }

  public static AlertDialog newInstanceWithCloseButton(@Nullable String title,
      @Nullable String desc, @Nullable String okString,
      @Nullable String cancnelString, boolean isShowRightTopClose, @Nullable ResultListener listener) {

    // newInstanceWithArgs always sets arguments, so the flag is added to the same bundle that
    // onCreateDialog later reads.
    AlertDialog dia = newInstanceWithIcon(title, desc, 0, okString, cancnelString, listener);
    Bundle bundle = dia.getArguments();
    if (null != bundle) {
      bundle.putBoolean("isShowRightTopClose", isShowRightTopClose);
    }
    return dia;
  }

  public static AlertDialog newInstanceWithIcon(@Nullable String title, @Nullable String desc,
      @DrawableRes int iconRes, @Nullable String okString, @Nullable String cancelString,
      @Nullable ResultListener listener) {
    return newInstanceWithArgs(title, desc, null, iconRes, okString, cancelString, listener);
  }

  /**
   * Every factory method ends here. Null strings are stored as they are, and an iconRes of 0 means
   * no icon, since updateViews shows the icon only for positive ids.
   */
  public static AlertDialog newInstanceWithArgs(@Nullable String title,
      @Nullable String desc, @Nullable String desc2,
      @DrawableRes int iconRes, @Nullable String okString,
      @Nullable String cancelString, @Nullable ResultListener listener) {
    AlertDialog dialog = new AlertDialog();
    dialog.listener2 = listener;
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("content", desc);
    args.putString("content2", desc2);
    args.putString("confirmBtn", okString);
    args.putString("cancelBtn", cancelString);
    args.putInt("iconRes", iconRes);
    dialog.setArguments(args);
    return dialog;
  }

  /**
   * Besides blocking outside touches and cancel, this routes key events to onKey, where the back
   * key is consumed.
   */
  public void applyNonCancelable(Dialog dia) {
    dia.setCanceledOnTouchOutside(false);
    dia.setCancelable(false);
    dia.setOnKeyListener(this);
  }

  public void setBlocked(boolean blocked) {
    this.blocked = blocked;
  }

  @Nullable public View onCreateView(final LayoutInflater original,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = super.onCreateView(original, container, savedInstanceState);
    Window w = getDialog().getWindow();
    if (null != w) {
      FragmentActivity activity = getHostActivity();
      if (null != activity) {
        // For example, on a 1080px-wide screen at density 3, 35dp is 105px, doubled to 210, giving
        // a window width of 870px with wrap-content height.
        int sw = DevicesUtils.getDisplayMetrics(activity).widthPixels;
        int lrGap = DevicesUtils.dp2px(activity, 35.0F) * 2;
        w.setLayout(sw - lrGap, ViewGroup.LayoutParams.WRAP_CONTENT);
      }
    }
    return view;
  }

  @NonNull public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Tags are restored before the arguments are read. The arguments hold only the display data,
    // so both are needed to rebuild the dialog.
    if (null != savedInstanceState) {
      this.intTag = savedInstanceState.getInt("intTag");
      this.stringTag = savedInstanceState.getString("stringTag");
    }
    Bundle args = this.getArguments();
    if (null != args) {
      this.title = args.getString("title");
      this.content = args.getString("content");
      this.secondaryContent = args.getString("content2");
      this.confirmText = args.getString("confirmBtn");
      this.cancelText = args.getString("cancelBtn");
      this.iconRes = args.getInt("iconRes");
      // getBoolean returns false when the key is absent, which is the case for dialogs not built
      // through newInstanceWithCloseButton.
      this.showRightTopClose = args.getBoolean("isShowRightTopClose");
    }

    // With no host activity, no dialog is built and null is returned.
    FragmentActivity activity = getHostActivity();
    if (null != activity) {
      Dialog dia = new Dialog(activity, R.style.AlertDialogRoundCircleStyle);
      dia.setContentView(R.layout.lib_widget_alertdialog);
      // bindViews must run before updateViews, which dereferences every view it looks up.
      this.bindViews(dia);
      this.updateViews();
      // Applied after the views are set up, and only if setBlocked(true) was called before the
      // dialog was created.
      if (this.blocked) {
        this.applyNonCancelable(dia);
      }
      return dia;
    } else return null;
  }

  private void bindViews(Dialog dia) {
    this.titleView = (TextView) dia.findViewById(R.id.lib_widget_alertdialog_tv_title);
    this.contentView = (TextView) dia.findViewById(R.id.lib_widget_alertdialog_tv_content);
    this.secondaryContentView = (TextView) dia
        .findViewById(R.id.lib_widget_alertdialog_tv_content2);
    this.cancelButton = (TextView) dia.findViewById(R.id.lib_widget_alertdialog_tv_cancel_btn);
    this.confirmButton = (TextView) dia.findViewById(R.id.lib_widget_alertdialog_tv_confirm_btn);
    this.iconView = (ImageView) dia.findViewById(R.id.lib_widget_alertdialog_iv_icon);
    this.closeView = (ImageView) dia.findViewById(R.id.lib_widget_alertdialog_right_close_img);
    // The close image gets its listener here, while the two buttons get theirs at the end of
    // updateViews.
    this.closeView.setOnClickListener(this);
  }

  @SuppressLint("ResourceType") private void updateViews() {
    // Only a positive resource id shows the icon; 0 or negative hides it with GONE, so it takes no
    // space.
    if (this.iconRes > 0) {
      this.iconView.setImageResource(this.iconRes);
      this.iconView.setVisibility(View.VISIBLE);
    } else {
      this.iconView.setVisibility(View.GONE);
    }

    this.titleView.setText(this.title);

    if (!StringUtils2.isEmpty(this.title)) {
      LinearLayout.LayoutParams params =
          (LinearLayout.LayoutParams) this.titleView.getLayoutParams();
      if (null != params) {
        // The title gets a 10dp top margin when secondary text exists. Otherwise, with an icon
        // present, the margin is 0, and in any other case the layout's own margin is kept.
        if (!StringUtils2.isEmpty(this.secondaryContent)) {
          params.topMargin = DevicesUtils.dp2px(getHostActivity(), 10.0F);
        }else if(this.iconRes > 0){
          params.topMargin = 0;
        }
      }
      this.titleView.setVisibility(View.VISIBLE);
    } else {
      this.titleView.setVisibility(View.GONE);
    }

    if (!StringUtils2.isEmpty(this.content)) {
      // The main content gets a 5dp top margin only when secondary text is also present.
      if (!StringUtils2.isEmpty(this.secondaryContent)) {
        LinearLayout.LayoutParams params =
            (LinearLayout.LayoutParams) this.contentView.getLayoutParams();
        if (null != params) {
          params.topMargin = DevicesUtils.dp2px(getHostActivity(), 5.0F);
        }
      }
      this.contentView.setVisibility(View.VISIBLE);
    } else {
      this.contentView.setVisibility(View.GONE);
    }

    if (!StringUtils2.isEmpty(this.secondaryContent)) {
      this.secondaryContentView.setVisibility(View.VISIBLE);
    } else {
      this.secondaryContentView.setVisibility(View.GONE);
    }

    // The texts are set even on hidden views, so a null value simply leaves the view empty.
    this.contentView.setText(this.content);
    this.secondaryContentView.setText(this.secondaryContent);

    this.cancelButton.setText(this.cancelText);
    this.confirmButton.setText(this.confirmText);
    this.cancelButton.setOnClickListener(this);
    this.confirmButton.setOnClickListener(this);

    StringUtils2.setVisible(closeView, this.showRightTopClose);
  }

  /**
   * Whichever of the handled views was tapped, the dialog is dismissed afterwards, with state loss
   * allowed.
   */
  public void onClick(View v) {
    int vid = v.getId();
    if (vid == R.id.lib_widget_alertdialog_tv_cancel_btn) {
      if (null != this.listener2) {
        this.notifyResult(this.cancelText, RESULT_CANCEL);
      }
    } else if (vid == R.id.lib_widget_alertdialog_tv_confirm_btn) {
      this.notifyResult(this.confirmText, RESULT_CONFIRM);
    } else if (vid == R.id.lib_widget_alertdialog_right_close_img) {
      // The close image reports a null button text.
      this.notifyResult(null, RESULT_CLOSE);
    }

    this.dismissAllowingStateLoss();
  }

  /**
   * For example, intTag 2 calls onResult(text, flag, 2); intTag -1 passes stringTag instead, which
   * may be null. With no listener, nothing is reported.
   */
  private void notifyResult(String btnText, int flag) {
    if (null != this.listener2) {
      if (this.intTag >= 0) {
        this.listener2.onResult(btnText, flag, this.intTag);
      } else {
        this.listener2.onResult(btnText, flag, this.stringTag);
      }
    }
  }

  public void showInActivity(FragmentActivity host, String tag) {
    // The dialog is shown through the host's support fragment manager under the given tag.
    this.showDialog(host.getSupportFragmentManager(), tag);
  }

  public boolean onKey(DialogInterface dia, int code, KeyEvent event) {
    // The back key is always reported as handled, so the default cancel never runs; it dismisses
    // only when not blocked. Other keys return false and keep their default handling.
    if (code == KeyEvent.KEYCODE_BACK) {
      if (!this.blocked) {
        this.dismiss();
      }
      return true;
    } else {
      return false;
    }
  }

  public interface ResultListener {
    /**
     * btnText is the tapped button's text, or null for the close image. tag is intTag or
     * stringTag, as chosen in notifyResult.
     */
    void onResult(String btnText,
        @IntRange(from = 0, to = 2) int whichButton, Object tag);
  }
}
