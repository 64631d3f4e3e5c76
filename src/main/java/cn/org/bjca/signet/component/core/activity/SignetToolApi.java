/*
 * Static entry points that read and clear per-user certificate data, parse a Base64-style
 * certificate string and report the device id, each returning a result bean that carries an error
 * code and message instead of throwing. Every method that takes a Context first calls
 * checkDataUpdate, so any legacy user-list data is migrated before CertStore or preferences are
 * read. Storage failures surface as SignetException, which each method catches and turns into code
 * 0x12200000 (or 0x12100000 in one branch), while 0x00000000 marks success.
 */
package cn.org.bjca.signet.component.core.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import cn.org.bjca.signet.component.core.bean.results.AnalyzeCertResult;
import cn.org.bjca.signet.component.core.bean.results.GetCertResult;
import cn.org.bjca.signet.component.core.bean.results.GetDeviceIdResult;
import cn.org.bjca.signet.component.core.bean.results.GetUserListResult;
import cn.org.bjca.signet.component.core.bean.results.SignImageResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.config.SignetConfigLoader;
import cn.org.bjca.signet.component.core.storage.CertStore;
import cn.org.bjca.signet.component.core.base.SignetException;
import cn.org.bjca.signet.component.core.enums.CertType;
import cn.org.bjca.signet.component.core.util.DeviceIdUtil;
import cn.org.bjca.signet.component.core.util.PrefsUtil;
import cn.org.bjca.signet.component.core.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public final class SignetToolApi {
  /**
   * Runs the one-time migration: while the legacy KEY_USER_LIST preference holds anything,
   * PrefsUtil.updateData is called, and the value is then blanked so that later calls skip the
   * migration.
   */
  private static void checkDataUpdate(Context context)
  {
    if (!StringUtil.isEmpty(PrefsUtil.getLegacyValue(context, "KEY_USER_LIST")))
    {
      PrefsUtil.updateData(context);

      // Blanking must follow updateData; if it came first and the update failed, the migration
      // would never be retried.
      PrefsUtil.putLegacyValue(context, "KEY_USER_LIST", "");
    }
  }

  public static SignetBaseResult clearCert(Context context, String msspId, CertType certType)
  {
    checkDataUpdate(context);

    SignetBaseResult result = new SignetBaseResult();

    // The existence check comes before the certType check, so an unknown msspId returns success
    // even when certType is not one of the two allowed values.
    if (!CertStore.getInstance(context).hasCert(msspId)) {
      result.setErrCode("0x00000000");
      result.setErrMsg("成功");

      return result;
    }

    // Only the two bulk types are accepted; asking to clear a single certificate type is rejected
    // with the parameter-error code.
    if ((certType != CertType.ALL_CERT) && (certType != CertType.ALL_OFFLINE_CERT)) {
      result.setErrCode("0x12100000");
      result.setErrMsg("参数异常 :  :参数必须为ALL_CERT或ALL_OFFLINE_CERT");
    }
    else {
      try {
        if (certType == CertType.ALL_CERT) {
          CertStore.getInstance(context).clearAll(msspId);
        }
        else {
          // Offline entries are blanked key by key rather than removed, covering auth and sign
          // certificates and their random values for both RSA and SM2; online entries are left as
          // they are.
          String[] offlineKeys = { "_RSA_OFFLINE_AUTH_CERT", "_RSA_OFFLINE_SIGN_CERT", "_SM2_OFFLINE_AUTH_CERT", "_SM2_OFFLINE_SIGN_CERT", "_RSA_OFFLINE_AUTH_RANDOM", "_RSA_OFFLINE_SIGN_RANDOM", "_SM2_OFFLINE_AUTH_RANDOM", "_SM2_OFFLINE_SIGN_RANDOM" };

          for (int i = 0; i < offlineKeys.length; i++) {
            CertStore.getInstance(context).putValue(msspId, offlineKeys[i], "");
          }
        }
        result.setErrCode("0x00000000");
        result.setErrMsg("成功");
      } catch (SignetException e) {
        result.setErrCode("0x12200000");
        result.setErrMsg("异常:" + e.getMessage());
      }
    }

    return result;
  }

  public static AnalyzeCertResult analyzeCert(String cert)
  {
    AnalyzeCertResult result = new AnalyzeCertResult();
    HashMap infoMap = new HashMap();
    X509Certificate certificate;
    try {
      // The string is decoded to bytes before parsing; a CertificateException returns the
      // exception code with an empty info map, without the migration step, because no Context is
      // given.
      certificate = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(StringUtil.decodeToBytes(cert)));
    }
    catch (CertificateException e) {
      e.printStackTrace();

      result.setErrCode("0x12200000");
      result.setErrMsg("异常:" + e.getMessage());

      return result;
    }
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String algo = certificate.getSigAlgName();
    String issuer = certificate.getIssuerDN().toString();
    String notAfter = format.format(certificate.getNotAfter());
    String notBefore = format.format(certificate.getNotBefore());
    String sn = certificate.getSerialNumber().toString();
    String subject = certificate.getSubjectDN().toString();
    // The subject name is split on commas and then on equals signs, so a subject like
    // "CN=demo,UID=42" yields user=demo and UID=42; a later repeated key overwrites the earlier
    // value.
    String[] subjectParts = certificate.getSubjectDN().getName().split(",");

    for (int i = 0; i < subjectParts.length; i++) {
      String[] keyValue = subjectParts[i].split("=");

      if ("UID".equals(keyValue[0])) {
        infoMap.put("UID", keyValue[1]);
      }

      if ("CN".equals(keyValue[0])) {
        infoMap.put("user", keyValue[1]);
      }
    }
    // All other fields come straight from the parsed certificate, and both validity dates use the
    // local-time pattern built just above.
    infoMap.put("algo", algo);
    infoMap.put("issuer", issuer);
    infoMap.put("notAfter", notAfter);
    infoMap.put("notBefore", notBefore);
    infoMap.put("SN", sn);
    infoMap.put("subject", subject);

    result.setErrCode("0x00000000");
    result.setErrMsg("成功");
    result.setInfoMap(infoMap);

    return result;
  }

  public static SignImageResult getSignImage(Context context, String msspId)
  {
    checkDataUpdate(context);

    SignImageResult result = new SignImageResult();
    try
    {
      // Returns whatever is stored under the handwriting-image key as the image source, with no
      // check that it is non-empty.
      String imageSrc = CertStore.getInstance(context).getValue(msspId, "_HANDWRITE_IMG");

      result.setErrCode("0x00000000");
      result.setErrMsg("成功");
      result.setSignImageSrc(imageSrc);
    } catch (SignetException e) {
      result.setErrCode("0x12200000");
      result.setErrMsg("异常:" + e.getMessage());
    }

    return result;
  }

  public static GetCertResult getUserCert(Context context, String msspId, CertType certType)
  {
    checkDataUpdate(context);

    GetCertResult result = new GetCertResult();
    HashMap certMap = new HashMap();

    // For ALL_OFFLINE_CERT only the RSA and SM2 offline sign certificates are looked up; the
    // offline auth entries that clearCert also blanks are not included.
    if (certType == CertType.ALL_OFFLINE_CERT) {
      try {
        CertType[] certTypes = { CertType.RSA_OFFLINE_SIGN_CERT, CertType.SM2_OFFLINE_SIGN_CERT };

        for (int i = 0; i < certTypes.length; i++) {
          // Store keys are an underscore plus the CertType's string form, and the map is keyed by
          // the CertType itself.
          certMap.put(certTypes[i], CertStore.getInstance(context).getValue(msspId, "_" + certTypes[i].toString()));
        }

        result.setErrCode("0x00000000");
        result.setErrMsg("成功");
        result.setUserCertMap(certMap);
      } catch (SignetException e) {
        result.setErrCode("0x12100000");
        result.setErrMsg("异常: : " + e.getMessage());
      }
    }
    else try {
        if (certType == CertType.ALL_CERT) {
          // ALL_CERT expands to the four online certificates; any other value is looked up as a
          // single entry, so the map then holds one key.
          CertType[] certTypes = { CertType.RSA_SIGN_CERT, CertType.RSA_AUTH_CERT, CertType.SM2_SIGN_CERT, CertType.SM2_AUTH_CERT };

          for (int i = 0; i < certTypes.length; i++)
            certMap.put(certTypes[i], CertStore.getInstance(context).getValue(msspId, "_" + certTypes[i].toString()));
        }
        else
        {
          certMap.put(certType, CertStore.getInstance(context).getValue(msspId, "_" + certType.toString()));
        }

        result.setErrCode("0x00000000");
        result.setErrMsg("成功");
        result.setUserCertMap(certMap);
      } catch (SignetException e) {
        result.setErrCode("0x12200000");
        result.setErrMsg("异常:" + e.getMessage());
      }
    return result;
  }

  public static GetDeviceIdResult getDeviceId(Context context)
  {
    checkDataUpdate(context);

    GetDeviceIdResult result = new GetDeviceIdResult();

    // Without READ_PHONE_STATE, no id is read and the message is taken from the configured
    // permission-message table under a fixed key.
    if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED)
    {
      result.setErrCode("0x14100001");
      result.setErrMsg(SignetConfigLoader.permissionMessages.get(Integer.valueOf(16777474)));
    }
    else {
      String deviceId = DeviceIdUtil.getDeviceId(context);
      // When the legacy KEY_SEED_RANDOM preference is non-empty, a fixed suffix is appended to the
      // raw id, so devices with and without that seed report different ids.
      if (!StringUtil.isEmpty(PrefsUtil.getLegacyValue(context, "KEY_SEED_RANDOM"))) {
        deviceId = deviceId + "SIGNET_SDK2.1";
      }
      result.setErrCode("0x00000000");
      result.setErrMsg("成功");
      result.setDeviceId(deviceId);
    }

    return result;
  }

  public static GetUserListResult getUserList(Context context)
  {
    checkDataUpdate(context);

    GetUserListResult result = new GetUserListResult();
    HashMap userListMap = new HashMap();
    try {
      // The empty map created above is replaced by the store's own map, so on failure the result's
      // user-list map is never set.
      userListMap = CertStore.getInstance(context).getUserList(context);

      result.setErrCode("0x00000000");
      result.setErrMsg("成功");
      result.setUserListMap(userListMap);
    }
    catch (SignetException e) {
      result.setErrCode("0x12200000");
      result.setErrMsg("异常:" + e.getMessage());
    }

    return result;
  }
}
