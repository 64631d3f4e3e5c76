/*
 * Adapts the generic certificate request interface to one concrete reply format. Each supported
 * operation first checks that the request data and the listener have the expected subclasses. It
 * then hands the request to a new CertRequestPresenter along with a socket callback, and turns
 * that callback into a Message. The Message carries either the parsed certificate data or a
 * CertResponse describing the failure, and a per-call ICertHandler delivers it to the listener as
 * onReqSuccess or onReqError. The only state shared across calls is the constructor's Context;
 * each request gets its own handler and listener, so results of overlapping calls stay separate.
 */
package quatetix.saas.mobileshield.sdk.cert.cqzx.define;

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
import quatetix.saas.mobileshield.sdk.cert.cqzx.bean.request.ExtendCertDateRequestData;
import quatetix.saas.mobileshield.sdk.cert.cqzx.bean.request.GenerateCertWithP10RequestData;
import quatetix.saas.mobileshield.sdk.cert.cqzx.bean.request.UpdateCertStatusRequestData;
import quatetix.saas.mobileshield.sdk.cert.cqzx.bean.request.UpdateCertUserInfoRequestData;
import quatetix.saas.mobileshield.sdk.cert.cqzx.bean.request.UpdateCertWithP10RequestData;
import quatetix.saas.mobileshield.sdk.cert.cqzx.bean.response.CQZXCertResponseData;
import quatetix.saas.mobileshield.sdk.cert.cqzx.bean.response.CQZXCertResponseForm;
import quatetix.saas.mobileshield.sdk.cert.cqzx.listener.ICQZXCertBaseListener;

/**
 * Certificate request model that sends each operation through a CertRequestPresenter and reports
 * results to the ICQZXCertBaseListener of that call, on the thread that started the request.
 */
public class ICQZXCertRequestModelImpl implements ICertRequestModel {
    /**
     * Passed to every presenter this model creates and to every handler; the model holds it
     * strongly for its own lifetime, while each handler keeps only a weak reference.
     */
    private final Context mContext;

    /**
     * Message.what values that route a result inside ICertHandler.handleMessage; they only need to
     * differ from each other, because the handler ignores any other value.
     */
    private static final int CODE_SUCCESS = 190;
    private static final int CODE_ERROR = 191;

