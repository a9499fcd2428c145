/*
 * Tests OnatHttpConnection against a JDK HttpServer that listens on loopback and is rebuilt for
 * each test. The server has three endpoints. /echo records each request in received and answers
 * "<ok/>" as text/xml. /missing answers 404 with no body. /slow sends four CHUNK blocks 200 ms
 * apart. The tests cover a sync GET and an async POST finished through the listener and a latch.
 * They also check that failures give an error and no data, that progress is reported in steps, and
 * that cancel() called from the progress callback ends a download.
 */
package com.solrinix.tv.kral.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solrinix.tv.kral.AppTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OnatHttpConnectionTest {

    /**
     * 40 * 1024 = 40960 bytes, so /slow sends 4 * 40960 = 163840 bytes in all.
     */
    private static final int CHUNK = 40 * 1024;

    private HttpServer server;
    private String base;
    /**
     * Each /echo request appends "method type length channel body" here, with the text "null" for
     * a missing header. Entries are added on the server's thread before the response goes out, so
     * they are present once the client has its answer.
     */
    private final List<String> received = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back in base; backlog 0 takes the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + exchange.getRequestHeaders().getFirst("Content-Length")
                    + " " + exchange.getRequestHeaders().getFirst("X-Channel") + " " + new String(body, StandardCharsets.UTF_8));
            byte[] answer = "<ok/>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.createContext("/missing", exchange -> {
            // Length -1 means no response body, so close() is what ends this exchange.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.createContext("/slow", exchange -> {
            // The full length is announced up front, although the bytes arrive over about 800 ms.
            exchange.sendResponseHeaders(200, 4 * CHUNK);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 4; i++) {
                    out.write(new byte[CHUNK]);
                    // Flushing each block and pausing 200 ms makes the client see separate
                    // arrivals, which the progress tests rely on to get several reports.
                    out.flush();
                    Thread.sleep(200);
                }
            } catch (Exception e) {
                // the client went away
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // stop(0) does not wait for open exchanges, so a /slow download still running is cut off.
        server.stop(0);
    }

    /**
     * No request type is set, and the first test shows that such a request goes out as GET.
     */
    private OnatHttpRequest request(String path) {
        OnatHttpRequest request = new OnatHttpRequest();
        request.setRequestUrl(base + path);
        return request;
    }

    @Test
    public void syncGetReturnsTheBodyAndItsType() {
        OnatHttpResponse response = new OnatHttpConnection().sendSyncRequest(request("/echo"));
        assertNull(response.getResponseError());
        assertArrayEquals("<ok/>".getBytes(StandardCharsets.UTF_8), response.getResponseData());
        assertEquals("text/xml", response.getResponseType());
        assertTrue(received.get(0).startsWith("GET "));
    }

    @Test
    public void asyncPostSendsItsBodyLengthTypeAndHeaders() throws Exception {
        OnatHttpRequest request = request("/echo");
        request.setRequestType(OnatHttpConnection.POST);
        request.setContentType("text/plain");
        request.setRequestPostData("channel=ntv".getBytes(StandardCharsets.UTF_8));
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Channel", "ntv");
        request.setHttpHeaders(headers);

        // The one-element array carries the response out of the anonymous listener, and the latch
        // lets the test thread wait for the async completion.
        final OnatHttpResponse[] answer = new OnatHttpResponse[1];
        final CountDownLatch done = new CountDownLatch(1);
        OnatHttpConnection connection = new OnatHttpConnection(new OnatHttpConnection.OnatHttpConnectionInterface() {
            @Override
            public void HttpConnectionCompleted(OnatHttpConnection httpConn, OnatHttpResponse resp) {
                answer[0] = resp;
                done.countDown();
            }

            @Override
            public void HttpConnectionDownloadedBytes(OnatHttpConnection httpConn, int downloaded, int total) {
            }
        });
        connection.sendASyncRequest(request);
        // await returns false after 10 s, so a callback that never comes fails the test instead of
        // hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(connection.isFinished());
        assertNull(answer[0].getResponseError());
        // "channel=ntv" is 11 bytes in UTF-8, so the recorded line is "POST text/plain 11 ntv
        // channel=ntv".
        assertEquals("POST text/plain 11 ntv channel=ntv", received.get(0));
    }

    @Test
    public void failuresGiveAnErrorAndNoData() throws Exception {
        OnatHttpResponse missing = new OnatHttpConnection().sendSyncRequest(request("/missing"));
        // A non-2xx answer gives the exact text "response code = 404" and null data rather than an
        // empty array.
        assertEquals("response code = 404", missing.getResponseError());
        assertNull(missing.getResponseData());

        OnatHttpRequest malformed = new OnatHttpRequest();
        malformed.setRequestUrl("nothttp://streams");
        // An unknown scheme fails before any connection is made, with an error that starts with
        // "createURL::".
        assertTrue(new OnatHttpConnection().sendSyncRequest(malformed).getResponseError().startsWith("createURL::"));

        OnatHttpRequest unreachable = new OnatHttpRequest();
        unreachable.setRequestUrl("http://127.0.0.1:" + AppTestSupport.closedPort() + "/");
        // Only the presence of an error is checked here, not its text.
        OnatHttpResponse refused = new OnatHttpConnection().sendSyncRequest(unreachable);
        assertNotNull(refused.getResponseError());
        assertNull(refused.getResponseData());
    }

    /** Collects progress reports; cancels at the first one when asked to. */
    private static OnatHttpConnection downloader(final List<Integer> reports, final boolean cancel) {
        return new OnatHttpConnection(new OnatHttpConnection.OnatHttpConnectionInterface() {
            @Override
            public void HttpConnectionCompleted(OnatHttpConnection httpConn, OnatHttpResponse resp) {
            }

            @Override
            public void HttpConnectionDownloadedBytes(OnatHttpConnection httpConn, int downloaded, int total) {
                // Each report is the downloaded count passed to the callback. With cancel set,
                // every report also calls cancel() on the connection that is downloading.
                reports.add(downloaded);
                if (cancel) {
                    httpConn.cancel();
                }
            }
        });
    }

    @Test
    public void progressReportsTheBytesReceivedSinceTheLastReport() {
        List<Integer> reports = new ArrayList<Integer>();
        // All 163840 bytes must arrive, and the 200 ms pauses should give at least two reports.
        OnatHttpResponse response = downloader(reports, false).sendSyncRequest(request("/slow"));
        assertEquals(4 * CHUNK, response.getResponseData().length);
        assertTrue(reports.size() >= 2);
        // The sum can stay within 163840 only if each report counts the bytes since the previous
        // one. Running totals such as 40960, 81920, 122880 and 163840 would sum to 409600. The
        // bound is <= and not == because bytes after the last report need not be reported.
        int sum = 0;
        for (int downloaded : reports) {
            assertTrue(downloaded > 30 * 1024);
            sum += downloaded;
        }
        assertTrue(sum <= 4 * CHUNK);
    }

    @Test
    public void cancelStopsADownloadUnderWay() {
        List<Integer> reports = new ArrayList<Integer>();
        // Cancelling at the first report gives exactly one report, the error "Download Cancelled
        // by Interrupt" and no data.
        OnatHttpResponse response = downloader(reports, true).sendSyncRequest(request("/slow"));
        assertEquals(1, reports.size());
        assertEquals("Download Cancelled by Interrupt", response.getResponseError());
        assertNull(response.getResponseData());
    }
}
