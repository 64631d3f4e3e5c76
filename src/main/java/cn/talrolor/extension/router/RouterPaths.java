package cn.talrolor.extension.router;

/**
 *
 * <pre>
 *      路由地址类
 *      模块名称 + 页面名称
 * </pre>
 */

public class RouterPaths {

    //主页面
    public static final String MAIN = "/main";

    public static final String UNKNOWN = "/unknown";

    //图片加载器
    public static final String TEST_IMAGE_LOADER = "/test/imageloader";

    //二维码扫描
    public static final String QRCODE_SCAN = "/qrcode/scan";

    /**
     * WebView 页面
     */
    public static final String WEBVIEW = "/webview";

    /**
     * 加载pdf页面
     */
    public static final String PDF_READER = "/pdf/reader";

    // Empty entry point
    public static void main(String[] args) {}

}