    /**
     * No presenter is created here; each operation builds a new CertRequestPresenter from this
     * Context when it is called.
     */
    public ICQZXCertRequestModelImpl(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Requires GenerateCertWithP10RequestData and an ICQZXCertBaseListener, checked in that order,
     * so a call where both are wrong reports the request parameters message. The outcome reaches
     * the listener through the handler, not as a return value.
     */
    @Override
    public void generateCertWithP10(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData mBaseRequestData, ICertBaseListener mICertBaseListener) throws Exception {
        // A failed check throws before any handler or presenter exists, so the listener is never
        // called for that attempt and the caller sees only the exception.
        if (!(mBaseRequestData instanceof GenerateCertWithP10RequestData)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(mICertBaseListener instanceof ICQZXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        // Built on the calling thread: the no-argument Handler constructor binds to that thread's
        // Looper, so the caller's thread must have one, such as the main thread, or construction
        // throws a RuntimeException. It is final so the anonymous callback below can capture it.
        final ICertHandler handler = new ICertHandler(mContext, (ICQZXCertBaseListener) mICertBaseListener);
        // The class passed as the last argument tells the presenter what to parse the reply into,
        // which is what lets onSuccess cast its argument to CQZXCertResponseForm.
        new CertRequestPresenter(mContext).generateCertWithP10(baseMSInfo, (GenerateCertWithP10RequestData) mBaseRequestData, new SocketResponseListener() {
            @Override
            public void onSuccess(Object object) {
                // A non-null object of another type would throw ClassCastException here, inside
                // the callback, instead of reaching the listener.
                CQZXCertResponseForm mCQZXCertResponseForm = (CQZXCertResponseForm) object;
                // Both the form and its Data must be present. For example, a reply whose Data is
                // null takes the else branch and is reported as an error even though the socket
                // call itself succeeded.
                if (mCQZXCertResponseForm != null && mCQZXCertResponseForm.Data != null) {
                    // Only the response certificate part of Data is forwarded; the handler later
                    // casts it to CQZXCertResponseData and reports a conversion error if the
                    // result is null.
                    sendMessage(handler, CODE_SUCCESS, mCQZXCertResponseForm.Data.getResponseCert());
                } else {
                    CertResponse mCertResponse = new CertResponse();
                    // Fixed result code for a missing form or Data; no message text is set here,
                    // unlike the onError path, so the listener gets a null msg for this case.
                    mCertResponse.setResult("0x00b20000");
                    sendMessage(handler, CODE_ERROR, mCertResponse);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData SocketResponseData) {
                // Copies the result and message from the socket layer into a CertResponse, so
                // every failure reaches the listener in the same shape as the missing-data case
                // above.
                CertResponse mCertResponse = new CertResponse();
                mCertResponse.setResult(SocketResponseData.result);
                mCertResponse.setMsg(SocketResponseData.msg);
                sendMessage(handler, CODE_ERROR, mCertResponse);
            }
        }, CQZXCertResponseForm.class);
    }

    @Override
    public void generateCert(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData mBaseRequestData, ICertBaseListener mICertBaseListener) throws Exception {
        throw new Exception("Not implemented.");
    }

    @Override
    public void recoverCertThird(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData mBaseRequestData, ICertBaseListener mICertBaseListener) throws Exception {
    }

    /**
     * Same flow as generateCertWithP10, but with UpdateCertWithP10RequestData and the presenter's
     * update call; the success and error mapping is identical.
     */
    @Override
    public void updateCertWithP10(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData mBaseRequestData, ICertBaseListener mICertBaseListener) throws Exception {
        if (!(mBaseRequestData instanceof UpdateCertWithP10RequestData)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(mICertBaseListener instanceof ICQZXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        final ICertHandler handler = new ICertHandler(mContext, (ICQZXCertBaseListener) mICertBaseListener);
        new CertRequestPresenter(mContext).updateCertWithP10(baseMSInfo, (UpdateCertWithP10RequestData) mBaseRequestData, new SocketResponseListener() {
            @Override
            public void onSuccess(Object object) {
                // Same cast and null checks as the generate path; a reply without Data again ends
                // in the fixed error code instead of a success callback.
                CQZXCertResponseForm mCQZXCertResponseForm = (CQZXCertResponseForm) object;
                if (mCQZXCertResponseForm != null && mCQZXCertResponseForm.Data != null) {
                    sendMessage(handler, CODE_SUCCESS, mCQZXCertResponseForm.Data.getResponseCert());
                } else {
                    CertResponse mCertResponse = new CertResponse();
                    mCertResponse.setResult("0x00b20000");
                    sendMessage(handler, CODE_ERROR, mCertResponse);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData SocketResponseData) {
                CertResponse mCertResponse = new CertResponse();
                mCertResponse.setResult(SocketResponseData.result);
                mCertResponse.setMsg(SocketResponseData.msg);
                sendMessage(handler, CODE_ERROR, mCertResponse);
            }
        }, CQZXCertResponseForm.class);
    }

    @Override
    public void updateCert(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData mBaseRequestData, ICertBaseListener mICertBaseListener) throws Exception {
        throw new Exception("Not implemented.");
    }

    /**
     * freezeCert, thawCert and revokeCert all accept UpdateCertStatusRequestData, so the type
     * check cannot tell them apart; which status change is requested depends only on which of the
     * three methods is called.
     */
    @Override
    public void freezeCert(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData mBaseRequestData, ICertBaseListener mICertBaseListener) throws Exception {
        if (!(mBaseRequestData instanceof UpdateCertStatusRequestData)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(mICertBaseListener instanceof ICQZXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        final ICertHandler handler = new ICertHandler(mContext, (ICQZXCertBaseListener) mICertBaseListener);
        new CertRequestPresenter(mContext).freezeCert(baseMSInfo, (UpdateCertStatusRequestData) mBaseRequestData, new SocketResponseListener() {
            @Override
            public void onSuccess(Object object) {
                CQZXCertResponseForm mCQZXCertResponseForm = (CQZXCertResponseForm) object;
                if (mCQZXCertResponseForm != null && mCQZXCertResponseForm.Data != null) {
                    sendMessage(handler, CODE_SUCCESS, mCQZXCertResponseForm.Data.getResponseCert());
                } else {
                    CertResponse mCertResponse = new CertResponse();
                    mCertResponse.setResult("0x00b20000");
                    sendMessage(handler, CODE_ERROR, mCertResponse);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData SocketResponseData) {
                CertResponse mCertResponse = new CertResponse();
                mCertResponse.setResult(SocketResponseData.result);
                mCertResponse.setMsg(SocketResponseData.msg);
                sendMessage(handler, CODE_ERROR, mCertResponse);
            }
        }, CQZXCertResponseForm.class);
    }

    /**
     * Differs from freezeCert only in the presenter method it calls; the request type, listener
     * type and result mapping all match.
     */
    @Override
    public void thawCert(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData mBaseRequestData, ICertBaseListener mICertBaseListener) throws Exception {
        if (!(mBaseRequestData instanceof UpdateCertStatusRequestData)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(mICertBaseListener instanceof ICQZXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        final ICertHandler handler = new ICertHandler(mContext, (ICQZXCertBaseListener) mICertBaseListener);
        new CertRequestPresenter(mContext).thawCert(baseMSInfo, (UpdateCertStatusRequestData) mBaseRequestData, new SocketResponseListener() {
            @Override
            public void onSuccess(Object object) {
                CQZXCertResponseForm mCQZXCertResponseForm = (CQZXCertResponseForm) object;
                if (mCQZXCertResponseForm != null && mCQZXCertResponseForm.Data != null) {
                    sendMessage(handler, CODE_SUCCESS, mCQZXCertResponseForm.Data.getResponseCert());
                } else {
                    CertResponse mCertResponse = new CertResponse();
                    mCertResponse.setResult("0x00b20000");
                    sendMessage(handler, CODE_ERROR, mCertResponse);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData SocketResponseData) {
                CertResponse mCertResponse = new CertResponse();
                mCertResponse.setResult(SocketResponseData.result);
                mCertResponse.setMsg(SocketResponseData.msg);
                sendMessage(handler, CODE_ERROR, mCertResponse);
            }
        }, CQZXCertResponseForm.class);
    }

    /**
     * The third status operation on UpdateCertStatusRequestData; the same data object could be
     * passed to freezeCert or thawCert without failing the check.
     */
    @Override
    public void revokeCert(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData mBaseRequestData, ICertBaseListener mICertBaseListener) throws Exception {
        if (!(mBaseRequestData instanceof UpdateCertStatusRequestData)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(mICertBaseListener instanceof ICQZXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        final ICertHandler handler = new ICertHandler(mContext, (ICQZXCertBaseListener) mICertBaseListener);
        new CertRequestPresenter(mContext).revokeCert(baseMSInfo, (UpdateCertStatusRequestData) mBaseRequestData, new SocketResponseListener() {
            @Override
            public void onSuccess(Object object) {
                CQZXCertResponseForm mCQZXCertResponseForm = (CQZXCertResponseForm) object;
                if (mCQZXCertResponseForm != null && mCQZXCertResponseForm.Data != null) {
                    sendMessage(handler, CODE_SUCCESS, mCQZXCertResponseForm.Data.getResponseCert());
                } else {
                    CertResponse mCertResponse = new CertResponse();
                    mCertResponse.setResult("0x00b20000");
                    sendMessage(handler, CODE_ERROR, mCertResponse);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData SocketResponseData) {
                CertResponse mCertResponse = new CertResponse();
                mCertResponse.setResult(SocketResponseData.result);
                mCertResponse.setMsg(SocketResponseData.msg);
                sendMessage(handler, CODE_ERROR, mCertResponse);
            }
        }, CQZXCertResponseForm.class);
    }

    /**
     * Takes ExtendCertDateRequestData. For example, passing UpdateCertStatusRequestData here
     * throws at the first check, even though freezeCert would accept that object.
     */
    @Override
    public void delayCert(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData mBaseRequestData, ICertBaseListener mICertBaseListener) throws Exception {
        if (!(mBaseRequestData instanceof ExtendCertDateRequestData)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(mICertBaseListener instanceof ICQZXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        final ICertHandler handler = new ICertHandler(mContext, (ICQZXCertBaseListener) mICertBaseListener);
        new CertRequestPresenter(mContext).delayCert(baseMSInfo, (ExtendCertDateRequestData) mBaseRequestData, new SocketResponseListener() {
            @Override
            public void onSuccess(Object object) {
                CQZXCertResponseForm mCQZXCertResponseForm = (CQZXCertResponseForm) object;
                if (mCQZXCertResponseForm != null && mCQZXCertResponseForm.Data != null) {
                    sendMessage(handler, CODE_SUCCESS, mCQZXCertResponseForm.Data.getResponseCert());
                } else {
                    CertResponse mCertResponse = new CertResponse();
                    mCertResponse.setResult("0x00b20000");
                    sendMessage(handler, CODE_ERROR, mCertResponse);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData SocketResponseData) {
                CertResponse mCertResponse = new CertResponse();
                mCertResponse.setResult(SocketResponseData.result);
                mCertResponse.setMsg(SocketResponseData.msg);
                sendMessage(handler, CODE_ERROR, mCertResponse);
            }
        }, CQZXCertResponseForm.class);
    }

    /**
     * Shares UpdateCertUserInfoRequestData with changeCertUserInfo; the two differ only in the
     * presenter method invoked.
     */
    @Override
    public void reissueCert(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData mBaseRequestData, ICertBaseListener mICertBaseListener) throws Exception {
        if (!(mBaseRequestData instanceof UpdateCertUserInfoRequestData)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(mICertBaseListener instanceof ICQZXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        final ICertHandler handler = new ICertHandler(mContext, (ICQZXCertBaseListener) mICertBaseListener);
        new CertRequestPresenter(mContext).reissueCert(baseMSInfo, (UpdateCertUserInfoRequestData) mBaseRequestData, new SocketResponseListener() {
            @Override
            public void onSuccess(Object object) {
                CQZXCertResponseForm mCQZXCertResponseForm = (CQZXCertResponseForm) object;
                if (mCQZXCertResponseForm != null && mCQZXCertResponseForm.Data != null) {
                    sendMessage(handler, CODE_SUCCESS, mCQZXCertResponseForm.Data.getResponseCert());
                } else {
                    CertResponse mCertResponse = new CertResponse();
                    mCertResponse.setResult("0x00b20000");
                    sendMessage(handler, CODE_ERROR, mCertResponse);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData SocketResponseData) {
                CertResponse mCertResponse = new CertResponse();
                mCertResponse.setResult(SocketResponseData.result);
                mCertResponse.setMsg(SocketResponseData.msg);
                sendMessage(handler, CODE_ERROR, mCertResponse);
            }
        }, CQZXCertResponseForm.class);
    }

    /**
     * Uses the same request type as reissueCert and the same reply handling as every other
     * supported operation in this class.
     */
    @Override
    public void changeCertUserInfo(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData mBaseRequestData, ICertBaseListener mICertBaseListener) throws Exception {
        if (!(mBaseRequestData instanceof UpdateCertUserInfoRequestData)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(mICertBaseListener instanceof ICQZXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        final ICertHandler handler = new ICertHandler(mContext, (ICQZXCertBaseListener) mICertBaseListener);
        new CertRequestPresenter(mContext).changeCertUserInfo(baseMSInfo, (UpdateCertUserInfoRequestData) mBaseRequestData, new SocketResponseListener() {
            @Override
            public void onSuccess(Object object) {
                CQZXCertResponseForm mCQZXCertResponseForm = (CQZXCertResponseForm) object;
                if (mCQZXCertResponseForm != null && mCQZXCertResponseForm.Data != null) {
                    sendMessage(handler, CODE_SUCCESS, mCQZXCertResponseForm.Data.getResponseCert());
                } else {
                    CertResponse mCertResponse = new CertResponse();
                    mCertResponse.setResult("0x00b20000");
                    sendMessage(handler, CODE_ERROR, mCertResponse);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData SocketResponseData) {
                CertResponse mCertResponse = new CertResponse();
                mCertResponse.setResult(SocketResponseData.result);
                mCertResponse.setMsg(SocketResponseData.msg);
                sendMessage(handler, CODE_ERROR, mCertResponse);
            }
        }, CQZXCertResponseForm.class);
    }

    @Override
    public void doOtherThings(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData mBaseRequestData, ICertBaseListener mICertBaseListener) throws Exception {
        throw new Exception("Not implemented.");
    }

    /**
     * Sends the result as a Message to the handler of the call that sent the request.
     */
    private void sendMessage(ICertHandler handler, int what, Object object) {
        // Message.what selects the branch in handleMessage and obj carries the payload; the
        // handler receives nothing else from this method.
        Message mMessage = new Message();
        mMessage.what = what;
        mMessage.obj = object;
        // Enqueues instead of calling the listener directly, so the listener runs on the handler's
        // thread even when the presenter invokes the callback from another thread.
        handler.sendMessage(mMessage);
    }

    /**
     * Static, so it holds no implicit reference to the model. One instance exists per request and
     * serves only the listener passed to that request.
     */
    private static class ICertHandler extends Handler {
        /**
         * Only tested for null at delivery time; the Context is not otherwise used when a message
         * is handled.
         */
        private final WeakReference<Context> mContextWeakReference;
        /**
         * Held strongly, so the listener stays reachable until its message is handled, even after
         * the caller drops its own reference.
         */
        private final ICQZXCertBaseListener listener;

        ICertHandler(Context context, ICQZXCertBaseListener mICQZXCertBaseListener) {
            mContextWeakReference = new WeakReference<>(context);
            this.listener = mICQZXCertBaseListener;
        }

        @Override
        public void handleMessage(Message message) {
            // If the Context has been garbage collected by delivery time, the message is dropped
            // and the listener gets neither callback for this request.
            Context mContext = mContextWeakReference.get();
            if (mContext != null) {
                // Any what value other than the two codes falls through with no callback.
                switch (message.what) {
                    case CODE_SUCCESS: {
                        // Starts as null so that a failed cast leaves it null. A
                        // ClassCastException from an unexpected obj type is swallowed and becomes
                        // the conversion error below.
                        CQZXCertResponseData mCertResponse = null;
                        try {
                            mCertResponse = (CQZXCertResponseData) message.obj;
                        } catch (Exception ignored) {
                        }
                        // A null obj, for example when getResponseCert returned null, also goes to
                        // the error branch instead of onReqSuccess.
                        if (mCertResponse != null) {
                            listener.onReqSuccess(mCertResponse);
                        } else {
                            CertResponse mErrorCertResponse = new CertResponse();
                            // Differs from the code used when the form or Data is missing, so the
                            // two failure points can be told apart by result code alone.
                            mErrorCertResponse.setResult("0x00b10000");
                            mErrorCertResponse.setMsg("cert data conversion exception.");
                            listener.onReqError(mErrorCertResponse);
                        }
                    }
                    break;
                    case CODE_ERROR: {
                        // sendMessage places only CertResponse objects under CODE_ERROR, so this
                        // cast holds for every message sent by this class.
                        listener.onReqError((CertResponse) message.obj);
                    }
                    break;
                }
            }
        }
    }
}
