/*
 * Stand-in, not the product's code: zbar's QRUtils (the library is not served). Decoding a picture is real
 * work, done with ZXing core (served) through the BGAQRCode decoder stand-in.
 */
package cn.bertsir.zbar.utils;

import android.graphics.Bitmap;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

public class QRUtils {

    private static final QRUtils INSTANCE = new QRUtils();

    public static QRUtils getInstance() {
        return INSTANCE;
    }

    /** The text of the QR code in the picture, or null when it holds none. */
    public String decodeQRcode(Bitmap barcodeBmp) {
        return QRCodeDecoder.syncDecodeQRCode(barcodeBmp, QRCodeDecoder.QR_CODE_HINTS);
    }
}
