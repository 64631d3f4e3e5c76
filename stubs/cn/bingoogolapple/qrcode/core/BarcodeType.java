/*
 * Stand-in, not the product's code: BGAQRCode's barcode type (the library is not served). Only the
 * type the app asks for.
 */
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    ONLY_QR_CODE
}
