/*
 * Click handler for accepting the privacy agreement. It dismisses the progress dialog, records
 * acceptance for request codes in privacyExemptCodesB, then lets the activity continue with
 * processRequest.
 */
package cn.org.bjca.signet.component.core.activity;

import android.view.View;

import cn.org.bjca.signet.component.core.config.SignetConfigLoader;
import cn.org.bjca.signet.component.core.storage.CertStore;
import cn.org.bjca.signet.component.core.util.ProgressUtil;

/**
 * 隐私协议同意按钮点击监听
 * */
class PrivacyAgreeClickListener implements View.OnClickListener
{
    final ActivityMessageHandler outer;

    PrivacyAgreeClickListener(ActivityMessageHandler messageHandler)
    {
        super();
        this.outer=messageHandler;
    }

    public void onClick(View view)
    {
        ProgressUtil.dismiss();
        // Only codes in privacyExemptCodesB store _PRIVACY_READ_STATUS as true for the msspId; a
        // storage failure shows error 0x12200000.
        if(SignetConfigLoader.privacyExemptCodesB.contains(outer.activity.reqCode)){
            try
            {
                CertStore.getInstance(outer.activity).putValue(outer.activity.msspId, "_PRIVACY_READ_STATUS", "true");
            }
            catch (Exception e){
                outer.activity.showError("0x12200000","异常:"+e.getMessage());
            }
        }
        outer.activity.processRequest();
    }
}
