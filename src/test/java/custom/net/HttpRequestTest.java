/*
 * Tests HttpRequest's form requests and resumable downloads against a JDK HttpServer started on a
 * free loopback port before each test. The Request subclass keeps the Response passed to
 * complete(), which the asserts read as soon as each call returns. /echo answers with the method,
 * Content-Type and body it received, and with 404 for paths ending in missing; /file.zip serves
 * FILE whole or from the offset in a Range header, recording each Range value in _ranges.
 */
package custom.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** HttpRequest against a JDK HttpServer on 127.0.0.1; the file handler honours "Range: bytes=N-". */
public class HttpRequestTest {
    private static final byte[] FILE = new byte[5000];

    static {
        // Patterned content, so a resumed file joined at a wrong offset fails the byte comparison.
        for (int i = 0; i < FILE.length; i++) FILE[i] = (byte) (i % 251);
    }

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private HttpServer _server;
    private String _base;
    /**
     * One entry per /file.zip request, null when no Range was sent; only the latest entry is
     * asserted.
     */
    private final List<String> _ranges = new ArrayList<String>();

    private static class Request extends HttpRequest {
        /**
         * Overwritten by each call's complete(), so it holds only the latest response.
         */
        Response response;

        @Override
        public void complete(Response response) {
            this.response = response;
        }
    }

    @Before
    public void startServer() throws IOException {
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String text = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type")
                        + " " + new String(ex.getRequestBody().readAllBytes(), "UTF-8");
                // Any path under /echo ending in missing answers 404 with the same echo body.
                reply(ex, ex.getRequestURI().getPath().endsWith("missing") ? 404 : 200, text.getBytes("UTF-8"), 0);
            }
        });
        _server.createContext("/file.zip", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String range = ex.getRequestHeaders().getFirst("Range");
                _ranges.add(range);
                // The offset is all digits of the header joined: bytes=1234- gives 1234, so a 206
                // carries bytes 1234 to 4999, with no Content-Range header.
                reply(ex, range == null ? 200 : 206, FILE, range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", "")));
            }
        });
        _server.start();
        // Port 0 at create lets the system pick; the base URL uses the port actually bound.
        _base = "http://127.0.0.1:" + _server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        _server.stop(0);
    }

    @Test
    public void sendRequestGetsAndPostsForms() {
        Request request = new Request();
        long now = System.currentTimeMillis();
        request.sendRequest(_base + "/echo?id=1001", null);
        assertEquals(200, request.response.state);
        // With a null form the request is a GET: no Content-Type, printed as null, and an empty
        // body.
        assertEquals("GET null ", request.response.content);
        // the Date header, to the second
        assertTrue(Math.abs(request.response.timestamp - now) < 60000);

        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("id", "1001");
        form.put("title", "示例 科目");
        request.sendRequest(_base + "/echo", form);
        assertEquals(200, request.response.state);
        // The LinkedHashMap keeps the field order; the value is UTF-8 percent-encoded and its
        // space becomes a plus sign.
        assertEquals("POST application/x-www-form-urlencoded id=1001&title=%E7%A4%BA%E4%BE%8B+%E7%A7%91%E7%9B%AE",
                request.response.content);

        request.sendRequest(_base + "/echo/missing", null);
        assertEquals(404, request.response.state);
        // The handler sends a body with the 404, yet content must come back empty.
        assertEquals("", request.response.content);
    }

    @Test
    public void downloadFileCancelsAndResumesWithRange() throws IOException {
        File local = new File(_tmp.getRoot(), "cache/1001.zip");
        File part = new File(local.getPath() + ".download");
        final Request request = new Request();
        final List<long[]> progress = new ArrayList<long[]>();
        HttpRequest.IProgress listener = new HttpRequest.IProgress() {
            @Override
            public void downloadProgress(int percent, long current, long max) {
                progress.add(new long[]{percent, current, max});
            }
        };

        // On success content is the absolute path of the local file, and the temporary .download
        // file is gone.
        request.downloadFile(_base + "/file.zip", local, listener);
        assertEquals(200, request.response.state);
        assertEquals(local.getAbsolutePath(), request.response.content);
        assertArrayEquals(FILE, Files.readAllBytes(local.toPath()));
        assertFalse(part.exists());
        // The last report is percent 100, with current and max both 5000.
        assertArrayEquals(new long[]{100, 5000, 5000}, progress.get(progress.size() - 1));

        // cancelled after the first bytes: the partial ".download" file stays
        local.delete();
        request.downloadFile(_base + "/file.zip", local, new HttpRequest.IProgress() {
            @Override
            public void downloadProgress(int percent, long current, long max) {
                // Cancelling inside the progress callback stops the transfer after its first
                // chunk; the response then has state -2 and cancel set.
                if (current > 0) request.cancel();
            }
        });
        assertEquals(-2, request.response.state);
        assertTrue(request.response.cancel);
        assertFalse(local.exists());
        // kept, between 1 and 4999 bytes, is where the next call must resume.
        long kept = part.length();
        assertTrue(kept > 0 && kept < FILE.length);

        progress.clear();
        request.downloadFile(_base + "/file.zip", local, listener);
        // The resume request asks for bytes from kept onward; with kept at 1024 the server would
        // send the last 3976 bytes.
        assertEquals("bytes=" + kept + "-", _ranges.get(_ranges.size() - 1));
        // Though the server answered 206, the expected state is 200, and the first report's max is
        // the whole 5000, not the remaining part.
        assertEquals(200, request.response.state);
        assertArrayEquals(FILE, Files.readAllBytes(local.toPath()));
        assertEquals(5000, progress.get(0)[2]);
        assertArrayEquals(new long[]{100, 5000, 5000}, progress.get(progress.size() - 1));
    }

    private static void reply(HttpExchange ex, int status, byte[] body, int from) throws IOException {
        // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked reply
        // of unknown length, so an empty reply sends headers only.
        ex.sendResponseHeaders(status, body.length - from == 0 ? -1 : body.length - from);
        ex.getResponseBody().write(body, from, body.length - from);
        ex.close();
    }
}
