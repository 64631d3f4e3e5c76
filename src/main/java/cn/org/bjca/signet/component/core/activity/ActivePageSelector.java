/*
 * Chooses which activation page the activity's WebView loads, based on the request code and the
 * App policy, and runs as a Runnable.
 */
package cn.org.bjca.signet.component.core.activity;

import cn.org.bjca.signet.component.core.bean.params.AppPolicy;
import cn.org.bjca.signet.component.core.bean.params.CertPolicy;
import cn.org.bjca.signet.component.core.util.PrefsUtil;

/**
 * 根据 App策略 选择激活、设 Pin码 页
 * */
class ActivePageSelector implements Runnable
{
    final SignetCoreApiActivity activity;
    final AppPolicy policy;

    ActivePageSelector(SignetCoreApiActivity activity, AppPolicy policy)
    {
        super();
        this.activity=activity;
        this.policy=policy;
    }

    public void run()
    {
        boolean hasPIN=false;
        // Codes 2201 and 2202 skip the policy check. Any other code scans the cert policies and
        // stops at the first whose PIN policy equals USE_PIN, ignoring case, so an empty list
        // yields the no-PIN page.
        if(activity.reqCode != 2201 && activity.reqCode != 2202) {
            for(CertPolicy pol : policy.getCertPolicys()) {
                if (pol.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
                    hasPIN = true;
                    break;
                }
            }
            if(hasPIN){
                activity.webView.loadUrl("file:///android_asset/MsspClient/active_pin.html");
            }
            else{
                activity.webView.loadUrl("file:///android_asset/MsspClient/active_nopin.html");
            }
        }
        else{
            // Stores the PIN passed in the extras under PIN_GEN_CERT in preferences before the
            // no-PIN page is loaded.
            PrefsUtil.putValue(activity,"PIN_GEN_CERT",activity.extras.getString("BUNDLE_KEY_GEN_CERT_PIN"));
            activity.webView.loadUrl("file:///android_asset/MsspClient/active_nopin.html");
        }
    }
}
