/*
 * Exercises the request builder end to end against a loopback HTTP server whose routes compute
 * their answers from each request. The routes echo method, query, headers and body, parse
 * multipart uploads, generate download bytes, return a chosen status, and fail until a call count
 * is reached. Each test builds a request, and run executes it and pumps the main looper until the
 * callback delivers a response. The callback records the last progress pair and whether it ran on
 * the main thread into fields that later assertions read.
 */
package cn.talrolor.lib.network.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.annotation.NonNull;

import cn.talrolor.lib.network.net.http.ContentType;
import cn.talrolor.lib.network.net.http.HttpBody;
import cn.talrolor.lib.network.net.http.HttpMethod;
import cn.talrolor.lib.network.net.http.HttpResponse;
import cn.talrolor.lib.network.net.http.RequestType;
import cn.talrolor.lib.network.net.http.RetryStrategy;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.utils.AuthStorage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubHttpServer;

/**
 * The request API against a loopback server whose answers are computed from each request.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    /**
     * Counts calls to the flaky route across retries; JUnit creates a new test object per method,
     * so each test starts from zero.
     */
    private final AtomicInteger flakyCalls = new AtomicInteger();
    private StubHttpServer server;
    /**
     * Holds the latest progress report as {progress, total}; every report overwrites it, so after
     * a run it holds the final one.
     */
    private long[] lastProgress;
    private boolean onMainThread;

    @Before
    public void startServer() throws Exception {
        // The context and token are set before any request is built; the auth test expects exactly
        // this token in the header.
        AppContext.init(RuntimeEnvironment.getApplication());
        AuthStorage.setAuthToken("token-42");
        server = new StubHttpServer()
                .route("/echo", r -> {
                    JSONObject echo = new JSONObject();
                    echo.put("code", 0);
                    echo.put("method", r.method);
                    echo.put("page", r.query.get("page"));
                    echo.put("auth", r.header("Authorization"));
                    echo.put("platform", r.header("platform"));
                    echo.put("body", r.bodyText());
                    return StubHttpServer.Response.json(echo.toJSONString());
                })
                .route("/upload", r -> {
                    StubHttpServer.Multipart parts = StubHttpServer.Multipart.parse(r);
                    JSONObject got = new JSONObject();
                    got.put("bidId", parts.text("bidId"));
                    got.put("fileName", parts.fileNames.get("file"));
                    got.put("content", parts.text("file"));
                    return StubHttpServer.Response.json(got.toJSONString());
                })
                .route("/download/", r -> {
                    // Fills size bytes by cycling through the request path, so byte i is
                    // path.charAt(i % path.length()); for "/download/a.pdf", byte 0 is '/' and
                    // byte 14 is 'f'.
                    int size = Integer.parseInt(r.query.get("size"));
                    byte[] data = new byte[size];
                    for (int i = 0; i < size; i++) {
                        data[i] = (byte) r.path.charAt(i % r.path.length());
                    }
                    return new StubHttpServer.Response(200, "application/pdf", data);
                })
                .route("/status/", r -> StubHttpServer.Response.text(Integer.parseInt(r.path.substring(8)), "status " + r.path))
                .route("/flaky", r -> flakyCalls.incrementAndGet() < Integer.parseInt(r.query.get("okAfter"))
                        ? StubHttpServer.Response.text(503, "busy")
                        : StubHttpServer.Response.json("{\"code\":0,\"calls\":" + flakyCalls.get() + "}"))
                .start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the request and waits for its callback, which comes on the main thread. */
    private HttpResponse run(Request.RequestBuilder builder) throws InterruptedException {
        // A one-element array lets the anonymous callback hand its response back to this method.
        final HttpResponse[] result = new HttpResponse[1];
        builder.listener(new RequestCallback() {
            @Override
            public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                super.onResponse(request, response);
                // Records whether delivery happened on the main looper, which the GET test
                // asserts.
                onMainThread = Looper.myLooper() == Looper.getMainLooper();
                result[0] = response;
            }

            @Override
            public void onProgress(long progress, long total) {
                lastProgress = new long[]{progress, total};
            }
        }).build().execute();
        // Polls for up to 15 s. Each pass idles the main looper so a posted callback can run, and
        // the sleep gives the network thread time. The method returns null if the deadline passes
        // first.
        long deadline = System.currentTimeMillis() + 15000;
        while (result[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result[0];
    }

    @Test
    public void jsonGetAndPostReachTheCallbackWithTheParsedBody() throws Exception {
        // page is passed as the integer 2 and arrives in the query as the string "2"; the platform
        // header is added without the test setting it.
        HttpResponse get = run(new Request.RequestBuilder().url(server.url("/echo")).method(HttpMethod.HttpGet)
                .param("page", 2).body(HttpBody.create(ContentType.JSON, "")));
        assertTrue(onMainThread);
        assertTrue(get.isSuccess());
        assertEquals("GET", get.getValue("method"));
        assertEquals("2", get.getValue("page"));
        assertEquals("android", get.getValue("platform"));

        HttpResponse post = run(new Request.RequestBuilder().url(server.url("/echo")).method(HttpMethod.HttpPost)
                .body(HttpBody.create(ContentType.JSON, "{\"userId\":\"u1\"}")));
        assertEquals(200, post.code);
        // The echo carries the raw request body as a string, so it is parsed twice: once for the
        // echo and once for the posted JSON.
        assertEquals("u1", JSON.parseObject(JSON.parseObject(post.getBody()).getString("body")).getString("userId"));
        assertEquals(0L, post.getErrorCode());
    }

    @Test
    public void theTokenHeaderIsSentOnlyWhenAsked() throws Exception {
        // Without requireAuth, no Authorization header reaches the server, so the echoed auth
        // value is null.
        assertNull(run(new Request.RequestBuilder().url(server.url("/echo"))).getValue("auth"));
        assertEquals("token-42", run(new Request.RequestBuilder().url(server.url("/echo")).requireAuth(true)).getValue("auth"));
    }

    @Test
    public void aMultipartUploadArrivesWithItsFieldsAndFile() throws Exception {
        File file = File.createTempFile("bid", ".pdf");
        Files.write(file.toPath(), "%PDF-1.4 bid document".getBytes(StandardCharsets.UTF_8));
        HttpResponse response = run(new Request.RequestBuilder().url(server.url("/upload")).method(HttpMethod.HttpPost)
                .requestType(RequestType.UploadFile).param("bidId", "b7").uploadFile(file).fileKey("file").mediaType("*/*"));
        assertTrue(response.isSuccess());
        assertEquals("b7", response.getValue("bidId"));
        assertEquals(file.getName(), response.getValue("fileName"));
        assertEquals("%PDF-1.4 bid document", response.getValue("content"));
        // The final report has progress equal to total, and that total exceeds the file length
        // because the multipart body also carries boundaries, part headers and the bidId field.
        assertEquals(lastProgress[1], lastProgress[0]);
        assertTrue(lastProgress[0] > file.length());
    }

    @Test
    public void aDownloadLandsInTheFileWithProgress() throws Exception {
        // The target sits in a file subdirectory of the app's files dir, and the download writes
        // its bytes there.
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "file/a.pdf");
        HttpResponse response = run(new Request.RequestBuilder().url(server.url("/download/a.pdf?size=20000"))
                .method(HttpMethod.HttpsGet).requestType(RequestType.DownloadFile).downloadFile(target));
        assertTrue(response.isSuccess());
        byte[] saved = Files.readAllBytes(target.toPath());
        assertEquals(20000, saved.length);
        assertEquals('/', saved[0]);
        // Index 14 lands on path character 14, 'f', which confirms the cyclic fill reached the
        // saved file unchanged.
        assertEquals('f', saved["/download/a.pd".length()]);
        assertEquals(20000L, lastProgress[0]);
        assertEquals(20000L, lastProgress[1]);
    }

    @Test
    public void aFailureStatusReachesTheCallbackAsAnError() throws Exception {
        // A 503 still reaches onResponse: the status becomes both the code and the error code, and
        // the raw text body is kept as the body.
        HttpResponse response = run(new Request.RequestBuilder().url(server.url("/status/503")).silent(true));
        assertFalse(response.isSuccess());
        assertEquals(503, response.code);
        assertEquals(503L, response.getErrorCode());
        assertTrue(response.getErrorMessage().contains("503"));
        assertEquals("status /status/503", response.getBody());
    }

    @Test
    public void theRequestIsRetriedWhileTheStrategySaysSo() throws Exception {
        final AtomicInteger asked = new AtomicInteger();
        // With okAfter=3 and up to five retries, the two failures are retried and the third call
        // succeeds. The strategy is consulted once per response, the successful one included, so
        // three times.
        HttpResponse response = run(new Request.RequestBuilder().url(server.url("/flaky?okAfter=3")).retry(true).maxRetry(5)
                .retryStrategy(new RetryStrategy() {
                    @Override
                    public boolean shouldRetry(HttpResponse response) {
                        asked.incrementAndGet();
                        return !response.isSuccess();
                    }
                }));
        assertTrue(response.isSuccess());
        // getValue returns the parsed JSON number, which compares equal to the integer 3.
        assertEquals(3, response.getValue("calls"));
        assertEquals(3, asked.get());
    }
}
