package cn.valvofen.lib.pdf.jsinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.WebPage;
import cn.valvofen.lib.pdf.R;
import cn.valvofen.lib.pdf.upload.FileSelectActivity;
import cn.valvofen.lib.pdf.view.DownBidFileActivity;
import cn.valvofen.lib.pdf.view.DownFileActivity;
import cn.valvofen.lib.pdf.view.X5FileActivity;

import com.joanzapata.pdfview.PDFView;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.umeng.socialize.utils.DeviceConfigInternal;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppBackendServer;

/**
 * An H5 page calls window.appPDF as the backend's pages do; the backend is its stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PDFJSInterfaceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppBackendServer backend;
    private WebPage page;

    @Before
    public void openPage() throws Exception {
        backend = new AppBackendServer().start();
        backend.pointAppHere();
        AuthStorage.setUserId("u1001");
        page = WebPage.open(DomainManager.getH5Url("/bid/detail"));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Builds the activity the app last started, as Android would. */
    private <T extends Activity> T start(Class<T> expected) throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return expected.cast(Robolectric.buildActivity(type, intent).setup().get());
    }

    /** window.appPDF.method(json), as the page calls it. */
    private Object appPDF(String method, String json) throws Exception {
        return page.call("appPDF", method, json);
    }

    /** Waits for background work (network, downloads, the services the app starts) until the condition holds. */
    private void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The screen's list once its adapter is set, laid out so that its rows exist. */
    private RecyclerView listOf(Activity screen, int id) throws Exception {
        RecyclerView list = screen.findViewById(id);
        waitFor(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private String fileUrl(int seedIndex) {
        return "http://" + backend.getHostAndPort() + AppBackendServer.API + "/bidFile/file/" + seedIndex + ".pdf";
    }

    @Test
    public void gotoPDFReaderDownloadsThePdfAndShowsItsPages() throws Exception {
        appPDF("gotoPDFReader", "{\"attachId\":\"a7\",\"attachName\":\"招标文件.pdf\",\"fileSizeStr\":\"10KB\",\"downloadUrl\":\"" + fileUrl(0) + "\"}");
        X5FileActivity reader = start(X5FileActivity.class);
        PDFView pdfView = reader.findViewById(R.id.lib_pdfview);
        waitFor(() -> pdfView.getVisibility() == View.VISIBLE);

        assertEquals(40, pdfView.getPageCount());
        assertEquals("招标文件.pdf", ((TextView) reader.findViewById(R.id.layout_toolbar_tv_title)).getText().toString());
        assertTrue(new File(app.getFilesDir(), "file_download/a7_招标文件.pdf").isFile());
    }

    @Test
    public void goDownPDFDownloadsWithProgressThenOpensTheFile() throws Exception {
        appPDF("goDownPDF", "{\"attachId\":\"a8\",\"attachName\":\"招标文件.pdf\",\"pdf_id\":\"P100\",\"packageId\":\"K1\",\"downloadUrl\":\"" + fileUrl(0) + "\"}");
        DownFileActivity screen = start(DownFileActivity.class);
        TextView button = screen.findViewById(R.id.down_file_bt);
        assertEquals("下载", button.getText().toString());

        button.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pd_show_ll).getVisibility());
        waitFor(screen::isFinishing);

        assertTrue(((ProgressBar) screen.findViewById(R.id.down_pb)).getProgress() > 0);
        X5FileActivity reader = start(X5FileActivity.class);
        assertEquals(new File(app.getFilesDir(), "file_download/a8_招标文件.pdf").getPath(), reader.getIntent().getStringExtra("url"));
        waitFor(() -> backend.downReportOf("P100") != null);
        assertEquals("u1001", backend.downReportOf("P100").getString("userId"));
    }

    @Test
    public void pdfExistsAnswersFromTheFilesOnDisk() throws Exception {
        File dir = new File(app.getFilesDir(), "file_download");
        dir.mkdirs();
        Files.write(new File(dir, "a1_公告.pdf").toPath(), new byte[]{1});

        assertEquals("true", appPDF("getPdfExists", "{\"attachId\":\"a1\",\"attachName\":\"公告.pdf\"}"));
        assertEquals("false", appPDF("getPdfExists", "{\"attachId\":\"a2\",\"attachName\":\"公告.pdf\"}"));
        String list = (String) appPDF("getPdfListExists", "[{\"attachId\":\"a1\",\"attachName\":\"公告.pdf\"},{\"attachId\":\"a2\",\"attachName\":\"公告.pdf\"}]");
        com.alibaba.fastjson.JSONArray answer = com.alibaba.fastjson.JSON.parseArray(list);
        assertEquals(true, answer.getJSONObject(0).getBoolean("isExists"));
        assertEquals(false, answer.getJSONObject(1).getBoolean("isExists"));
    }

    @Test
    public void goDownPageListsTheBidFilesOfTheBackend() throws Exception {
        appPDF("goDownPage", "{\"bidCode\":\"ZB2026-001\",\"type\":\"0\",\"titile\":\"招标文件下载\"}");
        RecyclerView list = listOf(start(DownBidFileActivity.class), R.id.lib_bid_down_rv);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("招标文件", ((TextView) list.getChildAt(0).findViewById(R.id.lib_pdf_item_name_tv)).getText().toString());
        assertEquals("工程量清单", ((TextView) list.getChildAt(1).findViewById(R.id.lib_pdf_item_name_tv)).getText().toString());
        assertEquals("下载", ((TextView) list.getChildAt(1).findViewById(R.id.lib_pdf_item_bt)).getText().toString());
    }

    @Test
    public void getBidFileWithoutSubTypeUploadsThePickedXatFileAndTellsThePage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DeviceConfigInternal.context = app; // the Umeng context FileSelectActivity's FileProvider call takes
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        Files.write(new File(dir, "投标文件.xat").toPath(), "bid-document".getBytes());
        Files.write(new File(dir, "公告.pdf").toPath(), new byte[]{1});

        appPDF("getBidFile", "{\"bidId\":\"K-9\"}");
        Intent request = shadowOf(page.activity).peekNextStartedActivityForResult().intent;
        FileSelectActivity picker = start(FileSelectActivity.class);
        RecyclerView list = listOf(picker, R.id.file_rv);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        picker.findViewById(R.id.layout_submit_tv).performClick();
        shadowOf(page.activity).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        waitFor(() -> String.valueOf(shadowOf(page.webView()).getLastEvaluatedJavascript()).startsWith("lib.appPDF.onUploadBidFileCompletedCallback("));
        String script = shadowOf(page.webView()).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("lib.appPDF.onUploadBidFileCompletedCallback(true, "));
        assertTrue(script, script.contains("投标文件"));
        assertEquals("bid-document", new String(backend.bidDocumentsOf("K-9").get("投标文件")));
    }

    @Test
    public void emptyOrInvalidJsonIsRefused() throws Exception {
        appPDF("gotoPDFReader", "");
        appPDF("goDownPage", "{\"titile\":\"no bid code\"}");
        assertNull(shadowOf(app).getNextStartedActivity());

        appPDF("goDownPDF", "{not json");
        assertEquals("参数不合法", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        appPDF("getBidFile", "{not json");
        assertEquals("参数不合法", ShadowToast.getTextOfLatestToast());
        assertEquals("false", appPDF("getPdfExists", ""));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
