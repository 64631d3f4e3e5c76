/*
 * Performs a blocking GET or POST through MyHttpUlrConnectionOkHttp on the calling thread and
 * returns the body parsed by Gson into the class given to the constructor. Configuration uses the
 * same chained setters as the thread classes, but the result comes back from startBusiness.
 * Failures surface as SyncMobileShieldException carrying a code string. Success needs HTTP status
 * exactly "200" and a JSON errCode of "0X01000000".
 */
package quatetix.saas.mobileshield.sdk.postinfo.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;

/**
 * 同步网络请求
 */
public class SyncDownLoadDataThreadOkHttp {
    public static final int NET_RESULT_CODE_SUCCESS = 100;// 请求成功
    public static final int NET_RESULT_CODE_ERROR = 102;// 请求出错
    private final MyHttpUlrConnectionOkHttp httpConn;
    private String mUrl = "";
    private final String mRequestMethod;
    private String mParams;
    private Handler mHandler = null;
    private final Class mObject;
    private static final String HTTP_SUCCESS_CODE = "200";// 请求成功
    public static final String POST_WAY = "post";// post请求
    public static final String GET_WAY = "get";// get请求
    /**
     * Replaced whole by setHeaders; startBusiness skips it when it is null or empty.
     */
    private Map<String,String> headers = new HashMap<>();
    /**
     * 设置请求头
     */
    public void addHeaders(String key,String value) {
        headers.put(key, value);
    }
    /**
     * 设置请求头(批量)
     */
    public SyncDownLoadDataThreadOkHttp setHeaders(Map<String,String> headers) {
        this.headers = headers;
        return this;
    }
    /**
     * 设置请求url
     */
    public SyncDownLoadDataThreadOkHttp setUrl(String url) {
        mUrl = url;
        return this;
    }

    /**
     * 设置请求的参数
     */
    public SyncDownLoadDataThreadOkHttp addParams(String p) {
        mParams = p;
        return this;
    }


    /**
     * @param c 返回数据的类
     */
    public SyncDownLoadDataThreadOkHttp(Context context, String rm, Class c) {
        super();
        mRequestMethod = rm;
        mObject = c;
        httpConn= new MyHttpUlrConnectionOkHttp(context);
    }

    /**
     * 执行请求并返回解析结果
     */

    public Object startBusiness() throws SyncMobileShieldException{
        try {
            String[] result = null;
            if (GET_WAY.equalsIgnoreCase(mRequestMethod)) {
                if (headers!=null && headers.size()>0){
                    httpConn.setHeaders(headers);
                }
                result = httpConn.get(mUrl);
            }
            if (POST_WAY.equalsIgnoreCase(mRequestMethod)) {
                if (headers!=null && headers.size()>0){
                    httpConn.setHeaders(headers);
                }
                result = httpConn.post(mUrl,mParams);
            }
            // Covers an unrecognised method, a missing pinned certificate, a failed call, a
            // non-2xx status and an empty body.
            if (result == null || result[0] == null || result[1] == null || TextUtils.isEmpty(result[0])||TextUtils.isEmpty(result[1])) {
                throw new SyncMobileShieldException("0X00500000");
            }
            String str = result[0];
            String code = result[1];
            Gson gson = new Gson();
            if (HTTP_SUCCESS_CODE.equals(code)){
                JSONObject jsonObject = JSON.parseObject(str);
                // The body is mapped before errCode is read, so a body Gson cannot map becomes
                // 0X00510000 through the catch.
                Object obj = gson.fromJson(str,mObject);
                if (jsonObject.getString("errCode") != null) {
                    String errCode = jsonObject.getString("errCode");
                    if ("0X01000000".equals(errCode)){
                        return obj;
                    }else {
                        // The server's errCode string is passed on unchanged as the exception
                        // code.
                        throw new SyncMobileShieldException(errCode);
                    }

                }else {
                    throw new SyncMobileShieldException("0X00510000");
                }

            }else {
                throw new SyncMobileShieldException("0X00530000");
            }
        }
        catch (Exception e) {
            // Exceptions thrown above keep their code; anything else, such as a fastjson or Gson
            // parse error, is wrapped with 0X00510000 and kept as the cause.
            if (e instanceof SyncMobileShieldException)
            {
                throw e;
            }
            throw new SyncMobileShieldException("0X00510000",e);
        }
    }

}
