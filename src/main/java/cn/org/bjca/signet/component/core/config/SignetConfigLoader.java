/*
 * Holds process-wide lookup tables and the config loader the rest of the core reads. The static
 * block fills the tables once when the class loads, before any other code can read them.
 * ActivityMessageHandler checks request codes against privacyExemptCodesA and privacyExemptCodesB.
 * SignetToolApi reads permissionMessages, and SignetCoreApi sets coreFuncUsed. loadConfig writes
 * the server settings, the seed and the privacy mode to preferences, where later steps read them.
 * This is how the privacy mode value the handler tests gets set.
 */
package cn.org.bjca.signet.component.core.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import cn.org.bjca.signet.component.core.bean.params.CoreApiConfigBean;
import cn.org.bjca.signet.component.core.base.SignetException;
import cn.org.bjca.signet.component.core.listener.Listeners;
import cn.org.bjca.signet.component.core.util.CertUtil;
import cn.org.bjca.signet.component.core.util.JsonUtil;
import cn.org.bjca.signet.component.core.util.PrefsUtil;
import cn.org.bjca.signet.component.core.util.RandomUtil;
import cn.org.bjca.signet.component.core.util.ResultDispatcher;
import cn.org.bjca.signet.component.core.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Every member shown is static and public, so these tables and flags are shared by the whole
 * process and any caller can change them.
 */
public class SignetConfigLoader implements Listeners.OnAuthListener, Listeners.OnPinListener, Listeners.OnResultListener {
	
	 /**
	  * Maps the same int keys as permissionMessages to Android permission strings, so one key
	  * gives both the permission to request and the text to show.
	  */
	 public static HashMap<Integer, String> permissionNames = new HashMap();

	  public static HashMap<Integer, String> permissionMessages = new HashMap();

	  /**
	   * Keyed by int codes (2001, -1 and 2002), not by the hex strings used in errorCodeMap.
	   */
	  public static HashMap<Integer, String> errorMessages = new HashMap();

	  public static Set<Integer> errCodesNeedingRetry = new HashSet();

	  public static Set<Integer> errCodesSkipNetwork = new HashSet();

	  public static Set<Integer> errCodesPermissionPrompt = new HashSet();

	  public static Set<Integer> errCodesNeedNetwork = new HashSet();

	  /**
	   * A reqCode in this set or in privacyExemptCodesB makes a 2112 message start PrivacyModeTask
	   * when privacy mode is "0".
	   */
	  public static Set<Integer> privacyExemptCodesA = new HashSet();

	  public static Set<Integer> privacyExemptCodesB = new HashSet();

	  /**
	   * One name is used for both the file in the app's files folder and the asset.
	   */
	  public static String configFileName = "signet_config.json";

	  public static String sdkVersion = "V2.3.9_TY_XTX";

	  /**
	   * Maps one hex code string to another. Some map to themselves, and two codes, 0x80004004 and
	   * 0x8000402C, both map to 0x8180000A.
	   */
	  public static HashMap<String, String> errorCodeMap = new HashMap();

	  /**
	   * Stays true while a core request runs; SignetCoreApi.useCoreFunc ignores calls while it is
	   * set.
	   */
	  public static boolean coreFuncUsed = false;

	  // Request codes whose steps show only dialogs or a plug-in's screen, so processRequest builds
	  // no page for them.
	  public static Set<Integer> noPageReqCodes = new HashSet(Arrays.asList(1001, 1002, 1003, 1008, 1009, 1010, 1013, 1020, 1031, 1032, 1036, 1042, 1050, 1060, 1061, 1062, 1063, 1065, 1066, 1078, 1079, 1080, 1081, 1082, 1083, 1084, 1085));

