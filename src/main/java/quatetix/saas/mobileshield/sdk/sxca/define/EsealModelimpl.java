/*
 * Sends login and seal-sync requests over HTTP, and six certificate-service requests through
 * CertRequestPresenter, then passes each result back to a caller-supplied listener. HTTP requests
 * hand a LoadDataThreadOkHttp a LoginReturnHandler, which turns result messages into onSuccess or
 * onError calls. Certificate requests wrap the presenter's SocketResponseListener callbacks; these
 * pack each outcome into a Message through sendMessage, and ICertHandler unpacks it into
 * onReqSuccess or onReqError. Both handlers are built with Handler's implicit no-argument
 * constructor, so each request method must run on a thread that has a Looper, and callbacks arrive
 * on that thread. Each handler holds the Context weakly and drops its message once that Context is
 * collected.
 */
package quatetix.saas.mobileshield.sdk.sxca.define;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.base.presenter.CertRequestPresenter;
import quatetix.saas.mobileshield.sdk.postinfo.bean.SecretKeyReturnDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.utils.LoadDataThreadOkHttp;
import quatetix.saas.mobileshield.sdk.postinfo.utils.PostInfoLocalUtils;
import quatetix.saas.mobileshield.sdk.sxca.bean.LoginInfo;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertRequestData;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseCert;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseForm;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseStr;
import quatetix.saas.mobileshield.sdk.sxca.bean.SynchroInfo;
import quatetix.saas.mobileshield.sdk.sxca.listener.LoginReturnListener;
import quatetix.saas.mobileshield.sdk.sxca.listener.SXCACertBaseListener;

/**
 * Every request method creates its own handler and presenter or loader, so concurrent requests
 * share no callback state; only mContext and headers live across calls.
 */
public class EsealModelimpl implements EsealModel {
    private final Context mContext;
    private final String packageName;
    /**
     * Only sendMessage posts to an ICertHandler, so these two values are the only what codes it
     * switches on; any other value would fall to the default branch and be ignored.
     */
    private static final int CODE_SUCCESS = 0xBE;
    private static final int CODE_ERROR = 0xBF;
    private Map<String, String> headers = new HashMap<>();

    public EsealModelimpl(@NonNull Context mContext, Map<String, String> headers) {
        this.mContext = mContext;
        this.packageName = PostInfoLocalUtils.getPackageName(mContext);
        this.headers = headers;
    }

