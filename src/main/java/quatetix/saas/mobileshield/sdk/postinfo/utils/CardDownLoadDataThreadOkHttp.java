/*
 * Runs one HTTP GET or POST on its own thread through MyHttpUlrConnectionOkHttp and reports the
 * outcome to a Handler. Callers build it with the context, method name and result class, then
 * chain setUrl, addParams, headers and setHandler before starting the thread, because run reads
 * those fields only once. A reply counts as success only when the transport status is "200" and
 * the JSON body's "status" field is also "200". In that case the body is turned into an instance
 * of the given class with Gson and posted with what 100. Every other outcome posts what 102 with a
 * code string.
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

/**
 * 异步网络请求线程
 */
public class CardDownLoadDataThreadOkHttp extends Thread {
    /**
     * These are the Message.what values for the handler; obj holds the Gson object on success or
     * an error code string on failure.
     */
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
    public CardDownLoadDataThreadOkHttp setHeaders(Map<String,String> headers) {
        // Replaces the whole map, so headers added earlier through addHeaders are dropped; run
        // skips headers when the map is null or empty.
        this.headers = headers;
        return this;
    }
    /**
     * 设置请求url
     */
    public CardDownLoadDataThreadOkHttp setUrl(String url) {
        mUrl = url;
        return this;
    }

    /**
     * 设置请求的参数
     */
    public CardDownLoadDataThreadOkHttp addParams(String p) {
        mParams = p;
        return this;
    }

    /**
     * 设置接收消息的handler
     */
    public CardDownLoadDataThreadOkHttp setHandler(Handler h) {
        mHandler = h;
        return this;
    }

    /**
     * @param c 返回数据的类
     */
    public CardDownLoadDataThreadOkHttp(Context context, String rm, Class c) {
        super();
        mRequestMethod = rm;
        mObject = c;
        httpConn= new MyHttpUlrConnectionOkHttp(context);
    }

    /**
     * Does nothing when no handler was set, so the request still runs but nobody receives its
     * outcome.
     */
    private void sendMessage(int what, Object state) {
        if (mHandler != null) {
            Message m = new Message();
            m.what = what;
            m.obj = state;
            mHandler.sendMessage(m);
        }
    }

    /**
     * 启动线程
     */
    @Override
    public void run() {
        try {
            String[] result = null;
            // The method name is matched ignoring case; a value that is neither "get" nor "post"
            // leaves result null and ends in the first error branch.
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
            // The connection returns null, or leaves both slots null, when the call fails, the
            // status is outside 2xx or the pinned certificate is missing; all of those cases end
            // here, as does an empty body.
            if (result == null || result[0] == null || result[1] == null || TextUtils.isEmpty(result[0])||TextUtils.isEmpty(result[1])) {
                sendMessage(NET_RESULT_CODE_ERROR,"0X00500000");
                return;
            }
            String responseJson = result[0];
            String responseCode = result[1];
            Gson gson = new Gson();
            // The connection accepts any 2xx, but only exactly 200 goes on; for example, a 201
            // with a body reaches the else branch and posts 0X00530000.
            if (HTTP_SUCCESS_CODE.equals(responseCode)){

                JSONObject jsonObject = JSON.parseObject(responseJson);
                // Gson runs before the status check, so a body Gson cannot map throws and is
                // reported by the catch below with 0X00510000.
                Object resultObject = gson.fromJson(responseJson, mObject);
                if (jsonObject.getString("status") != null) {
                    String code = jsonObject.getString("status");
                    if (HTTP_SUCCESS_CODE.equals(code)){
                        sendMessage(NET_RESULT_CODE_SUCCESS, resultObject);
                    }else {
                        sendMessage(NET_RESULT_CODE_ERROR,code);
                    }
                }else {
                    sendMessage(NET_RESULT_CODE_ERROR,"0X00510000");
                }

            }else {
                sendMessage(NET_RESULT_CODE_ERROR,"0X00530000");
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(NET_RESULT_CODE_ERROR,"0X00510000");
        }
    }

}
