/*
 * Exercises the appPDF JavaScript bridge as an H5 page would. The app is launched on AppHost with
 * a bid-detail page open, and each test calls a bridge method by reflection with a JSON string and
 * follows the screens it starts. Downloads, lists and uploads go through the host's backend, so
 * results are awaited with until(), which lets the app run in 50 ms waits. The checks cover the
 * activity left on top, where files land under the app's files dir, what the backend recorded, and
 * how bad JSON is answered.
 */
package cn.valvofen.lib.pdf.jsinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talrolor.lib.util.utils.AuthStorage;
import cn.valvofen.lib.pdf.R;
import cn.valvofen.lib.pdf.upload.FileSelectActivity;
import cn.valvofen.lib.pdf.view.DownBidFileActivity;
import cn.valvofen.lib.pdf.view.DownDealFileActivity;
import cn.valvofen.lib.pdf.view.DownFileActivity;
import cn.valvofen.lib.pdf.view.X5FileActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.gardevik.appproduct.run.AppHost;
import com.gardevik.appproduct.run.Steps;
import com.joanzapata.pdfview.PDFView;
import com.umeng.socialize.utils.DeviceConfigInternal;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppBackendServer;

/**
 * An H5 page calls window.appPDF as the backend's pages do; the app runs on the start command's host.
 */
@RunWith(RobolectricTestRunner.class)
public class PDFJSInterfaceTest {

    /**
     * One app per test, launched in openPage and stopped in stop.
     */
    private AppHost host;

    @Before
    public void openPage() throws Exception {
        host = new AppHost();
        // Set before launch; the download report checked in the goDownPDF test carries this user
        // id.
        AuthStorage.setUserId("u1001");
        host.launch();
        // The bridge is looked up on the top screen, so this page must be on top whenever appPDF
        // is called.
        Steps.perform(host, "open:/bid/detail");
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /** window.appPDF.method(json), as the shown page calls it. */
    private Object appPDF(String method, String json) throws Exception {
        // Takes the WebView of whatever activity is on top, which is why tests finish other
        // screens before calling again.
        Object bridge = shadowOf(AppHost.findWebView(host.top().getWindow().getDecorView())).getJavascriptInterface("appPDF");
        // Every bridge method used takes one String. Its result is returned as is; getPdfExists,
        // for example, answers "true" or "false" as strings.
        Object answer = bridge.getClass().getMethod(method, String.class).invoke(bridge, json);
        // Settles before returning, so a screen the call started is already on top.
        host.settle();
        return answer;
    }

    /** Lets the app run (network, downloads, delays) until the condition holds. */
    private void until(BooleanSupplier condition) {
        // At most 200 waits of 50 ms, about 10 s. The final check then turns a timeout into a
        // "timed out" failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            host.waitFor(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The screen's list once its adapter is set, laid out so that its rows exist. */
    private RecyclerView listOf(int id) {
        RecyclerView list = host.top().findViewById(id);
        until(() -> list.getAdapter() != null);
        // Without a measure and a layout to 1080x1920 the RecyclerView creates no rows, and
        // getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private String fileUrl(int seedIndex) {
        // seedIndex selects one of the files the backend serves under its API's /bidFile/file/;
        // every test uses 0.
        return "http://" + host.backend.getHostAndPort() + AppBackendServer.API + "/bidFile/file/" + seedIndex + ".pdf";
    }

    /** The viewer downloads the URL under a name of its hash, which has no file type: it offers the file to another app. */
    @Test
    public void gotoPDFDownOrReaderDownloadsTheFileAndOffersItToAnotherApp() throws Exception {
        appPDF("gotoPDFDownOrReader", "{\"attachId\":\"a7\",\"attachName\":\"招标文件.pdf\",\"fileSizeStr\":\"10KB\",\"downloadUrl\":\"" + fileUrl(0) + "\"}");
        assertTrue(host.top() instanceof X5FileActivity);
        View openWithOtherApp = host.top().findViewById(R.id.open_other_file_bt);
        until(() -> openWithOtherApp.getVisibility() == View.VISIBLE);

        assertTrue(host.visibleTexts().contains("招标文件.pdf"));
        // The downloaded file has no type, so the PDF view stays hidden and only the
        // open-with-other-app button appears.
        assertEquals(View.GONE, host.top().findViewById(R.id.lib_pdfview).getVisibility());
    }

    @Test
    public void goDownPDFDownloadsWithProgressThenOpensTheFile() throws Exception {
        // pdf_id P100 is the key the backend files the download report under, which the end of the
        // test reads.
        appPDF("goDownPDF", "{\"attachId\":\"a8\",\"attachName\":\"招标文件.pdf\",\"pdf_id\":\"P100\",\"packageId\":\"K1\",\"downloadUrl\":\"" + fileUrl(0) + "\"}");
        DownFileActivity screen = (DownFileActivity) host.top();
        ProgressBar progress = screen.findViewById(R.id.down_pb);

        // Tapping 下载 shows the progress layout before the download completes.
        host.click("下载");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pd_show_ll).getVisibility());
        // Waits until both hold: the viewer is on top and the bar has moved past 0.
        until(() -> host.top() instanceof X5FileActivity && progress.getProgress() > 0);

        assertTrue(screen.isFinishing());
        // Saved as attachId_attachName under file_download, here a8_招标文件.pdf, and that path goes
        // to the viewer.
        assertEquals(new File(host.app.getFilesDir(), "file_download/a8_招标文件.pdf").getPath(), host.top().getIntent().getStringExtra("url"));
        PDFView pdfView = host.top().findViewById(R.id.lib_pdfview);
        until(() -> pdfView.getVisibility() == View.VISIBLE);
        // File 0 from the backend has 40 pages.
        assertEquals(40, pdfView.getPageCount());
        // The download report arrives separately from the file, so it is awaited too.
        until(() -> host.backend.downReportOf("P100") != null);
        assertEquals("u1001", host.backend.downReportOf("P100").getString("userId"));
    }