    @Override
    public void login(String url, LoginInfo loginInfo, LoginReturnListener listener) throws Exception {
        // Only the url is validated; a null loginInfo is still serialized by Gson, as the JSON
        // literal null, and sent as the body.
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(url)) {
            throw new Exception("urlIsEmptyOrNull");
        }
        Map<String, String> map = new HashMap<>();
        map.put("Content-Type", "application/json");
        String body = new GsonBuilder().disableHtmlEscaping().create().toJson(loginInfo);
        // The response reaches listener only through LoginReturnHandler, which is built here
        // without a Looper argument, so this call must come from a Looper thread and the listener
        // then runs on that thread.
        new LoadDataThreadOkHttp(mContext, "post", SecretKeyReturnDataBean.class).setUrl(url).setHeaders(map).addParams(body).setHandler(new LoginReturnHandler(mContext, listener)).setHeaders(map).start();
    }

    @Override
    public void eseal(String url, SynchroInfo loginInfo, String token, String eseal_urlAddress, LoginReturnListener listener) throws Exception {
        // The token is checked before the url, so when both are missing the caller gets
        // tokenIsEmptyOrNull.
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(token)) {
            throw new Exception("tokenIsEmptyOrNull");
        }
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(url)) {
            throw new Exception("urlIsEmptyOrNull");
        }

        Map<String, String> map = new HashMap<>();
        map.put("Content-Type", "application/json");
        // The token travels only as the X-AUTH-TOKEN header; the body is the serialized
        // SynchroInfo.
        map.put("X-AUTH-TOKEN", token);
        String body = new GsonBuilder().disableHtmlEscaping().create().toJson(loginInfo);
        new LoadDataThreadOkHttp(mContext, "post", SecretKeyReturnDataBean.class).setUrl(url).setHeaders(map).addParams(body).setHandler(new LoginReturnHandler(mContext, listener)).setHeaders(map).start();
    }

    /**
     * Relays loader messages to a LoginReturnListener: what 100 carries the response text, what
     * 102 carries an error string, and every other what value is ignored.
     */
    public static class LoginReturnHandler extends Handler {
        private final WeakReference<Context> mContextWeakReference;
        private final LoginReturnListener listener;

        public LoginReturnHandler(Context context, LoginReturnListener listener) {
            this.mContextWeakReference = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the Context has been garbage-collected the message is dropped and the listener
            // is never called, so a caller cannot count on a callback after its Context is gone.
            Context context = mContextWeakReference.get();
            if (context != null) {
                switch (msg.what) {
                    case 100:
                        String str = null;
                        try {
                            // A non-String obj makes this cast throw; the catch leaves str null,
                            // so that case, like a null obj, ends in the fixed error code below
                            // instead of an exception.
                            str = (String) msg.obj;
                        } catch (Exception ignored) {
                        }
                        if (str != null) {
                            listener.onSuccess(str);
                        } else {
                            listener.onError("0X00520000");
                        }
                        break;
                    case 102:
                        // The error string is passed through unchanged, so the listener sees
                        // whatever text was posted with what 102.
                        listener.onError((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean saveYMDATA(String fileName, String key, String value) {
        // Stores the pair through BusinessLocalPublicUtils with this model's Context and returns
        // its boolean result unchanged.
        return BusinessLocalPublicUtils.saveYMDATA(mContext, fileName, key, value);
    }

    @Override
    public String readYMDATA(String fileName, String key) {
        // The returned map is keyed by the concatenation of fileName and key; for fileName "a" and
        // key "b" the lookup key is "ab", and an absent entry yields null.
        return (String) BusinessLocalPublicUtils.readYMDATA(mContext, fileName, key).get(fileName + key);
    }

    @Override
    public void SXCAGetBusinessData(SXCACertResponseCert businessData, ICertBaseListener listener) throws Exception {
        // The listener is not type-checked here. The cast below throws ClassCastException if
        // it is not an SXCACertBaseListener, before the request is issued.
        final ICertHandler certHandler = new ICertHandler(mContext, (SXCACertBaseListener) listener);
        // The anonymous listener only packs a Message; listener methods are called later by
        // certHandler on the thread that created it, not inside these presenter callbacks.
        new CertRequestPresenter(mContext).SXCAGetBusinessData(businessData, new SocketResponseListener() {
            @Override
            public void onSuccess(Object object) {
                SXCACertResponseForm responseForm = (SXCACertResponseForm) object;
                // A null form and a form with null Data both count as failure; the listener then
                // gets a CertResponse carrying a fixed result code and no message text.
                if (responseForm != null && responseForm.Data != null) {
                    sendMessage(certHandler, CODE_SUCCESS, responseForm.Data);
                } else {
                    CertResponse response = new CertResponse();
                    response.setResult("0x00b20000");
                    sendMessage(certHandler, CODE_ERROR, response);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData responseData) {
                CertResponse response = new CertResponse();
                // The server's result and msg are copied into a CertResponse, so failures reported
                // by the server reach the listener in the same type as the locally built ones.
                response.setResult(responseData.result);
                response.setMsg(responseData.msg);
                sendMessage(certHandler, CODE_ERROR, response);
            }
        }, SXCACertResponseForm.class);
    }

    @Override
    public void SXCAgenerateCert(BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener listener) throws Exception {
        // A null requestData also fails instanceof, so a null or wrong-typed argument throws a
        // plain Exception here, before any handler is built or any request is made.
        if (!(requestData instanceof SXCACertRequestData))
            throw new Exception("Please enter the correct request parameters.");
        // The same holds for the listener: null or any other ICertBaseListener is rejected before
        // the cast below.
        if (!(listener instanceof SXCACertBaseListener))
            throw new Exception("Please enter the correct request listener.");
        final ICertHandler certHandler = new ICertHandler(mContext, (SXCACertBaseListener) listener);
        // This method and the next three share the same checks and callback body, differing only
        // in the presenter method called, so a change to the result mapping must be made in all
        // four.
        new CertRequestPresenter(mContext).generateCertWithP10(msInfo, (SXCACertRequestData) requestData, new SocketResponseListener() {
            @Override
            public void onSuccess(Object object) {
                SXCACertResponseForm responseForm = (SXCACertResponseForm) object;
                if (responseForm != null && responseForm.Data != null) {
                    sendMessage(certHandler, CODE_SUCCESS, responseForm.Data);
                } else {
                    CertResponse response = new CertResponse();
                    response.setResult("0x00b20000");
                    sendMessage(certHandler, CODE_ERROR, response);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData responseData) {
                CertResponse response = new CertResponse();
                response.setResult(responseData.result);
                response.setMsg(responseData.msg);
                sendMessage(certHandler, CODE_ERROR, response);
            }
        }, SXCACertResponseForm.class);
    }

    @Override
    public void SXCAchangeCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener listener) throws Exception {
        if (!(requestData instanceof SXCACertRequestData))
            throw new Exception("Please enter the correct request parameters.");
        if (!(listener instanceof SXCACertBaseListener))
            throw new Exception("Please enter the correct request listener.");
        final ICertHandler certHandler = new ICertHandler(mContext, (SXCACertBaseListener) listener);
        new CertRequestPresenter(mContext).changeCertUserInfo(msInfo, (SXCACertRequestData) requestData, new SocketResponseListener() {
            @Override
            public void onSuccess(Object object) {
                SXCACertResponseForm responseForm = (SXCACertResponseForm) object;
                if (responseForm != null && responseForm.Data != null) {
                    sendMessage(certHandler, CODE_SUCCESS, responseForm.Data);
                } else {
                    CertResponse response = new CertResponse();
                    response.setResult("0x00b20000");
                    sendMessage(certHandler, CODE_ERROR, response);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData responseData) {
                CertResponse response = new CertResponse();
                response.setResult(responseData.result);
                response.setMsg(responseData.msg);
                sendMessage(certHandler, CODE_ERROR, response);
            }
        }, SXCACertResponseForm.class);
    }

    @Override
    public void SXCArevokeCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener listener) throws Exception {
        if (!(requestData instanceof SXCACertRequestData))
            throw new Exception("Please enter the correct request parameters.");
        if (!(listener instanceof SXCACertBaseListener))
            throw new Exception("Please enter the correct request listener.");
        final ICertHandler certHandler = new ICertHandler(mContext, (SXCACertBaseListener) listener);
        // The same result mapping applies: a missing form or Data becomes CODE_ERROR, a server
        // failure keeps its result and msg.
        new CertRequestPresenter(mContext).revokeCert(msInfo, (SXCACertRequestData) requestData, new SocketResponseListener() {
            @Override
            public void onSuccess(Object object) {
                SXCACertResponseForm responseForm = (SXCACertResponseForm) object;
                if (responseForm != null && responseForm.Data != null) {
                    sendMessage(certHandler, CODE_SUCCESS, responseForm.Data);
                } else {
                    CertResponse response = new CertResponse();
                    response.setResult("0x00b20000");
                    sendMessage(certHandler, CODE_ERROR, response);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData responseData) {
                CertResponse response = new CertResponse();
                response.setResult(responseData.result);
                response.setMsg(responseData.msg);
                sendMessage(certHandler, CODE_ERROR, response);
            }
        }, SXCACertResponseForm.class);
    }

    @Override
    public void SXCAdelayCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener listener) throws Exception {
        if (!(requestData instanceof SXCACertRequestData))
            throw new Exception("Please enter the correct request parameters.");
        if (!(listener instanceof SXCACertBaseListener))
            throw new Exception("Please enter the correct request listener.");
        final ICertHandler certHandler = new ICertHandler(mContext, (SXCACertBaseListener) listener);
        // The argument checks above run before delayCert, so a rejected call never contacts the
        // presenter.
        new CertRequestPresenter(mContext).delayCert(msInfo, (SXCACertRequestData) requestData, new SocketResponseListener() {
            @Override
            public void onSuccess(Object object) {
                SXCACertResponseForm responseForm = (SXCACertResponseForm) object;
                if (responseForm != null && responseForm.Data != null) {
                    sendMessage(certHandler, CODE_SUCCESS, responseForm.Data);
                } else {
                    CertResponse response = new CertResponse();
                    response.setResult("0x00b20000");
                    sendMessage(certHandler, CODE_ERROR, response);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData responseData) {
                CertResponse response = new CertResponse();
                response.setResult(responseData.result);
                response.setMsg(responseData.msg);
                sendMessage(certHandler, CODE_ERROR, response);
            }
        }, SXCACertResponseForm.class);
    }

    @Override
    public void SXCAGetServerRandom(ICertBaseListener listener) throws Exception {
        // Unlike the four methods above, the listener is cast without an instanceof check, so a
        // null listener passes and a wrong type throws ClassCastException, not the descriptive
        // Exception.
        final ICertHandler certHandler = new ICertHandler(mContext, (SXCACertBaseListener) listener);
        new CertRequestPresenter(mContext).SXCAGetServerRandom(new SocketResponseListener() {
            @Override
            public void onSuccess(Object o) {
                SXCACertResponseForm responseForm = (SXCACertResponseForm) o;
                // Only a null form counts as failure here; a form whose Data is null is still sent
                // as CODE_SUCCESS, and ICertHandler then reports it as a conversion error because
                // the null obj leaves businessData null.
                if (responseForm != null) {
                    sendMessage(certHandler, CODE_SUCCESS, responseForm.Data);
                } else {
                    CertResponse response = new CertResponse();
                    response.setResult("0x00b20000");
                    sendMessage(certHandler, CODE_ERROR, response);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData responseData) {
                CertResponse response = new CertResponse();
                response.setResult(responseData.result);
                response.setMsg(responseData.msg);
                sendMessage(certHandler, CODE_ERROR, response);
            }
        }, SXCACertResponseForm.class);
    }

    /**
     * Private, so sendMessage is its only sender; it turns CODE_SUCCESS and CODE_ERROR messages
     * into onReqSuccess and onReqError calls on the Looper thread it was created on.
     */
    private static class ICertHandler extends Handler {
        private final WeakReference<Context> mContextWeakReference;
        private final SXCACertBaseListener listener;

        ICertHandler(Context context, SXCACertBaseListener certBaseListener) {
            this.mContextWeakReference = new WeakReference<>(context);
            this.listener = certBaseListener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = mContextWeakReference.get();
            if (context != null) {
                switch (msg.what) {
                    case CODE_SUCCESS:
                        SXCACertResponseStr businessData = null;
                        try {
                            // If the payload is not an SXCACertResponseStr the cast throws and
                            // businessData stays null, which, like a null payload, is reported as
                            // a conversion error rather than passed on.
                            businessData = (SXCACertResponseStr) msg.obj;
                        } catch (Exception e) {
                        }
                        if (businessData != null) {
                            listener.onReqSuccess(businessData);
                        } else {
                            CertResponse response = new CertResponse();
                            response.setResult("0x00b10000");
                            response.setMsg("cert data conversion exception.");
                            listener.onReqError(response);
                        }
                        break;
                    case CODE_ERROR:
                        // Each CODE_ERROR message above is built with a CertResponse, so this cast
                        // matches everything this file sends with that code.
                        listener.onReqError((CertResponse) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Posting instead of calling the listener directly moves delivery from whatever thread the
     * presenter calls back on to the handler's Looper thread, where it runs after the current
     * message finishes.
     */
    private void sendMessage(ICertHandler handler, int msgCode, Object object) {
        Message message = new Message();
        message.what = msgCode;
        message.obj = object;
        handler.sendMessage(message);
    }

}
