/*
 * Picks the verification prompt when message 0 arrives: fingerprint authentication when the cert
 * store holds a _FINGER_IV value for the activity's msspId, otherwise PIN input. Other message
 * codes are ignored.
 */
package cn.org.bjca.signet.component.core.activity;

import android.os.Handler;
import android.os.Message;

import cn.org.bjca.signet.component.core.storage.CertStore;
import cn.org.bjca.signet.component.core.base.SignetException;
import cn.org.bjca.signet.component.core.util.ProgressUtil;
import cn.org.bjca.signet.component.core.util.ResultDispatcher;
import cn.org.bjca.signet.component.core.util.StringUtil;

class FingerIvHandler extends Handler
{
    final SignetCoreApiActivity activity;
    FingerIvHandler(SignetCoreApiActivity activity)
    {
        super();
        this.activity=activity;
    }
    public void handleMessage( Message msg)
    {
        if(msg.what == 0)
        {
            boolean hasIv = false;
            String fingerIv = "";
            try
            {
                // A failed lookup is forwarded to the activity handler and leaves fingerIv as the
                // empty string it started as, which leads to the PIN prompt.
                fingerIv = CertStore.getInstance(activity).getValue(activity.msspId,"_FINGER_IV");
            }
            catch (SignetException e)
            {
                ResultDispatcher.sendError(e,activity.handler);
            }
            // Any non-empty stored value, by StringUtil.isEmpty, selects fingerprint
            // authentication.
            if (!StringUtil.isEmpty(fingerIv))
            {
                hasIv = true;
            }
            if(hasIv)
            {
                ProgressUtil.showFingerprintAuth(activity,activity.handler,activity.msspId);
            }
            else
            {
                ProgressUtil.showPinInput(activity,activity.handler);
            }
        }
    }
}
