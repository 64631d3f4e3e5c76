/*
 * Turns numbered messages into the next step of a request run by SignetCoreApiActivity. Each step
 * either ends the request through the static callback, shows an error, dialog or page, or starts a
 * task on a new thread. Each task gets the activity's handler, so its outcome comes back as
 * another message, and the chain goes on until a case finishes the activity. SessionData.resultMap
 * holds the error code and message the callback reads, and SignetCoreApiActivity.workerThread is
 * replaced by each task started here.
 */
package cn.org.bjca.signet.component.core.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.org.bjca.signet.component.core.config.SignetConfigLoader;
import cn.org.bjca.signet.component.core.session.SessionData;
import cn.org.bjca.signet.component.core.storage.CertStore;
import cn.org.bjca.signet.component.core.task.sign.SignWorkerTask;
import cn.org.bjca.signet.component.core.task.sign.SignAddJobTask;
import cn.org.bjca.signet.component.core.task.sign.ConfirmSignTask;
import cn.org.bjca.signet.component.core.task.sign.AddSignTask;
import cn.org.bjca.signet.component.core.task.sign.OfflineSignTask;
import cn.org.bjca.signet.component.core.task.PrivacyModeTask;
import cn.org.bjca.signet.component.core.task.SignConfirmTask;
import cn.org.bjca.signet.component.core.task.PinGenTask;
import cn.org.bjca.signet.component.core.util.PrefsUtil;
import cn.org.bjca.signet.component.core.util.ProgressUtil;

/**
 * Dispatches on message.what. Every case returns except 2112, which falls through to the
 * privacy-mode check after the switch.
 */
class ActivityMessageHandler extends Handler {
    /**
     * The activity whose methods the cases call; it is also passed to every task as its context.
     */
    final SignetCoreApiActivity activity;

    /**
     * The handler is built with Handler's no-argument constructor, so it is bound to the looper of
     * the thread that creates it.
     */
    ActivityMessageHandler(SignetCoreApiActivity signetCoreApiActivity) {
        this.activity = signetCoreApiActivity;
    }

    /**
     * Runs on that looper's thread, so the UI calls below (dismissing progress, finishing, posting
     * to the WebView) run there while the tasks they start run on their own threads.
     */
    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // Ends the request with whatever result is already in resultMap, so the sender must
            // have filled it first.
            case 2110:
            case 2111:
                SignetCoreApiActivity.callBack.onSignetResult();
                this.activity.finish();
                return;
            case 2112:
                break;

            case 2114:
                ProgressUtil.dismiss();
                activity.startLiveCheck();
                return;
            case 2115:
                // During self-registration, cancelling on either activation page goes back to
                // phone-number input instead of ending the request.
                if (("1".equals(SessionData.resultMap.get("USER_SELFREGISTER"))) && ((this.activity.webView.getUrl().equalsIgnoreCase("file:///android_asset/MsspClient/active_pin.html")) || (this.activity.webView.getUrl().equalsIgnoreCase("file:///android_asset/MsspClient/active_nopin.html")))) {
                    this.activity.webView.post(new PhoneInputPageLoader(this));
                    return;
                }
                // Any other cancel clears the self-register flag and records error 0x11000001 with
                // a user-cancelled message before reporting.
                SessionData.resultMap.put("USER_SELFREGISTER", "0");
                SessionData.resultMap.put("ERR_CODE", "0x11000001");
                SessionData.resultMap.put("ERR_MSG", "用户取消操作");
                if (SignetCoreApiActivity.callBack != null) {
                    SignetCoreApiActivity.callBack.onSignetResult();
                }
                activity.finish();
                return;
            case 2116:
                // Assigning workerThread drops the reference to any earlier task thread; nothing
                // here stops or joins that thread.
                SignetCoreApiActivity.workerThread = new Thread(new SignConfirmTask(this.activity, this.activity.handler));
                SignetCoreApiActivity.workerThread.start();
                return;
            case 2117:
                this.activity.finishRequest();
                return;
            case 2118:
                this.activity.confirmSign();
                return;
            case 2119:
                // String.valueOf turns a null obj into the text "null", so the sender must put the
                // PIN in obj.
                this.activity.submitPin(String.valueOf(message.obj));
                return;
            case 2020:
            case 2022:
            case 2035:
                // These three codes all show the message text from obj under code "0x00000000".
                this.activity.showError("0x00000000", String.valueOf(message.obj));
                return;
            case 2021:
                ProgressUtil.dismiss();
                this.activity.startKeyTask();
                return;
            case 2023:
                ProgressUtil.dismiss();
                this.activity.openPolicyPage();
                return;
            case 2024:
                ProgressUtil.dismiss();
                // Request code 1012 asks for camera permission first and then runs; every other
                // request code starts the find-back flow.
                if (this.activity.reqCode == 1012) {
                    this.activity.requestCameraAndRun(1012);
                    return;
                }
                this.activity.startFindBack();
                return;
            case 2025:
                ProgressUtil.dismiss();
                // The page load is posted to the WebView so it runs in the view's own message
                // queue.
                this.activity.webView.post(new PhoneInputPageLoader(this));
                return;
            case 2026:
            case 2027:
                ProgressUtil.dismiss();
                // The listeners hold this handler, so the user's choice on the privacy dialog can
                // be sent back here as another message.
                ProgressUtil.showDialog(activity, "政策与协议", "感谢您使用云签名服务。以下政策将帮助您了解云签名收集、使用、保存、共享您的个人信息的情况，以及您所享有的相关权利。\n", "", "允许", new PrivacyAgreeClickListener(this), "不允许", new PrivacyRefuseClickListener(this));
                return;
            case 2028:
                this.activity.processRequest();
                return;
            case 2029:
                ProgressUtil.dismiss();
                SessionData.resultMap.put("ERR_CODE", "0x14200008");
                SessionData.resultMap.put("ERR_MSG", "二维码格式不正确");
                if (SignetCoreApiActivity.callBack != null) {
                    SignetCoreApiActivity.callBack.onSignetResult();
                }
                this.activity.finish();
                return;
            case 2030:
                ProgressUtil.dismiss();
                activity.startQueryTask();
                return;

