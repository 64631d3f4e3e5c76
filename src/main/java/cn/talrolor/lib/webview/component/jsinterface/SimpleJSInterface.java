/*
 * Base class for JavaScript interface objects bound to a web page. The lifecycle callbacks store
 * the controller, event id and web view, the controller and web view in weak references, and track
 * whether the view is detached. Subclasses use the protected helpers to reach the activity,
 * navigation components and JS methods, run work on the main thread and throttle repeated clicks;
 * the other callbacks are empty hooks to override.
 */
package cn.talrolor.lib.webview.component.jsinterface;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.base.ThreadUtils;
import cn.talrolor.lib.webview.component.WebController;
import cn.talrolor.lib.webview.component.js.JSMethod;
import cn.talrolor.lib.webview.component.controller.WebView;
import cn.talrolor.lib.widget.navigationbar.component.NavigationComponent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@Keep
public class SimpleJSInterface implements WebComponent {

  /**
   * Volatile so that a read on any thread sees the latest attach or detach.
   */
  private volatile boolean webViewDetached = false;
  /**
   * Weak references keep this object from holding the controller and web view alive; the getters
   * return null before the first callback or after collection.
   */
  private WeakReference<WebController> weakController;
  private WeakReference<WebView> weakWebView;
  private long eventId;

  /**
   * Per-action click state; a missing entry counts as clickable.
   */
  private Map<String, Boolean> clickEnableStatus = new HashMap<>();

  /**
   * Returns true and locks the action for 2000 ms, or false while it is locked. For example, calls
   * at 0 ms and 500 ms give true then false, and a call after the reset at 2000 ms gives true
   * again; the reset runs on the main handler.
   */
  protected boolean canPerformClickAction(final String action) {
    Boolean canClick = clickEnableStatus.get(action);
    if (canClick == null)
      canClick = true;
    if (!canClick) {
      AppLogger.warn(LogModule.WEBVIEW, "Can not click repeatedly, action: [%s]", action);
      return false;
    }

    // block the action until the delayed reset below runs
    clickEnableStatus.put(action, false);
    AppContext.getMainHandler().postDelayed(new Runnable() {
      @Override
      public void run() {
        clickEnableStatus.put(action, true);
      }
    }, 2000L);
    return true;
  }

  @Override
  public void onPageStarted(WebView webView, Uri url) {

  }

  @Override
  public void onPageFinished(WebView webView, Uri url) {

  }

  @Override
  public void onPageError(WebView webView, Uri url) {

  }

  @Override
  public void onControllerCreate(WebController controller, Uri uri, long eventId) {
    this.weakController = new WeakReference<>(controller);
    this.eventId = eventId;
  }

  @Override
  public void onControllerStart(WebController controller) {

  }

  @Override
  public void onControllerStop(WebController controller) {

  }

  @Override
  public void onControllerDestroy() {

  }

  @Override
  public void onWebViewAttached(WebView webView) {
    this.weakWebView = new WeakReference<>(webView);
    this.webViewDetached = false;
  }

  @Override
  public void onWebViewDetached() {
    this.webViewDetached = true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

  }

  /**
   * Runs the task inline when already on the main thread, otherwise posts it to the main handler,
   * so it may run after this method returns.
   */
  protected void execute(Runnable runnable) {
    if (ThreadUtils.isMainThread()) {
      runnable.run();
    } else {
      AppContext.getMainHandler().post(runnable);
    }
  }

  /**
   * Returns the first navigation component, in the order getNavigationComponents gives, whose
   * class is viewClass or a subtype, or null if none matches or the controller is gone.
   */
  protected <T extends NavigationComponent> T findView(Class<T> viewClass) {
    if (weakController != null) {
      WebController controller = weakController.get();
      if (controller != null) {
        for (NavigationComponent nav: controller.getNavigationComponents()) {
          if (nav.getClass().equals(viewClass) || viewClass.isAssignableFrom(nav.getClass())) {
            return (T) nav;
          }
        }
      }
    }
    return null;
  }

  /**
   * Same lookup over the web view's JS methods; returns null when no web view is attached or it
   * was collected.
   */
  protected <T extends JSMethod> T findJSMethod(Class<T> jsMethodClass) {
    WebView webView = getWebView();
    if (webView != null){
      for (JSMethod jsMethod : webView.getJSMethods()) {
        if (jsMethod.getClass().equals(jsMethodClass) || jsMethodClass.isAssignableFrom(jsMethod.getClass())) {
          return (T) jsMethod;
        }
      }
    }
    return null;
  }

  protected WebView getWebView() {
    return weakWebView != null ? weakWebView.get() : null;
  }

  protected WebController getController() {
    return weakController != null ? weakController.get() : null;
  }

  /**
   * Returns null when the controller was never set or has been collected.
   */
  protected FragmentActivity getActivity() {
    WebController webController = this.getController();
    return webController != null ? webController.getActivity() : null;
  }

  protected boolean isWebViewDetached() {
    return webViewDetached;
  }

  protected long getEventId() {
    return this.eventId;
  }
}
