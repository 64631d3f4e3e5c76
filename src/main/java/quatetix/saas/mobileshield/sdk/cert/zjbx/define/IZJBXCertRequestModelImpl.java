/*
 * Runs certificate requests (generate, update, revoke, delay, validity check) through
 * CertRequestPresenter and delivers each reply to an IZJBXCertBaseListener. Each supported
 * operation first checks the runtime types of its request data and listener, then creates one
 * ICertHandler for the call. It also passes a SocketResponseListener that wraps the reply in a
 * Message tagged CODE_SUCCESS or CODE_ERROR and queues it with postToHandler. On success the
 * payload is what response.Data.getResponseCert() returns; every error path instead sends a
 * CertResponse carrying a result code and sometimes a message. ICertHandler.handleMessage then
 * runs on the Looper thread of the caller that created it and calls onReqSuccess or onReqError.
 * Several other interface methods throw at once, and recoverCertThird does nothing.
 */
package quatetix.saas.mobileshield.sdk.cert.zjbx.define;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.base.define.ICertRequestModel;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.base.presenter.CertRequestPresenter;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request.DelayCertDateRequestData;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request.DoOtherRequestData;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request.GenerateCertRequestData;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request.RevokeCertStatusRequestData;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request.UpdateCertRequestData;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.response.ZJBXCertResponseData;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.response.ZJBXCertResponseForm;
import quatetix.saas.mobileshield.sdk.cert.zjbx.listener.IZJBXCertBaseListener;

/**
 * =====================================================
 * Function：证书业务实现
 * =====================================================
 */
public class IZJBXCertRequestModelImpl implements ICertRequestModel {
    /**
     * Passed to every presenter and handler created by the request methods; the handlers keep it
     * only through a WeakReference.
     */
    private final Context mContext;
    // 回调消息
    private static final int CODE_SUCCESS = 0xBE;  // 190
    /**
     * CODE_SUCCESS and CODE_ERROR are the two msg.what values ICertHandler switches on, so they
     * only need to differ from each other.
     */
    private static final int CODE_ERROR = 0xBF;    //191
    // 證書類型--签名证书
    public static final String CERT_TYPE_SIGN = "SIGN_CERT";
    // 證書類型--加密证书
    public static final String CERT_TYPE_ENC = "ENC_CERT";


    public IZJBXCertRequestModelImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public void generateCertWithP10(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener iCertBaseListener) throws Exception {
        throw new Exception("Not implemented.");
    }

