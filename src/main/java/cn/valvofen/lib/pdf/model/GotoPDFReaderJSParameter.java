/*
 * Parameters for opening or downloading a file. The class adds attachment fields (id, name,
 * download URL, display size), the package id, the original name and a local-exists flag to
 * GotoDownPdfJSParameter. Apart from isValid, every member is a plain getter or setter, and @Keep
 * stops shrinking from removing or renaming them.
 */
package cn.valvofen.lib.pdf.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text.StringUtils;

/**
 * 打开/下载文件的参数. 交易文件带 url (pdfName, projectCode), 附件带 attachId, attachName, downloadUrl
 */
@Keep
public class GotoPDFReaderJSParameter extends GotoDownPdfJSParameter {

    /** 附件 id */
    private String attachId;
    /** 附件名称 (带扩展名) */
    private String attachName;
    /** 附件下载地址 */
    private String downloadUrl;
    /** 附件大小 (显示用) */
    private String fileSizeStr;
    /** 标书包 id, 下载后通知服务器 */
    private String packageId;
    /** 交易文件原名 */
    private String originalName;
    /** 本地是否已有此文件 */
    private boolean isExists;

    @Override
    public boolean isValid() {
        // Valid when the inherited check passes or, failing that, when downloadUrl is not empty by
        // StringUtils.isEmpty, so a parameter carrying only downloadUrl is accepted.
        return super.isValid() || !StringUtils.isEmpty(downloadUrl);
    }

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public String getAttachName() {
        return attachName;
    }

    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileSizeStr() {
        return fileSizeStr;
    }

    public void setFileSizeStr(String fileSizeStr) {
        this.fileSizeStr = fileSizeStr;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public boolean getIsExists() {
        return isExists;
    }

    public void setIsExists(boolean isExists) {
        this.isExists = isExists;
    }
}
