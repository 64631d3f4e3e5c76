/*
 * Module start-up hook that sets up the file downloader, installs PdfOpenerFactory in
 * PDFDownloadManager and registers the appPDF JS interface and the file JS methods with
 * WebLauncher, in the main process only.
 */
package cn.valvofen.lib.pdf;

import android.app.Application;

import cn.talrolor.container.module.AppServiceContract;
import cn.talrolor.container.module.BaseAppModule;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.valvofen.lib.pdf.jsinterface.PDFJSInterface;
import cn.valvofen.lib.pdf.jsmethod.FileJSMethod;
import cn.valvofen.lib.pdf.view.PdfOpenerFactory;

import com.liulishuo.filedownloader.FileDownloader;
import com.sankuai.waimai.router.annotation.RouterService;

/**
 * PDF与文件组件: 下载器, PDF 打开器, 前端调用的 appPDF 与上传完成的回调
 */
@RouterService(interfaces = AppServiceContract.class)
public class PdfNode extends BaseAppModule {

    @Override
    public void onCreate(Application app, String processName, boolean isMainProcess) {
        super.onCreate(app, processName, isMainProcess);
        // Other processes return here, so none of the downloader setup, opener factory or JS
        // registrations happen in them.
        if (!isMainProcess) return;

        AppLogger.info(LogModule.PDF, "PdfNode begin initialization");
        FileDownloader.setup(app);
        PDFDownloadManager.getInstance().init(new PdfOpenerFactory());
        WebLauncher.registerJSInterface("appPDF", PDFJSInterface.class);
        WebLauncher.registerJSMethod(FileJSMethod.class);
    }
}
