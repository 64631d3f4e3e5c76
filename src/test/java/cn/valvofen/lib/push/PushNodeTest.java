package cn.valvofen.lib.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.talrolor.lib.util.io.PreferenceUtils;
import cn.valvofen.lib.push.model.PushMessage;
import cn.valvofen.lib.push.receiver.PushReceiver;

@RunWith(RobolectricTestRunner.class)
public class PushNodeTest {

    /** With the user's consent the module registers; a message that arrives and is clicked reaches the app's receiver. */
    @Test
    public void withConsentItRegistersAndHandsMessagesToTheReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        Recorder recorder = new Recorder();
        PushManager.getInstance().setReceiver(recorder);
        PreferenceUtils.putBoolean(app, "policy", true);
        new PushNode().onCreate(app, app.getPackageName(), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(recorder.regId);

        MiPushMessage message = new MiPushMessage();
        message.setContent("您有一条新的审批消息");
        message.setExtra(Collections.singletonMap("url", "/message/list"));
        MiPushClient.pushMessage(app, message);
        MiPushClient.clickMessage(app, message);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, recorder.messages.size());
        assertEquals("/message/list", recorder.messages.get(1).getExtra().get("url"));
    }

    private static class Recorder implements PushReceiver {
        String regId;
        final List<PushMessage> messages = new ArrayList<>();

        @Override
        public void onRegisterSuccess(String regId) {
            this.regId = regId;
        }

        @Override
        public void onRegisterTextView(PushMessage message) {
            messages.add(message);
        }

        @Override
        public void onReceivePush(PushMessage message) {
            messages.add(message);
        }
    }
}
