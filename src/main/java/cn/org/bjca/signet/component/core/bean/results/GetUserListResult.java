package cn.org.bjca.signet.component.core.bean.results;

import java.util.HashMap;

/**
 * getUserList's answer: msspId -> user name of every user stored on this device.
 */
public class GetUserListResult extends SignetBaseResult {

  private HashMap<String, String> userListMap;

  public HashMap<String, String> getUserListMap() {
    return userListMap;
  }

  public void setUserListMap(HashMap<String, String> userListMap) {
    this.userListMap = userListMap;
  }
}
