package com.gardevik.appproduct.frament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardevik.appproduct.run.AppHost;
import com.gardevik.appproduct.run.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.talrolor.lib.qrcode.activity.QRCodeScanActivity;

/**
 * The home page's scan button, as the start command drives it: the camera is asked for, then the scanner
 * opens and takes a bid-opening code to its bind page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFramentScanTest {

    @Test
    public void scanButtonAsksForTheCameraThenScans() throws Exception {
        AppHost host = new AppHost();
        try {
            host.launchToHome();
            host.click("home_go_login_tv");
            Steps.perform(host, "login:zhangsan/123456");
            host.waitFor(1500);
            host.click("home_qrcode");
            Steps.perform(host, "allow");
            assertTrue(host.top() instanceof QRCodeScanActivity);
            assertEquals(1, host.top().getIntent().getIntExtra("actionType", 0));
            Steps.perform(host, "showqr:APP_ANGEL?bidPackageCode=BD-2024-001&qrCodeType=6");
            host.waitFor(1500);
            assertTrue(host.webUrl(), host.webUrl().contains("/qrCode/scanBind?systemInfo=GCJS&qrCodeType=6&entname="));
        } finally {
            host.stop();
        }
    }
}
