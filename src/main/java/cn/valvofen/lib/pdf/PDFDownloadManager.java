/*
 * Holds the one OpenerFactory for the PDF module in an eagerly built singleton. init must run
 * before getPdfOpener, which otherwise throws IllegalStateException, and each getPdfOpener call
 * asks the factory for a fresh opener.
 */
package cn.valvofen.lib.pdf;

import cn.valvofen.lib.pdf.opener.OpenerFactory;
import cn.valvofen.lib.pdf.opener.PdfOpener;

/**
 * PDF 模块入口: 启动时交给它打开器工厂, 之后由它给出打开器
 */
public class PDFDownloadManager {

    private static final PDFDownloadManager INSTANCE = new PDFDownloadManager();

    private OpenerFactory openerFactory;

    public static PDFDownloadManager getInstance() {
        return INSTANCE;
    }

    public void init(OpenerFactory factory) {
        this.openerFactory = factory;
    }

    public PdfOpener getPdfOpener() {
        if (openerFactory == null) {
            throw new IllegalStateException("PDFDownloadManager has no OpenerFactory, call init first");
        }
        return openerFactory.createOpener();
    }
}
