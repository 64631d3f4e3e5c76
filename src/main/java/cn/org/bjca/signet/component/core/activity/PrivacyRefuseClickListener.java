/*
 * Click handler for refusing the privacy agreement. It dismisses the progress dialog, records the
 * refusal for request codes in privacyExemptCodesB, and always ends with the activity showing
 * error 0x14100002.
 */
package cn.org.bjca.signet.component.core.activity;

import android.view.View;

import cn.org.bjca.signet.component.core.config.SignetConfigLoader;
import cn.org.bjca.signet.component.core.storage.CertStore;
import cn.org.bjca.signet.component.core.util.ProgressUtil;

/**
 * 隐私协议拒绝按钮点击监听
 * */
class PrivacyRefuseClickListener implements View.OnClickListener
{
    final ActivityMessageHandler outer;

    PrivacyRefuseClickListener(ActivityMessageHandler messageHandler)
    {
        super();
        this.outer=messageHandler;
    }

    public void onClick(View view)
    {
        ProgressUtil.dismiss();
        // Stores false under _PRIVACY_READ_STATUS for the activity's msspId; a storage failure
        // shows error 0x12200000 before the refusal error.
        if(SignetConfigLoader.privacyExemptCodesB.contains(outer.activity.reqCode)){
            try
            {
                CertStore.getInstance(outer.activity).putValue(outer.activity.msspId, "_PRIVACY_READ_STATUS", "false");
            }
            catch (Exception e){
                outer.activity.showError("0x12200000","异常:"+e.getMessage());
            }
        }
        outer.activity.showError("0x14100002","用户不接受隐私协议，功能无法正常执行");
    }
}
