package cn.valvofen.lib.pdf.opener;

/**
 * PDF 打开器: 标题, 本地路径或 http(s) 地址, 文件大小, 下载地址
 */
public interface PdfOpener {

    void open(String title, String url, String size, String downUrl);
}
