/*
 * Creates openers; PDFDownloadManager calls createOpener on every getPdfOpener call.
 */
package cn.valvofen.lib.pdf.opener;

/**
 * PDF 打开器工厂
 */
public interface OpenerFactory {

    PdfOpener createOpener();
}