            case 2031:
            case 2033:
                ProgressUtil.dismiss();
                // A sign confirm task starts only if the local store has a cert for the request's
                // msspId; otherwise error 0x14300001 ends the step.
                if (CertStore.getInstance(this.activity).hasCert(this.activity.extras.getString("BUNDLE_KEY_MSSP_ID"))) {
                    SignetCoreApiActivity.workerThread = new Thread(new SignConfirmTask(this.activity, this.activity.handler));
                    SignetCoreApiActivity.workerThread.start();
                    return;
                }
                this.activity.showError("0x14300001", "本地无证书");
                return;
            case 2032:
                ProgressUtil.dismiss();
                // String.valueOf makes a missing register code the text "null". A code of ABC
                // gives {"version":"2.0","operType":"ActiveUser","data":"ABC"}.
                String registerCode = String.valueOf(SessionData.resultMap.get("QR_GENERAL_REGISTERCODE"));
                Bundle bundle = new Bundle();
                //拼出激活字符串
                bundle.putString("BUNDLE_KEY_ACTIVE_CODE", "{\"version\":\"2.0\",\"operType\":\"ActiveUser\",\"data\":\"" + registerCode + "\"}");
                SignetCoreApiActivity.workerThread = new Thread(new PinGenTask(this.activity, this.activity.handler, bundle));
                SignetCoreApiActivity.workerThread.start();
                return;
            case 2034:
                SignetCoreApiActivity.workerThread = new Thread(new SignWorkerTask(this.activity, this.activity.handler));
                SignetCoreApiActivity.workerThread.start();
                return;
            case 2036:
                ProgressUtil.dismiss();
                if (CertStore.getInstance(this.activity).hasCert(this.activity.extras.getString("BUNDLE_KEY_MSSP_ID"))) {
                    // Same cert check as 2031, but this task also gets the extras.
                    SignetCoreApiActivity.workerThread = new Thread(new ConfirmSignTask(this.activity, this.activity.handler, this.activity.extras));
                    SignetCoreApiActivity.workerThread.start();
                    return;
                }
                this.activity.showError("0x14300001", "本地无证书");
                return;
            case 2037:
                // These tasks take the activity's msspId field rather than the value in extras.
                SignetCoreApiActivity.workerThread = new Thread(new SignAddJobTask(this.activity, this.activity.handler, this.activity.msspId));
                SignetCoreApiActivity.workerThread.start();
                return;
            case 2038:
                SignetCoreApiActivity.workerThread = new Thread(new AddSignTask(this.activity, this.activity.handler, this.activity.msspId, this.activity.extras));
                SignetCoreApiActivity.workerThread.start();
                return;
            case 2039:
                SignetCoreApiActivity.workerThread = new Thread(new OfflineSignTask(this.activity, this.activity.handler, this.activity.extras, this.activity.msspId));
                SignetCoreApiActivity.workerThread.start();
                return;
            // Unknown codes are ignored and never reach the privacy check.
            default:
                return;
        }

        // 2112: with privacy mode "0", listed request codes run the privacy task first
        boolean defaultPrivacyMode = PrefsUtil.getValue(this.activity, "SHOW_PRIVACY_MODE").equalsIgnoreCase("0");
        // loadConfig stores "0" when this key is empty, so it must have run before a 2112
        // message arrives.
        if (defaultPrivacyMode) {
            // Worked cases in privacy mode "0": reqCode 1003 is in the A set and 1010 is in the B
            // set, so both start PrivacyModeTask. Code 1050 is in neither, so it goes straight to
            // processRequest.
            if(!(SignetConfigLoader.privacyExemptCodesA.contains(this.activity.reqCode))&&!SignetConfigLoader.privacyExemptCodesB.contains(this.activity.reqCode)){
                activity.processRequest();
                return;
            }
            SignetCoreApiActivity.workerThread = new Thread(new PrivacyModeTask(this.activity, this.activity.handler, this.activity.reqCode, this.activity.msspId));
            SignetCoreApiActivity.workerThread.start();
            return;
        }
        // Any privacy mode value other than "0" skips both sets and runs the request directly.
        this.activity.processRequest();
    }
}
