/*
 * Plain bean holding an rgb string, an alpha float and a cancelable flag, with getters, setters
 * and a toString; @Keep marks the class to be kept through code shrinking.
 */
package cn.talrolor.lib.webview.core.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text.StringUtils;

@Keep
public class ShowLayerJSParameter {
    private String rgb;
    private float alpha;
    private boolean cancelable;

    /**
     * Validity rests on rgb alone, judged by StringUtils.isEmpty; alpha and cancelable are never
     * checked, so an alpha of 0 still passes.
     */
    public boolean isValid(){
        return !StringUtils.isEmpty(rgb);
    }

    public String getRgb() {
        return rgb;
    }

    public void setRgb(String rgb) {
        this.rgb = rgb;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public String toString() {
        return "ShowLayerJSParameter{" +
                "rgb='" + rgb + '\'' +
                ", alpha=" + alpha +
                ", cancelable=" + cancelable +
                '}';
    }
}
