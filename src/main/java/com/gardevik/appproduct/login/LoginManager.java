/*
 * Checks whether the signed-in account is still valid on this device. When the server reports that
 * the account was bound elsewhere or moved to another phone, deleted, or had its password changed,
 * it wipes the stored credentials and shows a blocking dialog. requestIsLogin sends a GET with the
 * stored user id to the verify endpoint and reads the response's data object. On a forced sign-out
 * it clears AuthStorage, posts a MessageEvent, may re-upload the push registration, and calls
 * goLoginPage. Every caller shares the singleton's isLogin and isShow flags: isLogin allows one
 * check in flight at a time, and isShow stops a second dialog from stacking on the first.
 */
package com.gardevik.appproduct.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.lib.network.net.request.Request;
import cn.talrolor.lib.network.net.request.RequestCallback;
import cn.talrolor.lib.network.net.http.ContentType;
import cn.talrolor.lib.network.net.http.HttpBody;
import cn.talrolor.lib.network.net.http.HttpMethod;
import cn.talrolor.lib.network.net.http.HttpResponse;
import cn.talrolor.lib.util.activity.ActivityTracker;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.text.StringUtils2;
import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.ui.MessageDialog;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.talrolor.lib.webview.core.model.UpdateTokenEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.main.HomeActivity;
import com.gardevik.appproduct.model.bean.PushRegidBean;
import com.gardevik.appproduct.msg.MessageEvent;
import com.gardevik.xahyz.R;
import com.tencent.smtt.sdk.WebStorage;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;

/**
 * loginManager
 */