	  static {
	    // Filled once here at class load; changes at run time last for the whole process.
	    errorCodeMap.put("0", "0");
	    errorCodeMap.put("0x14300001", "0x14300001");
	    errorCodeMap.put("0x8000100D", "0x8120000A");
	    errorCodeMap.put("0x8000100C", "0x81200003");
	    errorCodeMap.put("0x8000100E", "0x81200006");
	    errorCodeMap.put("0x80001008", "0x8120000B");
	    errorCodeMap.put("0x8000300A", "0x81800009");
	    errorCodeMap.put("0x80004004", "0x8180000A");
	    errorCodeMap.put("0x8000402C", "0x8180000A");
	    errorCodeMap.put("0x80001009", "0x81200001");
	    errorMessages.put(Integer.valueOf(2001), "网络异常");
	    errorMessages.put(Integer.valueOf(-1), "未知异常");
	    errorMessages.put(Integer.valueOf(2002), "assets目录下未设置可信证书");
	    permissionMessages.put(Integer.valueOf(256), "为正确使用功能，请开启相机权限");
	    permissionMessages.put(Integer.valueOf(257), "为正确使用功能，请开启指纹权限");
	    permissionMessages.put(Integer.valueOf(16777474), "为正确使用功能，请开启设备信息或电话权限");
	    permissionMessages.put(Integer.valueOf(16777475), "为正确使用功能，请开启存储权限");
	    permissionNames.put(Integer.valueOf(16777474), "android.permission.READ_PHONE_STATE");
	    permissionNames.put(Integer.valueOf(256), "android.permission.CAMERA");
	    permissionNames.put(Integer.valueOf(257), "android.permission.USE_FINGERPRINT");
	    permissionNames.put(Integer.valueOf(16777475), "android.permission.WRITE_EXTERNAL_STORAGE");
	    // Some codes sit in more than one set: 1008 and 1009 are in both errCodesNeedNetwork and
	    // errCodesSkipNetwork. 1081 is in both of those and in both privacy sets.
	    errCodesNeedingRetry.add(Integer.valueOf(1015));
	    errCodesNeedingRetry.add(Integer.valueOf(1051));
	    errCodesNeedingRetry.add(Integer.valueOf(1064));
	    errCodesNeedingRetry.add(Integer.valueOf(1016));
	    errCodesNeedingRetry.add(Integer.valueOf(1087));
	    errCodesNeedingRetry.add(Integer.valueOf(1086));
	    errCodesNeedNetwork.add(Integer.valueOf(1031));
	    errCodesNeedNetwork.add(Integer.valueOf(1032));
	    errCodesNeedNetwork.add(Integer.valueOf(1036));
	    errCodesNeedNetwork.add(Integer.valueOf(1002));
	    errCodesNeedNetwork.add(Integer.valueOf(1001));
	    errCodesNeedNetwork.add(Integer.valueOf(1009));
	    errCodesNeedNetwork.add(Integer.valueOf(1008));
	    errCodesNeedNetwork.add(Integer.valueOf(1051));
	    errCodesNeedNetwork.add(Integer.valueOf(1052));
	    errCodesNeedNetwork.add(Integer.valueOf(1050));
	    errCodesNeedNetwork.add(Integer.valueOf(1042));
	    errCodesNeedNetwork.add(Integer.valueOf(1079));
	    errCodesNeedNetwork.add(Integer.valueOf(1078));
	    errCodesNeedNetwork.add(Integer.valueOf(1063));
	    errCodesNeedNetwork.add(Integer.valueOf(1065));
	    errCodesNeedNetwork.add(Integer.valueOf(1060));
	    errCodesNeedNetwork.add(Integer.valueOf(1061));
	    errCodesNeedNetwork.add(Integer.valueOf(1062));
	    errCodesNeedNetwork.add(Integer.valueOf(1080));
	    errCodesNeedNetwork.add(Integer.valueOf(2201));
	    errCodesNeedNetwork.add(Integer.valueOf(2202));
	    errCodesNeedNetwork.add(Integer.valueOf(1081));
	    errCodesNeedNetwork.add(Integer.valueOf(1082));
	    errCodesNeedNetwork.add(Integer.valueOf(1083));
	    errCodesNeedNetwork.add(Integer.valueOf(1084));
	    errCodesNeedNetwork.add(Integer.valueOf(1085));
	    errCodesSkipNetwork.add(Integer.valueOf(1003));
	    errCodesSkipNetwork.add(Integer.valueOf(1009));
	    errCodesSkipNetwork.add(Integer.valueOf(1008));
	    errCodesSkipNetwork.add(Integer.valueOf(1016));
	    errCodesSkipNetwork.add(Integer.valueOf(1012));
	    errCodesSkipNetwork.add(Integer.valueOf(1015));
	    errCodesSkipNetwork.add(Integer.valueOf(1013));
	    errCodesSkipNetwork.add(Integer.valueOf(1064));
	    errCodesSkipNetwork.add(Integer.valueOf(1081));
	    errCodesPermissionPrompt.add(Integer.valueOf(1050));
	    errCodesPermissionPrompt.add(Integer.valueOf(1051));
	    // These codes, with those in privacyExemptCodesB below, are the ones the handler checks
	    // before starting PrivacyModeTask.
	    privacyExemptCodesA.add(Integer.valueOf(1003));
	    privacyExemptCodesA.add(Integer.valueOf(1005));
	    privacyExemptCodesA.add(Integer.valueOf(1012));
	    privacyExemptCodesA.add(Integer.valueOf(1007));
	    privacyExemptCodesA.add(Integer.valueOf(1011));
	    privacyExemptCodesA.add(Integer.valueOf(2201));
	    privacyExemptCodesA.add(Integer.valueOf(2202));
	    privacyExemptCodesA.add(Integer.valueOf(1081));
	    privacyExemptCodesB.add(Integer.valueOf(1002));
	    privacyExemptCodesB.add(Integer.valueOf(1001));
	    privacyExemptCodesB.add(Integer.valueOf(1009));
	    privacyExemptCodesB.add(Integer.valueOf(1008));
	    privacyExemptCodesB.add(Integer.valueOf(1042));
	    privacyExemptCodesB.add(Integer.valueOf(1078));
	    privacyExemptCodesB.add(Integer.valueOf(1010));
	    privacyExemptCodesB.add(Integer.valueOf(1013));
	    privacyExemptCodesB.add(Integer.valueOf(1081));
	  }

