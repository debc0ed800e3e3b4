package d;

import okhttp3.internal.Util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Policy on when async requests are executed.
 *
 * <p>Each dispatcher uses an {@link ExecutorService} to run calls internally.
 *
 */
public final class Dispatcher {
    /**
     * At most 64 async calls run at once, and at most 5 of them for one host. Calls over either
     * limit wait in readyAsyncCalls.
     */
    private int maxRequests = 64;
    private int maxRequestsPerHost = 5;
    /**
     * Runs each time a finished call leaves no running calls.
     */
    private Runnable idleCallback;

    /** Executes calls. Created lazily. */
    private  ExecutorService executorService;

    /** Ready async calls in the order they'll be run. */
    private final Deque<RealCall.AsyncCall> readyAsyncCalls = new ArrayDeque<>();

    /** Running asynchronous calls. */
    private final Deque<RealCall.AsyncCall> runningAsyncCalls = new ArrayDeque<>();

    /** Running synchronous calls. */
    private final Deque<RealCall> runningSyncCalls = new ArrayDeque<>();

    /**
     * Returns the number of running calls.
     */
    public synchronized int runningCallsCount() {
        return runningAsyncCalls.size() + runningSyncCalls.size();
    }

    /** Signals that an asynchronous call has completed. */
    void finished(RealCall.AsyncCall call) {
        finished(runningAsyncCalls, call,true);
    }

    /**
     * The call must still be in the deque. Finishing it twice throws AssertionError. The idle
     * callback is read under the lock but run after the lock is released, so its code never holds
     * the dispatcher lock.
     */
    private <T> void finished(Deque<T> calls, T call, boolean promoteCalls) {
        int runningCallsCount;
        Runnable idleCallback;
        synchronized (this) {
            if (!calls.remove(call)) throw new AssertionError("Call wasn't in-flight!");
            if (promoteCalls) promoteCalls();
            runningCallsCount = runningCallsCount();
            idleCallback = this.idleCallback;
        }

        if (runningCallsCount == 0 && idleCallback != null) {
            idleCallback.run();
        }
    }

    public synchronized ExecutorService executorService() {
        if (executorService == null) {
            // Has no core threads and no thread limit, and idle threads end after 60 seconds. The
            // SynchronousQueue hands each task straight to a thread without queuing, so
            // maxRequests is the only limit on concurrency.
            executorService =   new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), Util.threadFactory("OkHttp Dispatcher", false));
        }
        return executorService;
    }

    synchronized void enqueue(RealCall.AsyncCall call) {
        // Both limits must have room. Otherwise the call waits until a finished call frees a slot.
        if (runningAsyncCalls.size() < maxRequests && runningCallsForHost(call) < maxRequestsPerHost) {
            runningAsyncCalls.add(call);
            executorService().execute(call);
        } else {
            readyAsyncCalls.add(call);
        }
    }

    /**
     * Promotes eligible calls from {@link #readyAsyncCalls} to {@link #runningAsyncCalls}.
     * Must be called with a synchronization lock on the dispatcher object.
     */
    private void promoteCalls() {
        if (runningAsyncCalls.size() >= maxRequests) return; // Already running max capacity.
        if (readyAsyncCalls.isEmpty()) return; // No ready calls to promote.

        // Walks the waiting calls in arrival order and skips those whose host is full, so they
        // stay queued. Example: host A already has 5 running and the queue holds [A, B]. B starts
        // and A keeps waiting.
        for (Iterator<RealCall.AsyncCall> i = readyAsyncCalls.iterator(); i.hasNext(); ) {
            RealCall.AsyncCall call = i.next();

            if (runningCallsForHost(call) < maxRequestsPerHost) {
                i.remove();
                runningAsyncCalls.add(call);
                executorService().execute(call);
            }

            if (runningAsyncCalls.size() >= maxRequests) return; // Reached max capacity.
        }
    }

    /** Returns the number of running calls that share a host with {@code call}. */
    private int runningCallsForHost(RealCall.AsyncCall call) {
        int result = 0;
        for (RealCall.AsyncCall other : runningAsyncCalls) {
            // Hosts match by string equality, so differing text for the same server counts as
            // separate hosts.
            if (other.host().equals(call.host())) result++;
        }
        return result;
    }
}
