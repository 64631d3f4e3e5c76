/*
 * The test checks that SignetCoreApi.useCoreFunc lets only one request run at a time, by
 * inspecting the intents it starts; no screen is built. A second call, made while the first
 * request is open, starts nothing. When the first callback's onSignetResult runs, it builds its
 * SignDataResult from ERR_CODE and ERR_MSG in SessionData.resultMap and frees the way for the next
 * request.
 */
package cn.org.bjca.signet.component.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;
import cn.org.bjca.signet.component.core.session.SessionData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignetCoreApiTest {

  /**
   * Results are appended in the order in which the callbacks deliver them.
   */
  private final List<SignDataResult> results = new ArrayList<>();

  @Test
  public void useCoreFuncStartsOneRequestAtATime() {
    Application app = RuntimeEnvironment.getApplication();
    SignDataCallBack first = callBack(app, "job-1");
    SignetCoreApi.useCoreFunc(first);
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals("cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity", started.getComponent().getClassName());
    // 1001 is the request code that the sign-data callback puts in the intent.
    assertEquals(1001, started.getIntExtra("BUNDLE_KEY_REQ_CODE", 0));
    assertEquals("u1", started.getStringExtra("BUNDLE_KEY_MSSP_ID"));
    assertEquals("job-1", started.getStringExtra("BUNDLE_KEY_SIGN_ID"));

    SignetCoreApi.useCoreFunc(callBack(app, "job-2"));
    // The refused call leaves no intent behind, so the queue is empty.
    assertNull(shadowOf(app).getNextStartedActivity());

    // The signing screen ends the request so (message 2110).
    SessionData.resultMap.put("ERR_CODE", "0x11000001");
    SessionData.resultMap.put("ERR_MSG", "用户取消操作");
    // onSignetResult reads the two values just put into the session map.
    first.onSignetResult();
    assertEquals("0x11000001", results.get(0).getErrCode());

    SignDataCallBack third = callBack(app, "job-3");
    SignetCoreApi.useCoreFunc(third);
    assertEquals("job-3", shadowOf(app).getNextStartedActivity().getStringExtra("BUNDLE_KEY_SIGN_ID"));
    // Ending the third request as well keeps the one-at-a-time guard from staying taken.
    third.onSignetResult();
  }

  private SignDataCallBack callBack(Application app, String signId) {
    return new SignDataCallBack(app, "u1", signId) {
      @Override
      public void onSignDataResult(SignDataResult result) {
        results.add(result);
      }
    };
  }
}
