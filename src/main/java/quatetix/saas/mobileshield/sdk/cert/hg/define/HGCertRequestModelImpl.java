/*
 * Sends a certificate revocation request through CertRequestPresenter and hands the asynchronous
 * reply to an HGCertBaseListener. revokeCert checks the listener, builds one ICertHandler for the
 * call, and passes a SocketResponseListener whose callbacks wrap the outcome in a Message tagged
 * CODE_SUCCESS or CODE_ERROR. sendMessage queues that Message, and ICertHandler.handleMessage
 * later calls onReqSuccess or onReqError on the thread of the handler's Looper.
 */
package quatetix.saas.mobileshield.sdk.cert.hg.define;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.base.presenter.CertRequestPresenter;
import quatetix.saas.mobileshield.sdk.cert.hg.listener.HGCertBaseListener;

/**
 * =====================================================
 * Function：证书业务类具体实现
 * =====================================================
 */
public class HGCertRequestModelImpl implements IHgCertRequestModel {
    /**
     * Held strongly for the whole life of this object and passed to both the presenter and each
     * handler.
     */
    private final Context mContext;
    // 回调消息
    private static final int CODE_SUCCESS = 0xBE;  // 190
    /**
     * CODE_SUCCESS and CODE_ERROR only need to differ, since they are the msg.what tags
     * handleMessage switches on; a Message carrying any other value is ignored.
     */
    private static final int CODE_ERROR = 0xBF;    //191

    public HGCertRequestModelImpl(Context context) {
        this.mContext = context;
    }

    /**
     * 证书注销
     *
     * @param msInfo          注销证书所需设备信息
     * @param certBusData     注销证书所需业务信息
     * @param iCertBaseListener 回调监听
     * @throws Exception
     */
    @Override
    public void revokeCert(@NonNull BaseMSInfo msInfo, @NonNull CertBusData certBusData, ICertBaseListener iCertBaseListener) throws Exception {
        // The handler needs an HGCertBaseListener to call, so any other type, or null (instanceof
        // is false for null), throws before a request is sent.
        if (!(iCertBaseListener instanceof HGCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        // One handler per call binds each reply to that call's listener. The no-argument Handler
        // constructor uses the calling thread's Looper, so revokeCert must run on a thread that
        // has one.
        final ICertHandler handler = new ICertHandler(mContext, (HGCertBaseListener) iCertBaseListener);
        new CertRequestPresenter(mContext).revokeCertHg(msInfo, certBusData, new SocketResponseListener() {
            @Override
            public void onSuccess(Object response) {
                sendMessage(handler, CODE_SUCCESS, response);
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                // Only the result field is forwarded, so onReqError receives that value and not
                // the whole SocketResponseData.
                sendMessage(handler, CODE_ERROR, socketResponseData.result);
            }
        }, SocketResponseSM2Form.class);
    }

    /**
     * 数据回调类
     */
    private static class ICertHandler extends Handler {
        private final WeakReference<Context> mContextWeakReference;
        private final HGCertBaseListener listener;

        ICertHandler(Context context, HGCertBaseListener listener) {
            mContextWeakReference = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            final Context context = mContextWeakReference.get();
            // Once the Context has been garbage collected the reply is dropped and the listener is
            // never called.
            if (context == null) {
                return;
            }
            switch (msg.what) {
                case CODE_SUCCESS: {
                    listener.onReqSuccess(msg.obj);
                    break;
                }
                case CODE_ERROR: {
                    listener.onReqError(msg.obj);
                    break;
                }
            }
        }
    }

    /**
     * Posts to the handler of the call that sent the request.
     */
    private void sendMessage(ICertHandler handler, int id, Object object) {
        // The Message is queued rather than handled here, so the listener runs on the handler's
        // Looper thread, not on the thread that delivered the socket reply.
        Message msg = new Message();
        msg.what = id;
        msg.obj = object;
        handler.sendMessage(msg);
    }
}
