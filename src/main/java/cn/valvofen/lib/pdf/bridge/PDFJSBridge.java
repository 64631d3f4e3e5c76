package cn.valvofen.lib.pdf.bridge;

/**
 * 文件模块回调前端的桥
 */
public interface PDFJSBridge {

    /**
     * 投标文件上传完成
     */
    void onUploadBidFileCompletedCallback(boolean success, String message);
}
