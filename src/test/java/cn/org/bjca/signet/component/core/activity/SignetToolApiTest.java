/*
 * Before each test, seven certificate entries, a user name and a handwriting image for user "u1"
 * are written to CertStore under "_"-prefixed keys. Each test calls a static SignetToolApi method
 * and compares its answer with what is stored. The tests cover filtering certificates by type,
 * clearing them, parsing a PEM resource, the device id and its permission, the user list, and
 * moving legacy preferences into the store once. Cleared or unknown entries read back as empty
 * strings, not null.
 */
package cn.org.bjca.signet.component.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cn.org.bjca.signet.component.core.bean.results.AnalyzeCertResult;
import cn.org.bjca.signet.component.core.bean.results.GetCertResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.enums.CertType;
import cn.org.bjca.signet.component.core.storage.CertStore;
import cn.org.bjca.signet.component.core.util.PrefsUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignetToolApiTest {

  /**
   * Four online and three offline types; every one is stored as "_" plus the type name.
   */
  private static final String[] CERT_TYPES = { "RSA_SIGN_CERT", "RSA_AUTH_CERT", "SM2_SIGN_CERT", "SM2_AUTH_CERT",
      "RSA_OFFLINE_SIGN_CERT", "SM2_OFFLINE_SIGN_CERT", "SM2_OFFLINE_AUTH_CERT" };

  private Application app;

  @Before
  public void storeUser() throws Exception {
    app = RuntimeEnvironment.getApplication();
    for (String type : CERT_TYPES) {
      CertStore.getInstance(app).putValue("u1", "_" + type, "cert of " + type);
    }
    CertStore.getInstance(app).putValue("u1", "_USER_NAME", "张三");
    CertStore.getInstance(app).putValue("u1", "_HANDWRITE_IMG", "aW1hZ2U=");
  }

  @Test
  public void getUserCertReturnsTheStoredCertificatesByType() {
    Map<CertType, String> online = SignetToolApi.getUserCert(app, "u1", CertType.ALL_CERT).getUserCertMap();
    // ALL_CERT gives only the four online certificates; the offline ones are left out.
    assertEquals(4, online.size());
    assertEquals("cert of RSA_AUTH_CERT", online.get(CertType.RSA_AUTH_CERT));
    assertEquals("cert of SM2_SIGN_CERT", online.get(CertType.SM2_SIGN_CERT));

    GetCertResult offline = SignetToolApi.getUserCert(app, "u1", CertType.ALL_OFFLINE_CERT);
    assertEquals("0x00000000", offline.getErrCode());
    // Only two of the three stored offline entries are returned for ALL_OFFLINE_CERT.
    assertEquals(2, offline.getUserCertMap().size());
    assertEquals("cert of SM2_OFFLINE_SIGN_CERT", offline.getUserCertMap().get(CertType.SM2_OFFLINE_SIGN_CERT));

    Map<CertType, String> one = SignetToolApi.getUserCert(app, "u1", CertType.SM2_AUTH_CERT).getUserCertMap();
    assertEquals(1, one.size());
    assertEquals("cert of SM2_AUTH_CERT", one.get(CertType.SM2_AUTH_CERT));
  }

  @Test
  public void clearCertClearsByTypeAndRefusesOtherTypes() throws Exception {
    // Clearing a single type is refused with this code, and the user keeps all certificates.
    SignetBaseResult refused = SignetToolApi.clearCert(app, "u1", CertType.SM2_SIGN_CERT);
    assertEquals("0x12100000", refused.getErrCode());
    assertTrue(CertStore.getInstance(app).hasCert("u1"));

    assertEquals("0x00000000", SignetToolApi.clearCert(app, "u1", CertType.ALL_OFFLINE_CERT).getErrCode());
    // The cleared offline entry reads as an empty string, while the online certificates are
    // untouched.
    assertEquals("", CertStore.getInstance(app).getValue("u1", "_SM2_OFFLINE_AUTH_CERT"));
    assertEquals("cert of SM2_SIGN_CERT", CertStore.getInstance(app).getValue("u1", "_SM2_SIGN_CERT"));

    assertEquals("0x00000000", SignetToolApi.clearCert(app, "u1", CertType.ALL_CERT).getErrCode());
    assertFalse(CertStore.getInstance(app).hasCert("u1"));
    // After ALL_CERT is cleared, lookups return "" and the user drops out of the user list.
    assertEquals("", SignetToolApi.getUserCert(app, "u1", CertType.SM2_SIGN_CERT).getUserCertMap().get(CertType.SM2_SIGN_CERT));
    assertTrue(SignetToolApi.getUserList(app).getUserListMap().isEmpty());
  }

  @Test
  public void analyzeCertReadsTheCertificateFields() throws Exception {
    String pem;
    try (InputStream in = getClass().getResourceAsStream("/signet/user1-cert.pem")) {
      pem = new Scanner(in, StandardCharsets.US_ASCII.name()).useDelimiter("\\A").next();
    }
    // Removing the BEGIN and END lines leaves the base64 body that analyzeCert takes.
    String base64 = pem.replaceAll("-----[A-Z ]+-----", "");

    AnalyzeCertResult result = SignetToolApi.analyzeCert(base64);

    assertEquals("0x00000000", result.getErrCode());
    Map<String, String> info = result.getInfoMap();
    assertEquals("user1", info.get("user"));
    // UID and SN are answered as decimal strings.
    assertEquals("42", info.get("UID"));
    assertEquals("4660", info.get("SN"));
    assertEquals("SHA256withECDSA", info.get("algo"));
    assertTrue(info.get("issuer").contains("O=Signet Test CA"));
    // notAfter is formatted as "yyyy-MM-dd HH:mm:ss".
    assertTrue(info.get("notAfter").matches("2036-12-1\\d \\d\\d:\\d\\d:\\d\\d"));
    // Base64 that does not decode to a certificate gives the parse error code instead of a map.
    assertEquals("0x12200000", SignetToolApi.analyzeCert("bm90IGEgY2VydA==").getErrCode());
  }

  @Test
  public void getSignImageReturnsTheStoredImage() {
    assertEquals("aW1hZ2U=", SignetToolApi.getSignImage(app, "u1").getSignImageSrc());
    // An unknown user gives an empty image, not an error.
    assertEquals("", SignetToolApi.getSignImage(app, "u2").getSignImageSrc());
  }

  @Test
  public void getDeviceIdNeedsThePhoneStatePermission() {
    // Without READ_PHONE_STATE, both the code and the message say that the permission is missing.
    assertEquals("0x14100001", SignetToolApi.getDeviceId(app).getErrCode());
    assertEquals("为正确使用功能，请开启设备信息或电话权限", SignetToolApi.getDeviceId(app).getErrMsg());

    shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
    String deviceId = SignetToolApi.getDeviceId(app).getDeviceId();
    assertFalse(deviceId.isEmpty());
    // Two calls give the same id, so it is stable once the permission is granted.
    assertEquals(deviceId, SignetToolApi.getDeviceId(app).getDeviceId());

    PrefsUtil.putLegacyValue(app, "KEY_SEED_RANDOM", "seed of SDK 2.1");
    // When the legacy seed key is present, a fixed suffix is appended to the same id.
    assertEquals(deviceId + "SIGNET_SDK2.1", SignetToolApi.getDeviceId(app).getDeviceId());
  }

  @Test
  public void getUserListNamesTheStoredUsers() throws Exception {
    // This user has a certificate but no stored name, so it is listed with an empty name.
    CertStore.getInstance(app).putValue("ENA_7", "_SM2_SIGN_CERT", "enterprise cert");

    Map<String, String> users = SignetToolApi.getUserList(app).getUserListMap();

    assertEquals(2, users.size());
    assertEquals("张三", users.get("u1"));
    assertEquals("", users.get("ENA_7"));
  }

  @Test
  public void legacyDataIsMovedOnce() {
    PrefsUtil.putLegacyValue(app, "KEY_USER_LIST", "{\"old1\":\"李四\"}");
    PrefsUtil.putLegacyValue(app, "old1_SM2_SIGN_CERT", "legacy cert");

    assertEquals("李四", SignetToolApi.getUserList(app).getUserListMap().get("old1"));
    // The legacy user list is emptied once it has been moved into the store.
    assertEquals("", PrefsUtil.getLegacyValue(app, "KEY_USER_LIST"));

    PrefsUtil.putLegacyValue(app, "old1_SM2_SIGN_CERT", "changed afterwards");
    // A legacy value changed after the move is ignored; the copy in the store wins.
    assertEquals("legacy cert",
        SignetToolApi.getUserCert(app, "old1", CertType.SM2_SIGN_CERT).getUserCertMap().get(CertType.SM2_SIGN_CERT));
  }
}
