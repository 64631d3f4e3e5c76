/*
 * Builds JSON command requests for a remote service and posts each one to a single URL with a
 * shared header map. The commands cover certificate lookup, sign info, registration, login,
 * password change, secret key retrieval, certificate upload, key deletion and info lookup. Each
 * request method checks its arguments and fills a RequestInfo or RequestSignInfo with the package
 * name, current secret key, a per-user device id and the company id. It then serialises that
 * object with Gson and starts a DownLoadDataThreadOkHttp with the expected reply bean class and a
 * handler. The static nested Handler subclasses turn message what 100 (obj holds the parsed bean)
 * or 102 (obj holds an error string) into listener callbacks. The URL, package name and company id
 * are fixed at construction, while the secret key and header map can be swapped between calls and
 * are read each time a request is built.
 */
package quatetix.saas.mobileshield.sdk.postinfo.define;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.LoginReturnDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.SecretKeyReturnDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.SignInfoListDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody.BusRegisterBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody.RequestInfo;
import quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody.RequestSignInfo;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.IInfoListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnYSListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ISecretKeyListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ISignInfoListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.utils.DownLoadDataThreadOkHttp;
import quatetix.saas.mobileshield.sdk.postinfo.utils.PostInfoLocalUtils;

/**
 * Every request method reads the fields at call time, so updateSecretKey, addHeader or setHeaders
 * affect only requests started after the change.
 */
public class PostModelimpl implements PostModel {
    /**
     * The same map object is handed to every request. A non-null constructor map or setHeaders
     * replaces it by reference, and addHeader mutates it in place, so a caller-supplied map is
     * written to by addHeader.
     */
    private Map<String, String> headers = new HashMap<>();
    private final String companyId;
    private final Context mContext;
    private final String packageName;
    /**
     * Not final so updateSecretKey can replace it; each request copies the current value into its
     * JSON body as secretKey.
     */
    private String secretKey;
    /**
     * Resolved once in the constructor; later changes to AddressConfig.post_url do not reach an
     * instance that already exists.
     */
    private String mPostRequestIp;


//对象初始化
    public PostModelimpl(@NonNull Context mContext, @NonNull String companyId, @NonNull String secretKey, Map<String, String> map) {

        this.mContext = mContext;
        this.companyId = companyId;
        this.secretKey = secretKey;

        // The package name is sent as appId in every request body.
        packageName = PostInfoLocalUtils.getPackageName(mContext);
        // Source order for the URL: a non-null AddressConfig.post_url wins, then the post_url
        // string resource, then the fixed address used when the resource lookup throws.
        if(AddressConfig.post_url!=null) {
            mPostRequestIp = AddressConfig.post_url;
        }else{
            try {
                mPostRequestIp = this.mContext.getResources().getString(R.string.post_url);
            }catch (Exception e){
                mPostRequestIp = "http://203.0.113.10:9080/MobileShield/mobileshield.do";
            }
        }

        // keep the default empty map when no headers are given, so addHeader works
        if (map != null) {
            this.headers = map;
        }
    }
    //对象初始化
    public PostModelimpl(@NonNull Context context, @NonNull String companyId, @NonNull String secretKey) {
        // Passing null keeps the default empty HashMap, so addHeader works on instances built this
        // way.
        this(context,companyId,secretKey,null);
    }

    @Keep
    public void updateSecretKey(String secretKey) {
        // Nothing is rebuilt here; the next request method call picks up the new key, while
        // requests already started keep the JSON they were built with.
        this.secretKey = secretKey;
    }

    @Keep
    public void addHeader(String key, String value) {
        // Needs a non-null current map; after setHeaders(null) this put throws
        // NullPointerException.
        this.headers.put(key, value);
    }

    @Keep
    public void setHeaders(Map<String, String> map) {
        // Stores the reference without copying, so entries the caller adds to the map later also
        // go out with requests started after that.
        this.headers = map;
    }

