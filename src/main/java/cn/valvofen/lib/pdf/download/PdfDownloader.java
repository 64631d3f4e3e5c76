/*
 * Downloads a file from a URL into the app's private files directory, under a name hashed from the
 * URL, and reports the outcome through a DownloadCallback. A size stored in PreferenceStore after
 * each successful download marks the file as cached. When the saved file exists and its length
 * matches that size, the callback fires at once and no request is made. Otherwise an authenticated
 * HTTPS GET download writes into the same file, and its response listener records the new size and
 * calls the callback.
 */
package cn.valvofen.lib.pdf.download;

import android.support.annotation.NonNull;

import cn.talrolor.lib.network.net.listener.RequestListenerAdapter;
import cn.talrolor.lib.network.net.request.Request;
import cn.talrolor.lib.network.net.http.HttpMethod;
import cn.talrolor.lib.network.net.http.HttpResponse;
import cn.talrolor.lib.network.net.http.RequestType;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.hash.HashUtils;
import cn.talrolor.lib.util.io.PreferenceStore;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;

import java.io.File;
import java.util.Map;

/**
 * pdf文件下载
 */
public class PdfDownloader {

    private static final String PREF_KEY_FORMAT = "pdf_%s";
    private static final String FILE_DIR_NAME = "file";

    /**
     * The same URL always maps to the same file and the same preference key, so repeated calls
     * reuse one file. The callback may be null, in which case the result is only logged.
     */
    public static void download(final String url, final DownloadCallback callback) {
        final String fileName = HashUtils.hash(url);
        File fileDir = new File(AppContext.getContext().getFilesDir(), FILE_DIR_NAME);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        final File saveFile = new File(fileDir, fileName);

        // size recorded after the last successful download of this file
        long fileSize = PreferenceStore.getInstance(AppContext.getContext()).getLong(String.format(PREF_KEY_FORMAT, fileName), 0L);

        // All three checks matter: a recorded size of 0 means no successful download was stored,
        // and a mismatch such as 4096 recorded against 1024 on disk means the file differs from
        // the last completed download, so it is fetched again.
        if (saveFile.exists() && fileSize > 0 && fileSize == saveFile.length()) {
            AppLogger.info(LogModule.DOWNLOADER, "File already exists, url: [%s], saveFile: [%s]", url, saveFile);
            if (callback != null) {
                callback.onDownloadComplete(true, url, saveFile.getAbsoluteFile());
            }
            return;
        }

        AppLogger.info(LogModule.DOWNLOADER, "Start download file, url: [%s], saveFile: [%s]", url, saveFile);
        final Request request = new Request.RequestBuilder().url(url)
                .method(HttpMethod.HttpsGet)
                .requestType(RequestType.DownloadFile)
                .downloadFile(saveFile)
                .requireAuth(true)
                .listener(new RequestListenerAdapter() {

                    @Override
                    public boolean onPrepareHeaders(@NonNull Request request, @NonNull Map<String, Object> headers) {
                        return true;
                    }

                    @Override
                    public void onStart(@NonNull Request request) {

                    }

                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        // Success requires both an HTTP success and the file present on disk. Only
                        // then is the file's length stored under the key, which is what lets the
                        // next call skip the download.
                        boolean success = true;
                        if (!response.isSuccess() || !saveFile.exists()) {
                            AppLogger.error(LogModule.DOWNLOADER, "Download file fail, url: [%s], saveFile: [%s]", url, saveFile);
                            success = false;
                        } else {
                            PreferenceStore.getInstance(AppContext.getContext()).put(
                                    String.format(PREF_KEY_FORMAT, fileName),
                                    Long.valueOf(saveFile.length()));

                            AppLogger.info(LogModule.DOWNLOADER, "Download file success, url: [%s], saveFile: [%s]", url, saveFile);
                        }
                        if (callback != null) {
                            callback.onDownloadComplete(success, url, saveFile);
                        }
                    }

                    @Override
                    public void onProgress(long progress, long total) {
                    }

                }).build();
        request.execute();
    }

}
