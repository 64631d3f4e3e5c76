/*
 * Runs one HTTP request on a worker thread and posts the result to a Handler as
 * NET_RESULT_CODE_SUCCESS or NET_RESULT_CODE_ERROR. The SSLUtil path is chosen through setGuoMiSSL
 * rather than a resource. The OkHttp path hands back the raw response text without parsing it, so
 * only the SSLUtil path checks the JSON errCode field and builds a Gson object of the
 * constructor's class. Configure it with the chained setters before start, because run reads the
 * fields when it executes.
 */
package quatetix.saas.mobileshield.sdk.postinfo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import quatetix.saas.mobileshield.sdk.business.utils.ssl.SSLUtil;

/**
 * 下载网络线程
 */
public class LoadDataThreadOkHttp extends Thread {
    public static final int NET_RESULT_CODE_SUCCESS = 100;// 请求成功
    public static final int NET_RESULT_CODE_ERROR = 102;// 请求出错
    private final MyHttpUlrConnectionOkHttp httpConn;
    private String mUrl = "";
    private final String mRequestMethod;
    private String mParams;
    /**
     * Defaults to false, so the MyHttpUlrConnectionOkHttp path is used unless setGuoMiSSL(true) is
     * called before start.
     */
    private boolean IsGuoMiSSL = false;
    private Handler mHandler = null;
    /**
     * Used only by getsslResult; the plain path never converts the response to this class.
     */
    private final Class mObject;
    private static final String HTTP_SUCCESS_CODE = "200";// 请求成功
    public static final String POST_WAY = "post";// post请求
    public static final String GET_WAY = "get";// get请求
    private Map<String,String> headers = new HashMap<>();
    private Context LoadDataThreadOkHttpContext;
    /**
     * 设置请求头
     */
    public void addHeaders(String key,String value){
        headers.put(key,value);
    }
    /**
     * 设置请求头(批量)
     */
    public LoadDataThreadOkHttp setHeaders(Map<String,String> headers) {
        // Stores the caller's map itself; null or empty means no headers are forwarded to the
        // connection.
        this.headers = headers;
        return this;
    }
    /**
     * 设置请求url
     */
    public LoadDataThreadOkHttp setUrl(String url) {
        mUrl = url;
        return this;
    }

    /**
     * 设置通讯是否用国密协议
     */
    public LoadDataThreadOkHttp setGuoMiSSL(boolean IsGuoMiSSL){
        this.IsGuoMiSSL = IsGuoMiSSL;
        return this;
    }

    /**
     * 设置请求的参数
     */
    public LoadDataThreadOkHttp addParams(String p) {
        // POST body and SSLUtil payload; GET requests ignore it.
        mParams = p;
        return this;
    }

    /**
     * 设置接收消息的handler
     */
    public LoadDataThreadOkHttp setHandler(Handler h) {
        mHandler = h;
        return this;
    }

    /**
     * @param c 返回数据的类
     */
    public LoadDataThreadOkHttp(Context context, String rm, Class c) {
        super();
        mRequestMethod = rm;
        mObject = c;
        httpConn= new MyHttpUlrConnectionOkHttp(context);
    }

    /**
     * Drops the result silently when no handler was set.
     */
    private void sendMessage(int what, Object state) {
        if (mHandler != null) {
            Message m = new Message();
            m.what = what;
            m.obj = state;
            mHandler.sendMessage(m);
        }
    }

    private String[] postJson() {

        String[] result = null;
        // Any other method string leaves result null, which is reported as "0X00500000".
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
        return result;
    }

    /**
     * Public, so callers can feed SSLUtil text to it directly. errCode "0X01000000" gives success
     * with the Gson object, any other errCode is sent back as the error, and a missing errCode or
     * a parse failure gives "0X00510000".
     */
    public void getsslResult(String str){
        try {

            if (TextUtils.isEmpty(str)) {
                sendMessage(NET_RESULT_CODE_ERROR,"0X00500000");
                return;
            }
            Gson gson = new Gson();

            JSONObject jsonObject = JSON.parseObject(str);
            Object obj = gson.fromJson(str, mObject);
            if (jsonObject.getString("errCode") != null) {
                String errCode = jsonObject.getString("errCode");
                if ("0X01000000".equals(errCode)){
                    sendMessage(NET_RESULT_CODE_SUCCESS, obj);
                }else {
                    sendMessage(NET_RESULT_CODE_ERROR,errCode);
                }
            }else {
                sendMessage(NET_RESULT_CODE_ERROR,"0X00510000");
            }

        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(NET_RESULT_CODE_ERROR,"0X00510000");
        }

    }
    /**
     * 请求结果
     */
    private void getResult( String[] result) {
        try {
            // Covers failed calls, non-2xx responses and certificate setup failures, which the
            // connection reports as null entries or a null array.
            if (result == null || result[0] == null || result[1] == null || TextUtils.isEmpty(result[0])||TextUtils.isEmpty(result[1])) {
                sendMessage(NET_RESULT_CODE_ERROR,"0X00500000");
                return;
            }

            String str = result[0];
            String code = result[1];
            Gson gson = new Gson();
            // Success carries the body String itself, so the handler must parse it. A 2xx code
            // other than 200, such as 204, is reported as "0X00500000".
            if (HTTP_SUCCESS_CODE.equals(code)){
                sendMessage(NET_RESULT_CODE_SUCCESS, str);
            }else {
                sendMessage(NET_RESULT_CODE_ERROR,"0X00500000");
            }

        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(NET_RESULT_CODE_ERROR,"0X00510000");
        }

    }

    /**
     * 启动线程
     */
    @Override
    public void run() {
        if (IsGuoMiSSL){
            // The certificate file name is fixed here rather than held in a field.
            SSLUtil sslUtil = SSLUtil.getInstance("sm2_root.pem");
            try {
                // The scheme is prepended, so on this path mUrl must be given without a scheme,
                // while the OkHttp path uses mUrl unchanged.
                byte[] resBytes = sslUtil.curl("https://"+mUrl,
                        mParams.getBytes() );
                String strResponseJson = new String(resBytes);
                getsslResult(strResponseJson);
            } catch (Exception e) {
                e.printStackTrace();
                // SSLUtil failures, including one from a null mParams, bypass getsslResult and
                // report "0X00500000" directly.
                sendMessage(NET_RESULT_CODE_ERROR,"0X00500000");
            }

        }else {
            String[] postResults= postJson();
            getResult(postResults);
        }
    }

}
