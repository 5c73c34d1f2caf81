/*
 * Runs PlayerApiTask against a local JDK HttpServer and records both what the server received and
 * which ApiCallback methods fired. Each request appends exactly four entries to received: method
 * with path, the X-Token value, the Content-Type and the body. Tests therefore index that list by
 * position. The server answers "answer <path>", with status 404 for /missing and 200 otherwise.
 * run starts a task, waits on it, then idles the main looper so callbacks posted there have been
 * delivered.
 */
package app.player.livetv;

import static com.evrevan.player.rebrands.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** The network layer alone: a plain Application, so the app's own start-up stays out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkTest {
    private HttpServer server;
    private String base;
    /** What the server received: method, path, token header, content type and body. */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            received.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            received.add("token=" + ex.getRequestHeaders().getFirst("X-Token"));
            // String.valueOf turns a missing header into the text "null", which the GET test
            // expects.
            received.add(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
            // The body is read in full; a GET has none, so "" is recorded.
            received.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = ("answer " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            // The length is given up front because the body is written in one piece.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Records each callback, and on which thread onResponse ran. */
    static class Recorder implements PlayerApiTask.ApiCallback {
        /**
         * The list is synchronized because callbacks may come from the worker thread as well as
         * from the main looper.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        RequestBody body;

        public void onStart() { events.add("start"); }

        public void onResponse(String text) {
            // Tags the thread, so the tests can check that onResponse runs off the main looper.
            events.add(text + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " on worker"));
        }

        public void onFinish() { events.add("finish"); }

        public void onError(String message) { events.add("error"); }

        public void onCancelled() { events.add("cancelled"); }

        public HashMap<String, String> getHeaders() {
            HashMap<String, String> headers = new HashMap<>();
            // The server echoes this value back as "token=t1", which shows that the task sends
            // getHeaders.
            headers.put("X-Token", "t1");
            return headers;
        }

        /**
         * Stays null unless a test sets it, which the GET tests rely on.
         */
        public RequestBody getRequestBody() { return body; }
    }

    private Recorder run(int code, String url, ProgressBar bar, Recorder recorder) throws Exception {
        PlayerApiTask task = new PlayerApiTask(RuntimeEnvironment.getApplication(), code, url, bar, recorder);
        task.execute();
        if (bar != null) {
            // The bar is already visible when execute returns, so showing it happens before the
            // request rather than later on a callback.
            assertEquals(View.VISIBLE, bar.getVisibility());
        }
        try {
            // get times out after 20 seconds. A cancelled task makes get throw
            // CancellationException, which is ignored so the callbacks can still be checked.
            task.get(20, TimeUnit.SECONDS);
        } catch (java.util.concurrent.CancellationException ignored) {
        }
        // Lets callbacks posted to the main looper, such as onFinish, run before the caller
        // asserts.
        idle();
        return recorder;
    }

    @Test
    public void getSendsHeadersAndReportsResponseThenFinish() throws Exception {
        ProgressBar bar = new ProgressBar(RuntimeEnvironment.getApplication());
        // The bar starts hidden, so the VISIBLE check in run and the GONE check below show the
        // task turning it on and then off.
        bar.setVisibility(View.GONE);
        Recorder recorder = run(11011, base + "/player_api.php?username=u", bar, new Recorder());

        assertEquals(List.of("start", "answer /player_api.php on worker", "finish"), recorder.events);
        // The query string is absent because getPath is recorded. A GET carries no Content-Type,
        // recorded as "null", and an empty body.
        assertEquals(List.of("GET /player_api.php", "token=t1", "null", ""), received);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void code11111PostsTheMultipartForm() throws Exception {
        Recorder recorder = new Recorder();
        // A fixed boundary lets the assertions match the exact body text.
        recorder.body = new MultipartBody.Builder("b0undary").setType(MultipartBody.FORM)
                .addFormDataPart("username", "demo").addFormDataPart("action", "get_live_categories").build();
        // Code 11111 makes the task POST the callback's request body.
        run(11111, base + "/player_api.php", null, recorder);

        assertEquals(List.of("start", "answer /player_api.php on worker", "finish"), recorder.events);
        assertEquals("POST /player_api.php", received.get(0));
        assertEquals("multipart/form-data; boundary=b0undary", received.get(2));
        String body = received.get(3);
        // Each part opens with the boundary line and its Content-Disposition, its value follows a
        // blank line, and the final boundary ends with "--".
        assertTrue(body, body.contains("--b0undary\r\nContent-Disposition: form-data; name=\"username\"\r\n"));
        assertTrue(body, body.contains("\r\n\r\ndemo\r\n--b0undary\r\n"));
        assertTrue(body, body.contains("\r\n\r\nget_live_categories\r\n--b0undary--"));
    }

    @Test
    public void failedRequestsGiveErrorAndNoFinish() throws Exception {
        // A 404 gives onStart and then onError, with no onResponse and no onFinish.
        assertEquals(List.of("start", "error"), run(11011, base + "/missing", null, new Recorder()).events);

        // With the server stopped the connection fails, and the same start-then-error sequence
        // results.
        server.stop(0);
        assertEquals(List.of("start", "error"), run(11011, base + "/player_api.php", null, new Recorder()).events);
    }

    @Test
    public void cancelledTaskGivesOnCancelled() throws Exception {
        Recorder recorder = new Recorder();
        PlayerApiTask task = new PlayerApiTask(RuntimeEnvironment.getApplication(), 11011, base + "/x", null, recorder);
        // The task is cancelled before execute. onStart is still reported, and then onCancelled
        // replaces any response.
        task.cancel(true);
        task.execute();
        idle();

        assertEquals(List.of("start", "cancelled"), recorder.events);
    }
}