    /** A deal file whose original name is a Word file is kept as one and opens in the document viewer. */
    @Test
    public void aDealFileKeepsTheTypeOfItsOriginalName() throws Exception {
        appPDF("gotoPDFReader", "{\"attachName\":\"合同\",\"originalName\":\"合同.docx\",\"pdfName\":\"合同\",\"projectCode\":\"P7\",\"title\":\"交易文件\",\"url\":\"" + fileUrl(0) + "\"}");
        assertTrue(host.top() instanceof DownDealFileActivity);
        host.click("下载");
        until(() -> host.top() instanceof X5FileActivity);

        // Named pdfName_projectCode with the type taken from originalName: 合同 + _P7 + .docx.
        assertEquals(new File(host.app.getFilesDir(), "deal_file_download/合同_P7.docx").getPath(), host.top().getIntent().getStringExtra("url"));
    }

    /** A failed download says so and offers the download button again, on both download screens. */
    @Test
    public void aFailedDownloadIsReportedAndCanBeTriedAgain() throws Exception {
        // A path outside the API that the backend does not serve, so both downloads fail.
        String missing = "http://" + host.backend.getHostAndPort() + "/missing/file.pdf";
        appPDF("gotoPDFReader", "{\"attachName\":\"合同\",\"pdfName\":\"合同\",\"projectCode\":\"P8\",\"url\":\"" + missing + "\"}");
        assertTrue(host.top() instanceof DownDealFileActivity);
        host.click("下载");
        until(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.pd_miss_ll).getVisibility());

