package com.melnorix.mobilesncaapi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.melnorix.mobilesncaapi.util.SMCertDelayUtil;
import com.melnorix.mobilesncaapi.util.SMCertRevokeUtil;
import com.melnorix.mobilesncaapi.util.SMCertUpdateUtil;
import com.melnorix.mobilesncaapi.util.SMCertUtil;
import com.melnorix.mobilesncaapi.util.SMChangePinUtil;
import com.melnorix.mobilesncaapi.util.SMResultUtil;
import com.melnorix.mobilesncaapi.util.SMSignUtil;

/**
 * 陕西CA 移动证书接口：按请求码把证书类请求（申请、延期、更新、废止、改密）与签名请求交给各自的流程，
 * 结果经回调返回（"0x001" 成功）。请求在 activity 的主线程上开始，PIN 框由此弹出。
 * 请求码：证书类 0x3E9 起，签名 0x7D1；各码与其流程的结果码段相应（申请 0x01x、延期 0x03x、更新 0x04x、
 * 废止 0x06x、改密 0x07x）。
 */
public class MobileSNCAApi {
    /** 证书申请 */
    public static final int CERT_APPLY = 0x3E9;
    /** 证书延期 */
    public static final int CERT_DELAY = 0x3EB;
    /** 证书更新 */
    public static final int CERT_UPDATE = 0x3EC;
    /** 证书废止 */
    public static final int CERT_REVOKE = 0x3EE;
    /** 修改证书密码 */
    public static final int CERT_CHANGE_PIN = 0x3EF;
    /** 证书签名 */
    public static final int CERT_SIGN = 0x7D1;

    /**
     * 证书类请求
     *
     * @param reqTime    请求时间
     * @param businessNo 流程编号
     * @param source     接入来源
     */
    public static void mobileCertRequestToSNCA(final Activity activity, Context context, final UserInfo userInfo, final int code,
                                               final String reqTime, final String businessNo, String source, final CertResultVo resultVo) {
        Log.d("MobileSNCAApi", "mobileCertRequestToSNCA code=" + code + " source=" + source);
        final Context ctx = activity != null ? activity : context;
        runOnUi(activity, new Runnable() {
            @Override
            public void run() {
                if (userInfo == null) {
                    SMResultUtil.resultVo(resultVo, "0x010", "userInfo参数为空");
                } else if (code == CERT_APPLY) {
                    SMCertUtil.certApply(ctx, userInfo, reqTime, businessNo, resultVo);
                } else if (code == CERT_DELAY) {
                    SMCertDelayUtil.certDelay(ctx, userInfo, reqTime, businessNo, resultVo);
                } else if (code == CERT_UPDATE) {
                    SMCertUpdateUtil.certUpdate(ctx, userInfo, reqTime, businessNo, resultVo);
                } else if (code == CERT_REVOKE) {
                    SMCertRevokeUtil.certRevoke(ctx, userInfo, resultVo);
                } else if (code == CERT_CHANGE_PIN) {
                    SMChangePinUtil.changePin(ctx, userInfo, resultVo);
                } else {
                    SMResultUtil.resultVo(resultVo, "0x010", "不支持的请求码:" + code);
                }
            }
        });
    }

    /**
     * 签名请求
     *
     * @param reqTime    请求时间
     * @param businessNo 流程编号
     * @param source     接入来源
     */
    public static void mobileApplicationRequestToSNCA(final Activity activity, Context context, final ApplicationInfo appInfo, final int code,
                                                      final String reqTime, final String businessNo, String source, final ApplicationResultVo resultVo) {
        Log.d("MobileSNCAApi", "mobileApplicationRequestToSNCA code=" + code + " source=" + source);
        final Context ctx = activity != null ? activity : context;
        runOnUi(activity, new Runnable() {
            @Override
            public void run() {
                if (appInfo == null) {
                    SMResultUtil.appResultVo(resultVo, "0x010", "appInfo参数为空");
                } else if (code == CERT_SIGN) {
                    SMSignUtil.certSign(ctx, appInfo, reqTime, businessNo, resultVo);
                } else {
                    SMResultUtil.appResultVo(resultVo, "0x010", "不支持的请求码:" + code);
                }
            }
        });
    }

    private static void runOnUi(Activity activity, Runnable request) {
        if (activity != null) {
            activity.runOnUiThread(request);
        } else {
            request.run();
        }
    }
}
