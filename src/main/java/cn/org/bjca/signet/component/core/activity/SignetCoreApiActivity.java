/*
 * Drives one SDK request from start to end, chosen by the request code in the launching intent's
 * extras. It checks permissions, initialises the SDK and its config, and runs an init task on a
 * worker thread. Each code then starts a background task, a camera-based plugin loaded by
 * reflection, or a local HTML page in a WebView. Tasks and plugins receive Handler subclasses
 * built with this activity. Stages such as processRequest, confirmSign and finishRequest are not
 * invoked within this class, so they run only when other code holding the activity calls them.
 * Every stage shares the request code, extras and msspId read in onCreate, and stores results and
 * errors in SessionData.resultMap before sending a handler message.
 */
package cn.org.bjca.signet.component.core.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.org.bjca.signet.component.core.adapter.SignetWebReqAdapter;
import cn.org.bjca.signet.component.core.base.SdkInitializer;
import cn.org.bjca.signet.component.core.base.SignetException;
import cn.org.bjca.signet.component.core.bean.params.AppPolicy;
import cn.org.bjca.signet.component.core.bean.params.CertPolicy;
import cn.org.bjca.signet.component.core.bean.params.IdCardTypeInfo;
import cn.org.bjca.signet.component.core.bean.params.OcrConfig;
import cn.org.bjca.signet.component.core.bean.params.PageIdCardType;
import cn.org.bjca.signet.component.core.bean.protocols.AddSignDataJobResponse;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignDocuInitResponse;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignInitResponse;
import cn.org.bjca.signet.component.core.callback.SignetBaseCallBack;
import cn.org.bjca.signet.component.core.config.SignetConfigLoader;
import cn.org.bjca.signet.component.core.session.SessionData;
import cn.org.bjca.signet.component.core.enums.FindBackType;
import cn.org.bjca.signet.component.core.listener.JsBridgeListener;
import cn.org.bjca.signet.component.core.listener.page.OnCallbackListener;
import cn.org.bjca.signet.component.core.listener.page.OnCertListener;
import cn.org.bjca.signet.component.core.listener.page.OnLiveCheckListener;
import cn.org.bjca.signet.component.core.listener.page.OnOcrListener;
import cn.org.bjca.signet.component.core.listener.page.OnPermissionListener;
import cn.org.bjca.signet.component.core.listener.page.OnPinListener;
import cn.org.bjca.signet.component.core.listener.page.OnQrListener;
import cn.org.bjca.signet.component.core.listener.page.OnResultListener;
import cn.org.bjca.signet.component.core.listener.page.OnSealListener;
import cn.org.bjca.signet.component.core.listener.page.OnSignListener;
import cn.org.bjca.signet.component.core.listener.page.OnSignProgressListener;
import cn.org.bjca.signet.component.core.storage.CertStore;
import cn.org.bjca.signet.component.core.task.AddSignJobTask;
import cn.org.bjca.signet.component.core.task.CertApplyTask;
import cn.org.bjca.signet.component.core.task.CertReapplyTask;
import cn.org.bjca.signet.component.core.task.CertSignTask;
import cn.org.bjca.signet.component.core.task.DocuSignInitTask;
import cn.org.bjca.signet.component.core.task.DocuSignTask;
import cn.org.bjca.signet.component.core.task.FingerprintEnableTask;
import cn.org.bjca.signet.component.core.task.InitRequestTask;
import cn.org.bjca.signet.component.core.task.KeyTask;
import cn.org.bjca.signet.component.core.task.OfflineSignTask;
import cn.org.bjca.signet.component.core.task.PinTask;
import cn.org.bjca.signet.component.core.task.QueryTask;
import cn.org.bjca.signet.component.core.task.ReqCode1020Task;
import cn.org.bjca.signet.component.core.task.ReqCode1060Task;
import cn.org.bjca.signet.component.core.task.ReqCode1061Task;
import cn.org.bjca.signet.component.core.task.ReqCode1062Task;
import cn.org.bjca.signet.component.core.task.ReqCode1063Task;
import cn.org.bjca.signet.component.core.task.ReqCode1065Task;
import cn.org.bjca.signet.component.core.task.ReqCode1066Task;
import cn.org.bjca.signet.component.core.task.SignJobTask;
import cn.org.bjca.signet.component.core.task.StorageSignTask;
import cn.org.bjca.signet.component.core.task.business.ReqCode1082Task;
import cn.org.bjca.signet.component.core.task.business.ReqCode1083Task;
import cn.org.bjca.signet.component.core.task.business.ReqCode1084Task;
import cn.org.bjca.signet.component.core.task.business.ReqCode1085Task;
import cn.org.bjca.signet.component.core.task.business.SignTask;
import cn.org.bjca.signet.component.core.task.business.VerifyTask;
import cn.org.bjca.signet.component.core.util.JsonUtil;
import cn.org.bjca.signet.component.core.util.PrefsUtil;
import cn.org.bjca.signet.component.core.util.ProgressUtil;
import cn.org.bjca.signet.component.core.util.ResultDispatcher;
import cn.org.bjca.signet.component.core.util.StringUtil;
import cn.org.bjca.signet.component.core.view.ContentView;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * SDK统一入口
 *
 */
