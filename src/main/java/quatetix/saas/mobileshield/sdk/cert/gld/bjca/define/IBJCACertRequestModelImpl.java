/*
 * Validates and sends certificate-service requests, then returns each asynchronous reply to the
 * caller's listener on the thread that started the call. Every public method checks the runtime
 * classes of its request and listener, then calls startRequest with its own command string.
 * startRequest sends the request through a new CertRequestPresenter and turns the presenter's
 * success or error callback into a Message. That Message goes to a per-call ICertHandler, which
 * calls onReqSuccess or onReqError. The only shared state is the Context given to the constructor,
 * which every presenter and handler uses.
 */
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.define;

import android.annotation.SuppressLint;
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
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.base.presenter.CertRequestPresenter;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.ExceptionHandlingRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.ObtainCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.RecoverKeyRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.RevokeCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.SearchInfoRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.StopBusRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.StoreBaseInfoRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.UnlockCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.UpdateBusStatusRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.UploadAttachmentRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.UploadKeyRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.DamageReplaceRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.InfoChangeRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.LostReplaceRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.NewCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.UpdateCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.response.BJCACertResponseData;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.response.BJCACertResponseForm;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.listener.IBJCACertBaseListener;

/**
 * Apart from the context, instances keep no state between calls, so one instance can start many
 * requests. Each request keeps its own presenter, handler and listener.
 */
public class IBJCACertRequestModelImpl {

    /**
     * These are Message.what codes understood only by ICertHandler. Each is handled in its own
     * case branch, and any other value falls to the default branch and is ignored.
     */
    private static final int CODE_SUCCESS = 0xBE;
    private static final int CODE_ERROR = 0xBF;

    /**
     * Each command string is used by exactly one public method and is passed unchanged as the
     * command argument of outData. This value, not the request class, tells the presenter which
     * operation is meant.
     */
    private static final String NEW_CERT_COMMAND = "NEW_CERT"; //证书新申请
    private static final String UPDATE_CERT_COMMAND = "UPDATE_CERT"; //证书更新
    private static final String LOST_REPLACE_COMMAND = "LOST_REPLACE"; //证书补办
    private static final String DAMAGE_REPLACE_COMMAND = "DAMAGE_REPLACE"; //证书补办
    private static final String INFO_CHANGE_COMMAND = "INFO_CHANGE"; //证书信息变更
    private static final String UPLOAD_KEY_COMMAND = "UPLOAD_KEY"; //上传公钥
    private static final String OBTAIN_CERT_COMMAND = "OBTAIN_CERT"; //获取证书
    private static final String EXCEPTION_HANDLING_COMMAND = "EXCEPTION_HANDLING"; //异常办理
    private static final String REVOKE_CERT_COMMAND = "REVOKE_CERT"; //证书注销
    private static final String UNLOCK_CERT_COMMAND = "UNLOCK_CERT"; //证书解锁
    private static final String SEARCH_INFO_COMMAND = "SEARCH_INFO"; //信息查询
    private static final String STORE_BASE_INFO_COMMAND = "STORE_BASE_INFO"; //信息储存
    private static final String UPDATE_BUS_STATUS_COMMAND = "UPDATE_BUS_STATUS"; //更新业务状态
    private static final String STOP_BUS_COMMAND = "STOP_BUS"; //中止业务
    private static final String UPLOAD_ATTACHMENT_COMMAND = "UPLOAD_ATTACHMENT"; //上传附件
    private static final String RECOVER_KEY_COMMAND = "RECOVER_KEY"; //恢复密钥


    /**
     * This is passed to every presenter and to every handler. The handler keeps it only weakly,
     * but this field keeps it strongly for as long as the model instance lives.
     */
    private final Context mContext;


    /**
     * The context is not checked for null. With a null context the handler's weak reference always
     * yields null, so every reply would be dropped before reaching a listener.
     */
    public IBJCACertRequestModelImpl(Context context) {
        mContext = context;
    }

