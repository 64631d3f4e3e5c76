/*
 * Changes a certificate PIN, taking the old and new PINs from two dialogs or from UserInfo, then
 * calling the SDK's SM2 business model. The public changePin checks isDisplayPinBox; the dialog
 * path goes through certApplyConfirmPin. Both paths end in the private five-argument changePin,
 * which reports success as 0x001 and failure as 0x70 through SMResultUtil.
 */
package com.melnorix.mobilesncaapi.util;

import android.content.Context;

import com.melnorix.mobilesncaapi.CertResultVo;
import com.melnorix.mobilesncaapi.UserInfo;
import com.melnorix.mobilesncaapi.widget.SMPinDialog;
import com.melnorix.mobilesncaapi.widget.SMPinView;

import quatetix.saas.mobileshield.sdk.business.define.BusinessModel;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;

/** 证书改密 */
public class SMChangePinUtil {
    /**
     * 修改密码
     *
     * @param context 上下文
     * @param userInfo {@link UserInfo} 用户信息封装对象
     * @param resultVo {@link CertResultVo} 结果类
     */
    public static void changePin(Context context, UserInfo userInfo, CertResultVo resultVo) {
        // isDisplayPinBox must be non-null. "10" selects dialog entry, and any other value uses
        // the PINs stored in UserInfo.
        if (userInfo.getIsDisplayPinBox() == null) {
            SMResultUtil.resultVo(resultVo, "0x010", "isDisplayPinBox参数为空");
            return;
        } else if (userInfo.getIsDisplayPinBox().equals("10")) {
            SMPinDialog smPinDialog = new SMPinDialog(context);
            smPinDialog.showPinDlg("请输入旧密码", new SMPinView.OnResultCallBack() {
                @Override
                public void onResult(Integer result, String certPin) {
                    // The first dialog yields the old PIN, which certApplyConfirmPin carries while
                    // it asks for the new one.
                    if (result == SMPinView.PIN_RESULT_OK) {
                        certApplyConfirmPin(context, userInfo, certPin, resultVo);
                    } else {
                        SMResultUtil.resultVo(resultVo, "0x011", "取消输入密码");
                    }
                }
            });
        } else if (userInfo.getPin() == null || userInfo.getPin().length() == 0) {
            // Only the old PIN is checked for emptiness here; getNewPin is passed on as it is.
            SMResultUtil.resultVo(resultVo, "0x010", "输入密码为空");
            return;
        } else {
            changePin(context, userInfo, userInfo.getPin(), userInfo.getNewPin(), resultVo);
        }
    }

    /**
     * 输入新密码并修改证书密码
     *
     * @param context 上下文
     * @param userInfo {@link UserInfo} 用户信息封装对象
     * @param oldPin 旧密码
     * @param resultVo {@link CertResultVo} 结果类
     */
    public static void certApplyConfirmPin(Context context, UserInfo userInfo, String oldPin, CertResultVo resultVo) {
        // The new PIN is entered once, with no confirmation dialog.
        SMPinDialog smPinDialog = new SMPinDialog(context);
        smPinDialog.showPinDlg("请输入新密码", new SMPinView.OnResultCallBack() {
            @Override
            public void onResult(Integer result, String newPin) {
                if (result == SMPinView.PIN_RESULT_OK) {
                    changePin(context, userInfo, oldPin, newPin, resultVo);
                } else {
                    SMResultUtil.resultVo(resultVo, "0x010", "取消输入证书密码");
                }
            }
        });
    }

    /**
     * 修改证书密码
     */
    private static void changePin(Context context, UserInfo userInfo, String oldPin, String newPin, CertResultVo resultVo) {
        // A BusinessModelSM2impl is used whatever key type UserInfo holds, and the key is
        // identified by getUserName rather than the container ID.
        BusinessModel businessModel = new BusinessModelSM2impl(context, userInfo.getCompanyId(), userInfo.getSecretKey());
        try {
            businessModel.changePin(userInfo.getKeyLen(), userInfo.getUserName(), oldPin, newPin, new BaseListener() {
                @Override
                public void onSuccess(String s) {
                    // Success reports 0x001, with the SDK's message after the colon.
                    SMResultUtil.resultVo(resultVo, "0x001", "修改成功:" + s);
                }

                @Override
                public void onError(String s) {
                    SMResultUtil.resultVo(resultVo, "0x70", "修改失败:" + s);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // An exception thrown while starting changePin reports the same 0x70 code as a
            // listener error.
            SMResultUtil.resultVo(resultVo, "0x70", "修改PIN码失败");
        }
    }
}