        // Closing the deal screen puts the bid page back on top for the next bridge call. The
        // toast reset keeps the second wait from passing on the first 下载失败.
        host.top().finish();
        host.settle();
        ShadowToast.reset();
        appPDF("goDownPDF", "{\"attachId\":\"a9\",\"attachName\":\"招标文件.pdf\",\"downloadUrl\":\"" + missing + "\"}");
        assertTrue(host.top() instanceof DownFileActivity);
        host.click("下载");
        until(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.pd_miss_ll).getVisibility());
    }

    @Test
    public void pdfExistsAnswersFromTheFilesOnDisk() throws Exception {
        File dir = new File(host.app.getFilesDir(), "file_download");
        dir.mkdirs();
        // Existence depends only on the attachId_attachName file name; one byte of content is
        // enough.
        Files.write(new File(dir, "a1_公告.pdf").toPath(), new byte[]{1});

        assertEquals("true", appPDF("getPdfExists", "{\"attachId\":\"a1\",\"attachName\":\"公告.pdf\"}"));
        assertEquals("false", appPDF("getPdfExists", "{\"attachId\":\"a2\",\"attachName\":\"公告.pdf\"}"));
        // The list answer keeps the request's order, with an isExists flag for each entry.
        JSONArray answer = JSON.parseArray((String) appPDF("getPdfListExists",
                "[{\"attachId\":\"a1\",\"attachName\":\"公告.pdf\"},{\"attachId\":\"a2\",\"attachName\":\"公告.pdf\"}]"));
        assertEquals(true, answer.getJSONObject(0).getBoolean("isExists"));
        assertEquals(false, answer.getJSONObject(1).getBoolean("isExists"));
    }

    @Test
    public void goDownPageListsTheBidFilesOfTheBackend() throws Exception {
        appPDF("goDownPage", "{\"bidCode\":\"ZB2026-001\",\"type\":\"0\",\"titile\":\"招标文件下载\"}");
        assertTrue(host.top() instanceof DownBidFileActivity);
        RecyclerView list = listOf(R.id.lib_bid_down_rv);

        // The backend lists two bid files for ZB2026-001.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("招标文件", ((TextView) list.getChildAt(0).findViewById(R.id.lib_pdf_item_name_tv)).getText().toString());
        assertEquals("工程量清单", ((TextView) list.getChildAt(1).findViewById(R.id.lib_pdf_item_name_tv)).getText().toString());
        // The second row offers 下载 because that file is not on disk.
        assertEquals("下载", ((TextView) list.getChildAt(1).findViewById(R.id.lib_pdf_item_bt)).getText().toString());
    }

    @Test
    public void getBidFileWithoutSubTypeUploadsThePickedXatFileAndTellsThePage() throws Exception {
        DeviceConfigInternal.context = host.app; // the Umeng context FileSelectActivity's FileProvider call takes
        // Two files are placed in Download, but the picker lists only the .xat one, hence the
        // count of 1.
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        Files.write(new File(dir, "投标文件.xat").toPath(), "bid-document".getBytes());
        Files.write(new File(dir, "公告.pdf").toPath(), new byte[]{1});

        appPDF("getBidFile", "{\"bidId\":\"K-9\"}");
        assertTrue(host.top() instanceof FileSelectActivity);
        assertEquals(1, listOf(R.id.file_rv).getAdapter().getItemCount());
        // The row shows the name without its .xat type.
        host.click("名称:投标文件");
        host.click("上传");

        // String.valueOf copes with a null script from before any callback has run.
        until(() -> String.valueOf(host.webScript()).startsWith("lib.appPDF.onUploadBidFileCompletedCallback("));
        // A first callback argument of true marks success, and the uploaded name follows.
        assertTrue(host.webScript(), host.webScript().startsWith("lib.appPDF.onUploadBidFileCompletedCallback(true, "));
        assertTrue(host.webScript(), host.webScript().contains("投标文件"));
        // The backend kept the uploaded bytes under bidId K-9 and the file name.
        assertEquals("bid-document", new String(host.backend.bidDocumentsOf("K-9").get("投标文件")));
    }

    @Test
    public void emptyOrInvalidJsonIsRefused() throws Exception {
        // Kept so the test can show that no refused call opened a screen.
        Object page = host.top();
        // An empty string and a missing bidCode are dropped silently, without a toast or a new
        // screen.
        appPDF("gotoPDFReader", "");
        appPDF("goDownPage", "{\"titile\":\"no bid code\"}");
        assertEquals(page, host.top());

        // Text that cannot be parsed is answered with the 参数不合法 toast.
        appPDF("goDownPDF", "{not json");
        assertEquals("参数不合法", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        appPDF("getBidFile", "{not json");
        assertEquals("参数不合法", ShadowToast.getTextOfLatestToast());
        // getPdfExists answers "false" for an empty argument rather than failing.
        assertEquals("false", appPDF("getPdfExists", ""));
        assertEquals(page, host.top());
    }
}
