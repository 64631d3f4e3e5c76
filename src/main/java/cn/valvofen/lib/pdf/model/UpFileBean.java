/*
 * Immutable file summary sent back to the page after an upload: name, readable size and upload
 * time, set once in the constructor and exposed only through getters.
 */
package cn.valvofen.lib.pdf.model;

import android.support.annotation.Keep;

/**
 * 上传完成后回给前端的文件信息
 */
@Keep
public class UpFileBean {

    private final String fileName;
    /** 可读大小, 如 1.20MB */
    private final String fileSize;
    /** 上传时间 yyyy-MM-dd HH:mm:ss */
    private final String upTime;

    public UpFileBean(String fileName, String fileSize, String upTime) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.upTime = upTime;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getUpTime() {
        return upTime;
    }
}