    /**
     * 证书新申请
     */
    public void newCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener certBaseListener) throws Exception {
        // The request type is checked before the listener, so a call with both wrong reports the
        // parameter error. Either check throws before any request is sent.
        if (requestData instanceof NewCertRequest) {
            if (certBaseListener instanceof IBJCACertBaseListener) {
                // startRequest takes a BaseRequestData, so the cast narrows nothing at runtime. It
                // only repeats the type already checked above.
                startRequest(msInfo, NEW_CERT_COMMAND, (NewCertRequest) requestData, certBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * 证书更新
     */
    public void updateCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener certBaseListener) throws Exception {
        // A null requestData fails instanceof, so it throws the parameter exception even though it
        // is annotated @NonNull. A null listener likewise throws the listener exception.
        if (requestData instanceof UpdateCertRequest) {
            if (certBaseListener instanceof IBJCACertBaseListener) {
                startRequest(msInfo, UPDATE_CERT_COMMAND, (UpdateCertRequest) requestData, certBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * 证书补办
     */
    public void lostReplace(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener certBaseListener) throws Exception {
        // The lost-replacement and damage-replacement operations need different request classes
        // and send different commands. Passing a DamageReplaceRequest here is rejected with the
        // parameter exception.
        if (requestData instanceof LostReplaceRequest) {
            if (certBaseListener instanceof IBJCACertBaseListener) {
                startRequest(msInfo, LOST_REPLACE_COMMAND, (LostReplaceRequest) requestData, certBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * 证书损坏补办
     */
    public void damageReplace(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener certBaseListener) throws Exception {
        if (requestData instanceof DamageReplaceRequest) {
            if (certBaseListener instanceof IBJCACertBaseListener) {
                startRequest(msInfo, DAMAGE_REPLACE_COMMAND, (DamageReplaceRequest) requestData, certBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * 证书信息变更
     */
    public void infoChange(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener certBaseListener) throws Exception {
        // Subclasses of the request class also pass instanceof. They are sent under the same
        // command.
        if (requestData instanceof InfoChangeRequest) {
            if (certBaseListener instanceof IBJCACertBaseListener) {
                startRequest(msInfo, INFO_CHANGE_COMMAND, (InfoChangeRequest) requestData, certBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * 上传公钥
     */
    public void uploadKey(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener certBaseListener) throws Exception {
        // The listener parameter is declared as ICertBaseListener, yet only IBJCACertBaseListener
        // is accepted. ICertHandler needs its onReqSuccess, which takes BJCACertResponseData.
        if (requestData instanceof UploadKeyRequest) {
            if (certBaseListener instanceof IBJCACertBaseListener) {
                startRequest(msInfo, UPLOAD_KEY_COMMAND, (UploadKeyRequest) requestData, certBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * 获取证书
     */
    public void obtainCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener certBaseListener) throws Exception {
        if (requestData instanceof ObtainCertRequest) {
            if (certBaseListener instanceof IBJCACertBaseListener) {
                startRequest(msInfo, OBTAIN_CERT_COMMAND, (ObtainCertRequest) requestData, certBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * 异常办理
     */
    public void exceptionHandling(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener certBaseListener) throws Exception {
        // All of these methods throw before any network work starts. When an exception is thrown,
        // the listener is never called.
        if (requestData instanceof ExceptionHandlingRequest) {
            if (certBaseListener instanceof IBJCACertBaseListener) {
                startRequest(msInfo, EXCEPTION_HANDLING_COMMAND, (ExceptionHandlingRequest) requestData, certBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * 证书注销
     */
    public void revokeCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener certBaseListener) throws Exception {
        if (requestData instanceof RevokeCertRequest) {
            if (certBaseListener instanceof IBJCACertBaseListener) {
                startRequest(msInfo, REVOKE_CERT_COMMAND, (RevokeCertRequest) requestData, certBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * 证书解锁
     */
    public void unlockCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener certBaseListener) throws Exception {
        if (requestData instanceof UnlockCertRequest) {
            if (certBaseListener instanceof IBJCACertBaseListener) {
                startRequest(msInfo, UNLOCK_CERT_COMMAND, (UnlockCertRequest) requestData, certBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * 信息查询
     */
    public void searchInfo(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener certBaseListener) throws Exception {
        // The pattern is the same as in every other public method: only the request class in the
        // instanceof check and the command constant differ.
        if (requestData instanceof SearchInfoRequest) {
            if (certBaseListener instanceof IBJCACertBaseListener) {
                startRequest(msInfo, SEARCH_INFO_COMMAND, (SearchInfoRequest) requestData, certBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * 信息储存
     */
    public void storeBaseInfo(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener certBaseListener) throws Exception {
        if (requestData instanceof StoreBaseInfoRequest) {
            if (certBaseListener instanceof IBJCACertBaseListener) {
                startRequest(msInfo, STORE_BASE_INFO_COMMAND, (StoreBaseInfoRequest) requestData, certBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * 更新业务状态
     */
    public void updateBusStatus(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener certBaseListener) throws Exception {
        if (requestData instanceof UpdateBusStatusRequest) {
            if (certBaseListener instanceof IBJCACertBaseListener) {
                startRequest(msInfo, UPDATE_BUS_STATUS_COMMAND, (UpdateBusStatusRequest) requestData, certBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * 中止业务
     */
    public void stopBus(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener certBaseListener) throws Exception {
        if (requestData instanceof StopBusRequest) {
            if (certBaseListener instanceof IBJCACertBaseListener) {
                startRequest(msInfo, STOP_BUS_COMMAND, (StopBusRequest) requestData, certBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * 上传附件
     */
    public void uploadAttachment(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener certBaseListener) throws Exception {
        if (requestData instanceof UploadAttachmentRequest) {
            if (certBaseListener instanceof IBJCACertBaseListener) {
                startRequest(msInfo, UPLOAD_ATTACHMENT_COMMAND, (UploadAttachmentRequest) requestData, certBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }
    /**
     *恢复密钥
     */
    public void recoverKey(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData requestData, ICertBaseListener certBaseListener) throws Exception {
        // The request class is checked first, then the listener class, then the request is sent.
        if (requestData instanceof RecoverKeyRequest) {
            if (certBaseListener instanceof IBJCACertBaseListener) {
                startRequest(msInfo, RECOVER_KEY_COMMAND, (RecoverKeyRequest) requestData, certBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * 开始请求
     */
    private void startRequest(@NonNull BaseMSInfo msInfo, String command, @NonNull BaseRequestData requestData, ICertBaseListener toCertListener) {
        // A fresh presenter is created per request, so concurrent requests share nothing here
        // except mContext.
        CertRequestPresenter mCertRequestPresenter = new CertRequestPresenter(mContext);
        // Each request gets its own handler, so each reply reaches the listener of the call that
        // sent it.
        final ICertHandler handler = new ICertHandler(mContext, (IBJCACertBaseListener) toCertListener);
        // The response class passed last is the type onSuccess casts its result to. If the
        // presenter delivered any other type, the cast would throw inside the callback and no
        // listener method would be called.
        mCertRequestPresenter.outData(msInfo, command, requestData, new SocketResponseListener() {
            @Override
            public void onSuccess(Object result) {
                BJCACertResponseForm mBJCACertResponseForm = (BJCACertResponseForm) result;
                // Two failure paths lead here. If the form or its Data is null, the caller gets an
                // error whose result is "0x00b20000" and whose msg is left unset. If Data is
                // present but getResponseCert returns null, that null goes out as a success and
                // the handler turns it into the "0x00b10000" error.
                if (mBJCACertResponseForm != null && mBJCACertResponseForm.Data != null) {
                    sendMessage(handler, CODE_SUCCESS, mBJCACertResponseForm.Data.getResponseCert());
                } else {
                    CertResponse certResponse = new CertResponse();
                    certResponse.setResult("0x00b20000");
                    sendMessage(handler, CODE_ERROR, certResponse);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                // The transport's result and msg are copied so the listener sees the same code and
                // text as the socket error.
                CertResponse certResponse = new CertResponse();
                certResponse.setResult(socketResponseData.result);
                certResponse.setMsg(socketResponseData.msg);
                sendMessage(handler, CODE_ERROR, certResponse);
            }
        }, BJCACertResponseForm.class);
    }

    //向指定的证书回调发消息
    private void sendMessage(ICertHandler handler, int what, Object obj) {
        // The what field selects the handler branch, and obj carries either the response data or a
        // CertResponse. Sending the Message instead of calling the listener directly moves the
        // callback onto the handler's thread.
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        // If the handler's Looper has already quit, sendMessage returns false and the message is
        // discarded. In that case neither listener method runs.
        handler.sendMessage(message);
    }

    /**
     * The class is static, so it holds no reference to the outer model. It keeps the context only
     * weakly but keeps the listener strongly until the message has been handled.
     */
    @SuppressLint("HandlerLeak")
    private static class ICertHandler extends Handler {

        private final WeakReference<Context> mContextWeakReference;

        private final IBJCACertBaseListener listener;

        ICertHandler(Context context, IBJCACertBaseListener iCertMobileShieldListener) {
            mContextWeakReference = new WeakReference<Context>(context);
            listener = iCertMobileShieldListener;
        }

        @Override
        public void handleMessage(Message msg) {
            // If the context has been garbage-collected, the message is dropped silently. The
            // listener then gets neither a success nor an error.
            Context context = mContextWeakReference.get();
            if (context != null) {
                switch (msg.what) {
                    case CODE_SUCCESS: {
                        // The variable starts as null, so both a failed cast and a null payload
                        // lead to the same error branch below.
                        BJCACertResponseData responseData = null;
                        try {
                            // A ClassCastException from a payload of the wrong type is swallowed
                            // here. For example, if obj is a CertResponse, responseData stays null
                            // and the listener gets "0x00b10000" with the conversion message.
                            responseData = (BJCACertResponseData) msg.obj;
                        } catch (Exception ignored) {
                        }
                        if (responseData != null) {
                            listener.onReqSuccess(responseData);
                        } else {
                            CertResponse certResponse = new CertResponse();
                            certResponse.setResult("0x00b10000");
                            certResponse.setMsg("cert data conversion exception.");
                            listener.onReqError(certResponse);
                        }
                    }
                    // This break sits outside the case braces but still ends the CODE_SUCCESS
                    // case.
                    break;
                    case CODE_ERROR: {
                        // There is no try here: startRequest only sends CODE_ERROR with a
                        // CertResponse, so this cast matches what is sent.
                        listener.onReqError((CertResponse) msg.obj);
                    }
                    break;
                    // Only the two codes above are ever sent by this class, so this branch handles
                    // nothing that startRequest produces.
                    default:
                        break;
                }
            }
        }
    }
}
