/*
 * Persists the signed-in user's session values (token, ids, profile strings, push registration id,
 * a date and a login string) as separate string entries in the PreferenceStore obtained from
 * AppContext, one key constant per value. Every String setter except setExtraData turns null into
 * an empty string, and every String getter asks for an empty-string default and maps null to
 * empty, so callers of those getters never receive null. The extra-data pair stores a raw JSON
 * string and reads it back as an AuthExtraData object. isLoggedIn derives the login state only
 * from the stored token.
 */
package cn.talrolor.lib.util.utils;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.io.PreferenceStore;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.text.StringUtils2;

public class AuthStorage {
    /**
     * Preference key for each stored value; changing a key's text leaves values saved under the
     * old key unreadable through this class.
     */
    private static final String authToken = "auth_token";//token
    private static final String userId = "key_userId";//用户id
    private static final String extraData = "key_extra_data";//其他基本信息
    private static final String regId = "key_regid";//推送信息
    private static final String date = "key_date";
    private static final String userInfo = "key_user_info";
    private static final String login = "key_login";
    private static final String userName = "key_user_name";//用户名
    private static final String userPhone = "key_user_phone";//用户电话
    private static final String userRole = "key_user_role";//用户角色
    private static final String userCompany = "key_user_company";//用户所在公司

    private static final String deviceId = "key_deviceId";//设备id
    private static final String licenseNumber = "key_license_number";
    /**
     * Storing null as empty keeps getDeviceId returning empty rather than null; the same
     * null-to-empty rule is repeated in every String setter below except setExtraData.
     */
    public static void  setDeviceId(String value){
        if (value == null) {
            value = "";
        }
        PreferenceStore.getInstance(AppContext.getContext()).putString(deviceId, value);

    }
    public static String  getDeviceId(){
        // The empty default covers a key that was never written, and the null check after it keeps
        // the returned value non-null as well.
        String result = PreferenceStore.getInstance(AppContext.getContext()).getString(deviceId, "");
        if (result == null) {
            result = "";
        }
        return result;
    }
    public static void  setUserCompany(String value){
        if (value == null) {
            value = "";
        }
        PreferenceStore.getInstance(AppContext.getContext()).putString(userCompany, value);

    }
    public static String  getUserCompany(){
        String result = PreferenceStore.getInstance(AppContext.getContext()).getString(userCompany, "");
        if (result == null) {
            result = "";
        }
        return result;
    }

    public static void  setUserRole(String value){
        if (value == null) {
            value = "";
        }
        PreferenceStore.getInstance(AppContext.getContext()).putString(userRole, value);
    }
    public static String  getUserRole(){
        String result = PreferenceStore.getInstance(AppContext.getContext()).getString(userRole, "");
        if (result == null) {
            result = "";
        }
        return result;
    }

    public static void  setUserPhone(String value){
        if (value == null) {
            value = "";
        }
        PreferenceStore.getInstance(AppContext.getContext()).putString(userPhone, value);
    }
    public static String  getUserPhone(){
        String result = PreferenceStore.getInstance(AppContext.getContext()).getString(userPhone, "");
        if (result == null) {
            result = "";
        }
        return result;
    }
 
    public static void  setUserName(String value){
        if (value == null) {
            value = "";
        }
        PreferenceStore.getInstance(AppContext.getContext()).putString(userName, value);

    }
    public static String  getUserName(){
        String result = PreferenceStore.getInstance(AppContext.getContext()).getString(userName, "");
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * The user info is kept as one opaque string; nothing here parses it, unlike getExtraData.
     */
    public static void  setUserInfo(String value){
        if (value == null) {
            value = "";
        }
        PreferenceStore.getInstance(AppContext.getContext()).putString(userInfo, value);

    }
    public static String  getUserInfo(){
        String result = PreferenceStore.getInstance(AppContext.getContext()).getString(userInfo, "");
        if (result == null) {
            result = "";
        }
        return result;
    }

 

    public static void  setDate(String value){
        if (value == null) {
            value = "";
        }
        PreferenceStore.getInstance(AppContext.getContext()).putString(date, value);

    }
    public static String  getDate(){
        String result = PreferenceStore.getInstance(AppContext.getContext()).getString(date, "");
        if (result == null) {
            result = "";
        }
        return result;
    }


    /**
     * Passing null or an empty string here clears the token, which makes isLoggedIn return false
     * on its next call.
     */
    public static void  setAuthToken(String value){
        if (value == null) {
            value = "";
        }

        PreferenceStore.getInstance(AppContext.getContext()).putString(authToken, value);

    }

    public static String  getAuthToken(){
        String result = PreferenceStore.getInstance(AppContext.getContext()).getString(authToken, "");
        if (result == null) {
            result = "";
        }
        return result;
    }

    public static boolean isLoggedIn(){
        // Login state is inferred from the token alone: after setAuthToken(null) the stored value
        // is empty and this returns false, while any non-empty token returns true; no other key is
        // consulted.
        return !StringUtils2.isEmpty(getAuthToken());
    }
 
    public static void  setRegId(String value){
        if (value == null) {
            value = "";
        }

        PreferenceStore.getInstance(AppContext.getContext()).putString(regId, value);

    }

    public static String  getRegId(){
        String result = PreferenceStore.getInstance(AppContext.getContext()).getString(regId, "");
        if (result == null) {
            result = "";
        }
        return result;
    }
    public static void  setUserId(String value){
        if (value == null) {
            value = "";
        }

        PreferenceStore.getInstance(AppContext.getContext()).putString(userId, value);

    }

    public static String  getUserId(){
        String result = PreferenceStore.getInstance(AppContext.getContext()).getString(userId, "");
        if (result == null) {
            result = "";
        }
        return result;
    }
    /**
     * The string is stored exactly as given; it is expected to be JSON that getExtraData can turn
     * into an AuthExtraData.
     */
    public static void setExtraData(String str) {
        PreferenceStore.getInstance(AppContext.getContext()).putString(extraData, str);
    }

    /**
     * Never returns null: an absent or empty entry, or a parse that yields null, each produce a
     * new default AuthExtraData.
     */
    public static AuthExtraData getExtraData() {
        PreferenceStore store = PreferenceStore.getInstance(AppContext.getContext());
        AuthExtraData extraData = null;
        // The local variable extraData shadows the key field of the same name, so the key has to
        // be referenced as AuthStorage.extraData here.
        String extraJson = store.getString(AuthStorage.extraData, null);
        if (StringUtils.isNotEmpty(extraJson)) {
            extraData = JsonUtils.parseObject(extraJson, AuthExtraData.class);
        }
        if (extraData == null) {
            extraData = new AuthExtraData();
        }
        return extraData;
    }
    public static void  setLogin(String value){
        if (value == null) {
            value = "";
        }

        PreferenceStore.getInstance(AppContext.getContext()).putString(login, value);

    }

    public static String  getLogin(){
        String result = PreferenceStore.getInstance(AppContext.getContext()).getString(login, "");
        if (result == null) {
            result = "";
        }
        return result;
    }
}
