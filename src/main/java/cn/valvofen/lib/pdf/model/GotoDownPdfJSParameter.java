/*
 * Holds the fields a page sends to open a PDF for download: project code, PDF name, id, title,
 * URL, size, expiry and an auth flag. It is Serializable, so it can be put into an Intent as an
 * extra.
 */
package cn.valvofen.lib.pdf.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text.StringUtils;

import java.io.Serializable;

@Keep
public class GotoDownPdfJSParameter implements Serializable {

    private String projectCode;
    private String pdfName;
    /**
     * Defaults to true, so it stays true unless a sender sets it to false.
     */
    private boolean needAuth = true;

    /**
     * Valid only when url, declared further down, is neither null nor empty; no other field is
     * checked, so a missing title or pdf_id still passes.
     */
    public boolean isValid() {
        return !StringUtils.isEmpty(url);
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getPdfName() {
        return pdfName;
    }

    public void setPdfName(String pdfName) {
        this.pdfName = pdfName;
    }


    /***
     * 文档过期时间
     */
    private String end_time;

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    /***
     * 文件大小
     */
    private String size;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }


    /** PDF id */
    private String pdf_id;

    public String getPdf_id() {
        return pdf_id;
    }

    public void setPdf_id(String pdf_id) {
        this.pdf_id = pdf_id;
    }

    /** PDF 标题 */
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** PDF 地址 */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    
    public boolean isNeedAuth() {
        return needAuth;
    }
    
    public void setNeedAuth(boolean needAuth) {
        this.needAuth = needAuth;
    }

    /**
     * Lists every field except projectCode, in the order title, url, size, pdf_id, end_time,
     * pdfName, needAuth.
     */
    @Override
    public String toString() {
        return "GotoDownPdfJSParameter{"
                + "title='" + title + '\''
                + ", url='" + url + '\''
                + ", size='" + size + '\''
                + ", pdf_id='" + pdf_id + '\''
                + ", end_time='" + end_time + '\''
                + ", pdfName='" + pdfName + '\''
                + ", needAuth=" + needAuth
                + '}';
    }
}