	  /**
	   * Reads configFileName from the app's files folder, or else from assets, parses it as
	   * CoreApiConfigBean and stores the values in preferences. SEED_RANDOM and SHOW_PRIVACY_MODE
	   * are set only when they are still empty.
	   */
	  public static void loadConfig(Context context) throws SignetException {
	    String line;
	    StringBuilder builder = new StringBuilder();
	    try {
	      AssetManager assets = context.getAssets();
	      // A file of this name in the app's files folder, which the host may write, stands in for the asset.
	      File local = new File(context.getFilesDir(), configFileName);
	      // isFile() picks the local copy when it exists as a regular file; otherwise the asset is
	      // opened.
	      BufferedReader reader = new BufferedReader(new InputStreamReader(local.isFile() ? new FileInputStream(local) : assets.open(configFileName)));
	      // Lines are joined without line breaks, which changes nothing in JSON outside string
	      // values.
	      while ((line = reader.readLine()) != null) {
	        builder.append(line);
	      }
	      reader.close();
	    } catch (IOException e) {
	      // Any read error, including one from the local file, is reported as a missing config
	      // file under assets.
	      throw new SignetException("assets目录下配置文件缺失");
	    }

	    String configJson = builder.toString();
	    Log.e("configJson",configJson);
	    CoreApiConfigBean configBean = JsonUtil.fromJson(configJson, CoreApiConfigBean.class);

	    // trim() is called on each of these config values, so each must be present in the JSON or
	    // a NullPointerException is thrown.
	    PrefsUtil.putValue(context, "APP_ID", configBean.getAppId().trim());

	    PrefsUtil.putValue(context, "QR_CODE_SERV_URL", configBean.getQrCodeServUrl().trim());

	    // A URL with "/MSSPServer/" anywhere in it is stored trimmed as it is; otherwise
	    // "/MSSPServer/" is added after the trimmed value.
	    if (!configBean.getSignetServUrl().contains("/MSSPServer/")) {
	      PrefsUtil.putValue(context, "SERV_URL", configBean.getSignetServUrl().trim() + "/MSSPServer/");
	    }
	    else {
	      PrefsUtil.putValue(context, "SERV_URL", configBean.getSignetServUrl().trim());
	    }

	    PrefsUtil.putValue(context, "USE_SELF_SIGN_CERT", configBean.getUseSelfSignCert().trim());

	    // The comparison ignores case, so "TRUE" also loads the trusted certs from
	    // ResultDispatcher.loadCerts.
	    if ((!StringUtil.isEmpty(configBean.getUseSelfSignCert())) && (configBean.getUseSelfSignCert().equalsIgnoreCase("true")))
	    {
	      try {
	        // Any failure is rethrown as SignetException with only its message, after the
	        // preferences above have already been written.
	        CertUtil.initTrustCerts(ResultDispatcher.loadCerts(context));
	      } catch (Exception e) {
	        throw new SignetException(e.getMessage());
	      }
	    }

	    // The 32-character seed is made only when none is stored, so it stays the same across
	    // later loads.
	    if (StringUtil.isEmpty(PrefsUtil.getValue(context, "SEED_RANDOM"))) {
	      PrefsUtil.putValue(context, "SEED_RANDOM", RandomUtil.randomString(32));
	    }

	    // Setting the default only when empty keeps any value from setShowPrivacyMode. The default
	    // "0" turns on the privacy check in the handler.
	    if (StringUtil.isEmpty(PrefsUtil.getValue(context, "SHOW_PRIVACY_MODE"))) {
	      PrefsUtil.putValue(context, "SHOW_PRIVACY_MODE", String.valueOf(0));
	    }
 	  }
}
