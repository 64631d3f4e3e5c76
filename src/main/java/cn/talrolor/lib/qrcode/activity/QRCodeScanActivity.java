/*
 * Scans QR codes from the camera through ZXingView, or from an album image that is cropped and
 * then decoded, and routes each decoded string by the markers it contains. A code can be submitted
 * to a scan service, used for a certificate check followed by signing with one of two CA SDKs, or
 * turned into a decryption web page. For most routes a login token is needed; if it is missing,
 * the code is parked in pendingQrCode, a login page is opened, and onResume replays the code once
 * a token exists. onCreate builds the navigation bar, reads caNumber and binds the scan view;
 * onStart starts the camera and onStop stops it. Most outcomes end by finishing the activity, some
 * only after a network callback or a delay.
 */
package cn.talrolor.lib.qrcode.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.talrolor.lib.network.net.http.ContentType;
import cn.talrolor.lib.network.net.http.HttpBody;
import cn.talrolor.lib.network.net.http.HttpMethod;
import cn.talrolor.lib.network.net.http.HttpResponse;
import cn.talrolor.lib.network.net.request.Request;
import cn.talrolor.lib.network.net.request.RequestCallback;
import cn.talrolor.lib.qrcode.R;
import cn.talrolor.lib.qrcode.model.QrDecrytionBean;
import cn.talrolor.lib.qrcode.sound.BeepPlayer;
import cn.talrolor.lib.umeng.UMengManager;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.io.PreferenceUtils;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.ui.MessageDialog;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.AlbumUtils;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.text.StringUtils2;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.talrolor.lib.widget.navigationbar.NavigationBarManager;
import cn.talrolor.lib.widget.navigationbar.NavigationBarStyler;
import cn.talrolor.lib.widget.navigationbar.config.NavigationBarConfig;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBarButton;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBarView;
import cn.bertsir.zbar.utils.QRUtils;
import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;
import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnorix.mobilesncaapi.ApplicationInfo;
import com.melnorix.mobilesncaapi.ApplicationResult;
import com.melnorix.mobilesncaapi.ApplicationResultVo;
import com.melnorix.mobilesncaapi.MobileSNCAApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 扫码页面
 */
public class QRCodeScanActivity extends FragmentActivity implements QRCodeView.Delegate {

    /**
     * Bound in initScanView. onStart, onStop and onDestroy call it without a null check, so
     * initScanView must run in onCreate before those lifecycle calls.
     */
    private ZXingView scanView;        //  扫描识别控件
    private static final int ALBUM_REQUEST_CODE = 2;       //打开相册请求码
    private boolean isActive;
    private long lastActiveTime;
    /**
     * Set to true only in onStart and never reset, so once the camera has started, every later
     * onStop calls stopCamera.
     */
    private boolean isStarted = false;        // 是否开始识别
    /**
     * Created lazily by playBeep on the first successful scan. Before that, onStart and onStop
     * skip prepare and close because this is still null.
     */
    private BeepPlayer beepPlayer;   // 提示音播放器

    /**
     * Falls back to 0 when the launching intent has no "actionType" extra.
     */
    private int actionType;    //进入扫码页面来源
    private static final int CLIP_REQUEST_CODE = 0X21;       //进入截取页面的请求码

    /**
     * Certificate container ID loaded once in readIntentData, with an empty string when the
     * preference is absent. An empty value makes checkCa and signWithSncaApi show an error and
     * finish.
     */
    String caNumber;

    /**
     * Holds a scanned code while the user logs in; an empty string means nothing is pending.
     * onResume replays it and then clears it.
     */
    private String pendingQrCode = "";

    //===========中控 SXCA===============
    private static final String SECRET_KEY = "YOUR_SNCA_SECRET_KEY";
    /**
     * This and SECRET_KEY are copied into the ApplicationInfo built in signWithSncaApi and are
     * read nowhere else.
     */
    private static final String APP_ID = "YOUR_SNCA_APP_ID";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevicesUtils.initWindow(QRCodeScanActivity.this);
        setContentView(R.layout.lib_qrcode_scan);

