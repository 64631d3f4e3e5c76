package cn.org.bjca.signet.component.core.callback;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.enums.FindBackType;
import cn.org.bjca.signet.component.core.enums.IdCardType;
import cn.org.bjca.signet.component.core.session.SessionData;
import cn.org.bjca.signet.component.core.util.PrefsUtil;

/**
 * Finds back (or registers) the person with this name and identity document on this device
 * (request 1011): the identity goes to SessionData.userInfo (USER_NAME, USER_ID_CARD_TYPE,
 * USER_ID_CARD_NUMBER). On success the answer carries the user's msspId, the configuration's
 * CURRENT_MSSP_ID.
 */
public abstract class FindBackUserCallBack extends SignetBaseCallBack {

  private final String name;
  private final String idCardNumber;
  private final IdCardType idCardType;

  public FindBackUserCallBack(Context context, String name, String idCardNumber, IdCardType idCardType) {
    super(context, 1011, null);
    this.name = name;
    this.idCardNumber = idCardNumber;
    this.idCardType = idCardType;
    bundle.putString("BUNDLE_KEY_FINDBACK_BY_SIGNET", FindBackType.FINDBACK_USER.toString());
  }

  public abstract void onFindBackResult(FindBackUserResult result);

  @Override
  void keepSessionData() {
    SessionData.userInfo.put("USER_NAME", name);
    SessionData.userInfo.put("USER_ID_CARD_TYPE", String.valueOf(idCardType));
    SessionData.userInfo.put("USER_ID_CARD_NUMBER", idCardNumber);
  }

  @Override
  SignetBaseResult newResult() {
    FindBackUserResult result = new FindBackUserResult();
    if (succeeded()) {
      result.setMsspID(PrefsUtil.getConfig(context, "CURRENT_MSSP_ID"));
    }
    return result;
  }

  @Override
  void handResult(SignetBaseResult result) {
    onFindBackResult((FindBackUserResult) result);
  }
}
