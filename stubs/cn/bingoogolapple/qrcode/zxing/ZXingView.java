/*
 * Stand-in, not the product's code: BGAQRCode's ZXing scanning view (the library is not served). Frames from
 * the stand-in camera (QRCodeView.showToCamera) are decoded with ZXing core for the type set.
 */
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.google.zxing.DecodeHintType;

import java.util.Map;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {

    private Map<DecodeHintType, Object> hints = QRCodeDecoder.QR_CODE_HINTS;

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** ONLY_QR_CODE decodes QR codes only; hintMap, when given, replaces the type's hints. */
    public void setType(BarcodeType barcodeType, Map<DecodeHintType, Object> hintMap) {
        hints = hintMap != null ? hintMap : QRCodeDecoder.QR_CODE_HINTS;
    }

    @Override
    protected String processBitmapData(Bitmap bitmap) {
        return QRCodeDecoder.syncDecodeQRCode(bitmap, hints);
    }
}
