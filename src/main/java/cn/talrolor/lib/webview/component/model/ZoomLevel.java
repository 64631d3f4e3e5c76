/*
 * Pairs each zoom level with an int value; WebViewNode picks one from screen density.
 */
package cn.talrolor.lib.webview.component.model;

public enum ZoomLevel {
    FAR(150), MEDIUM(100), CLOSE(75);

    int value;

    ZoomLevel(int value) {
        this.value = value;
    }
}
