/*
 * Reports one download's result: success flag, source url and local file.
 */
package cn.valvofen.lib.pdf.download;

import java.io.File;

/**
 * 文件下载结果
 */
public interface DownloadCallback {

    void onDownloadComplete(boolean success, String url, File file);
}
