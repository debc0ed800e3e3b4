/*
 * Tests the HTTP call path built on OkHttp types together with this package's RealCall, Dispatcher
 * and ResponseBody. An enqueued call must deliver the server's reply to its callback. One
 * dispatcher must run at most five calls to a host at once while the others wait. A ResponseBody
 * made from bytes or from a source must read and close as expected. Recorder is the shared
 * callback; its latch lets a test wait for a set number of callbacks.
 */
package d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;
import stubserver.StubServer;

public class DispatcherTest {
    private final OkHttpClient client = new OkHttpClient();

    /** Counts the callbacks and keeps the last response body. */
    static class Recorder implements Callback {
        /**
         * Counted down on both success and failure, so a finished wait does not show which
         * happened; after a failure body stays null.
         */
        final CountDownLatch done;
        /**
         * Volatile because it is written on a callback thread and read on the test thread.
         */
        volatile String body;

        Recorder(int calls) {
            done = new CountDownLatch(calls);
        }

        @Override public void onFailure(okhttp3.Call call, IOException e) {
            done.countDown();
        }

        @Override public void onResponse(okhttp3.Call call, Response response) throws IOException {
            // string() reads the whole body, which also consumes it.
            body = response.body().string();
            done.countDown();
        }
    }

    @Test public void enqueuedCallReachesTheServerAndItsCallbackGetsTheResponse() throws Exception {
        // Listens on fixed port 18089, which the request URL below must match.
        StubServer server = StubServer.start(18089);
        try {
            Request request = new Request.Builder().url("http://127.0.0.1:18089/ws")
                    .post(new FormBody.Builder().add("json", "{\"method_name\":\"noSuchMethod\",\"body\":{}}").build()).build();
            Recorder recorder = new Recorder(1);
            new RealCall(client, new Dispatcher(), request).enqueue(recorder);
            assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
            assertTrue(recorder.body, recorder.body.contains("error"));
        } finally {
            server.stop();
        }
    }

    @Test public void atMostFiveCallsRunAtOnceForOneHost() throws Exception {
        // running is the current number of handlers; most keeps the peak through accumulateAndGet
        // with max.
        AtomicInteger running = new AtomicInteger(), most = new AtomicInteger();
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 picks a free port, and a backlog of 20 leaves room for all seven connections.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 20);
        // Without an executor the server runs handlers one at a time, so the peak would measure
        // the server rather than the dispatcher.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            most.accumulateAndGet(running.incrementAndGet(), Math::max);
            try {
                // Each handler blocks until the test releases it or ten seconds pass, which keeps
                // calls running.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            running.decrementAndGet();
            // A content length of 2 matches the two bytes of "ok".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        try {
            // All seven calls share one dispatcher and one host and differ only by path, so its
            // per-host limit applies to them.
            Dispatcher dispatcher = new Dispatcher();
            Recorder recorder = new Recorder(7);
            for (int i = 0; i < 7; i++) {
                Request request = new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + "/" + i).build();
                new RealCall(client, dispatcher, request).enqueue(recorder);
            }
            // Polls for up to five seconds until five handlers are running.
            long until = System.currentTimeMillis() + 5000;
            while (running.get() < 5 && System.currentTimeMillis() < until) Thread.sleep(10);
            // The extra pause gives a sixth call time to reach the server, so a broken limit would
            // raise the peak.
            Thread.sleep(200);
            // Five calls are running, so the other two are still waiting in the dispatcher.
            assertEquals(5, dispatcher.runningCallsCount());
            release.countDown();
            assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
            // The peak stayed at five even after the waiting calls ran.
            assertEquals(5, most.get());
            assertEquals("ok", recorder.body);
        } finally {
            server.stop(0);
        }
    }

    @Test public void createdBodyReadsBackItsBytesAndCloseClosesTheSource() throws Exception {
        byte[] bytes = "hello, world".getBytes();
        // The media type is null, and the length comes from the byte count: "hello, world" is 12
        // bytes.
        ResponseBody body = ResponseBody.create(null, bytes);
        assertEquals(12, body.contentLength());
        byte[] read = new byte[12];
        // A single read returns all 12 bytes.
        assertEquals(12, body.byteStream().read(read));
        assertArrayEquals(bytes, read);

        final boolean[] closed = {false};
        // Wraps an empty Buffer and records only whether close was called.
        ForwardingSource source = new ForwardingSource(new Buffer()) {
            @Override public void close() {
                closed[0] = true;
            }
        };
        // Closing the body closes the buffered source, which must pass the close on to the wrapped
        // source.
        ResponseBody.create(null, 0, Okio.buffer(source)).close();
        assertTrue(closed[0]);
    }
}