    @Override
    public void getCertInfo(@NonNull String username, int algLength, @NonNull String algType, @NonNull ICertListReturnListener listener) throws Exception {
        // Rejects the call before any network work. companyId is checked on every call because the
        // constructor stores it without checking for empty.
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) || PostInfoLocalUtils.parameterIsEmptyOrNull(username) || PostInfoLocalUtils.parameterIsEmptyOrNull(algType) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // Only RSA and SM2 are accepted. The comparison is case-sensitive, so "rsa" or "sm2" is
        // rejected.
        if(!"RSA".equals(algType) && !"SM2".equals(algType)){
            throw new Exception(" algType :"+algType + " does not support.");
        }
        // RSA must be 1024 or 2048 long. SM2 skips this check, and its length is never sent.
        if("RSA".equals(algType) && algLength != 1024 && algLength != 2048){
            throw new Exception("algorithm length:"+ algLength +" and algType:"+algType +" does not match.");
        }

        RequestInfo requestInfo = new RequestInfo();

        // Data is an inner, non-static class of RequestInfo, so it has to be created through an
        // instance with requestInfo.new Data().
        RequestInfo.Data data = requestInfo. new Data();
        data.appId = packageName;
        data.secretKey = secretKey;
        data.udid = BusinessLocalPublicUtils.getId(mContext, username);
        data.companyId = companyId;
        data.loginid = username;
        // Example: RSA with 2048 gives type "RSA2048", while SM2 gives just "SM2" whatever
        // algLength holds.
        if("SM2".equals(algType)){
            data.type = algType;
        } else {
            data.type = algType + algLength;
        }

        requestInfo.command = "certinfo";
        requestInfo.data = data;

