package d;

import okhttp3.Callback;
import okhttp3.Request;

/**
 * A request prepared for execution that can be canceled.
 *
 */
public interface Call extends Cloneable {
    /**
     * Schedules the request to be executed at some point in the future.
     */
    void enqueue(Callback responseCallback);

    /**
     * Cancels the request.
     */
    void cancel();

    /** Creates calls for requests. */
    interface Factory {
        /**
         * Creating the call only prepares the request. It is scheduled when enqueue is invoked on
         * the result.
         */
        Call newCall(Request request);
    }
}
