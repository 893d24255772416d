/*
 * Exercises HttpRequest.downloadFile against the stub server and a local HttpServer, without
 * Robolectric. The download helper wraps a request whose complete callback stores the Response in
 * a shared field, and whose progress callback records the reported total and can cancel. The
 * assertions read these fields straight after downloadFile returns, so the tests rely on the
 * callbacks having run by then. The tests cover resuming a cancelled download with a Range
 * request, restarting a part when the server sends the whole file, and the content type a POST
 * uses.
 */
package lib.custom.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.prirenix.app.application.Const;
import cn.prirenix.app.application.StubServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Downloads against the stub's update package, which answers a Range with 206. */
public class HttpRequestTest {
    /**
     * The stub answers a Range request for this path with 206, which the resume test depends on.
     */
    private static final String PACKAGE = Const.SERVER_URL + "/ExamData/update/application.zip";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * One-element arrays let the anonymous callbacks and lambdas write results that the test
     * method then reads.
     */
    private final HttpRequest.Response[] result = new HttpRequest.Response[1];
    private final long[] total = new long[1];

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    /** A cancelled download keeps its .download part (state -2); the next one asks for the rest with Range and appends. */
    @Test
    public void cancelKeepsThePartAndResumeAppends() throws Exception {
        File whole = new File(folder.getRoot(), "whole.zip");
        // A full, uncancelled download gives the reference bytes, and it shows that no .download
        // part is left after a success.
        download(PACKAGE, whole, false);
        assertEquals(200, result[0].state);
        assertEquals(whole.getAbsolutePath(), result[0].content);
        byte[] expected = Files.readAllBytes(whole.toPath());
        assertFalse(new File(whole.getPath() + ".download").exists());

        // The update subfolder does not exist yet, so a non-empty part below also shows that the
        // download makes the parent folder.
        File file = new File(folder.getRoot(), "update/application.apk");
        File part = new File(file.getPath() + ".download");
        download(PACKAGE, file, true);
        // A cancel ends with state -2 and the cancel flag set, and the target file is not created.
        assertEquals(-2, result[0].state);
        assertTrue(result[0].cancel);
        assertFalse(file.exists());
        assertTrue(part.length() > 0);

        // a part that is not the package's own start shows that only the rest was fetched
        byte[] head = new byte[100];
        Arrays.fill(head, (byte) 'x');
        // The part is replaced with 100 'x' bytes, so a resume must ask for the rest from offset
        // 100.
        Files.write(part.toPath(), head);
        download(PACKAGE, file, false);
        assertEquals(200, result[0].state);
        // The reported total is the whole package length, not only the remaining bytes.
        assertEquals(expected.length, total[0]);
        byte[] joined = Arrays.copyOf(head, expected.length);
        // The expected file is the 100 'x' bytes followed by the package's bytes from offset 100
        // on, which proves the download appended and did not refetch from the start.
        System.arraycopy(expected, 100, joined, 100, expected.length - 100);
        assertArrayEquals(joined, Files.readAllBytes(file.toPath()));
        // A finished resume removes its part.
        assertFalse(part.exists());
    }

    /** A server that answers a Range with the whole file (200) restarts the part from zero. */
    @Test
    public void fullAnswerRestartsFromZero() throws Exception {
        File file = new File(folder.getRoot(), "application.htm");
        // The .htm path is not answered with 206. The stale 8-byte part must be discarded, so the
        // file holds only the body, with no "old part" prefix.
        Files.write(new File(file.getPath() + ".download").toPath(), "old part".getBytes(StandardCharsets.UTF_8));
        download(Const.SERVER_URL + "/ExamData/update/application.htm", file, false);
        assertEquals(200, result[0].state);
        assertEquals("1.1.0", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** Post parameters go out as a form, the type a server reads form fields from. */
    @Test
    public void postSendsAForm() throws Exception {
        final String[] type = new String[1];
        // Port 0 lets the system choose a free port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            type[0] = exchange.getRequestHeaders().getFirst("Content-Type");
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // A non-null parameter map makes downloadFile send a POST form. The progress lambda
            // ignores updates.
            new HttpRequest() {
                @Override
                public void complete(Response response) {
                    result[0] = response;
                }
            }.downloadFile("http://127.0.0.1:" + server.getAddress().getPort() + "/list",
                    Collections.singletonMap("software_type_value", "2"), new File(folder.getRoot(), "list"),
                    (percent, currentSize, totalSize) -> { });
        } finally {
            // The server is stopped in finally, so a throwing download does not leave it
            // listening.
            server.stop(0);
        }
        assertEquals(200, result[0].state);
        assertEquals("application/x-www-form-urlencoded", type[0]);
    }

    private void download(String url, File file, final boolean cancelAfterFirstBytes) {
        final HttpRequest request = new HttpRequest() {
            @Override
            public void complete(Response response) {
                result[0] = response;
            }
        };
        request.downloadFile(url, null, file, new HttpRequest.IProgress() {
            @Override
            public void downloadProgress(int percent, long currentSize, long totalSize) {
                total[0] = totalSize;
                // The request is cancelled as soon as any bytes arrive, which leaves a partial
                // .download file behind.
                if (cancelAfterFirstBytes && currentSize > 0)
                    request.cancel();
            }
        });
    }
}