        String requestInfoStr = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);
        // The bean class tells the download thread what to parse the reply into. It must match the
        // cast in the handler, here CertBaseDataBean; otherwise the handler's cast fails and it
        // reports the fixed error code.
        DownLoadDataThreadOkHttp okHttp = new DownLoadDataThreadOkHttp(mContext, "post", CertBaseDataBean.class);
        // The handler uses Handler's no-argument constructor, so it binds to the Looper of the
        // thread calling this method. Calling from a thread without a Looper throws, and callbacks
        // run on that caller's Looper thread.
        okHttp.setUrl(mPostRequestIp)
              .addParams(requestInfoStr)
              .setHandler(new CertBaseItemsHandler(mContext,listener))
              .setHeaders(headers)
              .start();
    }

    @Override
    public void getSignInfoList(@NonNull String username, @NonNull ISignInfoListReturnListener listener) throws Exception {
        // Same flow as getCertInfo but without algorithm fields; only companyId, username and
        // listener are required.
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) || PostInfoLocalUtils.parameterIsEmptyOrNull(username) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }


        RequestInfo requestInfo = new RequestInfo();

        RequestInfo.Data data = requestInfo. new Data();
        data.appId = packageName;
        data.secretKey = secretKey;
        data.loginid = username;
        data.udid = BusinessLocalPublicUtils.getId(mContext, username);
        data.companyId = companyId;

        requestInfo.command = "signinfo";
        requestInfo.data = data;

        String requestInfoStr = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);



        // The reply is parsed as SignInfoListDataBean and delivered whole through
        // SignInfoListHandler.
        DownLoadDataThreadOkHttp okHttp = new DownLoadDataThreadOkHttp(mContext, "post", SignInfoListDataBean.class);

        okHttp.setUrl(mPostRequestIp)
                .addParams(requestInfoStr)
                .setHandler(new SignInfoListHandler(mContext,listener))
                .setHeaders(headers)
                .start();
    }

    @Override
    public void saveSignInfo(@NonNull String username, String signStr, String algType, int algLength, @NonNull final ISecretKeyListener listener) throws Exception {
        // algType and algLength are not validated here, unlike in the certificate methods; only
        // the identity fields and signStr must be non-empty.
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(username) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(signStr) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }


        // RequestSignInfo's Data carries the signstr and clientType fields set below, which the
        // RequestInfo bodies in this class never set.
        RequestSignInfo requestInfo = new RequestSignInfo();

        RequestSignInfo.Data data = requestInfo.new Data();
        data.appId = packageName;
        data.secretKey = secretKey;
        data.loginid = username;
        data.udid = BusinessLocalPublicUtils.getId(mContext, username);
        data.companyId = companyId;
        data.signstr = signStr;
        // Concatenated as given: "SM2" with 256 gives "SM2256". Here SM2 keeps its length, unlike
        // data.type in the certificate methods, which drops it.
        data.clientType = algType+algLength;



        requestInfo.command = "savesigninfo";
        requestInfo.data = data;

        String requestInfoStr = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);



        // The reply is read as SecretKeyReturnDataBean, so a success hands its secretKey1 to the
        // ISecretKeyListener.
        DownLoadDataThreadOkHttp okHttp = new DownLoadDataThreadOkHttp(mContext, "post", SecretKeyReturnDataBean.class);

        okHttp.setUrl(mPostRequestIp)
                .addParams(requestInfoStr)
                .setHandler(new SecretKeyHandler(mContext,listener))
                .setHeaders(headers)
                .start();
    }



    @Override
    public void register(@NonNull String username, @NonNull String password, @NonNull String descrip, @NonNull String phone, @NonNull String mail, @NonNull final ILoginReturnListener listener) throws Exception {
        // All five user fields must be non-empty. descrip is sent as comname and mail as email.
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(username) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(password) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(descrip) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(phone) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(mail) ||
                listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }


        RequestInfo requestInfo = new RequestInfo();

        RequestInfo.Data data = requestInfo.new Data();
        data.appId = packageName;
        data.secretKey = secretKey;
        data.udid = BusinessLocalPublicUtils.getId(mContext, username);
        data.companyId = companyId;
        data.comname = descrip;
        data.phone = phone;
        data.email = mail;
        data.loginid = username;
        data.passwd = password;


        // With this overload a success carries no payload to the listener. The ISecretKeyListener
        // overload below sends the same fields with "regSecretKey" and returns a key instead.
        requestInfo.command = "register";
        requestInfo.data = data;

        String requestInfoStr = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);



        // LoginReturnDataBean is parsed but LoginHandler does not read it; only success or an
        // error string reaches the listener.
        DownLoadDataThreadOkHttp okHttp = new DownLoadDataThreadOkHttp(mContext, "post", LoginReturnDataBean.class);

        okHttp.setUrl(mPostRequestIp)
                .addParams(requestInfoStr)
                .setHandler(new LoginHandler(mContext,listener))
                .setHeaders(headers)
                .start();
    }
    /**
     * Same request body as the register overload above. The command is regSecretKey, and the reply
     * goes through SecretKeyHandler, so the listener receives secretKey1.
     */
    @Override
    public void register(@NonNull String username, @NonNull String password, @NonNull String descrip, @NonNull String phone, @NonNull String mail, @NonNull final ISecretKeyListener listener) throws Exception {
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(username) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(password) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(descrip) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(phone) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(mail) ||
                listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }


        RequestInfo requestInfo = new RequestInfo();

        RequestInfo.Data data = requestInfo.new Data();
        data.appId = packageName;
        data.secretKey = secretKey;
        data.udid = BusinessLocalPublicUtils.getId(mContext, username);
        data.companyId = companyId;
        data.comname = descrip;
        data.phone = phone;
        data.email = mail;
        data.loginid = username;
        data.passwd = password;


        requestInfo.command = "regSecretKey";
        requestInfo.data = data;

        String requestInfoStr = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);



        DownLoadDataThreadOkHttp okHttp = new DownLoadDataThreadOkHttp(mContext, "post", SecretKeyReturnDataBean.class);

        okHttp.setUrl(mPostRequestIp)
                .addParams(requestInfoStr)
                .setHandler(new SecretKeyHandler(mContext,listener))
                .setHeaders(headers)
                .start();
    }





    /**
     * Requires both passwords to be non-empty; they are not compared with each other before
     * sending.
     */
    @Override
    public void changePassword(@NonNull String username, @NonNull String oldPwd, @NonNull String newPwd, @NonNull final ISecretKeyListener listener) throws Exception {
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(username) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(oldPwd) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(newPwd) ||
                listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        RequestInfo requestInfo = new RequestInfo();

        RequestInfo.Data data = requestInfo.new Data();
        data.appId = packageName;
        data.secretKey = secretKey;
        data.udid = BusinessLocalPublicUtils.getId(mContext, username);
        data.companyId = companyId;
        data.loginid = username;
        // The old password goes in oldPwd, and the new one in passwd, the field that login and
        // register use for the current password.
        data.oldPwd = oldPwd;
        data.passwd = newPwd;


        requestInfo.command = "changePass";
        requestInfo.data = data;

        String requestInfoStr = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);



        // A success delivers the reply's secretKey1 to the listener. Whether it is stored is up to
        // the caller, through updateSecretKey.
        DownLoadDataThreadOkHttp okHttp = new DownLoadDataThreadOkHttp(mContext, "post", SecretKeyReturnDataBean.class);

        okHttp.setUrl(mPostRequestIp)
                .addParams(requestInfoStr)
                .setHandler(new SecretKeyHandler(mContext,listener))
                .setHeaders(headers)
                .start();
    }

    /**
     * Sends the credentials with command getSecretKey. The returned key only reaches the listener,
     * so call updateSecretKey with it if later requests should carry it.
     */
    @Override
    public void getSecretKey1(@NonNull String username, @NonNull String password, @NonNull final ISecretKeyListener listener) throws Exception {
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(username) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(password) ||
                listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        RequestInfo requestInfo = new RequestInfo();

        RequestInfo.Data data = requestInfo.new Data();
        data.appId = packageName;
        data.secretKey = secretKey;
        data.udid = BusinessLocalPublicUtils.getId(mContext, username);
        data.companyId = companyId;
        data.loginid = username;
        data.passwd = password;




        requestInfo.command = "getSecretKey";
        requestInfo.data = data;

        String requestInfoStr = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);



        DownLoadDataThreadOkHttp okHttp = new DownLoadDataThreadOkHttp(mContext, "post", SecretKeyReturnDataBean.class);

        okHttp.setUrl(mPostRequestIp)
                .addParams(requestInfoStr)
                .setHandler(new SecretKeyHandler(mContext,listener))
                .setHeaders(headers)
                .start();
    }

    /**
     * Only companyId is checked. The bean and listener are used as given, so a null bean fails
     * with NullPointerException at the first field write below.
     */
    @Override
    public void register(@NonNull BusRegisterBean requestInfo, @NonNull final ILoginReturnListener listener) throws Exception {
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId)
        ) {
            throw new Exception("parameterIsEmptyOrNull");
        }



        RequestInfo req = new RequestInfo();

        // Overwrites the caller's bean in place, so after the call its appId, secretKey, udid and
        // companyId hold this instance's values.
        requestInfo.appId = packageName;
        requestInfo.secretKey = secretKey;
        // The device id is computed from the login id already in the bean, so that has to be set
        // before calling.
        requestInfo.udid = BusinessLocalPublicUtils.getId(mContext, requestInfo.getLoginid());
        requestInfo.companyId = companyId;

        // The bean itself becomes the data payload, so all its own fields are serialised in place
        // of a RequestInfo.Data.
        req.data = requestInfo;

        req.command = "register";

        String requestInfoStr = new GsonBuilder().disableHtmlEscaping().create().toJson(req);



        DownLoadDataThreadOkHttp okHttp = new DownLoadDataThreadOkHttp(mContext, "post", LoginReturnDataBean.class);

        okHttp.setUrl(mPostRequestIp)
                .addParams(requestInfoStr)
                .setHandler(new LoginHandler(mContext,listener))
                .setHeaders(headers)
                .start();
    }

    @Override
    public void canRegisterUser(@NonNull String username,  @NonNull final ILoginReturnListener listener) throws Exception {
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(username) ||
                listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }


        // The local variable shares the class name. In the declaration type RequestInfo.Data still
        // names the nested class, but in RequestInfo.new Data(), RequestInfo.command and
        // RequestInfo.data the name refers to this variable.
        RequestInfo RequestInfo = new RequestInfo();

        RequestInfo.Data data = RequestInfo. new Data();
        data.appId = packageName;
        data.secretKey = secretKey;
        data.loginid = username;
        data.companyId = companyId;
        data.udid = BusinessLocalPublicUtils.getId(mContext, username);

        // verifyUser reports only success or an error string through LoginHandler; no payload
        // reaches the listener.
        RequestInfo.command = "verifyUser";
        RequestInfo.data = data;

        String requestInfoStr = new GsonBuilder().disableHtmlEscaping().create().toJson(RequestInfo);

        DownLoadDataThreadOkHttp okHttp = new DownLoadDataThreadOkHttp(mContext, "post", LoginReturnDataBean.class);

        okHttp.setUrl(mPostRequestIp)
                .addParams(requestInfoStr)
                .setHandler(new LoginHandler(mContext,listener))
                .setHeaders(headers)
                .start();
    }





    @Override
    public void login(@NonNull String username, @NonNull String passwd, @NonNull final ILoginReturnListener listener) throws Exception {
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(username) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(passwd) ||
                listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        RequestInfo requestInfo = new RequestInfo();

        RequestInfo.Data data = requestInfo. new Data();
        data.appId = packageName;
        data.secretKey = secretKey;
        data.loginid = username;
        data.passwd = passwd;
        data.companyId = companyId;
        data.udid = BusinessLocalPublicUtils.getId(mContext, username);

        requestInfo.command = "login";
        requestInfo.data = data;

        String requestInfoStr = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);



        DownLoadDataThreadOkHttp okHttp = new DownLoadDataThreadOkHttp(mContext, "post", LoginReturnDataBean.class);

        okHttp.setUrl(mPostRequestIp)
                .addParams(requestInfoStr)
                .setHandler(new LoginHandler(mContext,listener))
                .setHeaders(headers)
                .start();
    }

    /**
     * Sends the same "login" command and body as login. Only the handler differs: it passes the
     * parsed LoginReturnDataBean to the listener.
     */
    @Override
    public void loginYS(@NonNull String username, @NonNull String passwd, @NonNull final ILoginReturnYSListener listener) throws Exception {
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(username) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(passwd) ||
                listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        RequestInfo requestInfo = new RequestInfo();

        RequestInfo.Data data = requestInfo. new Data();
        data.appId = packageName;
        data.secretKey = secretKey;
        data.loginid = username;
        data.passwd = passwd;
        data.companyId = companyId;
        data.udid = BusinessLocalPublicUtils.getId(mContext, username);

        requestInfo.command = "login";
        requestInfo.data = data;

        String requestInfoStr = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);

        DownLoadDataThreadOkHttp okHttp = new DownLoadDataThreadOkHttp(mContext, "post", LoginReturnDataBean.class);

        okHttp.setUrl(mPostRequestIp)
                .addParams(requestInfoStr)
                .setHandler(new LoginHandlerYS(mContext,listener))
                .setHeaders(headers)
                .start();
    }

    /**
     * Algorithm checks match getCertInfo. The certificate and key strings are optional and are not
     * checked for empty.
     */
    @Override
    public void recordCert(@NonNull String username, int algLength, @NonNull String algType, int updateType, String encCertStr, String signCertStr,String encKeyStr,@NonNull final ILoginReturnListener listener) throws Exception {
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(username) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(algType) ||
                listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        if(!"RSA".equals(algType) && !"SM2".equals(algType)){
            throw new Exception(" algType :"+algType + " does not support.");
        }
        if("RSA".equals(algType) && algLength != 1024 && algLength != 2048){
            throw new Exception("algorithm length:"+ algLength +" and algType:"+algType +" does not match.");
        }


        RequestInfo requestInfo = new RequestInfo();

        RequestInfo.Data data = requestInfo. new Data();
        data.appId = packageName;
        data.secretKey = secretKey;
        data.loginid = username;
        data.companyId = companyId;
        data.udid = BusinessLocalPublicUtils.getId(mContext, username);
        if("SM2".equals(algType)){
            data.type = algType;
        } else {
            data.type = algType + algLength;
        }
        // Each optional field is assigned only when non-null, so a null argument leaves that Data
        // field at its default.
        if(encCertStr != null)
            data.encCert = encCertStr;
        if(encKeyStr != null)
            data.encPrivate = encKeyStr;
        if(signCertStr != null)
            data.signCert = signCertStr;
        // updateType is sent as its decimal text; for example 1 becomes "1".
        data.operType = String.valueOf(updateType);

        requestInfo.command = "updateCert";
        requestInfo.data = data;

        String requestInfoStr = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);



        // Success or failure is all the caller learns; the parsed reply is not passed on by
        // LoginHandler.
        DownLoadDataThreadOkHttp okHttp = new DownLoadDataThreadOkHttp(mContext, "post", LoginReturnDataBean.class);

        okHttp.setUrl(mPostRequestIp)
                .addParams(requestInfoStr)
                .setHandler(new LoginHandler(mContext,listener))
                .setHeaders(headers)
                .start();
    }


    /**
     * Same request shape as getCertInfo with command getCert. The reply is parsed into
     * CertInfoDataBean and handed to ICertInfoReturnListener.
     */
    @Override
    public void getCert(@NonNull String username,
                        int algLength, @NonNull String algType,@NonNull ICertInfoReturnListener listener) throws Exception {

        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(username) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(algType) ||
                listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        if(!"RSA".equals(algType) && !"SM2".equals(algType)){
            throw new Exception(" algType :"+algType + " does not support.");
        }
        if("RSA".equals(algType) && algLength != 1024 && algLength != 2048){
            throw new Exception("algorithm length:"+ algLength +" and algType:"+algType +" does not match.");
        }


        RequestInfo requestInfo = new RequestInfo();

        RequestInfo.Data data = requestInfo. new Data();
        data.appId = packageName;
        data.secretKey = secretKey;
        data.loginid = username;
        data.companyId = companyId;
        data.udid = BusinessLocalPublicUtils.getId(mContext, username);
        if("SM2".equals(algType)){
            data.type = algType;
        } else {
            data.type = algType + algLength;
        }


        requestInfo.command = "getCert";
        requestInfo.data = data;

        String requestInfoStr = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);


        DownLoadDataThreadOkHttp okHttp = new DownLoadDataThreadOkHttp(mContext, "post", CertInfoDataBean.class);

        okHttp.setUrl(mPostRequestIp)
                .addParams(requestInfoStr)
                .setHandler(new CertDataHandler(mContext, listener))
                .setHeaders(headers)
                .start();
    }

    /**
     * Parameters are final so the anonymous listener below can capture username and algType.
     */
    @Override
    public void deleteKey(@NonNull final String username, int algLength, @NonNull final String algType, @NonNull final ILoginReturnListener listener) throws Exception {
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(username) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(algType) ||
                listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if(!"RSA".equals(algType) && !"SM2".equals(algType)){
            throw new Exception(" algType :"+algType + " does not support.");
        }
        if("RSA".equals(algType) && algLength != 1024 && algLength != 2048){
            throw new Exception("algorithm length:"+ algLength +" and algType:"+algType +" does not match.");
        }

        RequestInfo requestInfo = new RequestInfo();

        RequestInfo.Data data = requestInfo. new Data();
        data.appId = packageName;
        data.secretKey = secretKey;
        data.loginid = username;
        data.companyId = companyId;
        data.udid = BusinessLocalPublicUtils.getId(mContext, username);
        if("SM2".equals(algType)){
            data.type = algType;
            // For SM2 the length feeds only the local deletion, fixed at 256, and the server sees
            // just "SM2". RSA uses the caller's 1024 or 2048 for both the type string and the
            // local deletion.
            algLength = 256;
        } else {
            data.type = algType + algLength;
        }

        requestInfo.command = "delKey";
        requestInfo.data = data;


        String requestInfoStr = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);

        // Copied into a final local because algLength is reassigned above, and an anonymous class
        // can capture only effectively final variables.
        final int finalAlgLength = algLength;
        // removes the locally stored key data once the server confirms the deletion
        ILoginReturnListener iLoginReturnListener = new ILoginReturnListener() {
            @Override
            public void onSuccess() throws Exception {
                // Local data is deleted before the caller hears of success. If deleteSerializeData
                // throws, the caller's onSuccess is skipped and LoginHandler only prints the
                // exception, so neither callback fires.
                PostInfoLocalUtils.deleteSerializeData(mContext, username, algType, finalAlgLength);
                listener.onSuccess();
            }

            @Override
            public void onError(String errorStr) {
                // An error reply skips the local deletion, so stored key data stays in place.
                listener.onError(errorStr);
            }
        };

        DownLoadDataThreadOkHttp okHttp = new DownLoadDataThreadOkHttp(mContext, "post", LoginReturnDataBean.class);

        // LoginHandler calls the wrapping listener, so the local deletion runs on the handler's
        // Looper thread.
        okHttp.setUrl(mPostRequestIp)
                .addParams(requestInfoStr)
                .setHandler(new LoginHandler(mContext, iLoginReturnListener))
                .setHeaders(headers)
                .start();

    }

    /**
     * Validated like the certificate methods. It sends command getInfo, and the reply is parsed as
     * InfoBaseDataBean for InfoDataHandler.
     */
    public void getPubKey(@NonNull String username,
                        int algLength, @NonNull String algType,@NonNull IInfoListener listener) throws Exception {

        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(username) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(algType) ||
                listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        if(!"RSA".equals(algType) && !"SM2".equals(algType)){
            throw new Exception(" algType :"+algType + " does not support.");
        }
        if("RSA".equals(algType) && algLength != 1024 && algLength != 2048){
            throw new Exception("algorithm length:"+ algLength +" and algType:"+algType +" does not match.");
        }


        RequestInfo requestInfo = new RequestInfo();

        RequestInfo.Data data = requestInfo. new Data();
        data.appId = packageName;
        data.secretKey = secretKey;
        data.loginid = username;
        data.companyId = companyId;
        data.udid = BusinessLocalPublicUtils.getId(mContext, username);
        if("SM2".equals(algType)){
            data.type = algType;
        } else {
            data.type = algType + algLength;
        }


        requestInfo.command = "getInfo";
        requestInfo.data = data;

        String requestInfoStr = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);


        DownLoadDataThreadOkHttp okHttp = new DownLoadDataThreadOkHttp(mContext, "post", InfoBaseDataBean.class);

        okHttp.setUrl(mPostRequestIp)
                .addParams(requestInfoStr)
                .setHandler(new InfoDataHandler(mContext, listener))
                .setHeaders(headers)
                .start();
    }

    /**
     * Being static, the handler keeps no reference to PostModelimpl. The Context is held weakly,
     * and once it is collected every message is dropped without calling the listener.
     */
    private static class InfoDataHandler extends Handler {

        private final WeakReference<Context> mContextWeakReference;
        private final IInfoListener listener;


        InfoDataHandler(Context context, IInfoListener listener) {
            mContextWeakReference = new WeakReference<Context>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // This check comes before the switch, so both success and error messages are discarded
            // when the Context is gone.
            if (mContextWeakReference.get() == null) {
                return;
            }
            switch (what) {
                // what 100 carries the parsed bean in obj. A null or wrongly typed obj fails the
                // null check, because a ClassCastException from the cast is swallowed, and the
                // listener gets the fixed error code.
                case 100:
                    InfoBaseDataBean infoDataBean = null;
                    try {
                        infoDataBean = (InfoBaseDataBean) msg.obj;
                    } catch (Exception e) {
                    }
                    if (infoDataBean != null) {
                        listener.onSuccess(infoDataBean);
                    } else {
                        listener.onError("0X00520000");
                    }
                    break;
                // what 102 carries an error string, cast directly and handed to onError.
                case 102:
                    String errStr = (String) msg.obj;
                    listener.onError(errStr);
                    break;

                // Any other what value is ignored and leaves the listener uncalled.
                default:
                    break;
            }
        }
    }

    /**
     * Same dispatch as InfoDataHandler, for CertInfoDataBean replies to getCert.
     */
    private static class CertDataHandler extends Handler {

        private final WeakReference<Context> mContextWeakReference;
        private final ICertInfoReturnListener listener;


        CertDataHandler(Context context, ICertInfoReturnListener listener) {
            mContextWeakReference = new WeakReference<Context>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (mContextWeakReference.get() == null) {
                return;
            }
            switch (what) {
                case 100:
                    CertInfoDataBean certInfoDataBean = null;
                    try {
                        certInfoDataBean = (CertInfoDataBean) msg.obj;
                    } catch (Exception e) {
                    }
                    if (certInfoDataBean != null) {
                        listener.onSuccess(certInfoDataBean);
                    } else {
                        listener.onError("0X00520000");
                    }
                    break;
                case 102:
                    String errStr = (String) msg.obj;
                    listener.onError(errStr);
                    break;

                default:
                    break;
            }
        }
    }
    /**
     * Serves saveSignInfo, regSecretKey, changePassword and getSecretKey1, all of whose replies
     * parse as SecretKeyReturnDataBean.
     */
    private static class SecretKeyHandler extends Handler {

        private final WeakReference<Context> mContextWeakReference;
        private final ISecretKeyListener listener;


        SecretKeyHandler(Context context, ISecretKeyListener listener) {
            mContextWeakReference = new WeakReference<Context>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (mContextWeakReference.get() == null) {
                return;
            }
            switch (what) {
                case 100:
                    SecretKeyReturnDataBean secretKeyReturnDataBean = null;
                    try {
                        secretKeyReturnDataBean = (SecretKeyReturnDataBean) msg.obj;
                    } catch (Exception e) {
                        System.out.println();
                    }
                    if (secretKeyReturnDataBean != null) {
                        // Only the secretKey1 field reaches the listener. This handler has no link
                        // to the model, so the model's secretKey is not changed.
                        listener.onSuccess(secretKeyReturnDataBean.secretKey1);
                    } else {
                        listener.onError("0X00520000");
                    }
                    break;
                case 102:
                    String errStr = (String) msg.obj;
                    listener.onError(errStr);
                    break;

                default:
                    break;
            }
        }
    }
    /**
     * Serves loginYS and, unlike LoginHandler, forwards the parsed reply bean.
     */
    private static class LoginHandlerYS extends Handler {

        private final WeakReference<Context> mContextWeakReference;
        private final ILoginReturnYSListener listener;


        LoginHandlerYS(Context context, ILoginReturnYSListener listener) {
            mContextWeakReference = new WeakReference<Context>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (mContextWeakReference.get() == null) {
                return;
            }
            switch (what) {
                case 100:
                    // The cast sits inside the try, so a wrongly typed obj is only printed and
                    // neither callback runs. A null obj casts fine and reaches onSuccess as null.
                    try {
                        listener.onSuccess((LoginReturnDataBean) msg.obj);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 102:
                    String errStr = (String) msg.obj;
                    listener.onError(errStr);
                    break;

                default:
                    break;
            }
        }
    }
    /**
     * Shared by register, canRegisterUser, login, recordCert and deleteKey; only success or an
     * error string is reported.
     */
    private static class LoginHandler extends Handler {

        private final WeakReference<Context> mContextWeakReference;
        private final ILoginReturnListener listener;


        LoginHandler(Context context, ILoginReturnListener listener) {
            mContextWeakReference = new WeakReference<Context>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (mContextWeakReference.get() == null) {
                return;
            }
            switch (what) {
                // obj is not read, so any what 100 counts as success. Exceptions thrown by
                // onSuccess are printed, not turned into onError.
                case 100:
                    try {
                        listener.onSuccess();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 102:
                    String errStr = (String) msg.obj;
                    listener.onError(errStr);
                    break;

                default:
                    break;
            }
        }
    }



    /**
     * Same dispatch as InfoDataHandler, for SignInfoListDataBean replies to getSignInfoList.
     */
    private static class SignInfoListHandler extends Handler {

        private final WeakReference<Context> mContextWeakReference;
        private final ISignInfoListReturnListener listener;


        SignInfoListHandler(Context context, ISignInfoListReturnListener listener) {
            mContextWeakReference = new WeakReference<Context>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (mContextWeakReference.get() == null) {
                return;
            }
            switch (what) {
                case 100:
                    SignInfoListDataBean infoDataBean = null;
                    try {
                        infoDataBean = (SignInfoListDataBean) msg.obj;
                    } catch (Exception e) {
                    }
                    if (infoDataBean != null) {
                        listener.onSuccess(infoDataBean);
                    } else {
                        listener.onError("0X00520000");
                    }
                    break;
                case 102:
                    String errStr = (String) msg.obj;
                    listener.onError(errStr);
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Package-private rather than private like the other handlers. It applies the same dispatch to
     * CertBaseDataBean replies to getCertInfo.
     */
    static class CertBaseItemsHandler extends Handler {

        private final WeakReference<Context> mContextWeakReference;
        private final ICertListReturnListener listener;


        CertBaseItemsHandler(Context context, ICertListReturnListener listener) {
            mContextWeakReference = new WeakReference<Context>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (mContextWeakReference.get() == null) {
                return;
            }
            switch (what) {
                case 100:
                    CertBaseDataBean dataBean = null;
                    try {
                        dataBean = (CertBaseDataBean) msg.obj;
                    }catch (Exception e){
                    }
                    if (dataBean != null) {
                        listener.onSuccess(dataBean);
                    } else {
                        listener.onError("0X00520000");
                    }
                    break;
                case 102:
                    String errStr = (String) msg.obj;
                    listener.onError(errStr);
                    break;

                default:
                    break;
            }
        }
    }

}
