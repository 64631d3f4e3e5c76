/*
 * Gives the page control over its own lifetime and over a cover layer. close asks the controller
 * to close unless WebLauncher lists the activity as registered. open goes to WebLauncher and
 * reload goes to the controller. showLayer and hideLayer manage one full-screen View kept in
 * layerView, with each view change handed to execute. The layer is added to the activity's
 * android.R.id.content, so it covers native views there too. It is removed on hideLayer, a cancel
 * click, a new showLayer or onControllerDestroy.
 */
package cn.talrolor.lib.webview.core.jsinterface.page;

import android.graphics.Color;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.WebController;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.webview.core.jsmethod.PageJSMethod;
import cn.talrolor.lib.webview.core.model.ShowLayerJSParameter;
import cn.talrolor.lib.widget.navigationbar.NavigationBarStyler;

/**
 * "page": 关闭、打开、刷新页面, 页面上的遮罩层
 */
@Keep
public class PageJSInterface extends SimpleJSInterface {

    /**
     * Holds the one layer this interface has added, or null. removeLayer detaches it and clears
     * the field, so a second showLayer replaces the layer rather than stacking another.
     */
    private View layerView;

    /**
     * Finishes the page's activity, as the protocol page's own "page" bridge does; a native screen
     * hosting the page (WebLauncher.registerActivityName) stays.
     *
     * @return whether the page closes
     */
    @JavascriptInterface
    public boolean close(boolean canClose) {
        // Checked on the calling thread, so the page gets its answer at once while the actual
        // close runs later through execute.
        if (WebLauncher.isRegisteredActivity(getActivity())) {
            return false;
        }
        execute(new Runnable() {
            @Override
            public void run() {
                WebController controller = getController();
                if (controller != null) {
                    controller.close();
                }
            }
        });
        return true;
    }

    /**
     * Opens the url in a new page of the container.
     */
    @JavascriptInterface
    public void open(final String url) {
        execute(new Runnable() {
            @Override
            public void run() {
                // The activity is read inside the runnable, at the time open runs.
                WebLauncher.getInstance().open(getActivity(), url);
            }
        });
    }

    @JavascriptInterface
    public void reload() {
        execute(new Runnable() {
            @Override
            public void run() {
                WebController controller = getController();
                if (controller != null) {
                    controller.reload();
                }
            }
        });
    }

    /**
     * Covers the page with a layer of the colour "rgb" ("#RRGGBB") at "alpha" (0 to 1); a
     * cancelable layer goes on a click and tells the page (lib.page.onLayerCancelCallback).
     */
    @JavascriptInterface
    public void showLayer(String json) {
        final ShowLayerJSParameter parameter = JsonUtils.parseObject(json, ShowLayerJSParameter.class);
        // isValid decides what input is usable. Rejected input is logged and schedules nothing.
        if (parameter == null || !parameter.isValid()) {
            AppLogger.warn(LogModule.WEBVIEW, "Illegal layer parameter: [%s]", json);
            return;
        }
        execute(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Any earlier layer is removed first, so at most one exists per interface.
                removeLayer();
                layerView = new View(activity);
                // An unparseable rgb falls back to black. Alpha applies to the whole view, so
                // alpha 0.5 over #000000 gives a half-transparent black cover.
                layerView.setBackgroundColor(NavigationBarStyler.parseColor(parameter.getRgb(), Color.BLACK));
                layerView.setAlpha(parameter.getAlpha());
                // a layer takes the touches meant for the page under it
                layerView.setClickable(true);
                // A layer that is not cancelable still swallows touches but has no listener. Only
                // hideLayer or the page's destruction removes it.
                if (parameter.isCancelable()) {
                    layerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The layer is removed before the page is told, so the callback runs
                            // with the cover already gone.
                            removeLayer();
                            PageJSMethod jsMethod = findJSMethod(PageJSMethod.class);
                            if (jsMethod != null) {
                                jsMethod.onLayerCancelCallback();
                            }
                        }
                    });
                }
                ((ViewGroup) activity.findViewById(android.R.id.content)).addView(layerView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    @JavascriptInterface
    public void hideLayer() {
        execute(new Runnable() {
            @Override
            public void run() {
                removeLayer();
            }
        });
    }

    private void removeLayer() {
        // Handles both a null field and a view already detached from its parent. The field is
        // cleared in every case.
        if (layerView != null && layerView.getParent() != null) {
            ((ViewGroup) layerView.getParent()).removeView(layerView);
        }
        layerView = null;
    }

    @Override
    public void onControllerDestroy() {
        super.onControllerDestroy();
        // The layer lives in the activity's content view, not the page's, so it is removed here
        // together with the page.
        removeLayer();
    }
}
