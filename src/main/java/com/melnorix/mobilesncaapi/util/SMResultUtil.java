/*
 * Wraps result codes and messages into CertResult or ApplicationResult objects and hands them to
 * the caller's listener, so every utility reports outcomes in one shape. Each helper builds the
 * result first and delivers it only when the listener is non-null; otherwise it is dropped. String
 * codes go to codeStr and integer codes to ret, and every success helper uses "0x001".
 */
package com.melnorix.mobilesncaapi.util;

import com.melnorix.mobilesncaapi.ApplicationResult;
import com.melnorix.mobilesncaapi.ApplicationResultVo;
import com.melnorix.mobilesncaapi.CertResult;
import com.melnorix.mobilesncaapi.CertResultVo;

/**
 * 结果处理机
 * 统一结果结构体组装，结果方式返回
 */
public class SMResultUtil {

    /**
     * --------------------- 本地证书部分 --------------------
     */

    /**
     * 以字符串结果码返回证书结果
     */
    public static void resultVo(CertResultVo vo, String result, String msg) {
        // Only the string code and message are set; ret is not touched here.
        CertResult certResult = new CertResult();
        certResult.setCodeStr(result);
        certResult.setMsg(msg);
        if (vo != null) {
            vo.onCertResultVo(certResult);
        }
    }

    /**
     * 以整数结果码返回证书结果
     */
    public static void smCertResultVo(CertResultVo vo, int result, String msg) {
        // Integer variant: the code goes to ret and codeStr is not set.
        CertResult certResult = new CertResult();
        certResult.setRet(result);
        certResult.setMsg(msg);
        if (vo != null) {
            vo.onCertResultVo(certResult);
        }
    }

    /**
     * 证书延期 成功 返回
     *
     * @param vo
     */
    public static void smDelayCertSuccessResuleVo(CertResultVo vo) {
        CertResult certResult = new CertResult();
        certResult.setCodeStr("0x001");
        certResult.setMsg("延期成功");
        if (vo != null) {
            vo.onCertResultVo(certResult);
        }
    }

    /**
     * 证书更新 成功 返回
     *
     * @param vo
     */
    public static void smUpdateCertSuccessResuleVo(CertResultVo vo) {
        CertResult certResult = new CertResult();
        certResult.setCodeStr("0x001");
        certResult.setMsg("更新成功");
        if (vo != null) {
            vo.onCertResultVo(certResult);
        }
    }

    /**
     * 证书申请 成功 返回 签名证书，加密证书为空
     */
    public static void smApplyCertSuccessResultVo(CertResultVo vo, String signCert) {
        // Only a signing certificate is returned; encCert is set to an empty string rather than
        // left unset.
        CertResult certResult = new CertResult();
        certResult.setCodeStr("0x001");
        certResult.setMsg("申请证书成功");
        certResult.setSignCert(signCert);
        certResult.setEncCert("");
        if (vo != null) {
            vo.onCertResultVo(certResult);
        }
    }


    /**
     * --------------------- 数字签名 部分 --------------------
     */

    /**
     * 以字符串结果码返回签名结果
     */
    public static void appResultVo(ApplicationResultVo vo, String result, String msg) {
        ApplicationResult appResult = new ApplicationResult();
        appResult.setCodeStr(result);
        appResult.setMsg(msg);
        if (vo != null) {
            vo.onApplicationResultVo(appResult);
        }
    }

    /**
     * 以整数结果码返回签名结果
     */
    public static void smAppResultVo(ApplicationResultVo vo, int code, String result) {
        // The code goes to ret and the result string becomes msg.
        ApplicationResult appResult = new ApplicationResult();
        appResult.setRet(code);
        appResult.setMsg(result);
        if (vo != null) {
            vo.onApplicationResultVo(appResult);
        }
    }

    /**
     * 签名 集合 返回 签名值 和 签名证书内容
     *
     * @param signCert
     * @param signData
     * @param vo
     */
    public static void smCertSignSuccessResultVo(ApplicationResultVo vo, String signCert, String signData) {
        // signData is stored exactly as given; SMSignUtil passes it with a text prefix on the
        // plain signing path and unchanged after a successful scan bind.
        ApplicationResult appResult = new ApplicationResult();
        appResult.setCodeStr("0x001");
        appResult.setMsg("签名成功");
        appResult.setSignCert(signCert);
        appResult.setSignData(signData);
        if (vo != null) {
            vo.onApplicationResultVo(appResult);
        }


    }


}