@Keep
public class LoginManager {
    /**
     * Built eagerly as the single instance. Because the flags below live on it, every caller of
     * getInstance shares one in-flight state and one dialog state.
     */
    private static final LoginManager INSTANCE = new LoginManager();
    private boolean isLogin = false;
    /**
     * True from the moment goLoginPage shows its dialog until a button, a dismiss, a cancel or a
     * failed parse resets it. requestIsLogin skips goLoginPage while it is true, so repeated
     * checks do not stack dialogs.
     */
    private boolean isShow = false;
    /**
     * Static flag that the dialog's login button sets to true; no code here sets it back.
     */
    private static boolean isGoLogin = false;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The login argument must be non-null, since equals is called on it. With "2" and no stored
     * login marker, no server check is made; the stored auth token is broadcast as an
     * UpdateTokenEvent instead. Any other value, or "2" with a marker present, falls through to
     * the server check, which runs only when a login marker is stored and no check is pending.
     */
    public void requestIsLogin(final String login, final Activity activity) {
        String loginStr = AuthStorage.getLogin();
        if (login.equals("2") && StringUtils2.isEmpty(loginStr)) {
            String authToken = AuthStorage.getAuthToken();
            EventBus.getDefault().post(new UpdateTokenEvent(authToken));
            return;
        }else {
            // isLogin blocks a second check while one is in flight. It is set below and cleared at
            // the end of onResponse.
            if (!isLogin && !StringUtils2.isEmpty(loginStr)) {
                String userId = AuthStorage.getUserId();
                // A stored login marker without a user id cannot be verified, so the check ends
                // here and the dialog flag is cleared.
                if (StringUtils.isEmpty(userId)) {
                    isShow = false;
                    return;
                }
                isLogin = true;
                // The user id is appended as-is to the query string, e.g. id 42 gives
                // PORTVERIFY?userId=42, and DomainManager turns that path into the full API URL.
                String requestApi = AppConstant.PORTVERIFY + "?userId=" + userId;
                String url = DomainManager.getApiUrl(requestApi);

                Request.RequestBuilder builder = new Request.RequestBuilder();
                builder.url(url).method(HttpMethod.HttpGet).requireAuth(true).tag("requestIsLoginApi").cancelable(true).callback(new RequestCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse httpResponse) {
                        super.onResponse(request, httpResponse);
                        AppLogger.info(LogModule.PUSH, "获取regid返回: %s", httpResponse.body);

                        try {
                            // A body that fails to parse throws into the catch below, which only
                            // resets isShow. A body that parses to null skips all handling.
                            JSONObject jsonObject = JSON.parseObject(httpResponse.getBody());
                            if (jsonObject != null) {
                                boolean success = jsonObject.getBooleanValue("success");
                                JSONObject data = jsonObject.getJSONObject("data");
                                String bindingDate = "";
                                String phoneName = "";
                                boolean isUpPhone = false;
                                boolean isDelete = false;
                                boolean isPassword = false;
                                // These defaults apply when the response has no data object.
                                // String.valueOf on a missing deviceId also gives the text "null",
                                // so in both cases the comparison below is made against "null"
                                // rather than a real id.
                                String sphoneId = "null";
                                if (data != null) {
                                    bindingDate = data.getString("bindingDate");
                                    phoneName = data.getString("phoneName");
                                    isUpPhone = data.getBooleanValue("isUpPhone");
                                    isDelete = data.getBooleanValue("isDelete");
                                    isPassword = data.getBooleanValue("isPassword");
                                    sphoneId = String.valueOf(data.getString("deviceId"));
                                }
                                if (success) {
                                    // Any mismatch between the server's device id and the locally
                                    // stored one, or any of the three server flags, forces a
                                    // sign-out. With success, a matching id and all flags false,
                                    // nothing changes.
                                    if (!sphoneId.equals(AuthStorage.getDeviceId()) || isUpPhone || isDelete || isPassword) {//出现了单账户登陆
                                        JSONObject userInfo = JSON.parseObject(AuthStorage.getUserInfo());
                                        String companyName = "";
                                        if (userInfo != null) {//用户信息不为空时
                                            companyName = userInfo.getString("companyName");
                                        }
                                        if (isUpPhone || isDelete || isPassword) {
                                            // This runs before the credential wipe below, so the
                                            // current auth token and user id can still be read.
                                            // Phone type and device are sent empty.
                                            uploadPushBeiFaToken("1", AuthStorage.getAuthToken(), "", "", AuthStorage.getUserId());
                                        }

                                        // Clears the stored session. Afterwards getLogin is empty,
                                        // so later calls to requestIsLogin skip the server check
                                        // until a new login stores a marker.
                                        AuthStorage.setUserId("");
                                        AuthStorage.setAuthToken("");
                                        AuthStorage.setUserInfo("");
                                        AuthStorage.setLogin("");
                                        EventBus.getDefault().post(new MessageEvent(0, ""));

                                        if (!isShow) {
                                            Log.d("单端登录弹框", "弹出");

                                            goLoginPage(bindingDate, phoneName, isUpPhone, isDelete, isPassword, companyName, activity);
                                        }
                                        // Half a second later, the badge count and the web view's
                                        // stored data are cleared on the main thread, using the
                                        // activity passed to requestIsLogin.
                                        AppContext.getMainHandler().postDelayed(new Runnable() {//延时清除工作角标
                                            @Override
                                            public void run() {
                                                ShortcutBadger.removeCount(activity);
                                                WebStorage.getInstance().deleteAllData();
                                            }
                                        }, 500);

                                    }
                                } else {
                                    //用token验证了   验证失败
                                    if (StringUtils2.isEmpty(AuthStorage.getAuthToken())) {
                                        // Reached only when success is false and no auth token is
                                        // stored. If a token is still present, a failed
                                        // verification changes nothing and shows no dialog.
                                        isShow = false;

                                        AuthStorage.setUserId("");
                                        AuthStorage.setAuthToken("");
                                        AuthStorage.setUserInfo("");
                                        AuthStorage.setLogin("");
                                        ShortcutBadger.removeCount(activity);
                                        WebStorage.getInstance().deleteAllData();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            isShow = false;
                        }
                        // Runs after both the normal handling and the catch, so any response that
                        // reaches onResponse allows the next check to start.
                        isLogin = false;
                    }
                }).build().execute();
            }
        }

    }

    /**
     * Builds and shows the non-cancelable sign-out dialog, sized to the screen, with the
     * activity's orientation held at its current value while it is open. The flags pick the
     * message. isUpPhone, isPassword and isDelete are checked in that order and each overwrites
     * the text, so with isDelete and isPassword both true the removal message wins. With all three
     * false, the message names the binding date and device name of the other login, and the
     * buttons keep the layout's own labels.
     */
    public void goLoginPage(String bindingDate, String phoneName, final boolean isUpPhone, final boolean isDelete, final boolean isPassword, String comanyName, final Activity activity) {
        LinearLayout layout = null;
        if (activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.app_islogin_heng_dialog, null);
        } else {
            layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.app_islogin_dialog, null);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(layout);
        // The button and text views are looked up by the container library's ids, so both the
        // landscape and portrait layouts must define ok_bt, ok_cancle and login_out_content.
        TextView okTextView = (TextView) layout.findViewById(cn.talrolor.container.R.id.ok_bt);
        TextView cancelTextView = (TextView) layout.findViewById(cn.talrolor.container.R.id.ok_cancle);
        TextView loginTextView = (TextView) layout.findViewById(cn.talrolor.container.R.id.login_out_content);


        String loginPhoneStr = "您的账号于" + bindingDate + "在另一台" + phoneName + "登录了" + "示例应用，当前设备已做下线处理。如非本人操作，则密码可能已泄露，请及时修改登录密码。";
        if (isUpPhone) {
            loginPhoneStr = "原手机号已被其他用户绑定，您可通过用户名和密码重新登录，并在【" + (AuthStorage.getUserRole().equals("2") ? "法人信息管理" : "个人信息管理") + "】中绑定新手机号。";
            cancelTextView.setText("退出");
            okTextView.setText("立即登录");
        }

        if (isPassword) {
            loginPhoneStr = "您的账号密码已修改，请重新登录。如非本人操作，则密码可能已泄露，请及时修改登录密码。";
            cancelTextView.setText("退出");
            okTextView.setText("立即登录");
        }

        if (isDelete) {
            loginPhoneStr = "您已被单位管理员移除 " + comanyName + "，为保证数据同步，当前账号已做下线处理。您可重新登录，查看相关信息变动。";
            cancelTextView.setText("退出");
            okTextView.setText("立即登录");
        }
        loginTextView.setText(Html.fromHtml(loginPhoneStr));

        final AlertDialog dialog = builder.create();
        dialog.show();
        // Set only after show, so from here on requestIsLogin's isShow check sees the dialog as
        // open.
        isShow = true;


        // The transparent background and zero decor padding let the inflated layout's own shape
        // fill the window instead of the default dialog frame.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.getDecorView().setPadding(0, 0, 0, 0);

        // 获得手机屏幕信息
        int width = DevicesUtils.getScreenWidth(AppContext.getContext());
        //屏幕设置宽度
        int dialogWidth = width / 9 * 7;
        // The dialog width is a fraction of the screen width, with the integer division done
        // first. In portrait it is 7/9: for a 1080 px screen, 1080 / 9 = 120, times 7 = 840 px. In
        // landscape it is 3/5: for 1920 px, 1920 / 5 = 384, times 3 = 1152 px. The requested
        // orientation is saved here, before it is locked, so the dismiss listener can restore it.
        final int previousOrientation = activity.getRequestedOrientation();
        if (activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            dialogWidth = width / 5 * 3;
            // Requesting the orientation the screen already has keeps it from rotating while the
            // dialog is up.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = dialogWidth;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // Neither a touch outside nor the back key closes the dialog, so the buttons are the way
        // out. The cancel listener runs only if cancel is called on the dialog directly.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Runs on every dismissal, including those from both buttons, so the saved orientation is
        // restored in one place.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShow = false;
                activity.setRequestedOrientation(previousOrientation);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isShow = false;
                dialog.dismiss();
                outLogin(isUpPhone);
            }

        });
        // The home screen is started first, from whichever activity is current and with no
        // transition. The H5 login page is then opened from the activity given to this method,
        // with a slide-up animation.
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShow = false;
                isGoLogin = true;

                dialog.dismiss();
                final Activity currentActivity = ActivityTracker.getInstance().getCurrentActivity();

                Intent intent = new Intent(currentActivity, HomeActivity.class);
                intent.putExtra("type", "home");
                currentActivity.startActivity(intent);
                currentActivity.overridePendingTransition(0, 0);

                WebLauncher.getInstance().open(activity, DomainManager.getH5LoginUrl());
                activity.overridePendingTransition(cn.talrolor.lib.util.R.anim.anim_bottom_in, cn.talrolor.lib.util.R.anim.anim_bottom_out);

            }
        });
        // Leaves the user signed out and returns to the home screen. When the dialog comes from
        // requestIsLogin, the credentials were already cleared before it was shown.
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShow = false;
                dialog.dismiss();
                outLogin(isUpPhone);
            }
        });
    }

    /**
     * 上传推送标识
     *
     * @param type      为"0"时不处理上传结果
     * @param authToken 作为Authorization请求头
     */
    private void uploadPushBeiFaToken(final String type, String authToken, String phoneType, String devices, String userid) {
        // The body is a PushRegidBean with its second field fixed to "0" and the device brand
        // taken from Build.BRAND. When called from requestIsLogin, phoneType and devices are empty
        // strings.
        String jsonData = JsonUtils.toJson(new PushRegidBean(phoneType, "0", userid, "" + Build.BRAND, devices));

        String requestApi = AppConstant.SAVEREGID;
        String url = DomainManager.getApiUrl(requestApi);
        AppLogger.info(LogModule.PUSH, "上传regid: [%s]", jsonData);
        Request.RequestBuilder builder = new Request.RequestBuilder();
        // The Authorization header comes from the passed token rather than from storage, so the
        // request carries the token captured before the wipe. A null token would be sent as the
        // text "null".
        builder.url(url).method(HttpMethod.HttpPost).body(HttpBody.create(ContentType.JSON, jsonData)).tag("uploadPushTokenApi").cancelable(true).requireAuth(true).header("Authorization", "" + authToken).callback(new RequestCallback() {
            @Override
            public void onResponse(@NonNull Request request, @NonNull HttpResponse httpResponse) {
                super.onResponse(request, httpResponse);
                try {
                    AppLogger.info(LogModule.PUSH, "上传结果: [%s]", ("::" + httpResponse.getBody()));
                    if (type.equals("0")) return;
                    JSONObject jsonRegrid = JSON.parseObject(httpResponse.getBody());

                    if (jsonRegrid != null) {
                        // getBoolean returns a Boolean, so a response without success fails on
                        // unboxing. That error, like any parse error, is swallowed by the empty
                        // catch.
                        boolean success = jsonRegrid.getBoolean("success");
                        if (success) {
                            // The login marker follows the token stored when the response arrives,
                            // not the one sent. An empty stored token clears the marker, and a
                            // present one sets it to "login".
                            if (StringUtils2.isEmpty(AuthStorage.getAuthToken())) {
                                AuthStorage.setLogin("");
                            } else {
                                AuthStorage.setLogin("login");
                            }

                        } else {
                            MessageDialog.show(AppContext.getContext(), "上传唯一标示失败", false);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).build().execute();
    }

    /**
     * 上传推送标识，只记录上传结果
     *
     * @param authToken 作为Authorization请求头
     */
    private void uploadPushBeiFaToken2(String authToken, String phoneType, String devices, String userid) {
        // Sends the same request as uploadPushBeiFaToken, but its callback only logs the body and
        // leaves the login marker untouched.
        String jsonData = JsonUtils.toJson(new PushRegidBean(phoneType, "0", userid, "" + Build.BRAND, devices));

        String requestApi = AppConstant.SAVEREGID;
        String url = DomainManager.getApiUrl(requestApi);
        AppLogger.info(LogModule.PUSH, "上传regid: [%s]", jsonData);
        Request.RequestBuilder builder = new Request.RequestBuilder();
        builder.url(url).method(HttpMethod.HttpPost).body(HttpBody.create(ContentType.JSON, jsonData)).tag("uploadPushTokenApi").cancelable(true).requireAuth(true).header("Authorization", "" + authToken).callback(new RequestCallback() {
            @Override
            public void onResponse(@NonNull Request request, @NonNull HttpResponse httpResponse) {
                super.onResponse(request, httpResponse);
                try {
                    AppLogger.info(LogModule.PUSH, "上传结果: [%s]", ("::" + httpResponse.getBody()));
                } catch (Exception e) {
                }
            }
        }).build().execute();
    }


    /**
     * 跳转到首页
     */
    private void outLogin(boolean isUpPhone) {
        // Starts HomeActivity with type "home" from the tracked current activity. Unlike the login
        // button, it does not override the transition, and the isUpPhone argument does not change
        // the destination.
        Activity currentActivity = ActivityTracker.getInstance().getCurrentActivity();
        Intent intent = new Intent(currentActivity, HomeActivity.class);
        intent.putExtra("type", "home");
        currentActivity.startActivity(intent);
    }

}
