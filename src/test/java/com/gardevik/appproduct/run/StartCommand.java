package com.gardevik.appproduct.run;

import static org.junit.Assume.assumeTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The start command (README): runs the app as Android would, under Robolectric, then performs the steps
 * of the system property "steps" (separated by ";;", see Steps), printing after each the top activity, the
 * texts shown, the URL the web view loaded and the script native last ran on it, and saving a screenshot
 * under target/start-command/.
 * Without "steps" (as in the test suite) it does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartCommand {

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps");
        assumeTrue("no steps given", steps != null);
        File shots = new File("target/start-command");
        AppHost host = new AppHost();
        try {
            host.launch();
            report(host, 0, "launch", shots);
            int n = 0;
            for (String step : steps.split(";;")) {
                if (step.trim().isEmpty()) {
                    continue;
                }
                n++;
                try {
                    Steps.perform(host, step.trim());
                } catch (Exception e) {
                    System.out.println("step failed: " + e);
                    report(host, n, step.trim(), shots);
                    throw e;
                }
                report(host, n, step.trim(), shots);
            }
        } finally {
            host.stop();
        }
    }

    /** How many toasts had been shown at the last report. */
    private static int toasts;

    private static void report(AppHost host, int n, String step, File shots) throws Exception {
        Activity top = host.top();
        File shot = host.screenshot(new File(shots, String.format("%02d.png", n)));
        System.out.println("== step " + n + ": " + step);
        System.out.println("activity: " + (top == null ? "none" : top.getClass().getName()));
        System.out.println("texts: " + host.visibleTexts());
        System.out.println("web view url: " + host.webUrl());
        System.out.println("script run on the page: " + host.webScript());
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("screenshot: " + (shot == null ? "none" : shot.getPath()));
    }
}
