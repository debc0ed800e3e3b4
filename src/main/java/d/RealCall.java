/*
 * Adapts one okhttp3 call to this package's Call. The okhttp call is made in the constructor, and
 * enqueue wraps the callback in an AsyncCall. The dispatcher later runs that AsyncCall and is told
 * in finally when it has ended.
 */
package d;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A {@link Call} for one request. Enqueuing hands an {@link AsyncCall} to the dispatcher, which
 * runs it when its limits allow; the request itself goes through the okhttp3 client.
 */
public final class RealCall implements Call {
    private final Dispatcher dispatcher;
    private final Request request;
    private final okhttp3.Call call;

    public RealCall(OkHttpClient client, Dispatcher dispatcher, Request request) {
        this.dispatcher = dispatcher;
        this.request = request;
        this.call = client.newCall(request);
    }

    @Override public void enqueue(Callback responseCallback) {
        dispatcher.enqueue(new AsyncCall(responseCallback));
    }

    @Override public void cancel() {
        // Cancels the okhttp call. If the AsyncCall has not run yet, its later execute fails with
        // an IOException, and the callback's onFailure runs.
        call.cancel();
    }

    final class AsyncCall implements Runnable {
        private final Callback responseCallback;

        AsyncCall(Callback responseCallback) {
            this.responseCallback = responseCallback;
        }

        String host() {
            return request.url().host();
        }

        @Override public void run() {
            try {
                Response response = call.execute();
                // The response reaches the callback unclosed, so closing its body is the
                // callback's job.
                responseCallback.onResponse(call, response);
            } catch (IOException e) {
                responseCallback.onFailure(call, e);
            } finally {
                // This runs even when the callback throws, so the dispatcher always frees this
                // call's slot.
                dispatcher.finished(this);
            }
        }
    }
}