    /**
     * 申领证书
     *
     * @param msInfo          申请证书所需设备信息
     * @param requestData     申请证书时所需业务信息
     * @param iCertBaseListener 回调监听
     * @throws Exception
     */
    @Override
    public void generateCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener iCertBaseListener) throws Exception {
        // The request data is checked before the listener, so a call with both wrong reports the
        // parameters error. Either failure throws before any handler or request is created.
        if (!(requestData instanceof GenerateCertRequestData)) {
            throw new Exception("Please enter the correct request parameters.");
        } else if (!(iCertBaseListener instanceof IZJBXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        } else {
            // The no-argument Handler constructor binds to the calling thread's Looper, so this
            // method must be called on a thread that has one; replies are delivered back on that
            // thread.
            final ICertHandler requestHandler = new ICertHandler(mContext, (IZJBXCertBaseListener) iCertBaseListener);
            // The last argument names the class the presenter should produce for the reply;
            // onSuccess then casts to that same class.
            new CertRequestPresenter(mContext).generateCertWithP10(msInfo, (GenerateCertRequestData) requestData, new SocketResponseListener() {
                @Override
                public void onSuccess(Object o) {
                    ZJBXCertResponseForm response = (ZJBXCertResponseForm) o;
                    // A null form or a form without Data is turned into an error with a fixed
                    // result code and no message, so the listener is still called exactly once.
                    if (response != null && response.Data != null) {
                        postToHandler(requestHandler, CODE_SUCCESS, response.Data.getResponseCert());
                    } else {
                        CertResponse certResponse = new CertResponse();
                        certResponse.setResult("0x00b20000");
                        postToHandler(requestHandler, CODE_ERROR, certResponse);
                    }
                }

                @Override
                public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                    // Errors are wrapped in a CertResponse because ICertHandler casts every
                    // CODE_ERROR payload to that type; result and msg are copied from the socket
                    // reply.
                    CertResponse certResponse = new CertResponse();
                    certResponse.setResult(socketResponseData.result);
                    certResponse.setMsg(socketResponseData.msg);
                    postToHandler(requestHandler, CODE_ERROR, certResponse);
                }
            }, ZJBXCertResponseForm.class);
        }
    }

    @Override
    public void updateCertWithP10(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener iCertBaseListener) throws Exception {
        throw new Exception("Not implemented.");
    }

    @Override
    public void recoverCertThird(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener iCertBaseListener) throws Exception {
    }

    /**
     * 更新证书
     *
     * @param msInfo          更新证书所需设备信息
     * @param requestData     更新证书时所需业务信息
     * @param iCertBaseListener 回调监听
     * @throws Exception
     */
    @Override
    public void updateCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener iCertBaseListener) throws Exception {
        // Same checks as generateCert, but the request data must be an UpdateCertRequestData.
        if (!(requestData instanceof UpdateCertRequestData)) {
            throw new Exception("Please enter the correct request parameters.");
        } else if (!(iCertBaseListener instanceof IZJBXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        } else {
            final ICertHandler requestHandler = new ICertHandler(mContext, (IZJBXCertBaseListener) iCertBaseListener);
            // updateCert uses the presenter's P10 update call; the reply handling below matches
            // generateCert step for step.
            new CertRequestPresenter(mContext).updateCertWithP10(msInfo, (UpdateCertRequestData) requestData, new SocketResponseListener() {
                @Override
                public void onSuccess(Object o) {
                    ZJBXCertResponseForm response = (ZJBXCertResponseForm) o;
                    // As in generateCert, missing form or Data becomes an error with the same
                    // fixed result code.
                    if (response != null && response.Data != null) {
                        postToHandler(requestHandler, CODE_SUCCESS, response.Data.getResponseCert());
                    } else {
                        CertResponse certResponse = new CertResponse();
                        certResponse.setResult("0x00b20000");
                        postToHandler(requestHandler, CODE_ERROR, certResponse);
                    }
                }

                @Override
                public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                    // Wrapped as CertResponse so the CODE_ERROR cast in handleMessage holds.
                    CertResponse certResponse = new CertResponse();
                    certResponse.setResult(socketResponseData.result);
                    certResponse.setMsg(socketResponseData.msg);
                    postToHandler(requestHandler, CODE_ERROR, certResponse);
                }
            }, ZJBXCertResponseForm.class);
        }
    }

    @Override
    public void freezeCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener iCertBaseListener) throws Exception {
        throw new Exception("Not implemented.");
    }

    @Override
    public void thawCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener iCertBaseListener) throws Exception {
        throw new Exception("Not implemented.");
    }


    /**
     * 证书注销
     *
     * @param msInfo          证书注销所需设备信息
     * @param requestData     证书注销时所需业务信息
     * @param iCertBaseListener 回调监听
     * @throws Exception
     */
    @Override
    public void revokeCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener iCertBaseListener) throws Exception {
        // Revocation takes a RevokeCertStatusRequestData; any other request type throws before the
        // listener is checked.
        if (!(requestData instanceof RevokeCertStatusRequestData)) {
            throw new Exception("Please enter the correct request parameters.");
        } else if (!(iCertBaseListener instanceof IZJBXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        } else {
            final ICertHandler requestHandler = new ICertHandler(mContext, (IZJBXCertBaseListener) iCertBaseListener);
            // The reply is read as a ZJBXCertResponseForm and handled the same way as in
            // generateCert.
            new CertRequestPresenter(mContext).revokeCert(msInfo, (RevokeCertStatusRequestData) requestData, new SocketResponseListener() {
                @Override
                public void onSuccess(Object o) {
                    ZJBXCertResponseForm response = (ZJBXCertResponseForm) o;
                    if (response != null && response.Data != null) {
                        postToHandler(requestHandler, CODE_SUCCESS, response.Data.getResponseCert());
                    } else {
                        CertResponse certResponse = new CertResponse();
                        certResponse.setResult("0x00b20000");
                        postToHandler(requestHandler, CODE_ERROR, certResponse);
                    }
                }

                @Override
                public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                    CertResponse certResponse = new CertResponse();
                    certResponse.setResult(socketResponseData.result);
                    certResponse.setMsg(socketResponseData.msg);
                    postToHandler(requestHandler, CODE_ERROR, certResponse);
                }
            }, ZJBXCertResponseForm.class);
        }
    }

    /**
     * 延期证书
     *
     * @param msInfo           待延期证书所需设备信息
     * @param requestData      待延期证书所需业务信息
     * @param iCertBaseListener 回调监听
     * @throws Exception
     */
    @Override
    public void delayCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener iCertBaseListener) throws Exception {
        // Neither branch returns, but both throw, so execution only reaches the cast below with a
        // DelayCertDateRequestData and an IZJBXCertBaseListener.
        if (!(requestData instanceof DelayCertDateRequestData)) {
            throw new Exception("Please enter the correct request parameters.");
        } else if (!(iCertBaseListener instanceof IZJBXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        // The cast is kept in a local variable so delayCertType can be checked before the request
        // is built.
        DelayCertDateRequestData requestData1 = (DelayCertDateRequestData) requestData;
        // delayCertType must equal SIGN_CERT or ENC_CERT exactly. Null, other casing or any other
        // value is rejected before a request is sent.
        if (!CERT_TYPE_SIGN.equals(requestData1.delayCertType) && !CERT_TYPE_ENC.equals(requestData1.delayCertType)) {
            throw new Exception("delay cert type error.");
        }

        // The handler is created only after every check has passed, so a rejected call sends
        // nothing and never calls the listener.
        final ICertHandler requestHandler = new ICertHandler(mContext, (IZJBXCertBaseListener) iCertBaseListener);
        new CertRequestPresenter(mContext).delayCert(msInfo, requestData1, new SocketResponseListener() {
            @Override
            public void onSuccess(Object o) {
                ZJBXCertResponseForm response = (ZJBXCertResponseForm) o;
                // A reply that has no Data is reported as an error with the same fixed code used
                // by the other operations.
                if (response != null && response.Data != null) {
                    postToHandler(requestHandler, CODE_SUCCESS, response.Data.getResponseCert());
                } else {
                    CertResponse certResponse = new CertResponse();
                    certResponse.setResult("0x00b20000");
                    postToHandler(requestHandler, CODE_ERROR, certResponse);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                // Server errors keep both result and msg so the caller can show the cause.
                CertResponse certResponse = new CertResponse();
                certResponse.setResult(socketResponseData.result);
                certResponse.setMsg(socketResponseData.msg);
                postToHandler(requestHandler, CODE_ERROR, certResponse);
            }
        }, ZJBXCertResponseForm.class);
    }

    @Override
    public void reissueCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener iCertBaseListener) throws Exception {
        throw new Exception("Not implemented.");
    }

    @Override
    public void changeCertUserInfo(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener iCertBaseListener) throws Exception {
        throw new Exception("Not implemented.");
    }

    /**
     * 证书有效性验证
     *
     * @param msInfo          验证证书所需设备信息
     * @param requestData     验证证书所需业务信息
     * @param iCertBaseListener 回调监听
     * @throws Exception
     */
    @Override
    public void doOtherThings(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener iCertBaseListener) throws Exception {
        // Validity checking needs a DoOtherRequestData; the listener check follows, as in the
        // other operations.
        if (!(requestData instanceof DoOtherRequestData)) {
            throw new Exception("Please enter the correct request parameters.");
        } else if (!(iCertBaseListener instanceof IZJBXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        DoOtherRequestData requestData1 = (DoOtherRequestData) requestData;
        final ICertHandler requestHandler = new ICertHandler(mContext, (IZJBXCertBaseListener) iCertBaseListener);
        // The presenter's certValid call does the work; its reply is handled like every other
        // operation here.
        new CertRequestPresenter(mContext).certValid(msInfo, requestData1, new SocketResponseListener() {
            @Override
            public void onSuccess(Object o) {
                ZJBXCertResponseForm response = (ZJBXCertResponseForm) o;
                // On success the listener receives the response certificate data, which
                // handleMessage expects as a ZJBXCertResponseData.
                if (response != null && response.Data != null) {
                    postToHandler(requestHandler, CODE_SUCCESS, response.Data.getResponseCert());
                } else {
                    CertResponse certResponse = new CertResponse();
                    certResponse.setResult("0x00b20000");
                    postToHandler(requestHandler, CODE_ERROR, certResponse);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                // Same error wrapping as the other operations, so handleMessage can cast the
                // payload.
                CertResponse certResponse = new CertResponse();
                certResponse.setResult(socketResponseData.result);
                certResponse.setMsg(socketResponseData.msg);
                postToHandler(requestHandler, CODE_ERROR, certResponse);
            }
        }, ZJBXCertResponseForm.class);
    }

    /**
     * 数据回调类
     */
    private static class ICertHandler extends Handler {
        /**
         * Weak so that a queued reply does not hold the Context; when it has been collected,
         * replies are dropped.
         */
        private final WeakReference<Context> mContextWeakReference;
        /**
         * Held strongly; this is the listener passed to the request method that created the
         * handler.
         */
        private final IZJBXCertBaseListener listener;

        ICertHandler(Context context, IZJBXCertBaseListener listener) {
            mContextWeakReference = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            final Context context = mContextWeakReference.get();
            // Once the Context is gone no callback runs at all, not even onReqError.
            if (context == null) {
                return;
            }
            switch (msg.what) {
                case CODE_SUCCESS: {
                    // A null payload, or one that is not a ZJBXCertResponseData, leaves data null:
                    // the failed cast is caught, so it never throws here.
                    ZJBXCertResponseData data = null;
                    try {
                        data = (ZJBXCertResponseData) msg.obj;
                    } catch (Exception e) {
                    }
                    // When data is null the success turns into an onReqError with a fixed result
                    // code and a conversion message, so the listener always receives exactly one
                    // callback.
                    if (data != null) {
                        listener.onReqSuccess(data);
                    } else {
                        CertResponse certResponse = new CertResponse();
                        certResponse.setResult("0x00b10000");
                        certResponse.setMsg("cert data conversion exception.");
                        listener.onReqError(certResponse);
                    }
                    break;
                }
                case CODE_ERROR: {
                    // Every CODE_ERROR sender in this class posts a CertResponse, so this cast
                    // holds for all of them.
                    listener.onReqError((CertResponse) msg.obj);
                    break;
                }
            }
        }
    }

    /**
     * Posts a reply to the handler of the request it belongs to.
     */
    private static void postToHandler(ICertHandler handler, int id, Object object) {
        // The Message is queued rather than run at once, so the listener runs later on the
        // handler's Looper thread, not on the thread that delivered the socket reply.
        Message msg = new Message();
        msg.what = id;
        msg.obj = object;
        handler.sendMessage(msg);
    }

}