@SuppressLint("JavascriptInterface")
@TargetApi(Build.VERSION_CODES.M)
public final class SignetCoreApiActivity extends Activity
    implements OnLiveCheckListener, OnSealListener, OnQrListener, OnOcrListener, OnSignListener, OnCertListener, OnSignProgressListener, OnPinListener, OnPermissionListener, OnResultListener, OnCallbackListener, JsBridgeListener {
  
  /**
   * Set by findWebView from the ContentView's children and null until a page is installed, which
   * is why startFindBack and openPolicyPage build the page first when it is null.
   */
  WebView webView;
  /**
   * Holds the most recently started background task; each start overwrites it, and being static it
   * is shared by every instance of the activity.
   */
  public static Thread workerThread;
  @SuppressLint("StaticFieldLeak")
  public static SignetBaseCallBack callBack;
  /**
   * Rebuilt whenever a page is installed and null before that, so transmit relies on setupWebView
   * or processRequest having run.
   */
  private SignetWebReqAdapter webReqAdapter;
  /**
   * Name under which this activity is exposed to page scripts as the bridge object.
   */
  private String jsInterfaceName = "signet";
  /**
   * User id from the extras; when non-empty it is also saved as the current id in config, and
   * certificate lookups use it as the store key.
   */
  String msspId;
  /**
   * Stays -1 until onCreate reads it; every stage branches on it.
   */
  int reqCode = -1;
  /**
   * Action count handed to the live-check plugin: set from the extras for 1064 or from the app
   * policy in startLiveCheck, otherwise 0.
   */
  private int liveActionCount = 0;
  /**
   * Receives results and errors from tasks and from ResultDispatcher on the main thread.
   */
  Handler handler = new ActivityMessageHandler(this);
  Bundle extras;

  @Override
  protected void onPause() {
    // Passing 0 for both animations suppresses the transition shown as the activity leaves the
    // screen.
    overridePendingTransition(0, 0);
    super.onPause();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Seeds the config version only when none is stored, so a value already present is kept.
    if (StringUtil.isEmpty(PrefsUtil.getConfig(this, "CONFIG_FILE_VERSION"))) {
      PrefsUtil.putConfig(this, "CONFIG_FILE_VERSION", "2.2.0");
    }
    // A non-empty stored user list triggers PrefsUtil.clear and the key is written back as empty,
    // so later launches that find it empty skip the clear.
    if (!StringUtil.isEmpty(PrefsUtil.getValue(this, "KEY_USER_LIST"))) {
      PrefsUtil.clear(this);
      PrefsUtil.putValue(this, "KEY_USER_LIST", "");
    }
    // Precondition: the launching intent carries extras, since getInt is called on the bundle
    // directly.
    extras = getIntent().getExtras();
    reqCode = extras.getInt("BUNDLE_KEY_REQ_CODE");
    // Stored as a string in the shared result map so it is available alongside later results.
    SessionData.resultMap.put("REQ_CODE", String.valueOf(reqCode));
    
    msspId = extras.getString("BUNDLE_KEY_MSSP_ID");
    if (!StringUtil.isEmpty(msspId)) {
      PrefsUtil.putConfig(this, "CURRENT_MSSP_ID", msspId);
    }
    
    // Collects only the configured permissions that are not yet granted, so the request asks for
    // just those; with both granted, or below API 23 where permissions come at install time, the
    // flow goes straight to startRequest.
    ArrayList<String> list = new ArrayList<>();
    if (Build.VERSION.SDK_INT >= 23) {
      if (ContextCompat.checkSelfPermission(this, SignetConfigLoader.permissionNames.get(16777474)) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, SignetConfigLoader.permissionNames.get(16777475)) != PackageManager.PERMISSION_GRANTED) {
        if (ContextCompat.checkSelfPermission(this, SignetConfigLoader.permissionNames.get(16777474)) != PackageManager.PERMISSION_GRANTED) {
          list.add(SignetConfigLoader.permissionNames.get(16777474));
        }
        if (ContextCompat.checkSelfPermission(this, SignetConfigLoader.permissionNames.get(16777475)) != PackageManager.PERMISSION_GRANTED) {
          list.add(SignetConfigLoader.permissionNames.get(16777475));
        }
        // The answer arrives in handlePermissionResult under 16777474, which handles a one- or
        // two-element result in the order the names were added here.
        ActivityCompat.requestPermissions(
            this,
            list.toArray(new String[list.size()]),
            16777474
        );
      } else {
        startRequest();
      }
    } else {
      startRequest();
    }
  }

  /**
   * Initialises the SDK and loads config, checks fingerprint support for two codes, then either
   * dispatches directly or runs the init task; any SignetException from init is reported through
   * the handler and stops the flow.
   */
  private void startRequest() {
    try {
      SdkInitializer.getInstance().init(this);
      SignetConfigLoader.loadConfig(this);
    } catch (SignetException e) {
      ResultDispatcher.sendError(e, handler);
      return;
    }
  
    if ((reqCode == 1031)
      || (reqCode == 1032)) {
      // Codes 1031 and 1032 need a fingerprint service: without API 23 or the service, an error is
      // stored and message 2110 sent instead of continuing.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getSystemService(Context.FINGERPRINT_SERVICE) == null) {
        SessionData.resultMap.put("ERR_CODE", "0x14200004");
        SessionData.resultMap.put("ERR_MSG", "设备不支持指纹");
        ResultDispatcher.sendMessage(
            2110,
            null,
            handler);
        return;
      }
    
      FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
      // The same failure path is taken when the device has no enrolled fingerprint, with its own
      // error code.
      if (!fingerprintManager.hasEnrolledFingerprints()) {
        SessionData.resultMap.put("ERR_CODE", "0x14200007");
        SessionData.resultMap.put("ERR_MSG", "设备内无指纹");
        ResultDispatcher.sendMessage(
            2110,
            null,
            handler);
        return;
      }
    }
  
    // Codes in errCodesNeedingRetry skip InitRequestTask and go straight to dispatchRequest; every
    // other code runs the init task first.
    if (SignetConfigLoader.errCodesNeedingRetry.contains(reqCode)) {
      dispatchRequest();
    } else {
      workerThread = new Thread(new InitRequestTask(this, handler));
      workerThread.start();
    }
  }
  
  /**
   * Scans only the direct children of the group; with several WebViews the last one is kept, and
   * with none webView keeps its previous value.
   */
  private void findWebView(ViewGroup viewGroup) {
    if (viewGroup != null) {
      for(int i = 0 ; i < viewGroup.getChildCount() ; i++ ) {
        View child = viewGroup.getChildAt(i);
        if(child instanceof WebView) {
          webView = (WebView) child;
        }
      }
    }
  }
  
  private void setupWebView() {
    Window window = getWindow();
    WindowManager.LayoutParams wl = window.getAttributes();
    // Assigning flags replaces any flags already in the attributes with keep-screen-on alone.
    wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    wl.alpha = 1.0f;
    window.setAttributes(wl);
    ContentView contentView = new ContentView(this, reqCode);
    setContentView(contentView);
    findWebView(contentView);
    ResultDispatcher.initWebView(webView, this);
  
    webReqAdapter = new SignetWebReqAdapter(this, webView, callBack, handler);
    // Registered after the adapter exists, since transmit forwards every bridge call to
    // webReqAdapter.
    webView.addJavascriptInterface(this, jsInterfaceName);
  }
  
  /**
   * Handles the codes that bypass the init task; any code not listed here does nothing.
   */
  private void dispatchRequest() {
    switch (reqCode) {
      case 1015:
        requestCameraAndRun(reqCode);
        break;
      case 1016:
        startQrFunc();
        break;
      case 1051:
        requestStorageAndRun();
        break;
      case 1064:
        // 1064 reads its action count before the camera check because startLiveCheckPlugin passes
        // it to the plugin.
        liveActionCount = extras.getInt("BUNDLE_KEY_LIVEACTION_NUMBER");
        requestCameraAndRun(reqCode);
        break;
      case 1086:
        startSignTask();
        break;
      case 1087:
        startVerifyTask();
        break;
      default:
        break;
    }
  }
  
  private void handlePermissionResult(int requestCode, String[] permissions,
                                      int[] grantResults) {
    // 256 answers the camera request from requestCameraAndRun; it resumes the same follow-up but
    // keys on reqCode rather than the follow-up code, so 1009 and 1081 are listed explicitly here.
    // On denial the message stored for 256 is reported.
    if (requestCode == 256) {
      if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        if (reqCode == 1012 || reqCode == 1015) {
          startOcrFunc();
        } else if (reqCode == 1016 || reqCode == 1008 || reqCode == 1003 || reqCode == 1009 || reqCode == 1081) {
          startQrFunc();
        } else if (reqCode == 1064) {
          startLiveCheckPlugin();
        }
      } else {
        showError("0x14100001",
            SignetConfigLoader.permissionMessages.get(requestCode));
      }
    } else if (requestCode == 16777474) {
      // Two results mean both permissions were requested; if the first is denied its message wins,
      // otherwise the second one's message is shown.
      if (grantResults.length == 2) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
          startRequest();
        } else {
          if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            showError("0x14100001",
                SignetConfigLoader.permissionMessages.get(16777474));
          } else {
            showError("0x14100001",
                SignetConfigLoader.permissionMessages.get(16777475));
          }
        }
      } else if (grantResults.length == 1) {
        // One result means only one permission was missing; its name is compared with the
        // configured name for 16777474 to pick the message.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          startRequest();
        } else {
            if (permissions[0].equalsIgnoreCase(SignetConfigLoader.permissionNames.get(16777474))) {
              showError("0x14100001",
                  SignetConfigLoader.permissionMessages.get(16777474));
            } else {
              showError("0x14100001",
                  SignetConfigLoader.permissionMessages.get(16777475));
            }
        }
      }
    } else if (requestCode == 16777475) {
      // 16777475 comes from requestStorageAndRun or startLiveCheck: 1050 and 1051 resume their
      // storage steps, and any other code goes on to the live-check plugin.
      if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        if (reqCode == 1050) {
          startSignDataTask();
        } else if (reqCode == 1051) {
          checkOfflineCert();
        } else {
          startLiveCheckPlugin();
        }
      } else {
        showError("0x14100001",
            SignetConfigLoader.permissionMessages.get(requestCode));
      }
    }
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions,
        grantResults);
    // Called after the base class so permission results reach the shared handler for all three
    // request codes.
    handlePermissionResult(requestCode, permissions, grantResults);
  }

  /**
   * followUpCode selects the step after the camera is allowed. processRequest passes 1003 for 1081
   * and 1008 for 1009, so those share the QR path.
   */
  void requestCameraAndRun(int followUpCode) {
    // On API 23 and later a missing camera permission is requested and the flow resumes in
    // handlePermissionResult; a follow-up code matching none of the branches does nothing.
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
      if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA },
            256);
      } else {
        // 有相机权限。执行所需操作。
        if (followUpCode == 1012 || followUpCode == 1015) {
          startOcrFunc();
        } else if (followUpCode == 1016
                || followUpCode == 1008
                || followUpCode == 1003
                || followUpCode == 1081) {
          startQrFunc();
        } else if (followUpCode == 1064) {
          startLiveCheckPlugin();
        }
      }
    } else {
      // Below API 23 the camera is probed by opening it, and a failed probe reports the message
      // stored for 256.
      if (isCameraAvailable()) {
        if (followUpCode == 1012 || followUpCode == 1015) {
          startOcrFunc();
        } else if (followUpCode == 1016
          || followUpCode == 1008
          || followUpCode == 1003
          || followUpCode == 1081) {
          startQrFunc();
        } else if (followUpCode == 1064) {
          startLiveCheckPlugin();
        }
      } else {
        showError("0x14100001",
            SignetConfigLoader.permissionMessages.get(256));
      }
    }
    
  }
  
  /**
   * Runs the storage-dependent step for 1050 (StorageSignTask) or 1051 (offline certificate check)
   * once write access is held; other codes do nothing when access is already granted, and a
   * missing grant resumes under 16777475.
   */
  public void requestStorageAndRun() {
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      int hasStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
      if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(
            this,
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
            16777475
        );
      } else {
        if (reqCode == 1050) {
          startSignDataTask();
        } else if (reqCode == 1051) {
          checkOfflineCert();
        }
      }
    } else {
      if (reqCode == 1050) {
        startSignDataTask();
      } else if (reqCode == 1051) {
        checkOfflineCert();
      }
    }
  }
  
  /**
   * Opens the default camera and writes its parameters back; any exception counts as unavailable.
   * On a device without a back-facing camera Camera.open returns null, the next call throws, and
   * the result is false. The camera is released straight away and a release failure is only
   * logged.
   */
  public boolean isCameraAvailable() {
    Camera mCamera = null;
    boolean mIsCameraAvailable = true;
    
    try {
      mCamera = Camera.open(); // attempt to get a Camera instance
      Camera.Parameters mParameters;
      mParameters = mCamera.getParameters(); // Get the camera parameters
      mCamera.setParameters(mParameters);
    } catch (Exception e) {
      // Camera is not available (in use or does not exist)
      mIsCameraAvailable = false;
    }
    // release the camera immediately
    if (mCamera != null) {
      try {
        mCamera.release();
      } catch (Exception e) {
        e.printStackTrace();
        return mIsCameraAvailable;
      }
    }
    
    return mIsCameraAvailable;
  }

  /**
   * Called by page scripts on a WebView background thread rather than the main thread; type is
   * ignored and data plus callbackId go to the adapter.
   */
  @Override
  @JavascriptInterface
  public void transmit(String type, String data, String callbackId) {
    ResultDispatcher.dispatchWebRequest(webReqAdapter, data, callbackId);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  /**
   * Loads the live-check plugin class by name and invokes its start method reflectively with this
   * context, the action count and a FaceImageHandler for its results. If the class is absent or
   * any reflective step fails, an unsupported-feature error goes to the activity handler.
   */
  private void startLiveCheckPlugin() {
    FaceImageHandler faceImageHandler = new FaceImageHandler(this);
    
    try {
      Class<?> liveCheckApiClass = Class.forName("cn.org.bjca.livecheckplugin.LiveCheckApi");
      Object liveCheckApiClassInstance = liveCheckApiClass.newInstance();
      Method liveCheckMethod = liveCheckApiClass.getDeclaredMethod("startLiveCheckInvoke", new Class[]{Context.class, int.class, Handler.class});
      liveCheckMethod.setAccessible(true);
      liveCheckMethod.invoke(liveCheckApiClassInstance, this, liveActionCount, faceImageHandler);
    } catch (Exception e) {
      ResultDispatcher.sendError(new SignetException("暂不支持此功能"), handler);
    }
  }
  
  /**
   * Loads the seal plugin by name and calls one of two entry points: useSealFuncInvoke also
   * receives the handwriting image stored for msspId, useSealPictureFuncInvoke only the context
   * and handler. Any other name does nothing, and results come back on a SecondaryTaskHandler.
   */
  private void invokeSealFunc(String useFuncInvokeMethod) {
    try {
      ProgressUtil.dismiss();
      String mHandWriteImage = CertStore.getInstance(this).getValue(msspId, "_HANDWRITE_IMG");
      SecondaryTaskHandler handler = new SecondaryTaskHandler(SignetCoreApiActivity.this);
      Class<?> signetSealApiClass = Class.forName("cn.org.bjca.signet.component.seal.activity.SignetSealApi");
      Object signetSealApiClassInstance = signetSealApiClass.newInstance();
      if (useFuncInvokeMethod.equalsIgnoreCase("useSealFuncInvoke")) {
        Method method = signetSealApiClass.getDeclaredMethod(useFuncInvokeMethod, new Class[]{Context.class, String.class, Handler.class});
        method.setAccessible(true);
        method.invoke(signetSealApiClassInstance, this, mHandWriteImage, handler);
      } else if (useFuncInvokeMethod.equalsIgnoreCase("useSealPictureFuncInvoke")) {
        Method method = signetSealApiClass.getDeclaredMethod(useFuncInvokeMethod, new Class[]{Context.class, Handler.class});
        method.setAccessible(true);
        method.invoke(signetSealApiClassInstance, this, handler);
      }
      
    } catch (Exception e) {
      // The local handler is scoped to the try block, so this error goes to the activity's own
      // handler.
      ResultDispatcher.sendError(new SignetException("暂不支持此功能"), handler);
    }
  }
  
  /**
   * Starts the QR plugin reflectively, with a QrScanHandler for its result; failure is reported as
   * an unsupported feature.
   */
  private void startQrFunc() {
    try {
      QrScanHandler handler = new QrScanHandler(SignetCoreApiActivity.this);
      Class<?> signetQrApiClass = Class.forName("cn.org.bjca.signet.component.qr.activity.SignetQrApi");
      Object signetQrApiClassInstance = signetQrApiClass.newInstance();
      Method method = signetQrApiClass.getDeclaredMethod("useQrFuncInvoke", new Class[]{Context.class, Handler.class});
      method.setAccessible(true);
      method.invoke(signetQrApiClassInstance, this, handler);
    } catch (Exception e) {
      ResultDispatcher.sendError(new SignetException("暂不支持此功能"), handler);
    }
    
  }
  
  /**
   * Starts the OCR plugin the same way, with an OcrResultHandler for its result.
   */
  private void startOcrFunc() {
    try {
      OcrResultHandler handler = new OcrResultHandler(SignetCoreApiActivity.this);
      Class<?> signetOcrApiClass = Class.forName("cn.org.bjca.signet.component.ocr.activity.SignetOcrApi");
      Object signetOcrApiClassInstance = signetOcrApiClass.newInstance();
      Method method = signetOcrApiClass.getDeclaredMethod("useOcrFuncInvoke", new Class[]{Context.class, Handler.class});
      method.setAccessible(true);
      method.invoke(signetOcrApiClassInstance, this, handler);
    } catch (Exception e) {
      ResultDispatcher.sendError(new SignetException("暂不支持此功能"), handler);
    }
    
  }

  final void startKeyTask() {
    // processRequest uses this for 1011 and starts the same KeyTask inline for 1012.
    workerThread = new Thread(new KeyTask(this, handler));
    workerThread.start();
  }
  
  final void startQueryTask() {
    // Runs QueryTask on a worker thread with the request extras.
    workerThread = new Thread(new QueryTask(this, handler, extras));
    workerThread.start();
  }
  
  //查找找回接口
  final void startFindBack() {
    
    // Builds an id-type JSON payload from the stored OCR config, then picks the page: an explicit
    // find-back type chooses the user or enterprise page, otherwise a msspId starting with ENA_
    // chooses the enterprise page. With neither set, html stays empty.
    String findBackType = extras.getString("BUNDLE_KEY_FINDBACK_BY_SIGNET");
    OcrConfig ocrConfig = JsonUtil.fromJson(PrefsUtil.getConfig(this, "OCR_CONFIG"), OcrConfig.class);
    // Copies the card-type list into an array because PageIdCardType takes an array.
    IdCardTypeInfo[] cardTypeArr = new IdCardTypeInfo[ocrConfig.getIdcardType().size()];
    for (int i = 0; i < ocrConfig.getIdcardType().size(); i++) {
      cardTypeArr[i] = ocrConfig.getIdcardType().get(i);
    }

    PageIdCardType pageIdCardType = new PageIdCardType();
    pageIdCardType.setIdcardType(cardTypeArr);
    final String idTypeJson = JsonUtil.toJson(pageIdCardType);
    
    String html = "";
    if (!StringUtil.isEmpty(findBackType)) {
      if (findBackType.equalsIgnoreCase(FindBackType.FINDBACK_USER.toString())) {
        html = "file:///android_asset/MsspClient/olduser.html";
      } else if (findBackType.equalsIgnoreCase(FindBackType.FINDBACK_ENTERPRISE.toString())) {
        html = "file:///android_asset/MsspClient/olduseren.html";
      }
    } else {
      if (!StringUtil.isEmpty(msspId)) {
        if (msspId.startsWith("ENA_")) {
          html = "file:///android_asset/MsspClient/olduseren.html";
        } else {
          html = "file:///android_asset/MsspClient/olduser.html";
        }
      }
    }
    
    // Builds the page only on first use; a WebView already installed by processRequest is reused.
    if (webView == null) {
      setupWebView();
    }
  
    // Only the user page receives the id types, via getIDType after it loads; toJsStringContent
    // escapes the JSON so its quotes cannot end the JavaScript string literal.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        if (url.equalsIgnoreCase("file:///android_asset/MsspClient/olduser.html")) {
          webView.loadUrl("javascript:getIDType('" + toJsStringContent(idTypeJson) + "')");
        }
      }
    });
    webView.loadUrl(html);
  }
  
  final void openPolicyPage() {
    // Shows the activation page that ActivePageSelector picks from the app policy.
    AppPolicy appPolicy = JsonUtil.fromJson(PrefsUtil.getConfig(this, "APP_POLICY"), AppPolicy.class);
    if (webView == null) {
      setupWebView();
    }
    
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        // After either activation page loads, the phone number stored for the current user is
        // pushed into it with setUserMobile.
        if (url.equalsIgnoreCase("file:///android_asset/MsspClient/active_pin.html") || url.equalsIgnoreCase("file:///android_asset/MsspClient/active_nopin.html")) {
          String mobile = "";
          try {
            // Looks up the current id saved in config rather than msspId; on failure the error is
            // reported and an empty number is still sent to the page.
            mobile = CertStore.getInstance(SignetCoreApiActivity.this).getValue(PrefsUtil.getConfig(SignetCoreApiActivity.this, "CURRENT_MSSP_ID"), "_USER_PHONE");
          } catch (Exception e) {
            ResultDispatcher.sendError(new SignetException(e.getMessage()), handler);
          }
          String call2Js = "javascript:setUserMobile('" + toJsStringContent(mobile) + "')";
          String finalCall2Js = call2Js;
          webView.loadUrl(finalCall2Js);
        }
      }
    });
    // Posted to the WebView's queue, so page selection runs after the client above is set.
    webView.post(new ActivePageSelector(this, appPolicy));
  }
  
  /**
   * Installs the request's page unless its code needs none, then either completes this stage by
   * starting a task, camera step or error, or falls through to the shared sign-id check below;
   * codes not listed return without action.
   */
  final void processRequest() {
    if (!SignetConfigLoader.noPageReqCodes.contains(reqCode)) {
      ContentView contentView = new ContentView(this, reqCode);
      setContentView(contentView);
      findWebView(contentView);
      ResultDispatcher.initWebView(webView, this);
      webReqAdapter = new SignetWebReqAdapter(this, webView, callBack, handler);
      webView.addJavascriptInterface(this, jsInterfaceName);
    }
    switch (reqCode) {
      // 1081 shares the QR follow-up of 1003; the progress dialog is closed before the camera
      // prompt.
      case 1003:
      case 1081:
        ProgressUtil.dismiss();
        requestCameraAndRun(1003);
        return;
      case 1005:
        workerThread = new Thread(new CertApplyTask(this, handler, extras));
        workerThread.start();
        return;
      case 1007:
        workerThread = new Thread(new CertReapplyTask(this, handler, extras));
        workerThread.start();
        return;
      case 1008:
      // 1009 shares the 1008 path, which requires a local certificate for msspId before scanning.
      case 1009:
        ProgressUtil.dismiss();
        if (CertStore.getInstance(this).hasCert(msspId)) {
          requestCameraAndRun(1008);
          return;
        }
        showError("0x14300001", "本地无证书");
        return;
      // These codes are refused for enterprise users and otherwise fall through to the sign-id
      // check.
      case 1010:
      case 1013:
      case 1063:
        if (StringUtil.isEnterpriseUser(msspId)) {
          showError("0x12100000", "参数异常 : 该功能不允许企业用户调用");
          return;
        }
        break;
      case 1011:
        startKeyTask();
        return;
      case 1012:
        workerThread = new Thread(new KeyTask(this, handler));
        workerThread.start();
        return;
      case 1020:
        workerThread = new Thread(new ReqCode1020Task(this, handler, extras));
        workerThread.start();
        return;
      case 1080:
        workerThread = new Thread(new CertSignTask(this, handler));
        workerThread.start();
        return;
      case 1082:
        if (CertStore.getInstance(this).hasCert(extras.getString("BUNDLE_KEY_MSSP_ID"))) {
          workerThread = new Thread(new ReqCode1082Task(this, handler, extras));
          workerThread.start();
          return;
        }
        ProgressUtil.dismiss();
        showError("0x14300001", "本地无证书");
        return;
      case 1083:
        workerThread = new Thread(new ReqCode1083Task(this, handler, msspId));
        workerThread.start();
        return;
      case 1084:
        workerThread = new Thread(new ReqCode1084Task(this, handler, msspId, extras));
        workerThread.start();
        return;
      case 1085:
        workerThread = new Thread(new ReqCode1085Task(this, handler, extras, msspId));
        workerThread.start();
        return;
      case 2201:
      // 2201 and 2202 validate the PIN from the extras before applying or reapplying; an empty PIN
      // and an invalid PIN get different error codes.
      case 2202: {
        String genCertPin = extras.getString("BUNDLE_KEY_GEN_CERT_PIN");
        if (StringUtil.isEmpty(genCertPin)) {
          showError("0x12200001", "参数不能为空");
          return;
        }
        if (!StringUtil.isValidPin(genCertPin)) {
          showError("0x12100000", "参数异常 : 传入的pin码长度不能小于6或大于12，且不能包含特殊字符");
          return;
        }
        if (reqCode == 2201) {
          workerThread = new Thread(new CertApplyTask(this, handler, extras));
        } else {
          workerThread = new Thread(new CertReapplyTask(this, handler, extras));
        }
        workerThread.start();
        return;
      }
      // These codes continue to the sign-id check below.
      case 1001:
      case 1002:
      case 1031:
      case 1032:
      case 1036:
      case 1042:
      case 1050:
      case 1060:
      case 1061:
      case 1062:
      case 1065:
      case 1066:
      case 1078:
      case 1079:
        break;
      default:
        return;
    }
    String signId = extras.getString("BUNDLE_KEY_SIGN_ID");
    if (signId.contains("https://")) {
      // 二维码链接：取 '=' 之后的请求码
      String qrRequestCode = signId.substring(signId.substring(0, signId.indexOf("=")).length() + 1, signId.length());
      if (qrRequestCode.length() != 32) {
        ResultDispatcher.sendMessage(2029, null, handler);
      } else {
        SessionData.resultMap.put("QR_GENERAL_REQUESTCODE", qrRequestCode);
        ResultDispatcher.sendMessage(2030, null, handler);
      }
    } else if (CertStore.getInstance(this).hasCert(extras.getString("BUNDLE_KEY_MSSP_ID"))) {
      workerThread = new Thread(new CertSignTask(this, handler));
      workerThread.start();
    } else {
      ProgressUtil.dismiss();
      showError("0x14300001", "本地无证书");
    }
  }
  
  //离线签名查证书
  private void checkOfflineCert() {
  
    // Maps algorithm and sign type to an offline certificate alias: RSA is checked before SM2, and
    // AUTH picks the auth alias while any other type picks the sign alias. For example, SM2 with
    // SIGN reads _SM2_OFFLINE_SIGN_CERT.
    String algoPolicy = extras.getString("BUNDLE_KEY_ADD_SIGN_ALGO");
    String signType = extras.getString("BUNDLE_KEY_ADD_SIGN_TYPE");
    
    String keyAlias = "";
    
    if (algoPolicy.contains("RSA")) {
      if (signType.equalsIgnoreCase("AUTH")) {
        keyAlias = "_RSA_OFFLINE_AUTH_CERT";
      } else {
        keyAlias = "_RSA_OFFLINE_SIGN_CERT";
      }
    } else if (algoPolicy.contains("SM2")) {
      if (signType.equalsIgnoreCase("AUTH")) {
        keyAlias = "_SM2_OFFLINE_AUTH_CERT";
      } else {
        keyAlias = "_SM2_OFFLINE_SIGN_CERT";
      }
    }
    
    try {
      String cert = CertStore.getInstance(this).getValue(msspId, keyAlias);
      // An empty certificate is turned into a no-certificate error and reported through the same
      // path as a store failure.
      if (StringUtil.isEmpty(cert)) {
        throw new SignetException("0x14300001", "本地无证书");
      }
    } catch (SignetException e) {
      ResultDispatcher.sendError(e, handler);
      return;
    }
    
    // With a certificate present, message 0 is scheduled on a new FingerIvHandler after 500 ms.
    new FingerIvHandler(this).sendEmptyMessageDelayed(0, 500);
  }
  
  private void startSignDataTask() {
    // Runs StorageSignTask once storage access is held, for 1050.
    workerThread =
        new Thread(
            new StorageSignTask(
                this,
                handler));
    workerThread.start();
  }
  
  private void startSignTask() {
    // Runs SignTask with the extras, for 1086.
    workerThread =
        new Thread(
            new SignTask(
                this,
                handler,
                extras));
    
    workerThread.start();
  }
  
  private void startVerifyTask(){
    // Runs VerifyTask with the extras, for 1087.
    workerThread = new Thread(
        new VerifyTask(this, handler, extras));
    workerThread.start();
  }
  
  final void startLiveCheck() {
    // Counts the actions in the policy's semicolon-separated live-check list. For example, a;b
    // gives 2, while an empty value or a single action without a semicolon falls back to 3.
    AppPolicy appPolicy = JsonUtil.fromJson(PrefsUtil.getConfig(this, "APP_POLICY"), AppPolicy.class);
    if (!StringUtil.isEmpty(appPolicy.getLiveCheckAction()) && appPolicy.getLiveCheckAction().contains(";")) {
      liveActionCount = appPolicy.getLiveCheckAction().split(";").length;
    } else {
      liveActionCount = 3;
    }
    // Mobile live check needs the permission configured for 16777475 and then runs the plugin,
    // directly or after the grant in handlePermissionResult; otherwise the activation page opens.
    if (appPolicy.isMobileLiveCheck()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        int permissionState = ContextCompat.checkSelfPermission(this, SignetConfigLoader.permissionNames.get(16777475));
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
          ActivityCompat.requestPermissions(this, new String[] { SignetConfigLoader.permissionNames.get(16777475)},
              16777475);
        } else {
          startLiveCheckPlugin();
        }
      } else {
        startLiveCheckPlugin();
      }
    } else {
      openPolicyPage();
    }
  }

  private void noop() {
  }

  private static String toJsStringContent(String value) {
    String text = String.valueOf(value);
    // Length plus 16 leaves room for a few escapes before the builder grows.
    StringBuilder sb = new StringBuilder(text.length() + 16);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '\'': sb.append("\\'"); break;
        case '"': sb.append("\\\""); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        default:
          if (c == '<' || c == '%' || c == 0x2028 || c == 0x2029) {
            sb.append(String.format("\\u%04x", (int) c));
          } else {
            sb.append(c);
          }
      }
    }
    return sb.toString();
  }

  /**
   * Decides how the user confirms a signature. 1079 uses the PIN from the extras, and a PIN
   * already in the result map is reused; both go straight to submitPin. Otherwise the sign
   * parameters come from the cached init response for the code, a matching certificate must exist,
   * and the first matching coordination policy chooses PIN entry, fingerprint or a confirm dialog.
   */
  final void confirmSign() {
    ProgressUtil.dismiss();
    String algoPolicy = "";
    String signType = "";
    String memo = "";
    if (reqCode == 1079) {
      submitPin(extras.getString("BUNDLE_KEY_PIN"));
      return;
    }
    if (!StringUtil.isEmpty((String) SessionData.resultMap.get("USER_PIN"))) {
      submitPin((String) SessionData.resultMap.get("USER_PIN"));
      return;
    }
    // 1036 and 1050 read the add-sign response, 1042 the document-sign init response (always SIGN,
    // no memo), and every other code the sign init response.
    if (reqCode == 1036 || reqCode == 1050) {
      AddSignDataJobResponse response = JsonUtil.fromJson(SessionData.tempResults.get("TEMP_ADD_SIGN_RESULT"), AddSignDataJobResponse.class);
      algoPolicy = response.getAlgoPolicy();
      signType = response.getSignType();
      memo = response.getMemo();
    } else if (reqCode == 1042) {
      UserSignDocuInitResponse response = JsonUtil.fromJson(SessionData.tempResults.get("TEMP_SIGNDOC_INIT_RESULT"), UserSignDocuInitResponse.class);
      algoPolicy = response.getSignAlgo();
      signType = "SIGN";
    } else {
      UserSignInitResponse response = JsonUtil.fromJson(SessionData.tempResults.get("TEMP_SIGNINIT_RESULT"), UserSignInitResponse.class);
      algoPolicy = response.getAlgoPolicy();
      signType = response.getSignType();
      memo = response.getMemo();
    }
    
    String keyAlias = "";
  
    try {
      // The alias follows algorithm, then type: for example, SM2 with AUTH reads _SM2_AUTH_CERT,
      // and an algorithm naming neither leaves the alias empty.
      if (algoPolicy.contains("RSA")) {
        if (signType.equalsIgnoreCase("SIGN")) {
          keyAlias = "_RSA_SIGN_CERT";
        } else {
          keyAlias = "_RSA_AUTH_CERT";
        }
      } else if (algoPolicy.contains("SM2")) {
        if (signType.equalsIgnoreCase("SIGN")) {
          keyAlias = "_SM2_SIGN_CERT";
        } else {
          keyAlias = "_SM2_AUTH_CERT";
        }
      }
      String cert = CertStore.getInstance(this).getValue(msspId, keyAlias);
      if (StringUtil.isEmpty(cert)) {
        throw new SignetException("0x12100000", "参数异常 :  :无匹配算法的证书");
      }
    } catch (SignetException e) {
      ResultDispatcher.sendError(e, handler);
      return;
    }
    
    AppPolicy appPolicy = JsonUtil.fromJson(PrefsUtil.getConfig(this, "APP_POLICY"), AppPolicy.class);
    // A policy matches when the response algorithm contains the policy's algorithm and the types
    // agree ignoring case; if none matches, no dialog is opened.
    for(CertPolicy certPolicy : appPolicy.getCertPolicys()) {
      if(certPolicy.getCertGenType().equalsIgnoreCase("COORDINATION") && algoPolicy.contains(certPolicy.getAlgoPolicy()) && signType.equalsIgnoreCase(certPolicy.getSignType())) {
        if (certPolicy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
          // A non-empty _FINGER_IV selects fingerprint auth over PIN input; 1032 clears it in
          // finishRequest, which returns later requests to PIN input. A failed read reports an
          // error and still falls back to PIN input.
          String iv = "";
          try {
            iv = CertStore.getInstance(SignetCoreApiActivity.this).getValue(msspId, "_FINGER_IV");
          } catch (SignetException e) {
            ResultDispatcher.sendError(e, handler);
          }
          if (StringUtil.isEmpty(iv)) {
            ProgressUtil.showPinInput(this, handler);
          } else {
            ProgressUtil.showFingerprintAuth(this, handler, msspId);
          }
      
        } else {
          ProgressUtil.showDialog(this, memo, handler, ProgressUtil.ProgressDialogType.TYPE_CONFIRM);
        }
        break;
      }
    }
  }
  
  /**
   * Second stage per request code: sign codes start SignJobTask, apply-type codes report success,
   * seal codes open the seal plugin, and the rest start their follow-up task.
   */
  final void finishRequest() {
    switch (reqCode) {
      case 1001:
      case 1002:
      case 1008:
      case 1009:
      case 1078:
      case 1079: {
        // The sign id from the extras names the job SignJobTask runs.
        String signId = extras.getString("BUNDLE_KEY_SIGN_ID");
        workerThread = new Thread(new SignJobTask(this, handler, signId));
        workerThread.start();
        break;
      }
      case 1003:
      case 1005:
      case 1007:
      case 1011:
      case 1012:
      case 1020:
      case 2201:
      case 2202:
        // Success is reported through showError with 0x00000000, so it is stored and sent as
        // message 2110 like an error.
        ProgressUtil.dismiss();
        showError("0x00000000", "成功");
        break;
      case 1010:
        invokeSealFunc("useSealFuncInvoke");
        break;
      case 1013:
        invokeSealFunc("useSealPictureFuncInvoke");
        break;
      // 1031 reuses a PIN already in the result map or asks for one; submitPin then starts
      // FingerprintEnableTask.
      case 1031: {
        ProgressUtil.dismiss();
        if (!StringUtil.isEmpty((String) SessionData.resultMap.get("USER_PIN"))) {
          submitPin((String) SessionData.resultMap.get("USER_PIN"));
        } else {
          ProgressUtil.showPinInput(this, handler);
        }
        break;
      }
      // 1032 blanks both fingerprint values for the user, so confirmSign falls back to PIN input
      // afterwards.
      case 1032: {
        ProgressUtil.dismiss();
        try {
          CertStore.getInstance(SignetCoreApiActivity.this).putValue(msspId, "_FINGER_IV", "");
          CertStore.getInstance(SignetCoreApiActivity.this).putValue(msspId, "_FINGER_ENC_RESULT", "");
          showError("0x00000000", "成功");
        } catch (SignetException e) {
          ResultDispatcher.sendError(e, handler);
        }
        break;
      }
      case 1036:
        workerThread = new Thread(new AddSignJobTask(this, handler, extras));
        workerThread.start();
        break;
      case 1042:
        workerThread = new Thread(new DocuSignInitTask(this, handler, extras));
        workerThread.start();
        break;
      case 1050:
        // 1050 needs storage access before StorageSignTask, and requestStorageAndRun asks for it
        // when missing.
        ProgressUtil.dismiss();
        requestStorageAndRun();
        break;
      case 1060:
        workerThread = new Thread(new ReqCode1060Task(this, handler, extras));
        workerThread.start();
        break;
      case 1061:
        workerThread = new Thread(new ReqCode1061Task(this, handler));
        workerThread.start();
        break;
      case 1062:
        workerThread = new Thread(new ReqCode1062Task(this, handler, extras));
        workerThread.start();
        break;
      case 1063:
        workerThread = new Thread(new ReqCode1063Task(this, handler, extras));
        workerThread.start();
        break;
      case 1065:
        workerThread = new Thread(new ReqCode1065Task(this, handler));
        workerThread.start();
        break;
      case 1066:
        workerThread = new Thread(new ReqCode1066Task(this, handler, extras));
        workerThread.start();
        break;
      case 1080:
        showError("0x00000000", "成功");
        break;
      case 1081: {
        String relationCode = String.valueOf(SessionData.resultMap.get("QR_GENERAL_REGISTERCODE"));
        String signId = extras.getString("BUNDLE_KEY_SIGN_ID");
        // A non-empty sign id continues with its sign job; a null or empty one ends the request
        // with success.
        if (!"".equals(signId) && signId != null) {
          workerThread = new Thread(new SignJobTask(this, handler, signId));
          workerThread.start();
        } else {
          ProgressUtil.dismiss();
          showError("0x00000000", "成功");
        }
        break;
      }
      case 1082:
      case 1083:
      case 1084:
      case 1085: {
        // These codes sign the job whose id is stored in tempResults under TEMP_REQ_VERIFYID, also
        // copying it to XTX_INIT_SIGNJOBID in the result map.
        String tempReqId = SessionData.tempResults.get("TEMP_REQ_VERIFYID");
        SessionData.resultMap.put("XTX_INIT_SIGNJOBID", tempReqId);
        workerThread = new Thread(new SignJobTask(this, handler, tempReqId));
        workerThread.start();
        break;
      }
      default:
        break;
    }
  }
  
  /**
   * Stores the code and message in the result map and sends message 2110; used for failures and
   * for the success code 0x00000000 alike.
   */
  final void showError(String errCode, String errMsg) {
    SessionData.resultMap.put("ERR_CODE", errCode);
    SessionData.resultMap.put("ERR_MSG", errMsg);
    ResultDispatcher.sendMessage(2110, null, handler);
  }
  
  /**
   * Routes the PIN by request code: 1031 enables fingerprint, 1042 signs the document, 1051 signs
   * offline with the extras, and all others run PinTask.
   */
  void submitPin(String userPin) {
    if (reqCode == 1031) {
      workerThread = new Thread(new FingerprintEnableTask(this, handler, msspId, userPin));
      workerThread.start();
    } else if (reqCode == 1042) {
      workerThread = new Thread(new DocuSignTask(this, userPin, handler));
      workerThread.start();
    } else if (reqCode == 1051) {
      workerThread =
        new Thread(
          new OfflineSignTask(
            this,
            handler,
            extras,
            userPin));
      workerThread.start();
    } else {
      // 1078 and 1079 keep the PIN in the result map, which lets confirmSign and the 1031 branch
      // reuse it without asking again.
      if (reqCode == 1078
        || reqCode == 1079) {
        SessionData.resultMap.put("USER_PIN", userPin);
      }
      workerThread = new Thread(new PinTask(this, userPin, handler));
      workerThread.start();
    }
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is consumed and reported as message 2115 instead of closing the activity here.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
      ResultDispatcher.sendMessage(2115, null, handler);
      return true;
    }
    
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onStop() {
    // Dismisses any progress dialog so it does not outlive the visible activity.
    ProgressUtil.dismiss();
    super.onStop();
  }

}
