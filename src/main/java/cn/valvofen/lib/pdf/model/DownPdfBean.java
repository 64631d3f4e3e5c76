/*
 * Response model for the file list, where data holds one DataBean per file. @Keep stops code
 * shrinking from removing or renaming these classes and members.
 */
package cn.valvofen.lib.pdf.model;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 招标文件列表 (/bidFile/getBid*FileList)
 */
@Keep
public class DownPdfBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One file row. DownPdfAdpter shows fileName and fileSize, downloads from fileUrl and builds
     * the save path from fileName.
     */
    @Keep
    public static class DataBean {
        /** 文件名称 (不带扩展名, 保存为 名称.pdf) */
        private String fileName;
        /** 下载地址 */
        private String fileUrl;
        /** 文件大小 (显示用) */
        private String fileSize;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public String getFileSize() {
            return fileSize;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }
    }
}
