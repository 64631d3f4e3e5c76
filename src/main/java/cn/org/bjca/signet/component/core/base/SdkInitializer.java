package cn.org.bjca.signet.component.core.base;

import android.content.Context;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.Security;

/**
 * Run at the start of every core request: the SM2 / SM3 / SM4 algorithms the SDK's keys and
 * signatures use come from the BouncyCastle provider, registered here once per process.
 */
public final class SdkInitializer {

  private static final SdkInitializer INSTANCE = new SdkInitializer();

  private SdkInitializer() {
  }

  public static SdkInitializer getInstance() {
    return INSTANCE;
  }

  public void init(Context context) {
    if (!(Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) instanceof BouncyCastleProvider)) {
      Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
      Security.addProvider(new BouncyCastleProvider());
    }
  }
}
