package cn.talrolor.lib.network.net.http;

/**
 * 特殊请求: 文件上传 (multipart) 与文件下载; 未设置时为普通请求
 */
public enum RequestType {
    UploadFile, DownloadFile
}
