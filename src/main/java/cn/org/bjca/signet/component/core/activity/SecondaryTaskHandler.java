/*
 * Starts a SecondaryTask on the shared static worker thread with the string in msg.obj when
 * msg.what is 1. Otherwise it records an error and sends message 2110 to the activity handler.
 */
package cn.org.bjca.signet.component.core.activity;

import android.os.Handler;
import android.os.Message;

import cn.org.bjca.signet.component.core.session.SessionData;
import cn.org.bjca.signet.component.core.task.SecondaryTask;
import cn.org.bjca.signet.component.core.util.ResultDispatcher;

class SecondaryTaskHandler extends Handler
{
    final SignetCoreApiActivity activity;

    SecondaryTaskHandler(SignetCoreApiActivity activity)
    {
        super();
        this.activity=activity;
    }

    public void handleMessage( Message msg)
    {
        if(msg.what == 1)
        {
            String code = String.valueOf(msg.obj);
            SignetCoreApiActivity.workerThread = new Thread(
                    new SecondaryTask(activity,
                            activity.handler,
                            code)
            );
            SignetCoreApiActivity.workerThread.start();
        }
        else if(msg.what == -2){
            SessionData.resultMap.put("ERR_CODE", "0x11000001");
            SessionData.resultMap.put("ERR_MSG", String.valueOf(msg.obj));
            ResultDispatcher.sendMessage(2110,null,activity.handler);
        }
        else{
            SessionData.resultMap.put("ERR_CODE", "0x12200000");
            SessionData.resultMap.put("ERR_MSG", String.valueOf(msg.obj));
            ResultDispatcher.sendMessage(2110,null,activity.handler);
        }
    }
}