        // These calls come after setContentView because each one looks up views in the inflated
        // layout. Running them before it would make findViewById return null.
        initNavigationBar();
        readIntentData();
        initScanView();
    }

    /**
     * 初始化导航条
     */
    private void initNavigationBar() {
        // 创建一个导航条视图并添加到布局中
        NavigationBarView navigationBar = NavigationBarManager.getInstance().createNavigationBar(this);
        ViewGroup container = (ViewGroup) findViewById(R.id.lib_qrcode_scan_navbar_fl);
        int statusBarHeight = DevicesUtils.getStatusBarHeight(this);   // 标题栏顶端会有一个和状态栏等高的空白，需要填充它
        container.setPadding(container.getPaddingLeft(), statusBarHeight, container.getPaddingRight(), container.getPaddingBottom());
        container.addView(navigationBar.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));

        // 初始化导航条配置信息
        NavigationBarConfig navigatoinBarConfig = NavigationBarManager.getInstance().createConfig();
        navigatoinBarConfig.setBackgroundColor("#00000000");   // 设置背景色为透明色
        navigatoinBarConfig.getTitleConfig().setTextColor("#FFFFFF");   // 设置标题栏字体颜色为白色
        navigatoinBarConfig.getLeftButtonConfig().setIconRes(R.drawable.lib_qrcode_back);
        navigatoinBarConfig.getDividerConfig().setVisible(false);   // 不显示底下的分割线

        // 应用配置信息
        NavigationBarStyler.apply(this, navigationBar, navigatoinBarConfig);

        // 点击返回按钮
        navigationBar.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden finish, so closing from the back button also plays
                // the slide-right transition.
                finish();
            }
        });
        navigationBar.getTitleView().setText("扫一扫");

        // 添加右边按钮
        NavigationBarButton rightButton = navigationBar.getRightButton();
        rightButton.setText("相册");
        rightButton.setFontColor("#FFFFFF");
        rightButton.setVisiable(true);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开系统相册
                AlbumUtils.openAlbum(QRCodeScanActivity.this, ALBUM_REQUEST_CODE);
            }
        });

    }

    /**
     * 初始化扫描识别控件
     */
    private void initScanView() {
        // 绑定识别控件
        scanView = (ZXingView) findViewById(R.id.lib_qrcode_scan_view);
        // 设置识别类型
        scanView.setType(BarcodeType.ONLY_QR_CODE, null);
        // 设置回调
        scanView.setDelegate(this);
    }

    /**
     * 读取页面参数
     */
    private void readIntentData() {
        actionType = this.getIntent().getIntExtra("actionType", 0);
        // Read only here, so a caNumber saved while this instance is alive, for example during a
        // login opened from this screen, is not seen until the activity is created again.
        caNumber = PreferenceUtils.getString(AppContext.getContext(), "caNumber", "");
        Log.d("扫码用户唯一标示", "" + caNumber);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the scan view release its own resources when the activity is destroyed.
        scanView.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStarted = true;
        // Runs on every onStart, including returns from the login page, the album and the crop
        // screen, so scanning resumes after each of them.
        scanView.startCamera();
        scanView.startSpotAndShowRect();  // 开始识别

        // Re-prepares the same player that onStop closed; a brand-new player is not prepared here,
        // only played from playBeep.
        if (beepPlayer != null) {
            beepPlayer.prepare();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isStarted) {
            // 停止识别
            scanView.stopCamera();
        }
        // Closes the player but keeps the instance, so the next onStart can prepare it again.
        if (beepPlayer != null) {
            beepPlayer.close();
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Album images also land here, from onActivityResult, so both input paths share the
        // routing below.
        AppLogger.info(LogModule.QRCODE_SCAN, "扫码识别二维码返回result: [%s]", result);
        // The beep plays before any validation, so a code rejected below still beeps.
        playBeep();
        // Text shorter than 5 characters is rejected; for example "abc" has length 3, so a dialog
        // is shown and the page closes.
        if (result.length() < 5) {
            MessageDialog.show(this, "未识别到二维码", false);
            finish();
        } else {

            // An empty token is treated as not logged in by every branch that checks it.
            String authToken = AuthStorage.getAuthToken();

            // The checks run in this order, so a string containing both "APP_ANGEL" and
            // "isignet.cn" takes this first branch.
            if (result.contains("APP_ANGEL")) {
                if (StringUtils2.isEmpty(authToken)) {
                    // 如果未登录，登录之后，重启
                    pendingQrCode = result;
                    WebLauncher.getInstance().open(QRCodeScanActivity.this, DomainManager.getH5LoginUrl());
                } else {
                    submitScanCode(result);
                }
            } else if (result.contains("isignet.cn")) {
                // 北京CA扫码格式
                if (StringUtils2.isEmpty(authToken)) {
                    // 如果未登录，登录之后，重启
                    pendingQrCode = result;
                    WebLauncher.getInstance().open(QRCodeScanActivity.this, DomainManager.getH5LoginUrl());
                } else {

                    // The city label passed here only decides which signing SDK runs after a
                    // successful certificate check.
                    checkCa("北京", this, caNumber, result);
                }
            } else if (result.contains("ACTION_NAME") && result.contains("BIZ_SN")) {
                //陕西CA扫码格式
                if (StringUtils2.isEmpty(authToken)) {
                    // 如果未登录，登录之后，重启
                    pendingQrCode = result;
                    WebLauncher.getInstance().open(QRCodeScanActivity.this, DomainManager.getH5LoginUrl());
                } else {

                    checkCa("陕西", this, caNumber, result);
                }
            } else if (result.contains("APP_GS")) {
                // This branch runs without any login check, unlike the others.
                handleLegacyCode(result);
            } else if (result.contains("deciphering")) {
                if (StringUtils2.isEmpty(authToken)) {
                    // 如果未登录，登录之后，重启
                    pendingQrCode = result;
                    WebLauncher.getInstance().open(QRCodeScanActivity.this, DomainManager.getH5LoginUrl());
                } else {
                    gotoDecipheringPage(result);
                }
            } else {
                // For text that matches no marker, a dialog is shown, a failure event with the
                // reason is recorded for analytics, and the page closes.
                MessageDialog.show(this, "无法识别该二维码", false);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("Reason", "无法识别该二维码");
                UMengManager.getInstance().addClickTypeSuccessNumber("page_scan_QR_code_failure", hashMap);
                finish();
            }
        }
    }

    /**
     * 验证证书
     *
     * @param caNumber
     */
    public void checkCa(String city, Activity activity, String caNumber, String result) {
        // Rejects a null or empty certificate ID before any network call is made.
        if (!StringUtils.isNotEmpty(caNumber)) {
            MessageDialog.show(this, "证书唯一标示不存在", false);
            finish();
        } else {
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("caNumber", caNumber);
            String url = DomainManager.PATH_BASE_API_ZK + "/dzbh/gld/certVerify";
            String reqParames = JsonUtils.toJson(hashMap);
            Log.d("中控验证证书参数", url + "::" + reqParames);
            // The request runs asynchronously, and all of the follow-up work, including the
            // signing step, happens inside onResponse.
            new Request.RequestBuilder().url(url).method(HttpMethod.HttpPost).body(HttpBody.create(ContentType.JSON, reqParames))
                    .loading(true).tag("certVerify").enableLog(true).callback(new RequestCallback() {
                @Override
                public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                    super.onResponse(request, response);
                    Log.d("中控验证证书返回", ":::" + response.code);
                    try {
                        // A "verify" of "true" leads to signing; any other value shows the
                        // invalid-certificate message; both paths return. Everything else falls
                        // through to the generic error, including a failed response, a missing
                        // "data" object or an exception.
                        if (response.isSuccess() && response != null) {

                            JSONObject jsonObject = JSON.parseObject(response.getBody());
                            jsonObject = jsonObject.getJSONObject("data");
                            if (jsonObject != null) {
                                // If the "verify" key is missing, getString returns null and
                                // equals throws, which the empty catch absorbs, so the generic
                                // error below is shown instead.
                                if (jsonObject.getString("verify").equals("true")) {

                                    // Only the exact label "北京" picks SignetCoreApi; any other
                                    // label, including "陕西", goes to the SNCA API.
                                    if (city.equals("北京")) {
                                        // Passes the activity field caNumber rather than the
                                        // method parameter. Every call in this file passes the
                                        // field, so the two hold the same value.
                                        signWithSignetCore(QRCodeScanActivity.this, QRCodeScanActivity.this.caNumber, result);

                                    } else {

                                        signWithSncaApi(QRCodeScanActivity.this, QRCodeScanActivity.this.caNumber, result);
                                    }
                                } else {

                                    MessageDialog.show(QRCodeScanActivity.this, "该证书已失效，请处理后重新操作。", false);
                                    QRCodeScanActivity.this.finish();
                                }

                                // Skips the generic error dialog and finish that follow the try
                                // block.
                                return;
                            }
                        }

                    } catch (Exception e) {
                    }
                    // Reached when the response fails, when "data" is absent, or when any step
                    // above throws.
                    MessageDialog.show(QRCodeScanActivity.this, "验证证书接口报错certVerify", false);
                    QRCodeScanActivity.this.finish();
                }
            }).build().execute();
        }
    }


    /**
     * 中控共享平台扫码
     *
     * @param result
     */
    private void signWithSncaApi(Activity activity, String caNumber, String result) {


        if (!StringUtils.isNotEmpty(caNumber)) {
            MessageDialog.show(this, "证书唯一标示不存在", false);
            finish();
        } else {

            // The scanned text must be JSON with ACTION_NAME and BIZ_SN. A parse failure is not
            // caught here; because this runs inside checkCa's try block, it ends in the generic
            // certVerify error dialog.
            JSONObject jsonObject = JSON.parseObject(result);

            String action_name = jsonObject.getString("ACTION_NAME");
            String biz_sn = jsonObject.getString("BIZ_SN");
            // BIZ_SN serves as both the content to sign and the service ID, ACTION_NAME serves as
            // the service type, and caNumber serves as both the container ID and the user name.
            ApplicationInfo applicationInfo = new ApplicationInfo();
            applicationInfo.setCertContainerID(caNumber);
            applicationInfo.setKeyType("SM2");
            applicationInfo.setKeyLen(256);
            applicationInfo.setPin("111111");
            applicationInfo.setCompanyId("100023");
            applicationInfo.setSecretKey(SECRET_KEY);
            applicationInfo.setAppId(APP_ID); /**分配唯一appId*/
            applicationInfo.setIsDisplayPinBox("10");
            applicationInfo.setSignType("PKCS#1");
            applicationInfo.setContent(biz_sn);
            applicationInfo.setIsBindCloudSign("10");
            applicationInfo.setUserName(caNumber);
            applicationInfo.setServiceId(biz_sn);
            applicationInfo.setServiceType(action_name);
            applicationInfo.setExtend1("");
            applicationInfo.setExtend2("");
            applicationInfo.setExtend3("");
            applicationInfo.setExtend4("");
            applicationInfo.setExtend5("");
            // Timestamp and nonce use the same 14-digit year-to-second format. When both calls
            // fall within the same second, the two strings are equal.
            String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
            String nonce = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());


            //陕西
            Log.d("中控sxca", "" + action_name + "::" + biz_sn);
            // Whatever the outcome, the callback shows the returned message, logs the whole result
            // as JSON and finishes the page.
            MobileSNCAApi.mobileApplicationRequestToSNCA(activity, activity, applicationInfo, MobileSNCAApi.CERT_SIGN,
                    timestamp, nonce, "xggzy", new ApplicationResultVo() {
                        @Override
                        public void onApplicationResultVo(ApplicationResult arg0) {


                            MessageDialog.show(activity, "" + arg0.getMsg(), false);
                            Log.e("中控sxca", "" + JSON.toJSONString(arg0));
                            QRCodeScanActivity.this.finish();
                        }
                    });
        }
    }

    /**
     * 北京CA SDK 接入
     *
     * @param activity
     * @param caNumber
     */
    private void signWithSignetCore(Context activity, String caNumber, String oriData) {

        String certId = caNumber;
        // The full scanned string is handed to the SDK as the original data to sign, and the
        // certificate ID is the stored caNumber.
        SignetCoreApi.useCoreFunc(new SignDataCallBack(activity, certId, oriData) {
            @Override
            public void onSignDataResult(SignDataResult result) {

                Log.d("中控扫码返回", JsonUtils.toJson(result));
                // A null error code counts as success. A non-null code different from the literal
                // compared here shows the SDK's message through the application context, and the
                // page finishes in both cases.
                if (result.getErrCode() != null && !result.getErrCode().equals("0x00000000")) {
                    MessageDialog.show(AppContext.getContext(), "" + result.getErrMsg(), false);
                }
                QRCodeScanActivity.this.finish();
            }
        });
    }

    /**
     * 提交扫码数据
     *
     * @param result
     */
    private void submitScanCode(final String result) {
        // The request body carries the raw scanned text together with the current token and user
        // ID.
        String apiUrl = DomainManager.getApiUrl("/user-scan-join/scanService");
        Map<String, Object> params = new HashMap<>();
        params.put("qrCode", result);
        params.put("token", AuthStorage.getAuthToken());
        params.put("userId", AuthStorage.getUserId());
        String reqParames = JsonUtils.toJson(params);
        AppLogger.info(LogModule.QRCODE_SCAN, "扫码接口传参: [%s]+[%s]", apiUrl, result);
        // Unlike checkCa, this request does not turn on loading.
        new Request.RequestBuilder().url(apiUrl).method(HttpMethod.HttpPost).body(HttpBody.create(ContentType.JSON, reqParames))
                .tag("getScanQrCode").enableLog(true).callback(new RequestCallback() {
            @Override
            public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                super.onResponse(request, response);
                if (response.isSuccess() && response != null) {
                    try {
                        AppLogger.info(LogModule.QRCODE_SCAN, "扫码接口返回: [%s]", response.getBody());
                        JSONObject jsonObject = JSON.parseObject(response.getBody());
                        if (jsonObject != null) {
                            Boolean success = jsonObject.getBoolean("success");
                            String message = jsonObject.getString("message");
                            // Auto-unboxing a missing "success" value throws; the exception is
                            // caught below and shows "二维码错误".
                            if (success) {
                                jsonObject = jsonObject.getJSONObject("data");
                                if (jsonObject != null) {
                                    //跳转URL
                                    String systemInfo = jsonObject.getString("systemInfo");
                                    //二维码扫描的项目归属的公司名称
                                    String entname = jsonObject.getString("entname");
                                    //二维码的类型
                                    String qrCodeType = jsonObject.getString("qrCodeType");
                                    //业务类型
                                    Integer businessType = jsonObject.getInteger("businessType");
                                    //图片唯一标识(开标)
                                    String uuid = jsonObject.getString("uuid");
                                    // A qrCodeType of "6" opens the bind page, and any other type
                                    // opens the graph page. A null qrCodeType throws here and ends
                                    // in the error dialog.
                                    if (qrCodeType.equals("6")) {
                                        WebLauncher.getInstance().open(QRCodeScanActivity.this, DomainManager.getH5Url("/qrCode/scanBind?systemInfo=" + encodeParam(systemInfo) + "&qrCodeType=" + encodeParam(qrCodeType) + "&entname=" + encodeParam(entname)
                                                + "&businessType=" + encodeParam(businessType) + "&qrCode=" + encodeParam(result)));

                                    } else if (uuid == null || StringUtils2.isEmpty(uuid) || uuid.equals("null")) {
                                        WebLauncher.getInstance().open(QRCodeScanActivity.this, DomainManager.getH5Url("/qrCode/scanGraph?systemInfo=" + encodeParam(systemInfo) + "&qrCodeType=" + encodeParam(qrCodeType) + "&entname=" + encodeParam(entname)
                                                + "&businessType=" + encodeParam(businessType) + "&qrCode=" + encodeParam(result)));


                                    } else {


                                        WebLauncher.getInstance().open(QRCodeScanActivity.this, DomainManager.getH5Url("/qrCode/scanGraph?systemInfo=" + encodeParam(systemInfo) + "&qrCodeType=" + encodeParam(qrCodeType) + "&uuid=" + encodeParam(uuid) + "&entname=" + encodeParam(entname)
                                                + "&businessType=" + encodeParam(businessType) + "&qrCode=" + encodeParam(result)));

                                    }
                                }
                            } else {

                                // The server's message is shown and recorded as the reason for an
                                // analytics failure event.
                                MessageDialog.show(QRCodeScanActivity.this, message, false);
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("Reason", "" + message);
                                UMengManager.getInstance().addClickTypeSuccessNumber("page_scan_QR_code_failure", hashMap);
                            }

                        } else {
                            // 如果数据为空则提示
                            MessageDialog.show(QRCodeScanActivity.this, "二维码错误", false);
                        }
                    } catch (Exception e) {
                        MessageDialog.show(QRCodeScanActivity.this, "二维码错误", false);
                    }

                } else {
                    // 如果请求失败则提示
                    MessageDialog.show(QRCodeScanActivity.this, "二维码错误", false);
                }
                //等待200ms后关闭页面
                AppContext.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }
        }).build().execute();

    }


    private void handleLegacyCode(String code) {
    }

    /**
     * Converts the value with String.valueOf and then percent-encodes it. For example, a null
     * value becomes "null", the Integer 3 becomes "3" and a space becomes "%20".
     */
    private static String encodeParam(Object value) {
        return Uri.encode(String.valueOf(value));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after the first onStart; with nothing pending, the final else
        // branch simply clears the field.
        String authToken = AuthStorage.getAuthToken();

        // A pending code with a token is replayed. A pending code without a token means the user
        // came back from login without logging in, so the page closes. Otherwise the field is
        // reset.
        if (!StringUtils2.isEmpty(pendingQrCode) && !StringUtils2.isEmpty(authToken)) {
            // Here the deciphering marker is checked first. An "APP_ANGEL" code has no branch of
            // its own and reaches the final submitScanCode call, the same target as the scan path.
            if (pendingQrCode.contains("deciphering")) {
                gotoDecipheringPage(pendingQrCode);

            } else if (pendingQrCode.contains("isignet.cn")) {
                checkCa("北京", this, caNumber, pendingQrCode);
            } else if (pendingQrCode.contains("ACTION_NAME") && pendingQrCode.contains("BIZ_SN")) {
                //陕西CA扫码格式
                checkCa("陕西", this, caNumber, pendingQrCode);

            } else {
                // 如果已经登录，则直接提交扫码数据
                submitScanCode(pendingQrCode);
            }
            // Cleared right after dispatch so that a later onResume does not replay the same code,
            // even though checkCa and submitScanCode finish asynchronously.
            pendingQrCode = "";
        } else if (!StringUtils2.isEmpty(pendingQrCode) && StringUtils2.isEmpty(authToken)) {
            finish();
        } else {
            pendingQrCode = "";
        }

    }

    private void gotoDecipheringPage(String result) {
        QrDecrytionBean qrcodeBean;
        try {
            // A parse exception and a null result are handled the same way below: an error dialog
            // and finish.
            qrcodeBean = JsonUtils.parseObject(result, QrDecrytionBean.class);
        } catch (Exception e) {
            qrcodeBean = null;
        }
        if (qrcodeBean == null) {
            MessageDialog.show(this, "无法识别该二维码", false);
            finish();
            return;
        }
        // The parameters are appended starting with "&", so the URL from getZKUrl must already
        // carry a query part. Missing user fields show up as "null" after encodeParam.
        String url = DomainManager.getZKUrl() + "&type=jm&personId=" + encodeParam(AuthStorage.getUserId()) + "&projectId=" +encodeParam(qrcodeBean.getDeciphering())+"&socialCreditCode="+encodeParam(getUserLicenseNumber())
                +"&systemType=" +encodeParam(getSystemType())+ "&caNumber=" + encodeParam(caNumber);
        WebLauncher.getInstance().open(QRCodeScanActivity.this, url);
        Log.d("二维码解密跳转地址", url);
        finish();

    }

    /**
     * 播放二维码识别成功后的提示声音
     */
    private void playBeep() {
        // The player is built on the application context rather than on the activity.
        if (beepPlayer == null) {
            beepPlayer = new BeepPlayer(
                    getApplicationContext(),
                    R.raw.lib_qrcode_beep);
        }
        beepPlayer.play();
    }


    @Override
    public void onScanQRCodeOpenCameraError() {
        // A camera failure shows a short message but leaves the page open.
        AppLogger.error(LogModule.QRCODE_SCAN, "");
        MessageDialog.showShort(this, "打开相机失败");
    }


    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }


    @Override
    public void finish() {
        // Every finish call on this activity, including those from network and SDK callbacks,
        // plays the slide-right transition.
        super.finish();
        overridePendingTransition(R.anim.lib_widget_push_right_in, R.anim.lib_widget_push_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the album is cancelled or no URI is resolved, nothing happens and the camera scan
        // keeps running.
        if (requestCode == ALBUM_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = AlbumUtils.getResultUri(AppContext.getContext(), data);
                if (uri != null) {

                    gotoClipActivity(uri);

                }
            }
        } else if (requestCode == CLIP_REQUEST_CODE) {
            // This branch handles the cropped image returned by ClipImageActivity.
            Log.d("返回值", requestCode + "::");
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // A null data Intent or a failed bitmap load throws; the catch below shows a
                    // message but does not close the page.
                    Uri uri = data.getData();  //获取图片的uri
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri); //获取图片对应的Bitmap

                    String result = QRUtils.getInstance().decodeQRcode(bitmap);  //解析二维码图片
                    Log.d("识别二维码", "::" + result);
                    // When no QR code is found, a failure event is recorded, a dialog is shown and
                    // finish is called, with a second finish posted 300 ms later. A decoded string
                    // instead goes through the same routing as a camera scan.
                    if (StringUtils2.isEmpty(result)) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("Reason", "未识别到二维码");
                        UMengManager.getInstance().addClickTypeSuccessNumber("page_scan_QR_code_failure", hashMap);

                        MessageDialog.show(AppContext.getContext(), "未识别到二维码", false);
                        finish();
                        //等待0.3秒后再次 finish
                        AppContext.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 300);

                    } else {

                        onScanQRCodeSuccess(result);
                    }

                } catch (Exception e) {
                    MessageDialog.show(AppContext.getContext(), "解析图片二维码失败", false);
                    e.printStackTrace();
                }


            }

        }

    }

    /**
     * The crop screen gets a type of "1" and a title of "截取" as extras, and its result comes back
     * under CLIP_REQUEST_CODE.
     */
    public void gotoClipActivity(Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();

        intent.putExtra("type", "1");
        intent.putExtra("name", "截取");

        intent.setClass(this, ClipImageActivity.class);
        intent.setData(uri);

        startActivityForResult(intent, CLIP_REQUEST_CODE);

    }

    /**
     * Returns "" when the stored user info is absent or cannot be parsed, and null when the
     * "licenseNumber" key is missing; encodeParam later turns that null into "null".
     */
    public String getUserLicenseNumber() {
        try {
            JSONObject user = JSON.parseObject(AuthStorage.getUserInfo());
            if (user != null) {
                return user.getString("licenseNumber");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "";


    }

    /**
     * Follows the same rules as getUserLicenseNumber, but reads the "systemType" key instead.
     */
    public String getSystemType() {
        try {
            JSONObject user = JSON.parseObject(AuthStorage.getUserInfo());
            if (user != null) {
                return user.getString("systemType");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "";

    }
}
