/*
 * loadConfig reads the config asset named by configFileName into preferences: the app id, both
 * server URLs and the privacy mode. The first load creates a 32-character seed, and a later load
 * keeps it. A missing asset throws SignetException with a fixed message.
 */
package cn.org.bjca.signet.component.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import cn.org.bjca.signet.component.core.base.SignetException;
import cn.org.bjca.signet.component.core.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignetConfigLoaderTest {

  @Test
  public void loadConfigReadsTheAssetAndFailsWithoutIt() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    SignetConfigLoader.loadConfig(app);

    assertEquals("APP_XAHYZ_SIGNET", PrefsUtil.getValue(app, "APP_ID"));
    assertEquals("http://127.0.0.1:25190/MSSPServer/", PrefsUtil.getValue(app, "SERV_URL"));
    assertEquals("http://127.0.0.1:25190/QRServer/", PrefsUtil.getValue(app, "QR_CODE_SERV_URL"));
    assertEquals("0", PrefsUtil.getValue(app, "SHOW_PRIVACY_MODE"));
    String seed = PrefsUtil.getValue(app, "SEED_RANDOM");
    assertEquals(32, seed.length());
    // The second load must keep the seed; otherwise the device id that depends on it could change.
    SignetConfigLoader.loadConfig(app);
    assertEquals(seed, PrefsUtil.getValue(app, "SEED_RANDOM"));

    String configFileName = SignetConfigLoader.configFileName;
    // configFileName is static, so it is put back in finally, where a failure here cannot leak it
    // into other tests.
    SignetConfigLoader.configFileName = "absent_config.json";
    try {
      SignetConfigLoader.loadConfig(app);
      fail("loaded a missing config");
    } catch (SignetException e) {
      assertEquals("assets目录下配置文件缺失", e.getMessage());
    } finally {
      SignetConfigLoader.configFileName = configFileName;
    }
  }
}
