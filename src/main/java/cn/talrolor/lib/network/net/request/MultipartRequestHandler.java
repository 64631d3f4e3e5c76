/*
 * Builds upload requests from a RequestConfig and turns the server reply into an ApiResponse.
 * buildRequest lets the parent set up the request first, then attaches a POST body made from the
 * configured upload file. handleResponse reads the body once and marks it Success. It then runs
 * the app-level validator, followed by each per-API validator. The first validator that leaves the
 * status as anything other than Success stops the chain.
 */
package cn.talrolor.lib.network.net.request;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import cn.talrolor.lib.network.net.config.RequestConfig;
import cn.talrolor.lib.network.net.config.ResponseValidator;
import cn.talrolor.lib.network.net.model.ApiResponse;
import cn.talrolor.lib.network.net.model.ResponseStatus;
import cn.talrolor.lib.network.net.model.TaggedRequestBody;
import cn.talrolor.lib.util.log.AppLogger;

import java.util.Map;

/**
 * 用于文件上传的Request Handler
 */
@WorkerThread
public class MultipartRequestHandler extends NetworkTask {

    public MultipartRequestHandler(@NonNull RequestConfig config) {
        super(config);
    }

    @Override
    public void buildRequest(Request.Builder requestBuilder) {
        super.buildRequest(requestBuilder);
        attachMultipartBody(requestBuilder);
    }

    private void attachMultipartBody(Request.Builder requestBuilder) {
        // If the upload file is null or does not exist, no body is attached and the request stays
        // as the parent built it.
        if (config.getUploadFile() != null && config.getUploadFile().exists()) {
            RequestBody requestBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), config.getUploadFile());
            // With a field name, the params become text parts followed by the file part. Without
            // one, the raw file is the entire body, and the params are not included in it.
            if (config.getUploadFieldName() != null) {
                Map<String, Object> param = config.getParams();
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                multipartBuilder.setType(MultipartBody.FORM);
                for (Map.Entry<String, Object> entry : param.entrySet()) {
                    // String.valueOf turns a null param value into the text "null" rather than
                    // throwing.
                    multipartBuilder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                }
                multipartBuilder.addFormDataPart(config.getUploadFieldName(), config.getUploadFile().getName(), requestBody);
                // The body is wrapped together with the config tag, so the tag travels with the
                // request body.
                requestBuilder.post(new TaggedRequestBody(multipartBuilder.build(), config.getTag()));
            } else {
                requestBuilder.post(new TaggedRequestBody(requestBody, config.getTag()));
            }
        }
    }


    @Override
    @WorkerThread
    public void handleResponse(@NonNull Response response, @NonNull ApiResponse data) {

        // 服务器未响应
        if (response == null) {
            // The NonNull annotation is not enforced, so a null response is still handled and
            // reported as a timeout.
            data.status = ResponseStatus.NoResponse;
            data.message = "接口请求超时";
            return;
        }

        // When isSuccessful() is false the body is never read, and the result is reported as a failure.
        if (!response.isSuccessful()) {
            data.status = ResponseStatus.NoResponse;
            data.message = "接口请求失败";
            return;
        }

        try {
            // ResponseBody中存在I/O操作,只能读取一次
            data.body = response.body().string();
            // Status becomes Success only after the body is read. If reading throws, the result
            // is reported as a failure and no validator runs.
            data.status = ResponseStatus.Success;
        } catch (Exception e) {
            e.printStackTrace();
            data.status = ResponseStatus.NoResponse;
            data.message = "接口请求失败";
            return;
        }

        // The app validator runs before any per-API validator. A validator signals rejection by
        // changing data.status, which is why the status is checked after each call.
        ResponseValidator validator = config.getAppConfig().getAppValidator();
        if (validator != null) {
            validator.validate(config, data);

            if (data.status != ResponseStatus.Success) {
                AppLogger.log(config.getLogTag(), "appValidator校验响应不通过，终止");
                return;
            }
        }

        // Per-API validators run in list order and stop at the first rejection. An empty list
        // leaves the Success status set above.
        for (ResponseValidator validator1 : config.getApiValidators()) {
            validator1.validate(config, data);
            if (data.status != ResponseStatus.Success) {
                AppLogger.log(config.getLogTag(), "apiValidator校验响应不通过，终止");
                return;
            }
        }
    }
}
