/*
 * Routes a scanned QR code, delivered in msg.obj when msg.what is 1, to the action for the
 * activity's request code. A msg.what of -1 reports an error, and any other code or unlisted
 * request is ignored. Tasks run on new threads stored in the shared static workerThread field,
 * each replacing the last reference.
 */
package cn.org.bjca.signet.component.core.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.org.bjca.signet.component.core.bean.params.ScanSignCodeBean;
import cn.org.bjca.signet.component.core.session.ScanSessionData;
import cn.org.bjca.signet.component.core.session.SessionData;
import cn.org.bjca.signet.component.core.task.PinGenTask;
import cn.org.bjca.signet.component.core.task.QrConfirmTask;
import cn.org.bjca.signet.component.core.task.SignConfirmTask;
import cn.org.bjca.signet.component.core.util.JsonUtil;
import cn.org.bjca.signet.component.core.util.ResultDispatcher;

class QrScanHandler extends Handler
{
    final SignetCoreApiActivity activity;

    QrScanHandler(SignetCoreApiActivity activity)
    {
        super();
        this.activity=activity;
    }

    public void handleMessage(Message msg)
    {
        if(msg.what == 1)
        {
            String code = String.valueOf(msg.obj);
            if (activity.reqCode == 1003)
            {
                Bundle reqBundle = new Bundle();
                // Request 1003 treats the whole code as the activation code for PinGenTask.
                reqBundle.putString("BUNDLE_KEY_ACTIVE_CODE", code);
                SignetCoreApiActivity.workerThread = new Thread(
                        new PinGenTask(activity, activity.handler,reqBundle)
                );
                SignetCoreApiActivity.workerThread.start();
            }
            else if (activity.reqCode == 1009 || activity.reqCode == 1008)
            {
                try
                {
                    // Requests 1008 and 1009 expect JSON whose data field is the sign id. Any
                    // exception while parsing or starting the task reports a parameter error
                    // instead.
                    ScanSignCodeBean signIdBody = JsonUtil.fromJson(code,ScanSignCodeBean.class);
                    String signId = signIdBody.getData();
                    activity.extras.putString("BUNDLE_KEY_SIGN_ID", signId);
                    SignetCoreApiActivity.workerThread = new Thread(
                            new SignConfirmTask(activity, activity.handler)
                    );
                    SignetCoreApiActivity.workerThread.start();
                }
                catch (Exception e){
                    activity.showError("0x12100000","参数异常 : 二维码格式错误");
                }
            }
            else if(activity.reqCode == 1016){
                // Request 1016 only keeps the raw code in ScanSessionData and reports success.
                ScanSessionData.resultMap.put("QR_SCAN_CODE",code);
                activity.showError("0x00000000","成功");
            }
            else if(activity.reqCode == 1081)
            {
                // Request 1081 hands the raw code and the extras to QrConfirmTask.
                SignetCoreApiActivity.workerThread = new Thread(
                        new QrConfirmTask(activity,code, activity.handler,activity.extras)
                );
                SignetCoreApiActivity.workerThread.start();
            }
        }
        else if(msg.what == -1)
        {
            // ERR_CODE keeps msg.obj as passed. The message text is the cancel text only when that
            // code equals 0x11000001, ignoring case, and a generic text otherwise.
            SessionData.resultMap.put("ERR_CODE", msg.obj);
            String errCode = String.valueOf(msg.obj);
            SessionData.resultMap.put("ERR_MSG",errCode.equalsIgnoreCase("0x11000001") ? "用户取消操作" : "异常:");
            ResultDispatcher.sendMessage(2110,null,activity.handler);
        }
    }
}
