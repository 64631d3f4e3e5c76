/*
 * Stand-in, not the product's code: BGAQRCode's scanning view (the library is not served). The camera is
 * a device: it yields no frames unless a test or the start command puts an image in front of it with
 * showToCamera(). While the camera is open and spotting, each such frame is decoded (ZXingView: ZXing core);
 * a frame holding a code reaches the delegate's onScanQRCodeSuccess on the main thread, as the library's
 * preview callback does, and spotting stops until it is started again; a frame without a code is passed
 * over and spotting goes on. Opening the camera without the CAMERA permission reports
 * onScanQRCodeOpenCameraError, as Camera.open failing does.
 */
package cn.bingoogolapple.qrcode.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    /** The spotting view the camera's frames go to, or null. */
    private static QRCodeView spotting;
    /** The image in front of the camera that no spotting view has seen yet, or null. */
    private static Bitmap pendingFrame;

    private Delegate delegate;
    private boolean cameraOpen;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** Puts an image in front of the camera: the spotting scanner sees it now, otherwise the next one to start. */
    public static void showToCamera(Bitmap frame) {
        QRCodeView view;
        synchronized (QRCodeView.class) {
            view = spotting;
            if (view == null) {
                pendingFrame = frame;
                return;
            }
        }
        view.onFrame(frame);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        cameraOpen = true;
    }

    public void startSpotAndShowRect() {
        if (!cameraOpen) {
            return;
        }
        Bitmap frame;
        synchronized (QRCodeView.class) {
            spotting = this;
            frame = pendingFrame;
            pendingFrame = null;
        }
        if (frame != null) {
            onFrame(frame);
        }
    }

    public void stopCamera() {
        synchronized (QRCodeView.class) {
            if (spotting == this) {
                spotting = null;
            }
        }
        cameraOpen = false;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /** The text of the code in the frame, or null when it holds none. */
    protected abstract String processBitmapData(Bitmap bitmap);

    private void onFrame(Bitmap frame) {
        final String result = processBitmapData(frame);
        if (result == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (QRCodeView.class) {
                    if (delegate == null || spotting != QRCodeView.this) {
                        return;
                    }
                    spotting = null;
                }
                delegate.onScanQRCodeSuccess(result);
            }
        });
    }
}
